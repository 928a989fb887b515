/*
 * Holds, for one servlet, the objects its requests share and answers the requests common to all
 * servlets; the servlet name decides in the constructor which loggers, device access, probes, init
 * readers and messenger interfaces exist, and the rest stay null. Logins create session handlers
 * in one capped list, removing dead sessions first. For Web2c, Web2cArchiveViewer and
 * Web2cLogbook, a generator thread per session builds the page while the browser polls, and the
 * servlet's own doGetPage answers once it is finished. The session list doubles as the lock for
 * session creation, lookup and the generators' handing over of built pages. requestedDataModes
 * carries a data mode from a GET (file) or (simu) to the POST login of the same HTTP session.
 */
package de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatHandler;
import de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cPage;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;
import de.pellerio.web2cToolkit.web2cArchive.web2cArchiveViewerComponents.Web2cArchiveViewerPage;
import de.pellerio.web2cToolkit.web2cGateway.Web2cGatewayPage;
import de.pellerio.web2cToolkit.web2cLogbook.Web2cLogbookPage;
import de.pellerio.web2cToolkit.web2cMessenger.Web2cSMTPInterface;
import de.pellerio.web2cToolkit.web2cMessenger.Web2cTwitterInterface;
import de.pellerio.web2cToolkit.web2cServlets.Web2c;
import de.pellerio.web2cToolkit.web2cServlets.Web2cArchiveViewer;
import de.pellerio.web2cToolkit.web2cServlets.Web2cEditor;
import de.pellerio.web2cToolkit.web2cServlets.Web2cGateway;
import de.pellerio.web2cToolkit.web2cServlets.Web2cLogbook;
import de.pellerio.web2cToolkit.web2cServlets.Web2cManager;
import de.pellerio.web2cToolkit.web2cServlets.Web2cMessenger;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cKeyBoardListener;
import de.pellerio.web2cToolkit.web2cUtil.web2cDiagnostics.Web2cArchiveViewerProbe;
import de.pellerio.web2cToolkit.web2cUtil.web2cDiagnostics.Web2cEditorProbe;
import de.pellerio.web2cToolkit.web2cUtil.web2cDiagnostics.Web2cGatewayProbe;
import de.pellerio.web2cToolkit.web2cUtil.web2cDiagnostics.Web2cLogbookProbe;
import de.pellerio.web2cToolkit.web2cUtil.web2cDiagnostics.Web2cManagerProbe;
import de.pellerio.web2cToolkit.web2cUtil.web2cDiagnostics.Web2cMessengerProbe;
import de.pellerio.web2cToolkit.web2cUtil.web2cDiagnostics.Web2cProbe;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cInitWriterAndReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cLogbookInitFileWriterAndReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cRegistryWriterAndReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;

/**
 * One per servlet: holds what the servlet and its sessions share (session list, garbage collector, loggers, probe,
 * device access, ...) and answers the requests all servlets have in common: login, loading progress page, loading
 * status, check alive and the parsing of the request parameter.
 *
 * <p>
 * Login: GET (open)file,lang logs a guest in at once; GET (file)file,lang and (simu)file,lang answer a login form whose
 * script posts "login" (a session not yet logged in) and then &lt;elogin&gt; with user name and password, checked
 * against the user registry. Both end at (load)[sessionId]file,lang: the loading progress page, which polls
 * &lt;ldchck&gt; while a page generator builds the page, then reloads and gets the page itself.
 */
public class Web2cServletHandler implements IWeb2cConstants
{
	/** Servlet name (= simple class name) of the servlet this handler belongs to. */
	private String servletName = null;
	/**
	 * Cast to the concrete servlet class in getServletPage and the constructor, so its runtime
	 * class has to match servletName.
	 */
	private HttpServlet servlet = null;
	/**
	 * Source of the logging, logbook, user and web folders, of the garbage collection settings and
	 * of the init file names used below.
	 */
	private Web2cContextHandler contextHandler = null;
	/** Servlet URL without host, e.g. /web2cToolkit/Web2c, for what is built before any request. */
	private String servletPath = null;

	/**
	 * Handed to every probe and returned as is by getWeb2cSessionHandlerList; createSession,
	 * getSessionHandler and the page generators synchronize on it.
	 */
	private ArrayList<Web2cSessionHandler> web2cSessionHandlerList = new ArrayList<Web2cSessionHandler>();
	/**
	 * Removes dead sessions before each new session is counted and is given the pages that
	 * generators replace or leave over.
	 */
	private Web2cGarbageCollector garbageCollector = null;
	/**
	 * Created for every servlet and handed to the device access, the pages and the probes' users.
	 */
	private Web2cKeyBoardListener keyBoardListener = null;
	private Web2cFileLogger debugLogger = null;
	/**
	 * Created for every servlet; this class itself only returns it through getSessionLogger.
	 */
	private Web2cFileLogger sessionLogger = null;
	/**
	 * Only for Web2c, Web2cGateway, Web2cLogbook and Web2cMessenger; null in the other servlets,
	 * as is commonDeviceAccess.
	 */
	private Web2cFileLogger actionLogger = null;
	/**
	 * Created only for Web2c, like commonVideoConnector and chatHandler below; null elsewhere.
	 */
	private Web2cImageCache imageCache = null;
	/**
	 * Shared by every page of this servlet; created together with actionLogger, so null for
	 * Web2cArchiveViewer, Web2cEditor and Web2cManager.
	 */
	private Web2cCommonDeviceAccess commonDeviceAccess = null;
	private Web2cCommonVideoConnector commonVideoConnector = null;
	private Web2cChatHandler chatHandler = null;

	/**
	 * Each probe is created only for its own servlet name, so at most one of these seven is
	 * non-null and the other getters return null.
	 */
	private Web2cProbe web2cProbe = null;
	private Web2cArchiveViewerProbe archiveViewerProbe = null;
	private Web2cEditorProbe editorProbe = null;
	private Web2cGatewayProbe gatewayProbe = null;
	private Web2cLogbookProbe logbookProbe = null;
	private Web2cManagerProbe managerProbe = null;
	private Web2cMessengerProbe messengerProbe = null;
	/**
	 * Only for Web2cManager, where it is started in the constructor.
	 */
	private Web2cManager.Web2cPerformanceMonitor performanceMonitor = null;

	/**
	 * Created for every servlet; doPostElogin looks up passwords in it.
	 */
	private Web2cRegistryWriterAndReader registryWriterAndReader = null;
	/**
	 * Only for Web2c and Web2cGateway; doEarlyLinkRegistering needs it, and getLoginForm falls
	 * back to a fixed salutation when it is null.
	 */
	private Web2cInitWriterAndReader initWriterAndReader = null;
	/**
	 * Only for Web2cLogbook; the logbook page generator takes the logbook name from it.
	 */
	private Web2cLogbookInitFileWriterAndReader logbookInitFileWriterAndReader = null;
	/**
	 * The SMTP and Twitter interfaces exist only for Web2cMessenger.
	 */
	private Web2cSMTPInterface smtpInterface = null;
	private Web2cTwitterInterface twitterInterface = null;

