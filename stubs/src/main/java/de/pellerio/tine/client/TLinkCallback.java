package de.pellerio.tine.client;

/**
 * Stand-in for the TINE client's link callback that receives the link itself (no TINE client
 * library is available here). TLink calls it from the link's own thread.
 */
public interface TLinkCallback {

	void callback(TLink link);
}
