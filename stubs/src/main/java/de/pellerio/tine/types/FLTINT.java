package de.pellerio.tine.types;

/**
 * Stand-in for the TINE client's FLTINT type: a float value with an integer (in archive reads the
 * time stamp in seconds). No TINE client library is available here.
 */
public class FLTINT {

	public float fval;

	public int ival;
}