	/** Data mode ("real" or "simulation") chosen by GET (file) or (simu), by HTTP session, until POST login takes it. */
	private HashMap<String, String> requestedDataModes = new HashMap<String, String>();
	/** Pages of early link registering; kept, so their links stay open. */
	private ArrayList<Object> earlyRegisteredPages = new ArrayList<Object>();
	/**
	 * createSession refuses a new session once the list holds this many; the constructor lowers it
	 * to 10 for Web2cManager.
	 */
	private int maximalNumberOfSessions = 50;
	/**
	 * Static, so one counter serves every handler in the class loader and session ids are unique
	 * across servlets; only createSessionId touches it, under the class lock.
	 */
	private static long lastSessionId = 0;

	/**
	 * Creates what the servlet needs, depending on its name.
	 *
	 * @param config  configuration of the servlet
	 * @param servlet the servlet itself
	 */
	public Web2cServletHandler(ServletConfig config, HttpServlet servlet)
	{
		// Every later branch of the constructor tests servletName, so it is set first.
		this.servlet = servlet;
		servletName = config.getServletName();
		contextHandler = Web2cContextHandler.getInstance(config.getServletContext());
		// E.g. context path "/web2cToolkit" and servlet name "Web2c" give "/web2cToolkit/Web2c".
		servletPath = config.getServletContext().getContextPath() + "/" + servletName;

		// The folders are created before the file loggers below are built on them; a null folder
		// is skipped here.
		if (contextHandler.getLoggingDir() != null)
			new File(contextHandler.getLoggingDir()).mkdirs();
		if (contextHandler.getLogbookDir() != null)
			new File(contextHandler.getLogbookDir()).mkdirs();

		// E.g. Web2cGateway gives prefix "gateway" and the files gatewayLog.log,
		// gatewaySessionLog.log and gatewayCdaActionLog.log.
		String logName = getLogFileNamePrefix();
		keyBoardListener = new Web2cKeyBoardListener();
		debugLogger = new Web2cFileLogger(contextHandler.getLoggingDir() + File.separator + logName + "Log.log");
		sessionLogger = new Web2cFileLogger(contextHandler.getLoggingDir() + File.separator + logName + "SessionLog.log");
		// Both garbage collection switches come from the context handler, so all servlets of the
		// context use the same settings.
		garbageCollector = new Web2cGarbageCollector(servletName);
		garbageCollector.setJavaGarbageCollection(contextHandler.getJavaGarbageCollection());
		garbageCollector.setWeb2cToolkitGarbageCollection(contextHandler.getWeb2cToolkitGarbageCollection());
		// The user registry file name is read from the context handler and resolved against
		// registryDir.
		registryWriterAndReader = new Web2cRegistryWriterAndReader(registryDir + File.separator + contextHandler.getWeb2cUserRegistryFileName());

		// Device access is created before the blocks below, because the Web2c, Gateway, Logbook
		// and Messenger probes and interfaces receive it.
		if (servletName.equals("Web2c") || servletName.equals("Web2cGateway") || servletName.equals("Web2cLogbook") || servletName.equals("Web2cMessenger"))
		{
			actionLogger = new Web2cFileLogger(contextHandler.getLoggingDir() + File.separator + logName + "CdaActionLog.log");
			commonDeviceAccess = new Web2cCommonDeviceAccess(keyBoardListener, debugLogger, actionLogger);
		}
		// Both servlets with early link registering get the init file reader.
		if (servletName.equals("Web2c") || servletName.equals("Web2cGateway"))
			initWriterAndReader = new Web2cInitWriterAndReader(registryDir + File.separator + contextHandler.getWeb2cInitFileName());

		// web2cProbe is built after imageCache, so it receives the cache created just before it
		// rather than null.
		if (servletName.equals("Web2c"))
		{
			imageCache = new Web2cImageCache();
			commonVideoConnector = new Web2cCommonVideoConnector();
			chatHandler = new Web2cChatHandler();
			web2cProbe = new Web2cProbe(web2cSessionHandlerList, imageCache, commonDeviceAccess, garbageCollector);
		}
		if (servletName.equals("Web2cArchiveViewer"))
			archiveViewerProbe = new Web2cArchiveViewerProbe(web2cSessionHandlerList, garbageCollector);
		if (servletName.equals("Web2cEditor"))
			editorProbe = new Web2cEditorProbe(web2cSessionHandlerList, garbageCollector);
		if (servletName.equals("Web2cGateway"))
			gatewayProbe = new Web2cGatewayProbe(web2cSessionHandlerList, commonDeviceAccess, garbageCollector);
		if (servletName.equals("Web2cLogbook"))
		{
			// The logbook init file is resolved against registryDir like the other init files.
			logbookInitFileWriterAndReader = new Web2cLogbookInitFileWriterAndReader(registryDir + File.separator + contextHandler.getWeb2cLogbookInitFileName());
			logbookProbe = new Web2cLogbookProbe(web2cSessionHandlerList, commonDeviceAccess, garbageCollector);
		}
		if (servletName.equals("Web2cManager"))
		{
			// The inner-class creation needs servlet to be a Web2cManager, else the cast throws.
			maximalNumberOfSessions = 10;
			managerProbe = new Web2cManagerProbe(web2cSessionHandlerList, garbageCollector);
			performanceMonitor = ((Web2cManager) servlet).new Web2cPerformanceMonitor();
			performanceMonitor.startMonitor();
		}
		if (servletName.equals("Web2cMessenger"))
		{
			// The SMTP and Twitter interfaces get only the init file names from the context
			// handler; the Twitter interface also gets registryDir and the device access made
			// above.
			smtpInterface = new Web2cSMTPInterface(contextHandler.getWeb2cSMTPInitFileName(), debugLogger);
			twitterInterface = new Web2cTwitterInterface(contextHandler.getWeb2cTwitterInitFileName(), commonDeviceAccess, registryDir, debugLogger);
			messengerProbe = new Web2cMessengerProbe(web2cSessionHandlerList, twitterInterface, commonDeviceAccess, garbageCollector);
		}
	}

	/**
	 * Log file names as Web2cContextHandler.getFileLogger expects them: prefix + "Log.log", "SessionLog.log", "CdaActionLog.log".
	 */
	private String getLogFileNamePrefix()
	{
		// Unknown servlet names are used as their own prefix.
		if (servletName.equals("Web2c")) return "synopticDisplay";
		if (servletName.equals("Web2cArchiveViewer")) return "archiveViewer";
		if (servletName.equals("Web2cEditor")) return "editor";
		if (servletName.equals("Web2cGateway")) return "gateway";
		if (servletName.equals("Web2cLogbook")) return "logbook";
		if (servletName.equals("Web2cManager")) return "manager";
		if (servletName.equals("Web2cMessenger")) return "messenger";
		return servletName;
	}

