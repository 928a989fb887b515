package de.pellerio.tine.client;

/**
 * Stand-in for the TINE client's link callback by link id (no TINE client library is available
 * here). TLink calls it from the link's own thread.
 */
public interface TCallback {

	/**
	 * @param tId id of the calling link (TLink.linkId)
	 * @param tStatus 0 for good data, else the error code
	 */
	void callback(int tId, int tStatus);
}
