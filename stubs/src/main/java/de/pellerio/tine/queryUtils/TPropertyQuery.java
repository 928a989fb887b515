package de.pellerio.tine.queryUtils;

/**
 * Stand-in for the TINE client's property query result: format, size and description of one
 * property. No TINE client library is available here; TQuery fills it from the simulated device
 * table.
 */
public class TPropertyQuery {

	/** Output (read) format code, see TFormat. */
	public short prpFormat;

	/** Input (write) format code, see TFormat. */
	public short prpFormatIn;

	/** Output element count. */
	public int prpSize;

	/** Input element count. */
	public int prpSizeIn;

	public String prpDescription = "";
}