	/**
	 * Builds a page for every file of the init file's early registering list (Web2c: synoptic display pages, Web2cGateway:
	 * gateway pages), as user Web2cUpdateUser on real data, and keeps them: their device links are open before the first
	 * user asks for them.
	 */
	public void doEarlyLinkRegistering()
	{
		// initWriterAndReader exists only for Web2c and Web2cGateway, so this is meant for those
		// two; other servlet names would reach no branch inside the loop.
		Iterator<String> it = initWriterAndReader.getEarlyRegisteringFiles().iterator();
		while (it.hasNext())
		{
			String fileName = it.next();
			// A failing file is logged and skipped, so the remaining files are still registered.
			try
			{
				// Each page gets a fresh session id from createSessionId but no session handler,
				// so it is in no session list and is kept alive only by earlyRegisteredPages.
				if (servletName.equals("Web2c"))
					earlyRegisteredPages.add(new Web2cPage(servletPath, createSessionId(), "open", getUserDir(), getWebDir(), fileName, 0, "Web2cUpdateUser", "", false,
						commonDeviceAccess, commonVideoConnector, chatHandler, debugLogger, keyBoardListener, new Double[] { 0.0 }));
				if (servletName.equals("Web2cGateway"))
					earlyRegisteredPages.add(new Web2cGatewayPage(servletPath, createSessionId(), getUserDir(), fileName, "Web2cUpdateUser", "", commonDeviceAccess,
						debugLogger, keyBoardListener));
				debugLogger.appendLog(servletName + ": links of " + fileName + " registered early");
			}
			catch (Exception e)
			{
				debugLogger.appendLog(servletName + ": early link registering of " + fileName + " failed: " + e);
			}
		}
	}

	/*********************************************************************************************************************
	 * Login
	 *********************************************************************************************************************/

	/**
	 * GET (open), (file), (simu).
	 *
	 * @param param                   file name and language: "file,language" (both may be missing)
	 * @param remoteAddr              client address
	 * @param requestURL              URL of the servlet
	 * @param httpSessionId           id of the HTTP session
	 * @param httpSessionCreationTime creation time of the HTTP session [ms]
	 * @param dataMode                "real" or "simulation"
	 * @param fileFlag                false: guest login at once (open); true: login form asking for user name and password
	 * @return HTML that leads the browser to the loading progress page, or the login form
	 */
	public String doGetLogin(String param, String remoteAddr, String requestURL, String httpSessionId, long httpSessionCreationTime, String dataMode,
		boolean fileFlag)
	{
		// split with limit -1 always yields at least one element: "plant.xml,2" gives "plant.xml",
		// "plant.xml" gives "plant.xml", "" gives "".
		String fileName = param.split(",", -1)[0];
		// The language is the text after the first comma, made a non-negative number: ",2" gives
		// "2", ",-3" or ",abc" gives "0", no comma gives "0".
		String language = param.contains(",") ? toLanguage(param.substring(param.indexOf(',') + 1)) : "0";

		// The login form path creates no session yet; the data mode waits under the HTTP session
		// id, and a later GET in the same HTTP session overwrites it.
		if (fileFlag)
		{
			synchronized (requestedDataModes)
			{
				requestedDataModes.put(httpSessionId, dataMode);
			}
			return getLoginForm(fileName, language, dataMode);
		}

		// The (open) path logs a guest in at once, so the session is created here and not by POST
		// login.
		Web2cSessionHandler sessionHandler = createSession(remoteAddr, httpSessionId, httpSessionCreationTime, dataMode);
		// createSession returns null only when the list is full after removing dead sessions.
		if (sessionHandler == null)
			return getMessagePage("Login refused", "The maximal number of " + maximalNumberOfSessions + " sessions is reached. Please try again later.");
		// The attributes are set before the generator starts, because Web2cPageGenerator reads
		// userName and dataSource from the session in its own thread.
		sessionHandler.setAttribute("loginStatus", "in");
		sessionHandler.setAttribute("userName", "guest");
		sessionHandler.setAttribute("requestedConfigFileName", fileName);
		sessionHandler.setAttribute("language", language);
		// start building the page at once, while the browser follows to the loading page
		startPageGenerator(sessionHandler, requestURL, fileName, language, remoteAddr, "open");

		// E.g. requestURL ".../Web2c", session id "1234", file "plant.xml", language "0" give
		// ".../Web2c?param=(load)[1234]plant.xml,0", which doGetLoadingProgressPage parses.
		String loadURL = requestURL + "?param=(load)[" + sessionHandler.getAttribute("id") + "]" + fileName + "," + language;
		ArrayList<String> page = getPageHead("web2cToolkit");
		// The refresh with delay 0 sends the browser on at once; the link below serves a browser
		// that does not follow it.
		page.add("<meta http-equiv=\"refresh\" content=\"0; url=" + escapeHtml(loadURL) + "\">");
		page.add("</head>");
		page.add("<body>");
		page.add("<div><a href=\"" + escapeHtml(loadURL) + "\">" + escapeHtml(fileName) + "</a></div>");
		page.add("</body>");
		page.add("</html>");
		return join(page);
	}

	/**
	 * POST login (requireCredentials true): a session that is not yet logged in; the Gateway's loginGuest (requireCredentials false): a session logged
	 * in at once as user "guest".
	 *
	 * @return &lt;return&gt;&lt;sessionId&gt;S&lt;/sessionId&gt;&lt;/return&gt;, or &lt;return&gt;refused: REASON&lt;/return&gt;
	 */
	public String doPostLogin(String remoteAddr, String httpSessionId, long httpSessionCreationTime, boolean requireCredentials)
	{
		// remove takes the mode exactly once; without a preceding GET (file) or (simu) in this
		// HTTP session it is null and the session gets "real".
		String dataMode;
		synchronized (requestedDataModes)
		{
			dataMode = requestedDataModes.remove(httpSessionId);
		}
		Web2cSessionHandler sessionHandler = createSession(remoteAddr, httpSessionId, httpSessionCreationTime, dataMode == null ? "real" : dataMode);
		if (sessionHandler == null)
			return "<return>refused: too many sessions</return>";
		// Without credentials the session is a guest at once; Web2cGateway also gets its gateway
		// page, with an empty file name.
		if (!requireCredentials)
		{
			sessionHandler.setAttribute("loginStatus", "in");
			sessionHandler.setAttribute("userName", "guest");
			if (servletName.equals("Web2cGateway"))
				sessionHandler.setWeb2cGatewayPage(new Web2cGatewayPage(servletPath, sessionHandler.getAttribute("id"), getUserDir(), "", "guest", remoteAddr,
					commonDeviceAccess, debugLogger, keyBoardListener));
		}
		// The login form's script cuts the id out between the sessionId tags, so this exact shape
		// is what it expects.
		return "<return><sessionId>" + sessionHandler.getAttribute("id") + "</sessionId></return>";
	}

