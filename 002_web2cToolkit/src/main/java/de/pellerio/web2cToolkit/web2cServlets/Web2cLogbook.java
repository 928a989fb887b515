package de.pellerio.web2cToolkit.web2cServlets;

import de.pellerio.web2cToolkit.web2cLogbook.Web2cLogbookPage;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cContextHandler;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cServletHandler;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cSessionHandler;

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
 * Page Servlet.
 */
public class Web2cLogbook extends HttpServlet implements Servlet, IWeb2cConstants {

	/**
	 * Handler for ServletContext  providing central point for communication between context, 
	 * servlet and sessions.
	 */
	private Web2cContextHandler contextHandler = null;
	/**
	 * Handler for the servlet.
	 */
	private Web2cServletHandler servletHandler = null;

	/**
	 * Constructor of the object.
	 */
	public Web2cLogbook() {
		super();
	}

	/**
	 * Init the servlet.
	 * 
	 * @throws ServletException if an error occurs
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// create contextHandler:
		if (contextHandler == null) {
			// The null checks keep this servlet from being added to the context handler's servlet
			// list a second time if init runs again.
			contextHandler = Web2cContextHandler.getInstance(config.getServletContext());
			contextHandler.addToServletList(this);
		}
		if (servletHandler == null) {
			// The servlet handler receives this servlet and its config. Every request handler
			// dereferences it, so requests can only be served after init has run.
			servletHandler = new Web2cServletHandler(config,this);
		}
	}
	
	/**
	 * This is null until init has run.
	 */
	public Web2cServletHandler getServletHandler() {
		return this.servletHandler;
	}

