package de.pellerio.web2cToolkit.web2cLogbook;

import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cKeyBoardListener;
import de.pellerio.web2cToolkit.web2cUtil.web2cEscape.Web2cASCIICharacterEscaper;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cLogbookInitFileWriterAndReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cContextHandler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The logbook page of one session: the host page of the GWT logbook viewer, and the device monitors
 * that the logbook's reports read. The reports come from the logbook init file; every report line
 * "text,format,uri" gets a monitor when the page is created, so a report shows the current values.
 */
public class Web2cLogbookPage implements IWeb2cConstants {

	/** Module of the logbook viewer; its compiled script lies in a folder of that name at the web application root. */
	private static final String gwtModule = "de.pellerio.web2cToolkit.web2cLogbook.web2cGWT.Web2cLogbookViewerPage";

	private String sessionId = "";
	private String logbookName = "";
	private String userName = "";
	private String userAddress = "";
	private Web2cCommonDeviceAccess commonDeviceAccess = null;
	private Web2cFileLogger debugLogger = null;
	private Web2cKeyBoardListener debugListener = null;
	private Web2cLogbookInitFileWriterAndReader logbookDefinition = null;
	private Web2cASCIICharacterEscaper characterEscaper = new Web2cASCIICharacterEscaper();
	/** The uris of the registered monitors; the garbage collector releases them. */
	private ArrayList<String> monitorList = new ArrayList<String>();
	private boolean updateStopped = false;

	/**
	 * Registers a monitor for every report line of the logbook init file. hostURL is the URL the
	 * page is served from; the page refers to the viewer module relative to it.
	 */
	public Web2cLogbookPage(String hostURL, String sessionId, String logbookName, String userName, String userAddress,
			Web2cCommonDeviceAccess cda, Web2cFileLogger debugLogger, Web2cKeyBoardListener listener) {
		this.sessionId = sessionId;
		this.logbookName = logbookName;
		this.userName = userName;
		this.userAddress = userAddress;
		this.commonDeviceAccess = cda;
		this.debugLogger = debugLogger;
		this.debugListener = listener;
		// the context handler exists once any servlet has started, so no context is needed here
		logbookDefinition = Web2cContextHandler.getInstance(null).getWeb2cLogbookInitFileWriterAndReader();
		registerReportMonitors();
	}

	private void registerReportMonitors() {
		for (Iterator<String> reports = logbookDefinition.getReportNames().iterator(); reports.hasNext();) {
			for (Iterator<String> lines = logbookDefinition.getReportLines(reports.next()).iterator(); lines.hasNext();) {
				String[] line = lines.next().split(",");
				if (line.length < 3 || monitorList.contains(line[2]))
					continue;
				int status = commonDeviceAccess.registerMonitor(line[2]);
				if (status == 0) {
					monitorList.add(line[2]);
				} else if (debugListener.getDebugControlSystemCommunication()) {
					debugLogger.appendLog("logbook session " + sessionId + " of " + userName + " (" + userAddress
							+ "): monitor " + line[2] + " not registered: " + commonDeviceAccess.getError());
				}
			}
		}
	}

	/**
	 * The host page of the logbook viewer: it sets the globals sessionId and logbookName that the
	 * viewer reads, then loads the compiled viewer module.
	 */
	public ArrayList<String> getPage() {
		ArrayList<String> page = new ArrayList<String>();
		page.add("<!DOCTYPE html>");
		page.add("<html>");
		page.add("<head>");
		page.add("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
		page.add("<title>Logbook: " + escapeHtml(logbookName) + "</title>");
		page.add("<style type=\"text/css\">.gwt-LogbookPageHeader { font-size: 22px; font-weight: bold; }</style>");
		page.add("<script type=\"text/javascript\">var sessionId = \"" + escapeScript(sessionId) + "\"; var logbookName = \""
				+ escapeScript(logbookName) + "\";</script>");
		page.add("<script type=\"text/javascript\" src=\"" + gwtModule + "/" + gwtModule + ".nocache.js\"></script>");
		page.add("</head>");
		page.add("<body>");
		page.add("<noscript>The logbook needs JavaScript.</noscript>");
		page.add("</body>");
		page.add("</html>");
		return page;
	}

	/**
	 * The action of the Web2cLogbook servlet: the request names a report, the answer is
	 * "&lt;return&gt;text&lt;/return&gt;" with the report's text as it reads now.
	 */
	public String doAction(String request) {
		String text = getReportText(request);
		if (text == null)
			return "<return>unknown report: " + request + "</return>";
		return "<return>" + text + "</return>";
	}

	/**
	 * The named report as a logbook record with the current device values:
	 * "&lt;record&gt;&lt;caption&gt;...&lt;/caption&gt;&lt;category&gt;...&lt;/category&gt;&lt;importance&gt;...&lt;/importance&gt;&lt;text&gt;...&lt;/text&gt;&lt;/record&gt;";
	 * null for an unknown report or after stopUpdate.
	 */
	public String getReport(String reportName) {
		String text = getReportText(reportName);
		if (text == null)
			return null;
		return "<record><caption>" + reportName + "</caption><category>" + logbookDefinition.getReportCategory(reportName)
				+ "</category><importance>" + logbookDefinition.getReportImportance(reportName) + "</importance><text>"
				+ text + "</text></record>";
	}

	/**
	 * The text of the named report with the current device values, one line per report line; null
	 * for an unknown report or after stopUpdate.
	 */
	private String getReportText(String reportName) {
		ArrayList<String> lines = logbookDefinition.getReportLines(reportName);
		if (lines == null || updateStopped)
			return null;
		StringBuffer text = new StringBuffer();
		for (Iterator<String> it = lines.iterator(); it.hasNext();) {
			String[] line = it.next().split(",");
			text.append(line[0]);
			if (line.length >= 3)
				text.append(readValue(line[1], line[2]));
			if (it.hasNext())
				text.append("\n");
		}
		return text.toString();
	}

	/**
	 * The current value of a monitored property in the line's format, as the messenger formats it:
	 * empty format = as read, "xxx" = at most that many characters, "n.nn" = number with that many
	 * digits.
	 */
	private String readValue(String format, String uri) {
		if (!monitorList.contains(uri))
			return "(no link)";
		try {
			String data = commonDeviceAccess.getMonitorData(uri);
			String value = characterEscaper.decodeString(data.split(">")[1].split("<")[0]);
			if (format.trim().equals(""))
				return value;
			if (format.contains("x"))
				return value.length() > format.length() ? value.substring(0, format.length()) : value;
			return new DecimalFormat(format.replace("n", "#"), new DecimalFormatSymbols(localSettings)).format(Double.valueOf(value));
		} catch (Exception e) {
			if (debugListener.getDebugControlSystemCommunication())
				debugLogger.appendLog("logbook session " + sessionId + ": no value of " + uri + ": " + e);
			return "(no value)";
		}
	}

	/**
	 * Ends the page's device reads; the garbage collector then releases the monitors.
	 */
	public void stopUpdate() {
		updateStopped = true;
	}

	public ArrayList<String> getMonitors() {
		return monitorList;
	}

	public Web2cCommonDeviceAccess getCommonDeviceAccess() {
		return commonDeviceAccess;
	}

	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String escapeScript(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3c");
	}
}
