package de.pellerio.web2cToolkit.web2cServlets;

import de.pellerio.web2cToolkit.web2cEditor.Web2cEditorPage;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cContextHandler;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cServletHandler;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cSessionHandler;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Web2cEditor servlet is the servlet visualizing the web2c editor.
 */
public class Web2cEditor extends HttpServlet implements Servlet, IWeb2cConstants {

    /**
     * A java-bean supplying context environment information to the servlet.
     */
    private Web2cContextHandler contextHandler = null;

    /**
     * A java-bean supplying the servlet with processwide information, attributes which are set globally for this servlet.
     */
    private Web2cServletHandler servletHandler = null;

    /**
     * The servlet's init routine which initializes the servlet's key java-beans and classes on startup in a context.
     * 
     * @param config the servlet's configuration
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
	// The container calls init with its config; super.init must run first so that getServletConfig
	// and getServletContext work for this servlet.
	super.init(config);
	// The null checks mean a repeated init call neither registers this servlet with the context
	// handler twice nor replaces an existing servlet handler.
	if (contextHandler == null) {
	    contextHandler = Web2cContextHandler.getInstance(config.getServletContext());

	    // register this servlet with the context handler
	    contextHandler.addToServletList(this);
	}
	if (servletHandler == null) {
	    // give configuration data to the java-beans supplying the processwide information, then initialize the java-beans
	    servletHandler = new Web2cServletHandler(config, this);
	}
    }

    /**
     * Getter for the servlet's servlet handler
     * 
     * @return the servlet handler
     */
    public Web2cServletHandler getServletHandler() {
	return servletHandler;
    }

