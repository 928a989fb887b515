/*
 * Server side of the manager page's GWT RPC calls. Every request is first checked in
 * onBeforeRequestDeserialized against the manager servlet's session list, and only then does GWT
 * decode it and call a method. The methods fetch the Web2cContextHandler for this servlet context
 * and pass each call to the object it hands out. On the way they turn booleans into "on"/"off",
 * client strings into booleans, and lists into arrays. getServletDiagnosticsPage is the one method
 * with more logic: it logs the manager's user into another servlet, marks that new session as
 * logged in, and returns a URL to its diagnostics page.
 */
package de.pellerio.web2cToolkit.web2cManager.web2cGWT.server;

import java.io.File;
import java.util.ArrayList;

import javax.servlet.http.HttpSession;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import de.pellerio.web2cToolkit.web2cManager.web2cGWT.client.IWeb2cManagerRemoteService;
import de.pellerio.web2cToolkit.web2cMessenger.Web2cTwitterInterface;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cContextHandler;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cServletHandler;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cSessionHandler;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cInitWriterAndReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cRegistryWriterAndReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;

/**
 * Server side of the web2c manager page. Every call goes to the process-wide toolkit classes that
 * the context handler hands out: servlets, garbage collectors, the manager's performance monitor,
 * the keyboard listener, the file loggers, the init files and user registry, and the Twitter and
 * SMTP interfaces of the messenger.
 */
public class Web2cManagerRemoteServiceImpl extends RemoteServiceServlet implements IWeb2cManagerRemoteService {

	private static final long serialVersionUID = 1L;

	/**
	 * Looked up on every call instead of being kept in a field; getInstance is keyed by this
	 * servlet's context.
	 */
	private Web2cContextHandler getContextHandler() {
		return Web2cContextHandler.getInstance(getServletContext());
	}

	/**
	 * Only the manager page calls this service, and only a logged-in manager session opens that
	 * page: a call whose HTTP session is not the one of such a session fails before it runs.
	 */
	@Override
	protected void onBeforeRequestDeserialized(String serializedRequest) {
		// getSession(false) never creates a session, so a client without one gets null here,
		// matches no entry, and is rejected below.
		HttpSession httpSession = getThreadLocalRequest().getSession(false);
		// The scan holds the list's monitor, the same lock Web2cMessenger.doGetPage takes on its
		// own list around removeDeadSessions.
		ArrayList<Web2cSessionHandler> sessions = getContextHandler().getServletHandler("Web2cManager").getWeb2cSessionHandlerList();
		synchronized (sessions) {
			// The HTTP session id alone is not enough: a known session whose loginStatus is not
			// "in" (logged out, or the attribute is null) does not match.
			for (Web2cSessionHandler session : sessions)
				if (httpSession != null && session.getClientHTTPSessionId().equals(httpSession.getId())
						&& "in".equals(session.getAttribute("loginStatus")))
					return;
		}
		// Thrown before deserialization, so no service method runs, and the client's callback
		// receives a failure.
		throw new SecurityException("No logged-in manager session");
	}

	private static String[] toArray(ArrayList<String> list) {
		return list.toArray(new String[list.size()]);
	}

	public String[] getServletNames() {
		return getContextHandler().getServletNames();
	}

	public String getJavaGarbageCollection() {
		// true becomes "on" and false becomes "off", matching the strings the setters below
		// expect.
		return getContextHandler().getJavaGarbageCollection() ? "on" : "off";
	}

	public void setJavaGarbageCollection(String option) {
		// Only the exact string "on" enables collection; "On", "yes" or "" disable it, and a null
		// option throws NullPointerException.
		getContextHandler().setJavaGarbageCollection(option.equals("on"));
	}

	public String getWeb2cToolkitGarbageCollection() {
		return getContextHandler().getWeb2cToolkitGarbageCollection() ? "on" : "off";
	}

	public void setWeb2cToolkitGarbageCollection(String option) {
		getContextHandler().setWeb2cToolkitGarbageCollection(option.equals("on"));
	}

	public void doJavaGarbageCollection() {
		getContextHandler().doJavaGarbageCollection();
	}

