package de.pellerio.web2cToolkit.web2cLogbook.web2cGWT.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import de.pellerio.web2cToolkit.web2cLogbook.Web2cLogbookPage;
import de.pellerio.web2cToolkit.web2cLogbook.web2cGWT.client.IWeb2cLogbookViewerRemoteService;
import de.pellerio.web2cToolkit.web2cMessenger.Web2cSMTPInterface;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cLogbookInitFileWriterAndReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cLogbookRecordWriterAndReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cContextHandler;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cSessionHandler;

/**
 * Server side of the logbook viewer page. Every call names a logged-in session of the Web2cLogbook
 * servlet (and keeps it alive); the logbook's definition comes from its init file, the records from
 * the files in the logbook folder, the mails go through the messenger's SMTP interface. A call for
 * an unknown or not logged-in session is answered with "&lt;return&gt;refused: ...&lt;/return&gt;".
 * The record calls run one at a time, since each rewrites a whole logbook file.
 */
public class Web2cLogbookViewerRemoteServiceImpl extends RemoteServiceServlet implements IWeb2cLogbookViewerRemoteService {

	private static final long serialVersionUID = 1L;

	private static final String refused = "<return>refused: not logged in</return>";

	private Web2cContextHandler getContextHandler() {
		return Web2cContextHandler.getInstance(getServletContext());
	}

	/**
	 * The logged-in logbook session of that id, with its last poll set to now; null otherwise.
	 */
	private Web2cSessionHandler getSession(String sessionId) {
		Web2cSessionHandler session = getContextHandler().getWeb2cSessionHandler("Web2cLogbook", sessionId);
		if (session == null || !session.getAttribute("loginStatus").equals("in"))
			return null;
		session.setAttribute("lastPoll", String.valueOf(Calendar.getInstance().getTimeInMillis()));
		return session;
	}

	private Web2cLogbookInitFileWriterAndReader getLogbookDefinition() {
		return getContextHandler().getWeb2cLogbookInitFileWriterAndReader();
	}

	private Web2cLogbookRecordWriterAndReader getRecordWriterAndReader() {
		Web2cLogbookInitFileWriterAndReader definition = getLogbookDefinition();
		return new Web2cLogbookRecordWriterAndReader(definition.getLogbookName(), definition.getLogbookPeriod(),
				getContextHandler().getLogbookDir());
	}

