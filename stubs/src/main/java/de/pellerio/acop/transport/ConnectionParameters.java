package de.pellerio.acop.transport;

/**
 * Stand-in for the ACOP transport's connection parameters (no ACOP library is available here).
 * Only the property address is used by the video stand-in; the access mode and the two numbers are
 * accepted as the toolkit passes them (POLL_CONNECT, 1000, -1) and not used.
 */
public class ConnectionParameters {

	private final String propertyName;

	/**
	 * @param propertyName TINE address /context/server/device/property
	 * @param accessMode not used by the stand-in
	 * @param period not used by the stand-in
	 * @param length not used by the stand-in
	 */
	public ConnectionParameters(String propertyName, AccessMode accessMode, int period, int length) {
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}
}
