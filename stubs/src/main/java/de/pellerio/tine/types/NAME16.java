package de.pellerio.tine.types;

/**
 * Stand-in for the TINE client's NAME16 type: a name of at most 16 characters. No TINE client
 * library is available here; longer names are cut to 16 characters.
 */
public class NAME16 extends TCompoundDataObject {

	private final String name;

	public NAME16(String name) {
		this.name = name.length() > 16 ? name.substring(0, 16) : name;
	}

	@Override
	public String toString() {
		return name;
	}
}