	/**
	 * The performance figures come from the manager servlet's own action request, so only a
	 * logged-in manager session gets them.
	 */
	private String doManagerAction(String sessionId, String action) {
		// For example, sessionId "42" and action "getCPUUsage" give
		// "<sessionId>42</sessionId><do>getCPUUsage</do>". The reply string is returned unchanged.
		return getContextHandler().getWeb2cManagerServlet().doPostAction(
				"<sessionId>" + sessionId + "</sessionId><do>" + action + "</do>");
	}

	public String getPercentagedHeapSpaceUsage(String sessionId) {
		return doManagerAction(sessionId, "getHeapMemoryUsage");
	}

	public String getPercentagedCPUUsage(String sessionId) {
		return doManagerAction(sessionId, "getCPUUsage");
	}

	public String getLoadedClassCount(String sessionId) {
		return doManagerAction(sessionId, "getLoadedClassCount");
	}

	public void setWebCommunicationDebugFlag(String flag) {
		// Only the exact string "yes" turns debugging on; any other value turns it off.
		getContextHandler().getWeb2cKeyBoardListener().setDebugWebCommunication(flag.equals("yes"));
	}

	public void setControlSystemCommunicationDebugFlag(String flag) {
		getContextHandler().getWeb2cKeyBoardListener().setDebugControlSystemCommunication(flag.equals("yes"));
	}

	/**
	 * A servlet shows its diagnostics page only to one of its own logged-in sessions. The manager's
	 * user gets such a session from the chosen servlet's own login (the manager's own session for the
	 * manager); it expires like any other session of that servlet.
	 */
	public String getServletDiagnosticsPage(String servletName, String sessionId, String host) {
		Web2cContextHandler contextHandler = getContextHandler();
		// The session is found by the sessionId argument, not by the caller's HTTP session. An
		// unknown id or a session not logged in gets "".
		Web2cSessionHandler managerSession = contextHandler.getWeb2cSessionHandler("Web2cManager", sessionId);
		if (managerSession == null || !"in".equals(managerSession.getAttribute("loginStatus")))
			return "";
		// For the manager itself, no second login is needed, and the URL uses the manager
		// session's own id.
		String diagnosticsSessionId = sessionId;
		if (!servletName.equals("Web2cManager")) {
			Web2cServletHandler servletHandler = contextHandler.getServletHandler(servletName);
			// The login reuses the manager session's client IP address, HTTP session id and HTTP
			// session creation time, so the new session is tied to the same browser session.
			String reply = servletHandler.doPostLogin(managerSession.getClientIPAddress(), managerSession.getClientHTTPSessionId(),
					managerSession.getClientHTTPSessionCreationTime(), true);
			// A reply without a sessionId element means the target servlet refused the login.
			if (!reply.contains("<sessionId>"))
				return "";
			// Only the first parsed value is used as the new session's id.
			diagnosticsSessionId = servletHandler.parsePostRequestParameter(reply, "sessionId")[0];
			Web2cSessionHandler session = servletHandler.getSessionHandler(diagnosticsSessionId);
			// The user name is copied over and both config names are set to DiagnosticsPage. The
			// session is marked "in" so the servlet's page request serves the diagnostics page, as
			// Web2cMessenger.doGetPage does for a logged-in session.
			session.setAttribute("userName", managerSession.getAttribute("userName"));
			session.setAttribute("requestedConfigFileName", "DiagnosticsPage");
			session.setAttribute("loadedConfigFileName", "DiagnosticsPage");
			session.setAttribute("loginStatus", "in");
		}
		return "http://" + host + getServletContext().getContextPath() + "/" + servletName
				+ "?param=(page)[" + diagnosticsSessionId + "]DiagnosticsPage";
	}

	public String[] getAllLogFileNames() {
		// The names are those getListOfAllFiles finds under the logging directory with the ".log"
		// ending.
		return toArray(getContextHandler().getListOfAllFiles(new File(getContextHandler().getLoggingDir()), ".log"));
	}

	/**
	 * @param numberOfLines "All" or the number of last lines
	 */
	public String[] getLogFile(String logFileName, String numberOfLines) {
		// An unknown log file name gives an empty array rather than an error.
		Web2cFileLogger logger = getContextHandler().getFileLogger(logFileName);
		if (logger == null)
			return new String[0];
		// "All" maps to 0, which getLogLines treats as the whole file. "50" gives the last 50
		// lines, or fewer if the file is shorter. A non-numeric value throws
		// NumberFormatException.
		return logger.getLogLines(numberOfLines.equals("All") ? 0 : Integer.parseInt(numberOfLines));
	}

