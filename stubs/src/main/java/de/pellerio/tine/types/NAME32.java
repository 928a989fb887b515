package de.pellerio.tine.types;

/**
 * Stand-in for the TINE client's NAME32 type: a name of at most 32 characters. No TINE client
 * library is available here; longer names are cut to 32 characters.
 */
public class NAME32 extends TCompoundDataObject {

	private final String name;

	public NAME32(String name) {
		this.name = name.length() > 32 ? name.substring(0, 32) : name;
	}

	@Override
	public String toString() {
		return name;
	}
}