    /**
     * Callback for the servlet's HTTP GET request.
     * <br>Implemented here for processing the GET request coming from a standard internet browser
     * 
     * @param request the GET request
     * @param response the GET response
     */
    protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
	    IOException {

	// The method is synchronized, so this servlet instance handles only one GET or POST at a time,
	// and the keyboard polling and session lookups below never overlap.
	try {
	    if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
		servletHandler.getDebugLogger().appendLog("request from " + request.getRemoteAddr() + ": " + request.getParameter("param"));
	    }

	    // check for keyboard emulation input entered at this server's side
	    servletHandler.getWeb2cKeyBoardListener().getKeyboardInput();

	    if (request.getParameter("param") != null) {
		// The first six characters are the command tag and the rest is passed on unchanged. For
		// example "(page)abc" gives the tag "(page)" and the remainder "abc". A param shorter than
		// six characters makes substring throw, and the catch block below handles it.
		String servletInputParameter = request.getParameter("param").substring(0, 6); // get the parameters on the left side
		// saving the remainder of the request parameter
		String requestParameter = request.getParameter("param").substring(6);
		// Tags are compared ignoring case, so "(PAGE)" is treated the same as "(page)".
		if (servletInputParameter.compareToIgnoreCase("(page)") == 0) {
		    // get the requested page
		    String str = doGetPage(requestParameter, request.getRemoteAddr(), request.getRequestURL().toString());
		    if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
			servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
		    }
		    // The content type is set before getWriter is called so that it applies to the writer
		    // that is returned.
		    response.setContentType("text/html");
		    response.getWriter().print(str);
		} else if (servletInputParameter.compareToIgnoreCase("(load)") == 0) {
		    // get the loading progress bar
		    String str = servletHandler.doGetLoadingProgressPage(requestParameter, request.getRemoteAddr(), request.getRequestURL().toString());
		    if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
			servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
		    }
		    response.setContentType("text/html");
		    response.getWriter().print(str);
		} else if (servletInputParameter.compareToIgnoreCase("(file)") == 0) {
		    // set the HTTPSession's inactivity timeout
		    request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
		    String str = servletHandler.doGetLogin(requestParameter, request.getRemoteAddr(), request.getRequestURL().toString(), request.getSession().getId(), request
			    .getSession().getCreationTime(), "real", true);
		    if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
			servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
		    }
		    response.setContentType("text/html");
		    response.getWriter().print(str);
		} else {
		    // An unknown tag or a missing param only gets a content type and an empty body, and
		    // the note goes to stdout.
		    response.setContentType("text/html");
		    System.out.println("Web2cEditor-GET : Unknown servlet input parameter specified!");
		}
	    } else {
		response.setContentType("text/html");
		System.out.println("Web2cEditor-GET: No servlet input parameter specified!");
	    }
	} catch (Exception e) {
	    servletHandler.getDebugLogger().appendLog("request from " + request.getRemoteAddr() + ": " + request.getParameter("param"));
	    System.out.println("Time: " + Calendar.getInstance().getTime().toString());
	    System.err.println(e.toString());
	    e.printStackTrace();

	    response.setContentType("text/html");
	    String param = request.getParameter("param");
	    // Math.min limits the output to the six-character tag and stops substring from throwing
	    // again on a short param.
	    System.out.println("Web2cEditor-GET: Error processing servlet: error processing parameter " + param.substring(0, Math.min(6, param.length())));
	}

	// recommended safety measure to assure that the response will be released to client
	response.flushBuffer();

    }

    /**
     * Callback for the servlet's HTTP POST request.
     * <p>Implemented here for processing the POST request coming from the Web2c Java-applets
     * 
     * @param request the POST request
     * @param response the POST response
     */
    protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
	    IOException {
	String str;

	try {
	    if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
		servletHandler.getDebugLogger().appendLog("request from " + request.getRemoteAddr() + ": " + request.getParameter("param"));
	    }

	    // check for keyboard emulation input entered at this server's side
	    servletHandler.getWeb2cKeyBoardListener().getKeyboardInput();

	    if (request.getParameter("param") != null) {
		// checkAlive and login are compared against the whole parameter. The other commands use an
		// eight-character tag followed by a payload.
		String servletInputParameter = request.getParameter("param");
		if (servletInputParameter.compareToIgnoreCase("checkAlive") == 0) {
		    // check if our servlet is still alive
		    str = servletHandler.doPostCheckAlive();
		    if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
			servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
		    }
		    response.setContentType("text/html");
		    response.getWriter().print(str);
		} else if (servletInputParameter.compareToIgnoreCase("login") == 0) {
		    // set the HTTPSession's inactivity timeout
		    request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());

		    str = servletHandler.doPostLogin(request.getRemoteAddr(), request.getSession().getId(), request.getSession().getCreationTime(), true);
		    if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
			servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
		    }
		    response.setContentType("text/html");
		    response.getWriter().print(str);
		} else if (servletInputParameter.substring(0, 8).compareToIgnoreCase("<action>") == 0) {
		    str = doPostAction(request.getParameter("param").substring(8));
		    if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
			servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
		    }
		    response.setContentType("text/html");
		    response.getWriter().print(str);
		} else if (servletInputParameter.substring(0, 8).compareToIgnoreCase("<elogin>") == 0) {
		    // set the HTTPSession's inactivity timeout
		    request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());

		    str = servletHandler.doPostElogin(servletInputParameter.substring(8), request.getRemoteAddr());
		    if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
			servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
		    }
		    response.setContentType("text/html");
		    response.getWriter().print(str);
		} else {
		    response.setContentType("text/html");
		    System.out.println("Web2cEditor-POST: Unknwon servlet input parameter specified!");
		}
	    } else {
		response.setContentType("text/html");
		System.out.println("Web2cEditor-POST: No servlet input parameter specified!");
	    }

	} catch (Exception e) {
	    servletHandler.getDebugLogger().appendLog("request from " + request.getRemoteAddr() + ": " + request.getParameter("param"));
	    System.out.println("Time: " + Calendar.getInstance().getTime().toString());
	    System.err.println(e.toString());
	    e.printStackTrace();

	    response.setContentType("text/html");

	    String servletInputParameter = request.getParameter("param");
	    // checkAlive and login carry no payload, so they are printed whole. For other commands
	    // only the first eight characters (the tag) are printed.
	    if (servletInputParameter.compareToIgnoreCase("checkAlive") == 0 || servletInputParameter.compareToIgnoreCase("login") == 0) {
		System.out.println("Web2cEditor-POST: Error processing servlet: error processing parameter " + servletInputParameter);
	    } else {
		System.out.println("Web2cEditor-POST: Error processing servlet: error processing parameter " + servletInputParameter.substring(0, Math.min(8, servletInputParameter.length())));
	    }
	}
	// recommended safety measure to assure that the response will be released to client
	response.flushBuffer();

    }

    /**
     * Callback for processing the post request.
     * <p>This method processes the POST request containing the graphical user interface management event.
     * <br>It treats the action occurred in the editor GUI and makes this action effective for the currently loaded page.
     * 
     * @param parameter the encoded request parameter: the action command and its parameters.
     * 
     * @return the message to the user containing the status or error returned by the action.
     */
    private String doPostAction(String parameter) {
	String[] actionParameters;
	String action;

	// get the session id from the message
	String sessionId = servletHandler.parsePostRequestParameter(parameter, "sessionId")[0];

	// get the session handler using the sessionId
	Web2cSessionHandler associatedSessionHandler = servletHandler.getSessionHandler(sessionId);
	// An unknown session id yields null. PrintWriter.print then writes the text "null" to the
	// client.
	if (associatedSessionHandler != null) {
	    // get the function requested by the client together with its parameters and forward it to the web2cEditorPage
	    action = servletHandler.parsePostRequestParameter(parameter, "command")[0];
	    // doAction reads two values. If fewer than two are present, the array index throws, and
	    // the exception is caught in doPost.
	    actionParameters = servletHandler.parsePostRequestParameter(parameter, "value");
	    return associatedSessionHandler.getWeb2cEditorPage().doAction(action, actionParameters[0], actionParameters[1]);
	}
	return null;
    }

    /**
     * Callback for processing the get request.
     * <p>This method processes the GET request containing the current parameter list for a specified user.
     * <br>It parses the request looking for the sessionId and the name of the page to be returned to the browser.
     * 
     * @param parameter the encoded request parameter: firstly the sessionId and secondly the name of the page to be returned.
     * 
     * @param remoteAddress the address of the client browser who requested the page
     * @param requestedURL the requested URI
     * 
     * @return the html page containing the parameter list for the specified user.
     */
    public String doGetPage(String parameter, String remoteAddress, String requestedURL) {

	// clean-up the inactive session handlers from memory
	synchronized (servletHandler.getWeb2cSessionHandlerList()) {
	    // Dead sessions are removed while holding the list's lock and before the lookup below, so
	    // an expired session id is not found and gets null.
	    servletHandler.getWeb2cGarbageCollector().removeDeadSessions(servletHandler.getWeb2cSessionHandlerList());
	}

	// get the session id from the message
	String sessionId = servletHandler.parseGetRequestParameter(parameter, "sessionId");

	// get the name of the page to be returned to the browser
	String configFileName = servletHandler.parseGetRequestParameter(parameter, "fileName");

	// get the session handler using the sessionId and check the login status before creating a new page object
	Web2cSessionHandler associatedSessionHandler = servletHandler.getSessionHandler(sessionId);
	if (associatedSessionHandler != null) {
	    Web2cEditorPage web2cEditorPage;

	    StringBuffer strBfr = new StringBuffer();
	    if (associatedSessionHandler.getAttribute("loginStatus").equals("in")) {
		// DiagnosticsPage is a reserved name that is served from the probe. It never reaches the
		// file path check or the page constructor.
		if (configFileName.equals("DiagnosticsPage")) {
		    // return the contents of the diagnostics probe
		    Iterator<String> it = servletHandler.getWeb2cEditorProbe().getStatus().iterator();
		    while (it.hasNext()) {
			strBfr.append(it.next());
		    }
		} else {
		    // Any other name must stay inside the web directory. For example, with web dir
		    // /srv/web, "../etc/x" resolves to /srv/etc/x and null is returned.
		    if (!isInsideWebDir(configFileName)) {
			return null;
		    }
		    // build an editor page object to be displayed to the user 
		    web2cEditorPage = new Web2cEditorPage(requestedURL, sessionId, servletHandler.getUserDir(), servletHandler.getWebDir(), servletHandler.getWebDir()
			    + File.separator + configFileName, associatedSessionHandler.getAttribute("userName"), remoteAddress, servletHandler.getDebugLogger(), servletHandler
			    .getWeb2cKeyBoardListener());

		    // store the reference to the web2cEditorPage in the session handler of the currently logged in user
		    associatedSessionHandler.setWeb2cEditorPage(web2cEditorPage);
		    // The log entry below reads this attribute. For DiagnosticsPage it is not updated, so
		    // the log shows the file that was loaded before.
		    associatedSessionHandler.setAttribute("loadedConfigFileName", configFileName);

		    Iterator<String> it = web2cEditorPage.getPage().iterator();
		    while (it.hasNext()) {
			String out = it.next();
			strBfr.append(out);
		    }
		}

		// log the loaded page in the session log
		servletHandler.getSessionLogger().appendLog(
			"IP Address: " + remoteAddress + " User Name: " + associatedSessionHandler.getAttribute("userName") + " Page loaded: "
				+ associatedSessionHandler.getAttribute("loadedConfigFileName"));

		return strBfr.toString();
	    }
	    // the user is not logged in
	    return null;
	}
	// the session handler couldn't be found
	return null;
    }

    /**
     * Checks whether the given file name resolves to a location within the web directory.
     * 
     * @param fileName the file name relative to the web directory
     * 
     * @return true if the resolved file lies within the web directory
     */
    private boolean isInsideWebDir(String fileName) {
	try {
	    // getCanonicalFile resolves "..", "." and symbolic links, so both paths are compared in
	    // their real form.
	    File base = new File(servletHandler.getWebDir() + File.separator).getCanonicalFile();
	    File target = new File(servletHandler.getWebDir() + File.separator + fileName).getCanonicalFile();
	    // Path.startsWith compares whole name elements. This means /srv/web2/x does not count as
	    // lying within /srv/web.
	    return target.toPath().startsWith(base.toPath());
	} catch (IOException e) {
	    // If the path cannot be resolved, access is refused rather than allowed.
	    return false;
	}
    }
}