	/**
	 * The doGet method of the servlet.
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * 
	 * @throws ServletException if an error occurs
	 * @throws IOException if an error occurs
	 */
	@Override
	protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
	IOException {
		// Both handlers are synchronized, so all GET and POST requests to this servlet instance
		// run one at a time. Any exception thrown inside this block is caught and only logged, so
		// the client then gets an empty text/html body. A "param" shorter than six characters
		// makes the prefix substring throw and ends up in the catch block.
		try {
			// log incoming request:
			if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
				servletHandler.getDebugLogger().appendLog("request from " + request.getRemoteAddr() + ": " + request.getParameter("param"));
			}
			// check keyboard input:
			servletHandler.getWeb2cKeyBoardListener().getKeyboardInput();
			// handle incoming request:
			if (request.getParameter("param") != null) {
				// parse input request parameter:
				String servletInputParameter = request.getParameter("param").substring(0, 6);
				// The first six characters select the request type, and the rest is passed on. For
				// example, "(load)abc" gives the type "(load)" and the parameter "abc". The type
				// is compared ignoring case, so "(PAGE)" matches as well.
				String requestParameter = request.getParameter("param").substring(6);
				// if this was a client Page request:
				if (servletInputParameter.compareToIgnoreCase("(page)") == 0) {
					// get response:
					String str = this.doGetPage(requestParameter,request.getRemoteAddr(),request.getRequestURL().toString());
					// log response:
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
					// write response to response stream:
					response.setContentType("text/html");
					// If doGetPage finds no session it returns null, and PrintWriter.print then
					// writes the text "null".
					response.getWriter().print(str);
					// if this was a client loadingProgressPage request:
				} else if (servletInputParameter.compareToIgnoreCase("(load)") == 0) {
					// get response:
					String str = servletHandler.doGetLoadingProgressPage(requestParameter, request.getRemoteAddr(), request.getRequestURL().toString());
					// log response:
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
					// write response to response stream:
					response.setContentType("text/html");
					response.getWriter().print(str);
					// if this was a client open (login) request:
				} else if (servletInputParameter.compareToIgnoreCase("(open)") == 0) {
					// set TimeOut in HTTP Session:
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					// get response:
					String str = servletHandler.doGetLogin(requestParameter, request.getRemoteAddr(), 
							request.getRequestURL().toString(), request.getSession().getId(), 
							request.getSession().getCreationTime(), "real", false);
					// log response:
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
					// write response to response stream:
					response.setContentType("text/html");
					// "(open)" and "(file)" differ only in the last argument to doGetLogin, which
					// is false here and true for the file login. In both cases the session timeout
					// is set before the login is handled.
					response.getWriter().print(str);
					// if this was a client file login request:
				} else if (servletInputParameter.compareToIgnoreCase("(file)") == 0) {
					// set TimeOut in HTTP Session:
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					// get response:
					String str = servletHandler.doGetLogin(requestParameter, request.getRemoteAddr(),
							request.getRequestURL().toString(), request.getSession().getId(), 
							request.getSession().getCreationTime(), "real", true);
					// log response:
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
					// write response to response stream:
					response.setContentType("text/html");
					response.getWriter().print(str);
				} else {
					response.setContentType("text/html");
					// case: unknown servlet input parameter:
					System.out.println("Web2cLogbook-GET : Unknown servlet input parameter specified!");
				}
			} else {
				response.setContentType("text/html");
				// case: no servlet input parameter specified:
				System.out.println("Web2cLogbook-GET: No servlet input parameter specified!");
			}
		} catch (Exception e) {
			// log incoming request:
			servletHandler.getDebugLogger().appendLog("request from " + request.getRemoteAddr() + ": " + request.getParameter("param"));
			// notify exception on console:
			System.out.println("Time: " + String.valueOf(Calendar.getInstance().getTime().toString()));
			System.err.println(e.toString());
			e.printStackTrace();
			response.setContentType("text/html");
			String param = request.getParameter("param");
			// Math.min keeps this substring from throwing again when a short parameter is what
			// caused the first exception.
			System.out.println("Web2cLogbook-GET: Error processing servlet: error processing parameter " + param.substring(0, Math.min(6, param.length())));
		}
		// This runs on every path, including unknown or missing parameters and errors, so each
		// request is answered, possibly with an empty body.
		response.flushBuffer();
	}

	/**
	 * The doPost method of the server.
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * 
	 * @throws ServletException if an error occurs
	 * @throws IOException if an error occurs
	 */
	@Override
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
	IOException {
		// "checkAlive" and "login" must match the whole parameter. The other types are picked by
		// their first eight characters, and the rest after index 8 is their argument, so
		// "<action>xyz" passes "xyz". A parameter shorter than eight characters that is neither
		// "checkAlive" nor "login" throws in substring and is handled by the catch block.
		try {
			// log incoming request:
			if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
				servletHandler.getDebugLogger().appendLog("request from " + request.getRemoteAddr() + ": " + request.getParameter("param"));
			}
			// check keyboard input:
			servletHandler.getWeb2cKeyBoardListener().getKeyboardInput();
			// handle incoming request:
			if (request.getParameter("param") != null) {
				// parse input request parameter:
				String servletInputParameter = request.getParameter("param");
				// if this was a client check alive request:
				if (servletInputParameter.compareToIgnoreCase("checkAlive") == 0) {
					// get response:
					String str = servletHandler.doPostCheckAlive();
					// log response:
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
					// write response to response stream:
					response.setContentType("text/html");
					response.getWriter().print(str);
					// if this was a client login request:	
				} else if (servletInputParameter.compareToIgnoreCase("login") == 0) {
					// set TimeOut in HTTP Session:
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					// get response:
					String str = servletHandler.doPostLogin(request.getRemoteAddr(),request.getSession().getId(),request.getSession().getCreationTime(),true);
					// log response:
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
					// write response to response stream:
					response.setContentType("text/html");
					response.getWriter().print(str);
					// if this was a client action request:
				} else if (servletInputParameter.substring(0, 8).compareToIgnoreCase("<action>") == 0) {
					// get response:
					String str = this.doPostAction(request.getParameter("param").substring(8));
					// log response:
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
					// write response to response stream:
					response.setContentType("text/html");
					response.getWriter().print(str);
					// if this was a client elogin request:
				} else if (servletInputParameter.substring(0, 8).compareToIgnoreCase("<elogin>") == 0) {
					// set TimeOut in HTTP Session:
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					// get response:
					String str = servletHandler.doPostElogin(servletInputParameter.substring(8),request.getRemoteAddr());
					// log response:
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
					// write response to response stream:
					response.setContentType("text/html");
					response.getWriter().print(str);
					// if this was a client loading status check request:
				} else if (servletInputParameter.substring(0, 8).compareToIgnoreCase("<ldchck>") == 0) {
					// get response:
					String str = servletHandler.doPostCheckPageLoadingStatus(servletInputParameter.substring(8));
					// log response:
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
					// write response to response stream:
					response.setContentType("text/html");
					response.getWriter().print(str);
				} else {
					response.setContentType("text/html");
					// case: unknown servlet input parameter:
					System.out.println("Web2cLogbook-POST: Unknwon servlet input parameter specified!");
				}
			} else {
				response.setContentType("text/html");
				// case: no servlet input parameter specified:
				System.out.println("Web2cLogbook-POST: No servlet input parameter specified!");
			}
		} catch (Exception e) {
			// log incoming request:
			servletHandler.getDebugLogger().appendLog("request from " + request.getRemoteAddr() + ": " + request.getParameter("param"));
			// notify exception on console:
			System.out.println("Time: " + String.valueOf(Calendar.getInstance().getTime().toString()));
			System.err.println(e.toString());
			e.printStackTrace();
			response.setContentType("text/html");
			String servletInputParameter = request.getParameter("param");
			// The two whole-word commands are logged in full, and the others only by their
			// eight-character prefix. Math.min keeps short values from throwing here.
			if (servletInputParameter.compareToIgnoreCase("checkAlive") == 0 || servletInputParameter.compareToIgnoreCase("login") == 0) {
				System.out.println("Web2cLogbook-POST: Error processing servlet: error processing parameter " + servletInputParameter);
			} else {
				System.out.println("Web2cLogbook-POST: Error processing servlet: error processing parameter " + servletInputParameter.substring(0, Math.min(8, servletInputParameter.length())));
			}
		}
		response.flushBuffer();
	}

	/**
	 * Services the doGet <code>page</code> request.
	 * 
	 * @param parameter input request parameter.
	 * @param remoteAddress IP address of the client browser. 
	 * @param requestedURL URL of the request.
	 * @return html page representing the requested page, or null if no session handler is found
	 */
	public String doGetPage(String parameter, String remoteAddress, String requestedURL) {

		// parse session id:
		String sessionId = servletHandler.parseGetRequestParameter(parameter, "sessionId");
		// The session id selects the session handler. The file name "DiagnosticsPage" returns the
		// probe status instead of the session's loaded page.
		String fileName = servletHandler.parseGetRequestParameter(parameter, "fileName");

		// retrieve associated handler:
		Web2cSessionHandler associatedSessionHandler = servletHandler.getSessionHandler(sessionId);
		// An unknown session id returns null instead of a page.
		if (associatedSessionHandler != null) {

			// get loaded Page and append it to returned html page:
			StringBuffer strBfr = new StringBuffer();

			// get the loaded Web2cLogbookPage:
			if (associatedSessionHandler.getAttribute("loginStatus").equals("in")) {
				if (fileName.equals("DiagnosticsPage"))
				{
					Iterator<String> it = servletHandler.getWeb2cLogbookProbe().getStatus().iterator();
					while (it.hasNext()) {
						strBfr.append(it.next());
					}
				}
				else
				{
					Web2cLogbookPage web2cLogbookPage = associatedSessionHandler.getWeb2cLogbookPage();
					Iterator<String> it = web2cLogbookPage.getPage().iterator();
					while (it.hasNext()) {
						String out = it.next();
						strBfr.append(out);
					}
				}

			} else {
				// A session that is not logged in gets an empty page, but the load is still
				// written to the session log below.
				strBfr.append("");
			}

			// log page loading done message:
			servletHandler.getSessionLogger().appendLog("IP Address: " + remoteAddress + " User Name: " + associatedSessionHandler.getAttribute("userName") + " Page loaded: " + associatedSessionHandler.getAttribute("loadedConfigFileName"));

			return strBfr.toString();
		} else return null;
	}

	/**
	 * Services the doPost <code>action</code> request.
	 * 
	 * @param parameter input request parameter. 
	 * @return html page to be written on response stream.
	 */
	private String doPostAction(String parameter) {

		// parse request parameter:
		String sessionId = servletHandler.parsePostRequestParameter(parameter,"sessionId")[0];
		// Only the first value of each parsed POST field is used.
		String value = servletHandler.parsePostRequestParameter(parameter,"value")[0];

		// retrieve associated handler:
		Web2cSessionHandler associatedSessionHandler = servletHandler.getSessionHandler(sessionId);
		// lastPoll is refreshed with the current time in milliseconds before the action runs, and
		// only for a known session. An unknown session id returns null.
		if (associatedSessionHandler != null) {
			// update last poll:
			associatedSessionHandler.setAttribute("lastPoll",String.valueOf(Calendar.getInstance().getTimeInMillis()));
			// execute requested action on client:
			String str = associatedSessionHandler.getWeb2cLogbookPage().doAction(value);
			return str;
		} else return null;
	}

}
