package de.pellerio.tine.definitions;

/**
 * Stand-in for the TINE client's data format codes. No TINE client library is available here, so
 * the numbers are this stand-in's own; the only code the tree itself passes is 254
 * (tests.TestTineAsync), which is double here.
 */
public class TFormat {

	private static final String[] NAMES = { "NAME8", "NAME16", "NAME32", "NAME48", "NAME64", "NAME16I", "NAME32I",
			"NAME48I", "NAME64I", "byte", "int16", "int32", "float", "char", "text", "double" };

	/** Code of NAMES[0]; the codes follow the order of NAMES, so double is 254. */
	private static final int FIRST_CODE = 239;

	/**
	 * Name of a format code.
	 * @param format format code
	 * @return the format's name, "null" for an unknown code (never null)
	 */
	public static String toString(short format) {
		int index = format - FIRST_CODE;
		return (index >= 0 && index < NAMES.length) ? NAMES[index] : "null";
	}

	/**
	 * Code of a format name (used by the stand-in to read its device table).
	 * @param name format name as toString gives it, case ignored
	 * @return the format code, -1 for an unknown name
	 */
	public static short valueOf(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(name)) {
				return (short) (FIRST_CODE + i);
			}
		}
		return -1;
	}
}
