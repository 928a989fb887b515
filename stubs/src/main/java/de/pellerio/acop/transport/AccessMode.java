package de.pellerio.acop.transport;

/**
 * Stand-in for the ACOP transport's access modes (no ACOP library is available here); only the
 * mode the toolkit uses.
 */
public enum AccessMode {
	/** Poll the source periodically. */
	POLL_CONNECT
}
