package de.pellerio.tine.types;

/**
 * Stand-in for the TINE client's NAME48I type: a name of at most 48 characters with an integer
 * (in archive reads the time stamp in seconds). No TINE client library is available here.
 */
public class NAME48I extends TCompoundDataObject {

	public String name = "";

	public int ival;
}