	public void clearLogFile(String logFileName) {
		Web2cFileLogger logger = getContextHandler().getFileLogger(logFileName);
		// Clearing an unknown log file name does nothing.
		if (logger != null)
			logger.clearLog();
	}

	public String getSalutationText() {
		return getContextHandler().getWeb2cInitWriterAndReader().getSalutationText();
	}

	public String[] getAllConfigFileNames() {
		// The configuration files offered by the manager are the ".xml" files under the user
		// directory.
		return toArray(getContextHandler().getListOfAllFiles(new File(getContextHandler().getUserDir()), ".xml"));
	}

	public String[] getEarlyRegisteringFiles() {
		return toArray(getContextHandler().getWeb2cInitWriterAndReader().getEarlyRegisteringFiles());
	}

	public void saveToolkitInitializationParameters(String salutation, String[] earlyRegisteringFiles) {
		Web2cInitWriterAndReader initWriterAndReader = getContextHandler().getWeb2cInitWriterAndReader();
		ArrayList<String> files = new ArrayList<String>();
		// The client's array is copied into the ArrayList that saveInitializationParameters takes;
		// a null array throws here before anything is saved.
		for (int i = 0; i < earlyRegisteringFiles.length; i++)
			files.add(earlyRegisteringFiles[i]);
		initWriterAndReader.saveInitializationParameters(salutation, files);
	}

	public String[] getUserNames() {
		return toArray(getContextHandler().getWeb2cRegistryWriterAndReader().getUserNames());
	}

	public String getUserPassword(String userName) {
		String password = getContextHandler().getWeb2cRegistryWriterAndReader().getUserPassword(userName);
		// An unknown user or a missing password both come back as "".
		return password == null ? "" : password;
	}

	/**
	 * @return all user names after the change
	 */
	public String[] saveUserRegistry(String userName, String password) {
		Web2cRegistryWriterAndReader registry = getContextHandler().getWeb2cRegistryWriterAndReader();
		registry.saveUserRegistryEntry(userName, password);
		// The names are read again after the save, so the reply shows the registry as it now
		// stands.
		return toArray(registry.getUserNames());
	}

	/**
	 * @return all user names after the change
	 */
	public String[] removeRegistryEntry(String userName) {
		Web2cRegistryWriterAndReader registry = getContextHandler().getWeb2cRegistryWriterAndReader();
		registry.removeRegistryEntry(userName);
		return toArray(registry.getUserNames());
	}

	public String[] getInitFileTypes() {
		return getContextHandler().getWeb2ToolkitInitFilesWriterAndReader().getInitFileTypes();
	}

	public String getInitFileName(String type) {
		return getContextHandler().getWeb2ToolkitInitFilesWriterAndReader().getInitFileName(type);
	}

	public void saveToolkitInitFile(String fileName, String type) {
		// Note the order: this method takes (fileName, type), but the writer takes (type,
		// fileName).
		getContextHandler().getWeb2ToolkitInitFilesWriterAndReader().saveInitFileName(type, fileName);
	}

	public String getTwitterId() {
		return getContextHandler().getWeb2cTwitterInterface().getServiceId();
	}

	public String getTwitterPassword() {
		return getContextHandler().getWeb2cTwitterInterface().getServicePassword();
	}

	public String getTwitterLoggingOption() {
		return getContextHandler().getWeb2cTwitterInterface().getServiceLoggingOption();
	}

	public void setTwitterId(String id) {
		getContextHandler().getWeb2cTwitterInterface().setServiceId(id);
	}

	public void setTwitterPassword(String password) {
		getContextHandler().getWeb2cTwitterInterface().setServicePassword(password);
	}

	public void setTwitterLoggingOption(String option) {
		getContextHandler().getWeb2cTwitterInterface().setServiceLoggingOption(option);
	}

	public void saveTwitterId(String id) {
		getContextHandler().getWeb2cTwitterInterface().saveServiceId(id);
	}

