package de.pellerio.tine.client;

/**
 * Stand-in for the TINE client's link factory (no TINE client library is available here). It only
 * keeps the debug level: above 0 the links print when they start and stop calling back.
 */
public class TLinkFactory {

	private static volatile int outputDebugLevel = 0;

	public static void setOutputDebugLevel(int level) {
		outputDebugLevel = level;
	}

	static int getOutputDebugLevel() {
		return outputDebugLevel;
	}
}