	/**
	 * A record index as the client sends it; an empty or broken one counts as none (-1).
	 */
	private static int parseIndex(String recordIndex) {
		try {
			return Integer.parseInt(recordIndex.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String toReturnList(String tag, ArrayList<String> items) {
		StringBuffer reply = new StringBuffer("<return>");
		for (Iterator<String> it = items.iterator(); it.hasNext();)
			reply.append("<" + tag + ">" + it.next() + "</" + tag + ">");
		return reply.append("</return>").toString();
	}

	public String getRecipients(String sessionId) {
		if (getSession(sessionId) == null)
			return refused;
		return toReturnList("recipient", getLogbookDefinition().getRecipients());
	}

	public String getCategoryKeywords(String sessionId) {
		if (getSession(sessionId) == null)
			return refused;
		return toReturnList("category", getLogbookDefinition().getCategoryKeywords());
	}

	public String getImportanceLevels(String sessionId) {
		if (getSession(sessionId) == null)
			return refused;
		return toReturnList("importance", getLogbookDefinition().getImportanceLevels());
	}

	public String getReportList(String sessionId) {
		if (getSession(sessionId) == null)
			return refused;
		return toReturnList("report", getLogbookDefinition().getReportNames());
	}

	/**
	 * The logbook's files, this period's first (it is created when missing).
	 */
	public synchronized String getLogbookTree(String sessionId) {
		if (getSession(sessionId) == null)
			return refused;
		return "<return>" + getRecordWriterAndReader().getLogbookTree(-1) + "</return>";
	}

	public synchronized String getMostRecentRecord(String sessionId, String fileName, String recordIndex) {
		if (getSession(sessionId) == null)
			return refused;
		return getRecordWriterAndReader().getMostRecentRecord(fileName, parseIndex(recordIndex));
	}

	public synchronized String getFirstRecord(String sessionId, String fileName, String recordIndex) {
		if (getSession(sessionId) == null)
			return refused;
		return getRecordWriterAndReader().getFirstRecord(fileName, parseIndex(recordIndex));
	}

	public synchronized String getPreviousRecord(String sessionId, String fileName, String recordIndex) {
		if (getSession(sessionId) == null)
			return refused;
		return getRecordWriterAndReader().getPreviousRecord(fileName, parseIndex(recordIndex));
	}

	public synchronized String getNextRecord(String sessionId, String fileName, String recordIndex) {
		if (getSession(sessionId) == null)
			return refused;
		return getRecordWriterAndReader().getNextRecord(fileName, parseIndex(recordIndex));
	}

	public synchronized String getRecord(String sessionId, String fileName, String recordIndex) {
		if (getSession(sessionId) == null)
			return refused;
		return getRecordWriterAndReader().getRecord(fileName, parseIndex(recordIndex));
	}

	/**
	 * The record's author is the session's user, whatever the client sends.
	 */
	public synchronized String appendRecord(String sessionId, String fileName, String record) {
		Web2cSessionHandler session = getSession(sessionId);
		if (session == null)
			return refused;
		return "<return>" + getRecordWriterAndReader().appendRecord(fileName, record, session.getAttribute("userName")) + "</return>";
	}

	public synchronized String editRecord(String sessionId, String fileName, String recordIndex, String record) {
		Web2cSessionHandler session = getSession(sessionId);
		if (session == null)
			return refused;
		return "<return>" + getRecordWriterAndReader().editRecord(fileName, parseIndex(recordIndex), record, session.getAttribute("userName"))
				+ "</return>";
	}

	public synchronized String deleteRecord(String sessionId, String fileName, String recordIndex, String record) {
		if (getSession(sessionId) == null)
			return refused;
		return "<return>" + getRecordWriterAndReader().deleteRecord(fileName, parseIndex(recordIndex), record) + "</return>";
	}

	/**
	 * Mails the record to one of the logbook's recipients, from the logbook's sender (else from the
	 * SMTP service's account); other addresses get nothing.
	 */
	public synchronized void sendNotification(String sessionId, String fileName, String recordIndex, String recipient) {
		Web2cSessionHandler session = getSession(sessionId);
		if (session == null || !getLogbookDefinition().getRecipients().contains(recipient))
			return;
		String record = getRecordWriterAndReader().getRecord(fileName, parseIndex(recordIndex));
		String subject = "Logbook " + getLogbookDefinition().getLogbookName() + ": " + parse(record, "caption");
		String message = "Logbook file: " + fileName + "\n"
				+ "Author: " + parse(record, "author") + "\n"
				+ "Created: " + parse(record, "created") + "\n"
				+ "Modified: " + parse(record, "modified") + "\n"
				+ "Category: " + parse(record, "category") + "\n"
				+ "Importance: " + parse(record, "importance") + "\n\n"
				+ parse(record, "text") + "\n\n"
				+ "Sent by " + session.getAttribute("userName") + "\n";
		Web2cSMTPInterface smtpInterface = getContextHandler().getWeb2cSMTPInterface();
		String sender = getLogbookDefinition().getSender().equals("") ? smtpInterface.getServiceId() : getLogbookDefinition().getSender();
		String status = smtpInterface.sendMessage(sender, recipient, subject, message);
		getContextHandler().getServletHandler("Web2cLogbook").getDebugLogger().appendLog(
				"record " + recordIndex + " of " + fileName + " mailed to " + recipient + ": " + status);
	}

	/**
	 * Writes the report with the current device values of the session's logbook page as a new
	 * record of this period's file and returns that record.
	 */
	public synchronized String writeReport(String sessionId, String reportName) {
		Web2cSessionHandler session = getSession(sessionId);
		if (session == null)
			return refused;
		Web2cLogbookPage page = session.getWeb2cLogbookPage();
		String report = page == null ? null : page.getReport(reportName);
		if (report == null)
			return "<return>refused: unknown report</return>";
		Web2cLogbookRecordWriterAndReader recordWriterAndReader = getRecordWriterAndReader();
		recordWriterAndReader.appendRecord(recordWriterAndReader.getMostRecentLogbookFile(), report, session.getAttribute("userName"));
		return report;
	}

	private static String parse(String record, String key) {
		if (!record.contains("<" + key + ">"))
			return "";
		return record.split("<" + key + ">")[1].split("</" + key + ">")[0];
	}
}