	public void saveTwitterPassword(String password) {
		getContextHandler().getWeb2cTwitterInterface().saveServicePassword(password);
	}

	public void saveTwitterLoggingOption(String option) {
		getContextHandler().getWeb2cTwitterInterface().saveServiceLoggingOption(option);
	}

	public Boolean getTwitterServiceStatus() {
		return getContextHandler().getWeb2cTwitterInterface().getServiceAvailable();
	}

	public Boolean getTwitterPublishingStatus() {
		return getContextHandler().getWeb2cTwitterInterface().getServiceStarted();
	}

	public String getMostRecentTwitterStatus() {
		return getContextHandler().getWeb2cTwitterInterface().getMessage();
	}

	public void doArmTwitterService() {
		getContextHandler().getWeb2cTwitterInterface().armService();
	}

	public String doRequestTwitterPermit() {
		// Returns the URL the user opens to grant the permission that publishing needs; the
		// messages below name both arming and this permit as preconditions for publishing.
		return getContextHandler().getWeb2cTwitterInterface().getAuthorizationURL();
	}

	public String doStartPublishingTwitterStatus() {
		Web2cTwitterInterface twitterInterface = getContextHandler().getWeb2cTwitterInterface();
		twitterInterface.startPublishingStatus();
		// the updater thread sets its started flag only once it runs; the service stays available
		// when the access token was granted and the thread started
		return twitterInterface.getServiceAvailable() ? "Publishing of the Twitter status started"
				: "Publishing not started: the Twitter service is not armed or not permitted";
	}

	public String doStopPublishingTwitterStatus() {
		Web2cTwitterInterface twitterInterface = getContextHandler().getWeb2cTwitterInterface();
		twitterInterface.stopPublishingStatus();
		// The started flag is checked right after the stop request; if it is still set, the reply
		// says publishing was not stopped.
		return twitterInterface.getServiceStarted() ? "Publishing of the Twitter status not stopped"
				: "Publishing of the Twitter status stopped";
	}

	public void doDisarmTwitterService() {
		getContextHandler().getWeb2cTwitterInterface().disarmService();
	}

	public String getSMTPId() {
		return getContextHandler().getWeb2cSMTPInterface().getServiceId();
	}

	public String getSMTPPassword() {
		return getContextHandler().getWeb2cSMTPInterface().getServicePassword();
	}

	public String getSMTPHost() {
		return getContextHandler().getWeb2cSMTPInterface().getServiceHostName();
	}

	public String getSMTPLoggingOption() {
		return getContextHandler().getWeb2cSMTPInterface().getServiceLoggingOption();
	}

	public void setSMTPId(String id) {
		getContextHandler().getWeb2cSMTPInterface().setServiceId(id);
	}

	public void setSMTPPassword(String password) {
		getContextHandler().getWeb2cSMTPInterface().setServicePassword(password);
	}

	public void setSMTPHost(String host) {
		getContextHandler().getWeb2cSMTPInterface().setServiceHostName(host);
	}

	public void setSMTPLoggingOption(String option) {
		getContextHandler().getWeb2cSMTPInterface().setServiceLoggingOption(option);
	}

	public void saveSMTPId(String id) {
		getContextHandler().getWeb2cSMTPInterface().saveServiceId(id);
	}

	public void saveSMTPPassword(String password) {
		getContextHandler().getWeb2cSMTPInterface().saveServicePassword(password);
	}

	public void saveSMTPHost(String host) {
		getContextHandler().getWeb2cSMTPInterface().saveServiceHostName(host);
	}

	public void saveSMTPLoggingOption(String option) {
		getContextHandler().getWeb2cSMTPInterface().saveServiceLoggingOption(option);
	}

	public Boolean getSMTPServiceStatus() {
		return getContextHandler().getWeb2cSMTPInterface().getServiceAvailable();
	}

	public String getSMTPMessageSendingStatus() {
		return getContextHandler().getWeb2cSMTPInterface().getMessageSendingStatus();
	}

	public void doArmSMTPService() {
		getContextHandler().getWeb2cSMTPInterface().armService();
	}

	public void doDisarmSMTPService() {
		getContextHandler().getWeb2cSMTPInterface().disarmService();
	}
}
