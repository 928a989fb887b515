package de.pellerio.web2cToolkit.web2cUtil.web2cDebug;

import java.io.IOException;

/**
 * The debug flags of the whole application: web communication (requests and responses of the
 * servlets), control-system communication (values read from devices) and configuration file
 * parsing. The flags are static, so every instance (one per servlet) sees the same settings, and the
 * manager switches them for all servlets.
 * getKeyboardInput lets the operator switch them on the server's console without blocking: typing
 * w, c or p (then Enter) toggles the web, control-system or parsing flag. Without a console (e.g. a
 * server started in the background, or a test run) nothing is read.
 */
public class Web2cKeyBoardListener {

	private static volatile boolean debugWebCommunication = false;
	private static volatile boolean debugControlSystemCommunication = false;
	private static volatile boolean debugConfigurationFileParsing = false;

	public Web2cKeyBoardListener() {
	}

	public boolean getDebugWebCommunication() {

		return debugWebCommunication;
	}

	public boolean getDebugControlSystemCommunication() {

		return debugControlSystemCommunication;
	}

	public boolean getDebugConfigurationFileParsing() {

		return debugConfigurationFileParsing;
	}

	public void setDebugWebCommunication(boolean flag) {

		debugWebCommunication = flag;
	}

	public void setDebugControlSystemCommunication(boolean flag) {

		debugControlSystemCommunication = flag;
	}

	public void setDebugConfigurationFileParsing(boolean flag) {

		debugConfigurationFileParsing = flag;
	}

	/**
	 * Reads what has been typed on the server's console since the last call, without waiting, and
	 * toggles the flags named by the keys w, c and p.
	 */
	public void getKeyboardInput() {

		if (System.console() == null) {
			return;
		}
		synchronized (Web2cKeyBoardListener.class) {
			try {
				while (System.in.available() > 0) {
					int key = System.in.read();
					if (key == 'w') {
						debugWebCommunication = !debugWebCommunication;
						System.out.println("Debug web communication: " + (debugWebCommunication ? "on" : "off"));
					} else if (key == 'c') {
						debugControlSystemCommunication = !debugControlSystemCommunication;
						System.out.println("Debug control system communication: " + (debugControlSystemCommunication ? "on" : "off"));
					} else if (key == 'p') {
						debugConfigurationFileParsing = !debugConfigurationFileParsing;
						System.out.println("Debug configuration file parsing: " + (debugConfigurationFileParsing ? "on" : "off"));
					}
				}
			} catch (IOException e) {
				System.err.println("Error reading keyboard input: " + e.getMessage());
			}
		}
	}
}
