package de.pellerio.tine.types;

/**
 * Stand-in for the TINE client's NAME64 type: a name of at most 64 characters. No TINE client
 * library is available here; longer names are cut to 64 characters.
 */
public class NAME64 extends TCompoundDataObject {

	private final String name;

	public NAME64(String name) {
		this.name = name.length() > 64 ? name.substring(0, 64) : name;
	}

	@Override
	public String toString() {
		return name;
	}
}
