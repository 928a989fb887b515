package de.pellerio.tine.types;

/**
 * Stand-in for the TINE client's NAME48 type: a name of at most 48 characters. No TINE client
 * library is available here; longer names are cut to 48 characters.
 */
public class NAME48 extends TCompoundDataObject {

	private final String name;

	public NAME48(String name) {
		this.name = name.length() > 48 ? name.substring(0, 48) : name;
	}

	@Override
	public String toString() {
		return name;
	}
}