	/**
	 * POST &lt;elogin&gt;: &lt;sessionId&gt;S&lt;/sessionId&gt;&lt;userName&gt;U&lt;/userName&gt;&lt;password&gt;P&lt;/password&gt;
	 * and optional &lt;fileName&gt;F&lt;/fileName&gt;&lt;language&gt;L&lt;/language&gt;, values URL-encoded.
	 *
	 * @return &lt;return&gt;in&lt;/return&gt; when user name and password match the user registry, else &lt;return&gt;refused:
	 *         REASON&lt;/return&gt;
	 */
	public String doPostElogin(String param, String remoteAddr)
	{
		// getFirstValue gives "" for a missing tag, so none of these is null; user name and
		// password are URL-decoded here, the file name only when stored and the language through
		// toLanguage.
		String sessionId = getFirstValue(param, "sessionId");
		String userName = decode(getFirstValue(param, "userName"));
		String password = decode(getFirstValue(param, "password"));
		String fileName = getFirstValue(param, "fileName");
		String language = getFirstValue(param, "language");

		// The checks run in this order and the first failing one names the reason, e.g. an unknown
		// user with an empty password is refused for "empty password".
		Web2cSessionHandler sessionHandler = getSessionHandler(sessionId);
		if (sessionHandler == null)
			return "<return>refused: unknown session</return>";
		if (userName.equals(""))
			return "<return>refused: empty user name</return>";
		if (password.equals(""))
			return "<return>refused: empty password</return>";
		// A null result from the registry is taken as an unknown user.
		String registeredPassword = registryWriterAndReader.getUserPassword(userName);
		if (registeredPassword == null)
			return "<return>refused: unknown user</return>";
		if (!registeredPassword.equals(password))
			return "<return>refused: wrong password</return>";

		// loginStatus is set last, so the session counts as logged in only after its user name,
		// file, language and gateway page are in place.
		sessionHandler.setAttribute("userName", userName);
		sessionHandler.setAttribute("clientInfo", "Client IP address: " + remoteAddr);
		sessionHandler.setAttribute("lastPoll", String.valueOf(Calendar.getInstance().getTimeInMillis()));
		if (!fileName.equals(""))
			sessionHandler.setAttribute("requestedConfigFileName", decode(fileName));
		if (!language.equals(""))
			sessionHandler.setAttribute("language", toLanguage(language));
		if (servletName.equals("Web2cGateway"))
			sessionHandler.setWeb2cGatewayPage(new Web2cGatewayPage(servletPath, sessionId, getUserDir(), sessionHandler.getAttribute("requestedConfigFileName"),
				userName, remoteAddr, commonDeviceAccess, debugLogger, keyBoardListener));
		sessionHandler.setAttribute("loginStatus", "in");
		return "<return>in</return>";
	}

	/**
	 * POST checkAlive.
	 */
	public String doPostCheckAlive()
	{
		// Touches no session, so it answers the same whether or not the caller has one.
		return "<return>alive</return>";
	}

