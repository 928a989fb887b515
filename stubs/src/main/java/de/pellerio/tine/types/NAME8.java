package de.pellerio.tine.types;

/**
 * Stand-in for the TINE client's NAME8 type: a name of at most 8 characters. No TINE client
 * library is available here; longer names are cut to 8 characters.
 */
public class NAME8 extends TCompoundDataObject {

	private final String name;

	public NAME8(String name) {
		this.name = name.length() > 8 ? name.substring(0, 8) : name;
	}

	@Override
	public String toString() {
		return name;
	}
}
