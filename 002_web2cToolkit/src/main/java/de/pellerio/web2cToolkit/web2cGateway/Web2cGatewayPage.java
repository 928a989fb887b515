package de.pellerio.web2cToolkit.web2cGateway;

import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cKeyBoardListener;
import de.pellerio.web2cToolkit.web2cUtil.web2cEscape.Web2cASCIICharacterEscaper;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cConfigReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The page of one gateway session: programs read and write device values over HTTP through it.
 * <p>
 * A request is a device URI in the toolkit's syntax scheme://address(parameters), scheme one of
 * tine, doocs, tango, epics:
 * <br> - without parameters (scheme://address or scheme://address()) it reads the value and answers
 * &lt;value&gt;v&lt;/value&gt;&lt;timeStamp&gt;t&lt;/timeStamp&gt; as Web2cCommonDeviceAccess.getMonitorData
 * gives it, with the value decoded to plain text
 * <br> - with parameters (scheme://address(value)) it writes the value through
 * Web2cCommonDeviceAccess.execute, as a Button does, and answers &lt;return&gt;done&lt;/return&gt;
 * <br> - an address the control system does not know gives &lt;return&gt;error: …&lt;/return&gt;.
 * <p>
 * Every address read or written is registered as a monitor once (the page file's component URIs at
 * construction); the page's update thread keeps a copy of their data fresh until stopUpdate, and the
 * garbage collector releases them through getMonitors when the session ends.
 */
public class Web2cGatewayPage implements IWeb2cConstants {
	private String web2cSession = null;
	
	private Web2cCommonDeviceAccess commonDeviceAccess = null;
	private Web2cFileLogger debugLogger = null;
	private Web2cKeyBoardListener debugListener = null;
	private Web2cASCIICharacterEscaper characterEscaper = new Web2cASCIICharacterEscaper();
	
	/** Registered monitors, each "scheme://address()" as registerMonitor and removeRequester take it. */
	private ArrayList<String> monitors = new ArrayList<String>();
	/** Latest monitor data by monitor, from the first read on refreshed by the update thread. */
	private HashMap<String, String> monitorData = new HashMap<String, String>();
	private GatewayUpdater gatewayUpdater = null;
	private int updateInterval = 1000;
	/** Longest wait in ms for the first data of a newly registered monitor. */
	private int firstDataTimeout = 3000;
	
	/**
	 * Registers the monitors of the page file (if any) and starts the update thread.
	 * 
	 * @param _hostURL request URL of the gateway servlet
	 * @param _sessionId id of the session the page belongs to
	 * @param _homeDir directory of the page files
	 * @param _pageConfigFile page file relative to _homeDir, may be empty
	 * @param _userName user of the session
	 * @param _userAddress client address of the session
	 * @param _commonDeviceAccess the servlet's device access
	 * @param _debugLogger debug logger (page file parsing)
	 * @param _debugListener debug flags (page file parsing)
	 */
	public Web2cGatewayPage(String _hostURL, String _sessionId, String _homeDir, String _pageConfigFile, String _userName,
			String _userAddress, Web2cCommonDeviceAccess _commonDeviceAccess, Web2cFileLogger _debugLogger,
			Web2cKeyBoardListener _debugListener) {
		
		web2cSession = _sessionId;
		commonDeviceAccess = _commonDeviceAccess;
		debugLogger = _debugLogger;
		debugListener = _debugListener;
		
		if (_pageConfigFile != null && !_pageConfigFile.equals("")) {
			registerPageMonitors(new File(_homeDir + File.separator + _pageConfigFile));
		}
		
		gatewayUpdater = new GatewayUpdater();
	}
	
	/**
	 * Answers one gateway request (see the class description).
	 * 
	 * @param request device URI, with a value in parentheses for a write
	 * @return the value read, the write confirmation or an error reply
	 */
	public String doAction(String request) {
		String uri = (request == null) ? "" : request.trim();
		String link = uri;
		String parameter = "";
		
		if (uri.contains("(")) {
			if (!uri.endsWith(")")) {
				return "<return>error: missing ) in " + uri + "</return>";
			}
			link = uri.substring(0, uri.indexOf("("));
			parameter = uri.substring(uri.indexOf("(") + 1, uri.length() - 1);
		}
		String monitor = link + "()";
		String registerError = registerMonitor(monitor);
		if (registerError != null) {
			return "<return>error: unknown address " + link + registerError + "</return>";
		}
		
		if (parameter.equals("")) {
			String data;
			synchronized (monitorData) {
				data = monitorData.get(monitor);
			}
			if (data == null) {
				data = getFirstData(monitor);
			}
			return decodeValue(data);
		}
		
		try {
			commonDeviceAccess.execute(link + "(" + characterEscaper.encodeString(parameter) + ")", true);
		} catch (Exception e) {
			return "<return>error: writing " + parameter + " to " + link + " failed: " + e + "</return>";
		}
		// the next read waits for the monitor's first update after the write
		synchronized (monitorData) {
			monitorData.remove(monitor);
		}
		return "<return>done</return>";
	}
	
	public void stopUpdate() {
		gatewayUpdater.stopUpdate();
	}
	
	public ArrayList<String> getMonitors() {
		synchronized (monitors) {
			return new ArrayList<String>(monitors);
		}
	}
	
	public Web2cCommonDeviceAccess getCommonDeviceAccess() {
		return commonDeviceAccess;
	}
	
	/**
	 * Registers a monitor once for this page.
	 * 
	 * @param monitor "scheme://address()"
	 * @return null when the monitor is registered, else the reason (starting with ": ") or ""
	 */
	private String registerMonitor(String monitor) {
		synchronized (monitors) {
			if (monitors.contains(monitor)) {
				return null;
			}
		}
		String scheme = monitor.contains("://") ? monitor.split("://")[0] : "";
		if (!(scheme.equalsIgnoreCase("tine") || scheme.equalsIgnoreCase("doocs") || scheme.equalsIgnoreCase("tango")
				|| scheme.equalsIgnoreCase("epics"))) {
			return ": no control system scheme";
		}
		int status = commonDeviceAccess.registerMonitor(monitor);
		String reason = commonDeviceAccess.getError();
		if (status != 0) {
			return reason.equals("") ? "" : ": " + reason;
		}
		synchronized (monitors) {
			monitors.add(monitor);
		}
		return null;
	}
	
	/**
	 * Reads a monitor for the first time. Until a new link's first update the
	 * device access answers placeholders, so this waits (at most firstDataTimeout ms) for the
	 * data to change.
	 */
	private String getFirstData(String monitor) {
		String initialData = commonDeviceAccess.getMonitorData(monitor);
		String data = initialData;
		long deadline = System.currentTimeMillis() + firstDataTimeout;
		while (System.currentTimeMillis() < deadline && initialData != null && initialData.equals(data)) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
			data = commonDeviceAccess.getMonitorData(monitor);
		}
		synchronized (monitorData) {
			monitorData.put(monitor, data);
		}
		return data;
	}
	
	/**
	 * Registers the monitors of every component URI with a control system scheme in the page file.
	 */
	private void registerPageMonitors(File pageFile) {
		Web2cConfigReader configReader = new Web2cConfigReader(pageFile, debugLogger, debugListener);
		if (configReader.getSectionsElementsAttributeNames() == null) {
			return;
		}
		for (int i = 0; i < configReader.getSectionsElementsAttributeNames().size(); i++) {
			for (int j = 0; j < configReader.getSectionsElementsAttributeNames().get(i).size(); j++) {
				ArrayList<String> names = configReader.getSectionsElementsAttributeNames().get(i).get(j);
				ArrayList<String> values = configReader.getSectionsElementsAttributeValues().get(i).get(j);
				for (int k = 0; k < names.size(); k++) {
					String uri = values.get(k).trim();
					if (names.get(k).equals("uri") && !uri.startsWith("file://")) {
						String link = uri.contains("(") ? uri.substring(0, uri.indexOf("(")) : uri;
						String registerError = registerMonitor(link + "()");
						if (registerError != null) {
							System.out.println("Web2cGatewayPage: could not register " + link + registerError);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Decodes the escaped value of monitor data, keeping the tags.
	 */
	private String decodeValue(String data) {
		if (data == null || !data.startsWith("<value>") || !data.contains("</value>")) {
			return data;
		}
		String value = data.substring("<value>".length(), data.indexOf("</value>"));
		return "<value>" + characterEscaper.decodeString(value) + data.substring(data.indexOf("</value>"));
	}
	
	/**
	 * The update thread: copies the data of all monitors of the page that have been read every
	 * updateInterval ms.
	 */
	public class GatewayUpdater implements Runnable {
		private Thread updater = null;
		private volatile boolean updaterStarted = false;
		
		public GatewayUpdater() {
			if (updater == null) {
				updater = new Thread(this, "Web2cGatewayPage " + web2cSession);
				updater.setDaemon(true);
				updaterStarted = true;
				updater.start();
			}
		}
		
		@Override
		public void run() {
			while (updaterStarted) {
				for (String monitor : getMonitors()) {
					String data = commonDeviceAccess.getMonitorData(monitor);
					synchronized (monitorData) {
						if (monitorData.containsKey(monitor)) {
							monitorData.put(monitor, data);
						}
					}
				}
				try {
					Thread.sleep(updateInterval);
				} catch (InterruptedException e) {}
			}
		}
		
		public void stopUpdate() {
			updaterStarted = false;
			updater.interrupt();
		}
	}
}