	/**
	 * A new session with a unique numeric id (its creation time in ms), not yet logged in, added to the session list; null
	 * when the list is full.
	 */
	private Web2cSessionHandler createSession(String remoteAddr, String httpSessionId, long httpSessionCreationTime, String dataMode)
	{
		// Removing dead sessions, checking the size and adding happen under one lock, so two
		// concurrent logins cannot both pass the check at one below the limit.
		synchronized (web2cSessionHandlerList)
		{
			garbageCollector.removeDeadSessions(web2cSessionHandlerList);
			if (web2cSessionHandlerList.size() >= maximalNumberOfSessions)
				return null;
			Web2cSessionHandler sessionHandler = new Web2cSessionHandler(createSessionId());
			sessionHandler.setAttribute("clientInfo", "Client IP address: " + remoteAddr);
			// The creation time is formatted as short date and time with localSettings.
			sessionHandler.setAttribute("httpSessionInfo", "HTTPSession id: " + httpSessionId + ", HTTPSession creation time: "
				+ DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, localSettings).format(httpSessionCreationTime));
			// doGetLogin passes "real" or "simulation"; Web2cPageGenerator treats only
			// "simulation" as simulated data.
			sessionHandler.setAttribute("dataSource", dataMode);
			sessionHandler.setAttribute("language", "0");
			sessionHandler.setAttribute("lastPoll", String.valueOf(Calendar.getInstance().getTimeInMillis()));
			web2cSessionHandlerList.add(sessionHandler);
			return sessionHandler;
		}
	}

	private static synchronized String createSessionId()
	{
		// The id is the current time in ms, but at least one above the previous id: two calls
		// within ms 5000 give "5000" and "5001", and a clock set back still yields rising ids.
		lastSessionId = Math.max(Calendar.getInstance().getTimeInMillis(), lastSessionId + 1);
		return String.valueOf(lastSessionId);
	}

	/*********************************************************************************************************************
	 * Page loading
	 *********************************************************************************************************************/

	/**
	 * GET (load)[sessionId]file,lang: the page itself once it is built for this file and language, otherwise the loading
	 * progress page (which starts building it).
	 */
	public String doGetLoadingProgressPage(String param, String remoteAddr, String requestURL)
	{
		// E.g. "[42]plant.xml,1" gives session id "42", file "plant.xml" and language "1".
		String sessionId = parseGetRequestParameter(param, "sessionId");
		String fileName = parseGetRequestParameter(param, "fileName");
		String language = toLanguage(parseGetRequestParameter(param, "language"));
		Web2cSessionHandler sessionHandler = getSessionHandler(sessionId);
		// An unknown or not yet logged-in session gets a message page linking back to the (file)
		// login form for the same file and language.
		if (sessionHandler == null || !sessionHandler.getAttribute("loginStatus").equals("in"))
			return getMessagePage("Session unknown or expired", "Please log in again: <a href=\"" + escapeHtml(requestURL + "?param=(file)" + fileName + "," + language)
				+ "\">" + escapeHtml(fileName) + "</a>");
		sessionHandler.setAttribute("lastPoll", String.valueOf(Calendar.getInstance().getTimeInMillis()));
		// The session remembers the file and language of its latest load request.
		sessionHandler.setAttribute("requestedConfigFileName", fileName);
		sessionHandler.setAttribute("language", language);

		// Rebuilt from the parsed parts, so the servlet's doGetPage sees the language after
		// toLanguage.
		String pageParameter = "[" + sessionId + "]" + fileName + "," + language;
		Web2cPageGeneratorBase generator = getPageGenerator(sessionHandler);
		// Web2cEditor, Web2cGateway, Web2cManager and Web2cMessenger build no page in advance and
		// answer at once.
		if (!hasPageGenerators())
			return getServletPage(pageParameter, remoteAddr, requestURL);
		// A new generator starts when there is none or when it was for another file or language;
		// the old access type is kept, so an (open) guest session stays "open", and a first
		// generator gets "file".
		if (generator == null || !generator.isFor(fileName, language))
			generator = startPageGenerator(sessionHandler, requestURL, fileName, language, remoteAddr, generator == null ? "file" : generator.accessType);
		if (generator.isFinished())
		{
			// getPageCreationErrorPage leaves the body open, so the reason and the closing tags
			// are appended here.
			if (generator.error != null)
				return getPageCreationErrorPage(fileName) + "<div>----->>>>></div><div>Reasons identified:</div><div> \"" + escapeHtml(generator.error)
					+ "\" </div></body></html>";
			return getServletPage(pageParameter, remoteAddr, requestURL);
		}
		// While the generator runs, the progress page is returned; its script reloads this same
		// URL on "done".
		return getLoadingProgressPage(sessionId, fileName);
	}

	/**
	 * POST &lt;ldchck&gt;&lt;sessionId&gt;S&lt;/sessionId&gt;...: &lt;return&gt;done&lt;/return&gt; when the session's page is
	 * built (or failed), else &lt;return&gt;progress in %&lt;/return&gt;; &lt;return&gt;unknown session&lt;/return&gt;.
	 */
	public String doPostCheckPageLoadingStatus(String param)
	{
		// Every poll refreshes lastPoll of the session.
		Web2cSessionHandler sessionHandler = getSessionHandler(getFirstValue(param, "sessionId"));
		if (sessionHandler == null)
			return "<return>unknown session</return>";
		sessionHandler.setAttribute("lastPoll", String.valueOf(Calendar.getInstance().getTimeInMillis()));
		Web2cPageGeneratorBase generator = getPageGenerator(sessionHandler);
		// "0" when nothing is being built; "done" is also sent for a failed build, and the reload
		// then shows the error page.
		if (generator == null)
			return "<return>0</return>";
		if (generator.isFinished())
			return "<return>done</return>";
		// The base generator always reports 0; Web2cPageGenerator reports up to 99.
		return "<return>" + generator.getProgress() + "</return>";
	}

	private boolean hasPageGenerators()
	{
		// Must name the same servlets as getPageGenerator and startPageGenerator.
		return servletName.equals("Web2c") || servletName.equals("Web2cArchiveViewer") || servletName.equals("Web2cLogbook");
	}

	private Web2cPageGeneratorBase getPageGenerator(Web2cSessionHandler sessionHandler)
	{
		if (servletName.equals("Web2c")) return sessionHandler.getWeb2cPageGenerator();
		if (servletName.equals("Web2cArchiveViewer")) return sessionHandler.getWeb2cArchiveViewerPageGenerator();
		if (servletName.equals("Web2cLogbook")) return sessionHandler.getWeb2cLogbookPageGenerator();
		return null;
	}

	/**
	 * Starts building the page of the session for this servlet (only Web2c, Web2cArchiveViewer, Web2cLogbook build pages).
	 */
	private Web2cPageGeneratorBase startPageGenerator(Web2cSessionHandler sessionHandler, String hostURL, String fileName, String language, String remoteAddr,
		String accessType)
	{
		// Only the branch of this servlet's name runs, so other servlets get null; doGetLogin
		// ignores the result.
		Web2cPageGeneratorBase generator = null;
		if (servletName.equals("Web2c"))
		{
			Web2cPageGenerator web2cPageGenerator = new Web2cPageGenerator(sessionHandler, hostURL, fileName, language, remoteAddr, accessType);
			// The generator is stored in the session before it starts, so a poll arriving at once
			// already finds it.
			sessionHandler.setWeb2cPageGenerator(web2cPageGenerator);
			generator = web2cPageGenerator;
		}
		if (servletName.equals("Web2cArchiveViewer"))
		{
			// An empty toTime gets the last hour: with now at 7200000 ms, fromTime is 3600000 and
			// toTime 7200000.
			if (sessionHandler.getAttribute("toTime").equals(""))
			{
				long now = Calendar.getInstance().getTimeInMillis();
				sessionHandler.setAttribute("fromTime", String.valueOf(now - 3600000L));
				sessionHandler.setAttribute("toTime", String.valueOf(now));
			}
			Web2cArchiveViewerPageGenerator archiveViewerPageGenerator = new Web2cArchiveViewerPageGenerator(sessionHandler, hostURL, fileName, language, remoteAddr,
				accessType);
			sessionHandler.setWeb2cArchiveViewerPageGenerator(archiveViewerPageGenerator);
			generator = archiveViewerPageGenerator;
		}
		if (servletName.equals("Web2cLogbook"))
		{
			Web2cLogbookPageGenerator logbookPageGenerator = new Web2cLogbookPageGenerator(sessionHandler, hostURL, fileName, language, remoteAddr, accessType);
			sessionHandler.setWeb2cLogbookPageGenerator(logbookPageGenerator);
			generator = logbookPageGenerator;
		}
		// start is only reached for a generator created above.
		if (generator != null)
			generator.start();
		return generator;
	}

	/**
	 * The servlet's own (page) answer for [sessionId]file,lang.
	 */
	private String getServletPage(String pageParameter, String remoteAddr, String requestURL)
	{
		// Dispatches by servlet name with a cast; any name not listed is treated as
		// Web2cMessenger, whose doGetPage takes only the page parameter.
		if (servletName.equals("Web2c")) return ((Web2c) servlet).doGetPage(pageParameter, remoteAddr, requestURL);
		if (servletName.equals("Web2cArchiveViewer")) return ((Web2cArchiveViewer) servlet).doGetPage(pageParameter, remoteAddr, requestURL);
		if (servletName.equals("Web2cLogbook")) return ((Web2cLogbook) servlet).doGetPage(pageParameter, remoteAddr, requestURL);
		if (servletName.equals("Web2cEditor")) return ((Web2cEditor) servlet).doGetPage(pageParameter, remoteAddr, requestURL);
		if (servletName.equals("Web2cGateway")) return ((Web2cGateway) servlet).doGetPage(pageParameter, remoteAddr, requestURL);
		if (servletName.equals("Web2cManager")) return ((Web2cManager) servlet).doGetPage(pageParameter, remoteAddr, requestURL);
		return ((Web2cMessenger) servlet).doGetPage(pageParameter);
	}

	private String getLoadingProgressPage(String sessionId, String fileName)
	{
		ArrayList<String> page = getPageHead("Loading " + fileName);
		page.add("<script type=\"text/javascript\">");
		// Written unquoted as a JavaScript number; it matched a session id from createSessionId,
		// which holds only digits.
		page.add("\tvar sessionId = " + sessionId + ";");
		page.add("\tfunction checkLoading() {");
		page.add("\t\tvar xhr = new XMLHttpRequest();");
		// Each poll carries the current time, so no two poll URLs are equal.
		page.add("\t\txhr.open(\"post\", \"" + servletName + "?param=\" + encodeURIComponent(\"<ldchck><sessionId>\" + sessionId + \"</sessionId><timeStamp>\" + String(new Date().getTime()) + \"</timeStamp></ldchck>\"), true);");
		page.add("\t\txhr.onreadystatechange = function() {");
		page.add("\t\t\tif (xhr.readyState == 4) {");
		// "done" reloads the page, a number updates the bar and polls again after 300 ms, and any
		// other text, such as "unknown session", is shown and ends the polling.
		page.add("\t\t\t\tvar status = xhr.responseText.replace(\"<return>\", \"\").replace(\"</return>\", \"\");");
		page.add("\t\t\t\tif (status == \"done\") {");
		page.add("\t\t\t\t\tlocation.reload();");
		page.add("\t\t\t\t} else if (isNaN(parseInt(status))) {");
		page.add("\t\t\t\t\tdocument.getElementById(\"progressText\").innerHTML = status;");
		page.add("\t\t\t\t} else {");
		page.add("\t\t\t\t\tdocument.getElementById(\"progressBar\").style.width = parseInt(status) + \"%\";");
		page.add("\t\t\t\t\tdocument.getElementById(\"progressText\").innerHTML = parseInt(status) + \" %\";");
		page.add("\t\t\t\t\tsetTimeout(checkLoading, 300);");
		page.add("\t\t\t\t}");
		page.add("\t\t\t}");
		page.add("\t\t};");
		page.add("\t\txhr.send(null);");
		page.add("\t}");
		page.add("</script>");
		page.add("</head>");
		// The first poll runs 100 ms after the page has loaded.
		page.add("<body onload=\"setTimeout(checkLoading, 100)\" style=\"font-family:sans-serif\">");
		page.add("<div style=\"margin:20px\">Loading " + escapeHtml(fileName) + " ...</div>");
		page.add("<div style=\"margin:20px; width:300px; height:16px; border:1px solid #404040\"><div id=\"progressBar\" style=\"width:0%; height:100%; background-color:#4060c0\"></div></div>");
		page.add("<div id=\"progressText\" style=\"margin:20px\">0 %</div>");
		page.add("</body>");
		page.add("</html>");
		return join(page);
	}

	private String getLoginForm(String fileName, String language, String dataMode)
	{
		// Only Web2c and Web2cGateway have an init file reader for the salutation.
		String salutation = initWriterAndReader != null ? initWriterAndReader.getSalutationText() : "web2cToolkit";
		ArrayList<String> page = getPageHead("Login: " + fileName);
		page.add("<script type=\"text/javascript\">");
		// The file name is escaped for a JavaScript string; the language comes from toLanguage,
		// holds only digits and is written as is.
		page.add("\tvar fileName = \"" + escapeScript(fileName) + "\";");
		page.add("\tvar language = \"" + language + "\";");
		page.add("\tfunction post(param, onReply) {");
		page.add("\t\tvar xhr = new XMLHttpRequest();");
		page.add("\t\txhr.open(\"post\", \"" + servletName + "?param=\" + encodeURIComponent(param), true);");
		page.add("\t\txhr.onreadystatechange = function() {");
		page.add("\t\t\tif (xhr.readyState == 4) onReply(xhr.responseText);");
		page.add("\t\t};");
		page.add("\t\txhr.send(null);");
		page.add("\t}");
		page.add("\tfunction login() {");
		page.add("\t\tvar userName = document.getElementById(\"userName\").value;");
		page.add("\t\tvar password = document.getElementById(\"password\").value;");
		// Login takes two posts: "login" creates a session that is not logged in (doPostLogin) and
		// returns its id, then elogin sends the credentials for that id; on "in" the page is
		// replaced by the (load) URL.
		page.add("\t\tpost(\"login\", function(reply) {");
		page.add("\t\t\tvar sessionId = reply.split(\"<sessionId>\")[1];");
		page.add("\t\t\tif (sessionId == undefined) {");
		page.add("\t\t\t\tdocument.getElementById(\"message\").innerHTML = reply.replace(\"<return>\", \"\").replace(\"</return>\", \"\");");
		page.add("\t\t\t\treturn;");
		page.add("\t\t\t}");
		page.add("\t\t\tsessionId = sessionId.split(\"</sessionId>\")[0];");
		page.add("\t\t\tpost(\"<elogin><sessionId>\" + sessionId + \"</sessionId><userName>\" + encodeURIComponent(userName) + \"</userName><password>\" + encodeURIComponent(password)");
		page.add("\t\t\t\t+ \"</password><fileName>\" + encodeURIComponent(fileName) + \"</fileName><language>\" + language + \"</language></elogin>\", function(reply) {");
		page.add("\t\t\t\tif (reply == \"<return>in</return>\") {");
		page.add("\t\t\t\t\tlocation.replace(\"" + servletName + "?param=(load)[\" + sessionId + \"]\" + fileName + \",\" + language);");
		page.add("\t\t\t\t} else {");
		page.add("\t\t\t\t\tdocument.getElementById(\"message\").innerHTML = reply.replace(\"<return>\", \"\").replace(\"</return>\", \"\");");
		page.add("\t\t\t\t}");
		page.add("\t\t\t});");
		page.add("\t\t});");
		page.add("\t\treturn false;");
		page.add("\t}");
		page.add("</script>");
		page.add("</head>");
		page.add("<body style=\"font-family:sans-serif\">");
		page.add("<div style=\"margin:20px\"><b>" + escapeHtml(salutation) + "</b></div>");
		// Only the mode "simulation" adds the note.
		page.add("<div style=\"margin:20px\">" + escapeHtml(fileName) + (dataMode.equals("simulation") ? " (simulated data)" : "") + "</div>");
		page.add("<form style=\"margin:20px\" onsubmit=\"return login()\">");
		page.add("<div>User name: <input type=\"text\" id=\"userName\" autofocus></div>");
		page.add("<div>Password: <input type=\"password\" id=\"password\"></div>");
		page.add("<div><input type=\"submit\" value=\"Login\"></div>");
		page.add("</form>");
		page.add("<div id=\"message\" style=\"margin:20px; color:red\"></div>");
		page.add("</body>");
		page.add("</html>");
		return join(page);
	}

	/**
	 * Leading part of the page that reports page creation errors; the body is left open for the reasons.
	 */
	public String getPageCreationErrorPage(String configFileName)
	{
		// The body and html stay open; doGetLoadingProgressPage appends the reasons and closes
		// them.
		ArrayList<String> page = getPageHead("Page creation error");
		page.add("</head>");
		page.add("<body style=\"font-family:sans-serif\">");
		page.add("<div><b>Page creation error</b></div>");
		page.add("<div>The page file \"" + escapeHtml(configFileName) + "\" could not be built as given.</div>");
		return join(page);
	}

	private String getMessagePage(String title, String messageHTML)
	{
		ArrayList<String> page = getPageHead(title);
		page.add("</head>");
		page.add("<body style=\"font-family:sans-serif\">");
		page.add("<div style=\"margin:20px\"><b>" + escapeHtml(title) + "</b></div>");
		page.add("<div style=\"margin:20px\">" + messageHTML + "</div>");
		page.add("</body>");
		page.add("</html>");
		return join(page);
	}

	private ArrayList<String> getPageHead(String title)
	{
		ArrayList<String> page = new ArrayList<String>();
		// The head is left open so each caller can add its own scripts or meta tags before closing
		// it.
		page.add("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		page.add("<html>");
		page.add("<head>");
		page.add("<meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\">");
		page.add("<meta http-equiv=\"pragma\" content=\"no-cache\">");
		page.add("<meta http-equiv=\"cache-control\" content=\"no-cache\">");
		page.add("<title>" + escapeHtml(title) + "</title>");
		page.add("<link rel=\"shortcut icon\" type=\"image/x-icon\" href=\"favicon.ico\">");
		return page;
	}

	/*********************************************************************************************************************
	 * Page generators: build a session's page in their own thread and store it in the session
	 *********************************************************************************************************************/

	/**
	 * Common part of the three page generators.
	 */
	abstract class Web2cPageGeneratorBase extends Thread
	{
		/**
		 * The generators are inner classes, so they use this handler's loggers, garbage collector,
		 * device access and getPageGenerator.
		 */
		protected Web2cSessionHandler sessionHandler;
		protected String hostURL;
		protected String fileName;
		protected String language;
		protected String userAddress;
		/** "open" for a guest session of (open), else "file". */
		protected String accessType;
		/**
		 * finished and error are written by the generator thread and read by request threads,
		 * hence volatile.
		 */
		protected volatile boolean finished = false;
		/** Why building the page failed; null if it did not. */
		protected volatile String error = null;

		Web2cPageGeneratorBase(Web2cSessionHandler sessionHandler, String hostURL, String fileName, String language, String userAddress, String accessType)
		{
			this.sessionHandler = sessionHandler;
			this.hostURL = hostURL;
			this.fileName = fileName;
			this.language = language;
			this.userAddress = userAddress;
			this.accessType = accessType;
			// A daemon thread, so a running build does not keep the JVM alive.
			setDaemon(true);
		}

		/**
		 * Both compare exactly; the language was already passed through toLanguage by the callers.
		 */
		boolean isFor(String requestedFileName, String requestedLanguage)
		{
			return fileName.equals(requestedFileName) && language.equals(requestedLanguage);
		}

		boolean isFinished()
		{
			return finished;
		}

		int getProgress()
		{
			return 0;
		}

		/**
		 * Throwable is caught so finished is always set; otherwise the polling page would never
		 * get "done".
		 */
		public void run()
		{
			try
			{
				buildPage();
				// loadedConfigFileName is set only if this generator is still the session's
				// current one, so an outdated build does not overwrite it.
				if (getPageGenerator(sessionHandler) == this)
					sessionHandler.setAttribute("loadedConfigFileName", fileName);
			}
			catch (Throwable e)
			{
				// error is written before finished, so a request that sees finished also sees the
				// error.
				error = e.toString();
				debugLogger.appendLog(servletName + ": building " + fileName + " for session " + sessionHandler.getAttribute("id") + " failed: " + e);
			}
			finished = true;
		}

		abstract void buildPage();
	}

	/**
	 * Builds the synoptic display page (Web2cPage) of a session; the page it replaces releases its links.
	 */
	public class Web2cPageGenerator extends Web2cPageGeneratorBase
	{
		/**
		 * Handed to Web2cPage; getProgress reads its element 0.
		 */
		private Double[] constructionProgress = new Double[] { 0.0 };

		Web2cPageGenerator(Web2cSessionHandler sessionHandler, String hostURL, String fileName, String language, String userAddress, String accessType)
		{
			super(sessionHandler, hostURL, fileName, language, userAddress, accessType);
		}

		int getProgress()
		{
			// Capped at 99 so "done" comes only from finished: 100.0 gives 99, 42.7 gives 42, null
			// gives 0.
			return constructionProgress[0] == null ? 0 : (int) Math.min(99, constructionProgress[0].doubleValue());
		}

		void buildPage()
		{
			// Integer.parseInt cannot fail here, since language is the output of toLanguage.
			Web2cPage page = new Web2cPage(hostURL, sessionHandler.getAttribute("id"), accessType, getUserDir(), getWebDir(), fileName, Integer.parseInt(language),
				sessionHandler.getAttribute("userName"), userAddress, sessionHandler.getAttribute("dataSource").equals("simulation"), commonDeviceAccess,
				commonVideoConnector, chatHandler, debugLogger, keyBoardListener, constructionProgress);
			// the page goes to the session unless the session is gone (logout, expiry) or a later request (another file or
			// language) started another generator; the page left over releases its links
			Web2cPage pageToRelease = page;
			synchronized (web2cSessionHandlerList)
			{
				// Only a session still in the list whose current generator is this one takes the
				// page; otherwise the new page itself is released.
				if (web2cSessionHandlerList.contains(sessionHandler) && sessionHandler.getWeb2cPageGenerator() == this)
				{
					pageToRelease = sessionHandler.getWeb2cPage();
					sessionHandler.setWeb2cPage(page);
				}
			}
			// On the first build the session had no page, so pageToRelease is null and nothing is
			// released.
			if (pageToRelease != null)
				garbageCollector.releaseSessionResources(pageToRelease);
		}
	}

	/**
	 * Builds the archive viewer page of a session for the session's time range (fromTime, toTime in ms).
	 */
	public class Web2cArchiveViewerPageGenerator extends Web2cPageGeneratorBase
	{
		Web2cArchiveViewerPageGenerator(Web2cSessionHandler sessionHandler, String hostURL, String fileName, String language, String userAddress, String accessType)
		{
			super(sessionHandler, hostURL, fileName, language, userAddress, accessType);
		}

		void buildPage()
		{
			Web2cArchiveViewerPage page = new Web2cArchiveViewerPage(hostURL, sessionHandler.getAttribute("id"), getUserDir(), getWebDir(), fileName,
				sessionHandler.getAttribute("fromTime"), sessionHandler.getAttribute("toTime"), sessionHandler.getAttribute("userName"), userAddress, debugLogger,
				keyBoardListener);
			// Unlike the other two generators, this one neither checks that the session is still
			// listed nor releases a replaced page.
			synchronized (web2cSessionHandlerList)
			{
				if (sessionHandler.getWeb2cArchiveViewerPageGenerator() == this)
					sessionHandler.setWeb2cArchiveViewerPage(page);
			}
		}
	}

	/**
	 * Builds the logbook page of a session for the logbook of the logbook init file; the page it replaces releases its links.
	 */
	public class Web2cLogbookPageGenerator extends Web2cPageGeneratorBase
	{
		Web2cLogbookPageGenerator(Web2cSessionHandler sessionHandler, String hostURL, String fileName, String language, String userAddress, String accessType)
		{
			super(sessionHandler, hostURL, fileName, language, userAddress, accessType);
		}

		void buildPage()
		{
			// The page uses the logbook name from the logbook init file; the requested file name
			// is not passed to it.
			Web2cLogbookPage page = new Web2cLogbookPage(hostURL, sessionHandler.getAttribute("id"), logbookInitFileWriterAndReader.getLogbookName(),
				sessionHandler.getAttribute("userName"), userAddress, commonDeviceAccess, debugLogger, keyBoardListener);
			Web2cLogbookPage pageToRelease = page;
			synchronized (web2cSessionHandlerList)
			{
				if (web2cSessionHandlerList.contains(sessionHandler) && sessionHandler.getWeb2cLogbookPageGenerator() == this)
				{
					pageToRelease = sessionHandler.getWeb2cLogbookPage();
					sessionHandler.setWeb2cLogbookPage(page);
				}
			}
			if (pageToRelease != null)
				garbageCollector.releaseSessionResources(pageToRelease);
		}
	}

	/*********************************************************************************************************************
	 * Request parameters
	 *********************************************************************************************************************/

	/**
	 * Values of all &lt;tag&gt;value&lt;/tag&gt; in param, in order (only those present).
	 */
	public String[] parsePostRequestParameter(String param, String tag)
	{
		// E.g. "<a>1</a><b>x</b><a>2</a>" with tag "a" gives ["1", "2"]; a start tag without a
		// later end tag ends the search and is dropped.
		ArrayList<String> values = new ArrayList<String>();
		String startTag = "<" + tag + ">";
		String endTag = "</" + tag + ">";
		int start = param.indexOf(startTag);
		while (start >= 0)
		{
			// The end tag is searched after the start tag, so "</a><a>1</a>" still gives "1".
			int end = param.indexOf(endTag, start + startTag.length());
			if (end < 0)
				break;
			values.add(param.substring(start + startTag.length(), end));
			// The next search starts after the end tag, so values never overlap.
			start = param.indexOf(startTag, end + endTag.length());
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * A part of "[sessionId]fileName,language": key "sessionId", "fileName" or "language" ("" when missing).
	 */
	public String parseGetRequestParameter(String param, String key)
	{
		String sessionId = "";
		String rest = param;
		// The id part is taken only when the text starts with "[" and has a "]": "[]x,1" gives id
		// "" and "x,1" is read as file "x" with no id.
		if (param.startsWith("[") && param.indexOf(']') > 0)
		{
			sessionId = param.substring(1, param.indexOf(']'));
			rest = param.substring(param.indexOf(']') + 1);
		}
		if (key.equals("sessionId"))
			return sessionId;
		if (key.equals("fileName"))
			return rest.split(",", -1)[0];
		// Everything after the first comma is the language: "a,b,c" gives "b,c", which toLanguage
		// turns into "0".
		if (key.equals("language"))
			return rest.contains(",") ? rest.substring(rest.indexOf(',') + 1) : "";
		return "";
	}

	private String getFirstValue(String param, String tag)
	{
		String[] values = parsePostRequestParameter(param, tag);
		return values.length > 0 ? values[0] : "";
	}

	private static String toLanguage(String text)
	{
		try
		{
			// " 2 " gives "2", "-1" gives "0"; "", text and numbers beyond int range throw
			// NumberFormatException and give "0".
			return String.valueOf(Math.max(0, Integer.parseInt(text.trim())));
		}
		catch (NumberFormatException e)
		{
			return "0";
		}
	}

	private static String decode(String text)
	{
		try
		{
			// Decoded as UTF-8, so "+" becomes a space and "%C3%A4" one character; a malformed "%"
			// sequence throws IllegalArgumentException and the text is returned unchanged.
			return URLDecoder.decode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException | IllegalArgumentException e)
		{
			return text;
		}
	}

	private static String escapeHtml(String text)
	{
		// "&" is replaced first, so the entities added by the later replacements are not escaped
		// again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String escapeScript(String text)
	{
		// The backslash goes first so the added escapes stay single; "<" becomes \x3c, so a value
		// holding "</script>" cannot end the script element.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3c");
	}

	private static String join(ArrayList<String> lines)
	{
		// Every line, the last one too, is followed by "\n".
		StringBuffer strBfr = new StringBuffer();
		for (Iterator<String> it = lines.iterator(); it.hasNext();)
			strBfr.append(it.next()).append("\n");
		return strBfr.toString();
	}

	/*********************************************************************************************************************
	 * Sessions and shared objects
	 *********************************************************************************************************************/

	/**
	 * The session with this id, null if there is none.
	 */
	public Web2cSessionHandler getSessionHandler(String sessionId)
	{
		// A null id finds nothing; otherwise a linear search under the list lock compares each
		// session's "id" attribute.
		if (sessionId == null)
			return null;
		synchronized (web2cSessionHandlerList)
		{
			for (Iterator<Web2cSessionHandler> it = web2cSessionHandlerList.iterator(); it.hasNext();)
			{
				Web2cSessionHandler sessionHandler = it.next();
				if (sessionHandler.getAttribute("id").equals(sessionId))
					return sessionHandler;
			}
		}
		return null;
	}

	public ArrayList<Web2cSessionHandler> getWeb2cSessionHandlerList()
	{
		// The live list is returned, not a copy.
		return web2cSessionHandlerList;
	}

	/**
	 * HTTP session timeout [s]: the servlet's idle session timeout plus two minutes.
	 */
	public int getHTTPSessionTimeout()
	{
		// E.g. 300 s for Web2c and Web2cGateway, 720 s for Web2cArchiveViewer, 1320 s for all
		// other servlets.
		if (servletName.equals("Web2c") || servletName.equals("Web2cGateway"))
			return 300;
		if (servletName.equals("Web2cArchiveViewer"))
			return 720;
		return 1320;
	}

	public Web2cKeyBoardListener getWeb2cKeyBoardListener()
	{
		return keyBoardListener;
	}

	public Web2cFileLogger getDebugLogger()
	{
		return debugLogger;
	}

	public Web2cFileLogger getSessionLogger()
	{
		return sessionLogger;
	}

	/**
	 * Logger of the device access's executed properties (Web2c, Web2cGateway, Web2cLogbook, Web2cMessenger; else null).
	 */
	public Web2cFileLogger getActionLogger()
	{
		return actionLogger;
	}

	public Web2cGarbageCollector getWeb2cGarbageCollector()
	{
		return garbageCollector;
	}

	public Web2cImageCache getWeb2cImageCache()
	{
		return imageCache;
	}

	public Web2cProbe getWeb2cProbe()
	{
		return web2cProbe;
	}

	public Web2cArchiveViewerProbe getWeb2cArchiveViewerProbe()
	{
		return archiveViewerProbe;
	}

	public Web2cEditorProbe getWeb2cEditorProbe()
	{
		return editorProbe;
	}

	public Web2cGatewayProbe getWeb2cGatewayProbe()
	{
		return gatewayProbe;
	}

	public Web2cLogbookProbe getWeb2cLogbookProbe()
	{
		return logbookProbe;
	}

	public Web2cManagerProbe getWeb2cManagerProbe()
	{
		return managerProbe;
	}

	public Web2cMessengerProbe getWeb2cMessengerProbe()
	{
		return messengerProbe;
	}

	public Web2cManager.Web2cPerformanceMonitor getWeb2cPerformanceMonitor()
	{
		return performanceMonitor;
	}

	public Web2cRegistryWriterAndReader getWeb2cRegistryWriterAndReader()
	{
		return registryWriterAndReader;
	}

	public Web2cInitWriterAndReader getWeb2cInitWriterAndReader()
	{
		return initWriterAndReader;
	}

	public Web2cLogbookInitFileWriterAndReader getWeb2cLogbookInitFileWriterAndReader()
	{
		return logbookInitFileWriterAndReader;
	}

	public Web2cSMTPInterface getWeb2cSMTPInterface()
	{
		return smtpInterface;
	}

	public Web2cTwitterInterface getWeb2cTwitterInterface()
	{
		return twitterInterface;
	}

	/**
	 * Both folders are delegated to the context handler, so every servlet of the context uses the
	 * same ones.
	 */
	public String getUserDir()
	{
		return contextHandler.getUserDir();
	}

	public String getWebDir()
	{
		return contextHandler.getWebDir();
	}
}
