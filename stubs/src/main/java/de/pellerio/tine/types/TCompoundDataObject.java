package de.pellerio.tine.types;

/**
 * Stand-in for the TINE client's common base of compound data types (the NAMExx and NAMExxI
 * records). No TINE client library is available here; this class only gives the toolkit a common
 * array type that TDataType accepts.
 */
public abstract class TCompoundDataObject {
}
