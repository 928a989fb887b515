/*
 * Acts as the HTTP entry point of a web2c application: every GET or POST carries one request
 * parameter named "param", whose leading tag or keyword picks a handler of the servlet handler,
 * and the HTML text that handler returns is written back as the response body. init must run
 * first, because it creates the servlet handler that every request method dereferences and
 * registers this servlet with the context handler shared between servlets. doGet and doPost are
 * synchronized on the servlet instance, so requests to one instance are handled one at a time;
 * POST dispatch additionally holds the lock on the session handler list, the same lock doGetPage
 * and doPostAction take when dead or logged-out sessions are removed. Failures are caught, written
 * to the debug logger and the console, and leave the response body empty.
 */
package de.pellerio.web2cToolkit.web2cServlets;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cContextHandler;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cServletHandler;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cSessionHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Iterator;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Also implements IWeb2cConstants, so its constants can be used here without qualification.
 */
public class Web2cGateway extends HttpServlet implements Servlet, IWeb2cConstants {

	// Attributes
	// ##########

	/**
	 * a separate Web2c context handler is used for context related data sharing between different Servlets
	 */
	private Web2cContextHandler contextHandler = null;
	/**
	 * this class provides servlet related Web2c specific functionality
	 */
	private Web2cServletHandler servletHandler = null;

	// override Servlet methods
	// ########################

	/*
	 * init() methode called first upon system start up
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		// Must come first so that the inherited getServletConfig and getServletContext work for
		// the handlers created below.
		super.init(config);
		// The null checks make a repeated init call reuse the existing handlers instead of
		// registering this servlet a second time.
		if (contextHandler == null) {
			// The context handler is obtained from the servlet context rather than created, so
			// servlets in the same context share it.
			contextHandler = Web2cContextHandler.getInstance(config.getServletContext());
			contextHandler.addToServletList(this);
		}
		if (servletHandler == null) {
			servletHandler = new Web2cServletHandler(config, this);
		}
		// Unlike the creation steps above, this runs on every init call, also when the handlers
		// already existed.
		servletHandler.doEarlyLinkRegistering();
	}

	/**
	 * Returns null until init has run.
	 */
	public Web2cServletHandler getServletHandler() {
		return servletHandler;
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * doGet(): processes requests like page requests, loading progress pages and logins
	 * 
	 * this standard servlet method is modified for the use of web2c servlets
	 * 
	 */
	@Override
	protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String servletInputParameter; // first 6 characters used as action selector
		String requestParameter; // rest of line after the first 6 characters
		String responseText; // the html code send back to the browser
		try {
			// Debug output of the incoming request is only written while the keyboard listener
			// reports web communication debugging as switched on.
			if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
				servletHandler.getDebugLogger()
						.appendLog(
								new StringBuilder()
										.append("request from ")
										.append(request.getRemoteAddr())
										.append(": ")
										.append(request.getParameter("param"))
										.toString());
			}
			// Called on every request before dispatch, even when no parameter was sent.
			servletHandler.getWeb2cKeyBoardListener().getKeyboardInput();
			if (request.getParameter("param") != null) { // was there a request?
				// first extract the servlet parameter:
				servletInputParameter = request.getParameter("param").substring(0, 6);
				// and the parameter corresponding to the request:
				requestParameter = request.getParameter("param").substring(6);
				// The selector is the first six characters of param, matched without regard to
				// case, so "(PAGE)abc" selects the page branch with "abc" as request parameter; a
				// param shorter than six characters makes substring throw and ends in the catch
				// block.
				if (servletInputParameter.compareToIgnoreCase("(page)") == 0) {
					// a display page shall be returned
					responseText = doGetPage(requestParameter, request.getRemoteAddr(), request.getRequestURL().toString());
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						servletHandler.getDebugLogger().appendLog(
								new StringBuilder().append("response to ").append(request.getRemoteAddr()).append(": ")
										.append(responseText).toString());
					}
					response.setContentType("text/html");
					PrintWriter out = response.getWriter();
					// doGetPage returns null for an unknown session, and PrintWriter.print then
					// writes the text null.
					out.print(responseText);
				} else if (servletInputParameter.compareToIgnoreCase("(load)") == 0) {
					// a loading progress page shall be returned
					responseText = servletHandler.doGetLoadingProgressPage(requestParameter, request.getRemoteAddr(), request.getRequestURL().toString());
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						servletHandler.getDebugLogger().appendLog(
								new StringBuilder().append("response to ").append(request.getRemoteAddr()).append(": ")
										.append(responseText).toString());
					}
					response.setContentType("text/html");
					PrintWriter out = response.getWriter();
					out.print(responseText);
				} else if (servletInputParameter.compareToIgnoreCase("(file)") == 0) {
					// a login request is received
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					// request.getSession creates a session if none exists yet, and its timeout was
					// set just before, so the login receives a live session id and creation time;
					// the GET login always passes "real" and true.
					responseText = servletHandler.doGetLogin(requestParameter, request.getRemoteAddr(),
							request.getRequestURL().toString(), request.getSession().getId(),
							request.getSession().getCreationTime(), "real", true);
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						servletHandler.getDebugLogger().appendLog(
								new StringBuilder().append("response to ").append(request.getRemoteAddr()).append(": ")
										.append(responseText).toString());
					}
					response.setContentType("text/html");
					PrintWriter out = response.getWriter();
					out.print(responseText);
				} else {
					// For an unknown selector only the content type is set, so the client receives
					// an empty body.
					response.setContentType("text/html");
					System.out.println("Web2cGateway-GET: Unknown servlet input parameter specified!");
				}
			} else {
				// Same empty response when the request has no param at all.
				response.setContentType("text/html");
				System.out.println("Web2cGateway-GET: No servlet input parameter specified!");
			}
		} catch (Exception e) {
			// In the error path the request is logged whether or not debugging is switched on.
			servletHandler.getDebugLogger()
					.appendLog(
							new StringBuilder()
									.append("request from ")
									.append(request.getRemoteAddr())
									.append(": ")
									.append(request.getParameter("param"))
									.toString());
			// catch unexpected error in processing the servlet
			System.out.println(new StringBuilder().append("Time: ")
					.append(String.valueOf(Calendar.getInstance().getTime().toString())).toString());
			System.err.println(e.toString());
			e.printStackTrace();
			response.setContentType("text/html");
			// Math.min keeps the logged prefix within the length of param, so a short param that
			// caused the exception can still be printed.
			System.out.println(new StringBuilder()
					.append("Web2cGateway-GET: Error processing servlet: error processing parameter ")
					.append(request.getParameter("param").substring(0, Math.min(6, request.getParameter("param").length()))).toString());
		}
		// Commits the response on every path, including the error and unknown-parameter cases.
		response.flushBuffer();
	} // end of doGET

	///////////////////////////////////////////////////////////////////////////
	/**
	 * doPost(): the standard servlet method
	 * 
	 * this standard servlet method is modified for the use of web2c servlets
	 * 
	 */
	@Override
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String servletInputParameter; // processed parameter
		String responseText; // the html code send back to the browser
		try {
			if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
				servletHandler.getDebugLogger()
						.appendLog(
								new StringBuilder()
										.append("request from ")
										.append(request.getRemoteAddr())
										.append(": ")
										.append(request.getParameter("param"))
										.toString());
			}
			servletHandler.getWeb2cKeyBoardListener().getKeyboardInput();
			if (request.getParameter("param") != null) { // was there a request?
				// first extract the servlet parameter:
				servletInputParameter = request.getParameter("param");
				// All POST dispatch runs while holding the session handler list; doPostAction
				// synchronizes on the same list again for logout, which does not block because
				// Java monitors are reentrant.
				synchronized (servletHandler.getWeb2cSessionHandlerList()) {
					// first look for servlet parameter "checkAlive"
					if (servletInputParameter.compareToIgnoreCase("checkAlive") == 0) {
						responseText = servletHandler.doPostCheckAlive();
						if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
							servletHandler.getDebugLogger().appendLog(
									new StringBuilder().append("response to ").append(request.getRemoteAddr())
											.append(": ").append(responseText).toString());
						}
						response.setContentType("text/html");
						PrintWriter out = response.getWriter();
						out.print(responseText);
					} else if (servletInputParameter.compareToIgnoreCase("login") == 0) {
						// look for servlet parameter "login"
						request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
						// "login" and "loginExpert" both call doPostLogin with true; only
						// "loginGuest" passes false.
						responseText = servletHandler.doPostLogin(request.getRemoteAddr(), request.getSession().getId(),
								request.getSession().getCreationTime(), true);
						if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
							servletHandler.getDebugLogger().appendLog(
									new StringBuilder().append("response to ").append(request.getRemoteAddr())
											.append(": ").append(responseText).toString());
						}
						response.setContentType("text/html");
						PrintWriter out = response.getWriter();
						out.print(responseText);
					} else if (servletInputParameter.compareToIgnoreCase("loginGuest") == 0) {
						// look for servlet parameter "loginGuest"
						request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
						responseText = servletHandler.doPostLogin(request.getRemoteAddr(), request.getSession().getId(),
								request.getSession().getCreationTime(), false);
						if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
							servletHandler.getDebugLogger().appendLog(
									new StringBuilder().append("response to ").append(request.getRemoteAddr())
											.append(": ").append(responseText).toString());
						}
						response.setContentType("text/html");
						PrintWriter out = response.getWriter();
						out.print(responseText);
					} else if (servletInputParameter.compareToIgnoreCase("loginExpert") == 0) {
						// look for servlet parameter "loginExpert"
						request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
						responseText = servletHandler.doPostLogin(request.getRemoteAddr(), request.getSession().getId(),
								request.getSession().getCreationTime(), true);
						if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
							servletHandler.getDebugLogger().appendLog(
									new StringBuilder().append("response to ").append(request.getRemoteAddr())
											.append(": ").append(responseText).toString());
						}
						response.setContentType("text/html");
						PrintWriter out = response.getWriter();
						out.print(responseText);
					} else if (servletInputParameter.substring(0, 8).compareToIgnoreCase("<action>") == 0) {
						// look for servlet parameter "<action>"
						responseText = doPostAction(request.getParameter("param").substring(8));
						// Reached for a param like "<action>" followed by the action text, which
						// doPostAction receives without the eight-character tag; a param that is
						// not one of the keywords and is shorter than eight characters makes
						// substring throw before this point and ends in the catch block.
						if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
							servletHandler.getDebugLogger().appendLog(
									new StringBuilder().append("response to ").append(request.getRemoteAddr())
											.append(": ").append(responseText).toString());
						}
						response.setContentType("text/html");
						PrintWriter out = response.getWriter();
						out.print(responseText);
					} else if (servletInputParameter.substring(0, 8).compareToIgnoreCase("<elogin>") == 0) {
						// look for servlet parameter "<elogin>"
						request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
						// Unlike the other logins, doPostElogin receives the text after "<elogin>"
						// and the remote address, not the session id, although the session timeout
						// is still set beforehand.
						responseText = servletHandler.doPostElogin(servletInputParameter.substring(8),
								request.getRemoteAddr());
						if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
							servletHandler.getDebugLogger().appendLog(
									new StringBuilder().append("response to ").append(request.getRemoteAddr())
											.append(": ").append(responseText).toString());
						}
						response.setContentType("text/html");
						PrintWriter out = response.getWriter();
						out.print(responseText);
					} else {
						response.setContentType("text/html");
						// As in doGet, an unrecognised param yields an empty body and only a
						// console message.
						System.out.println("Web2cGateway-POST: Unknown servlet input parameter specified!");
					}
				}
			} else {
				response.setContentType("text/html");
				System.out.println("Web2cGateway-POST: No servlet input parameter specified!");
			}
		} catch (Exception e) {
			servletHandler.getDebugLogger()
					.appendLog(
							new StringBuilder()
									.append("request from ")
									.append(request.getRemoteAddr())
									.append(": ")
									.append(request.getParameter("param"))
									.toString());
			// catch unexpected error in processing the servlet
			System.out.println(new StringBuilder().append("Time: ")
					.append(String.valueOf(Calendar.getInstance().getTime().toString())).toString());
			System.err.println(e.toString());
			e.printStackTrace();
			response.setContentType("text/html");
			servletInputParameter = request.getParameter("param");
			// The two keywords "checkAlive" and "login" are printed in full; anything else is cut
			// to at most eight characters, so "loginGuest" appears as "loginGue".
			if ((servletInputParameter.compareToIgnoreCase("checkAlive") == 0)
					|| (servletInputParameter.compareToIgnoreCase("login") == 0)) {
				System.out
						.println(new StringBuilder()
								.append("Web2c-Gateway: Error processing servlet: error processing parameter ")
								.append(servletInputParameter).toString());
			} else {
				System.out
						.println(new StringBuilder()
								.append("Web2c-Gateway: Error processing servlet: error processing parameter ")
								.append(servletInputParameter.substring(0, Math.min(8, servletInputParameter.length()))).toString());
			}
		}
		// Commits the response whatever branch or error path was taken.
		response.flushBuffer();
	} // end of doPost

	///////////////////////////////////////////////////////////////////////////
	/**
	 * doGetPage(): returns the requested page for a logged in session
	 * (currently only the diagnostics page has content), an empty string otherwise,
	 * or null if the session is unknown
	 */
	public String doGetPage(String parameter, String remoteAddress, String requestedURL) {

		// first empty the session list (garbage collector)
		synchronized (servletHandler.getWeb2cSessionHandlerList()) {
			// Dead sessions are removed under the list lock before the lookup below, so a session
			// the garbage collector drops here makes the lookup return null.
			servletHandler.getWeb2cGarbageCollector().removeDeadSessions(servletHandler.getWeb2cSessionHandlerList());
		}

		// Both values are extracted from the text that follows the "(page)" tag.
		String sessionId = servletHandler.parseGetRequestParameter(parameter, "sessionId");
		String page = servletHandler.parseGetRequestParameter(parameter,
				"fileName");
		// identify the sessionHandler:
		Web2cSessionHandler associatedSessionHandler = servletHandler.getSessionHandler(sessionId);
		// A null handler means the session id is unknown, and the method then returns null instead
		// of an empty string.
		if (associatedSessionHandler != null) {
			// we know already this client/session
			StringBuffer strBfr = new StringBuffer();
			// Only a session whose loginStatus attribute equals "in" gets content; any other
			// session yields an empty string.
			if (associatedSessionHandler.getAttribute("loginStatus").equals("in")) {
				// access allowed:
				associatedSessionHandler.setAttribute("loadedConfigFileName",associatedSessionHandler.getAttribute("requestedConfigFileName"));
				// Of all page names, only "DiagnosticsPage" produces output: every status string
				// from the gateway probe is concatenated in iteration order with no separator.
				if (page.equals("DiagnosticsPage")) {
					Iterator<String> it = servletHandler.getWeb2cGatewayProbe().getStatus().iterator();
					while (it.hasNext()) {
						strBfr.append(it.next());
					}
				} else {
					// Any other page name of a logged-in session gives an empty result.
					strBfr.append("");
				}
			} else { // no access allowed (or never logged in):
				strBfr.append("");
			}
			// The result is empty unless the diagnostics branch appended status strings.
			return strBfr.toString();
		} else {
			return null;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * doPostAction():
	 * performs the action received in form of a parameter string for the given session;
	 * the action "logout" removes the session.
	 */
	private String doPostAction(String parameter) {
		// parse the actionparameter:
		String sessionId = servletHandler.parsePostRequestParameter(parameter, "sessionId")[0];
		// parsePostRequestParameter returns an array, and only its first element is used for both
		// the session id and the action value.
		String value = servletHandler.parsePostRequestParameter(parameter, "value")[0];

		// identify the sessionHandler:
		Web2cSessionHandler associatedSessionHandler = servletHandler.getSessionHandler(sessionId);
		// An unknown session id yields null, which doPost then prints as the response text.
		if (associatedSessionHandler != null) {
			// we know already this client/session
			String str = "";
			// The value "logout" ends the session instead of being passed on as an action.
			if (value.equals("logout")) {
				// session is requesting disconnection from server
				synchronized (servletHandler.getWeb2cSessionHandlerList()) {
					// When called from doPost this lock is already held, so taking it here again
					// does not wait.
					servletHandler.getWeb2cGarbageCollector().removeSession(servletHandler.getWeb2cSessionHandlerList(), associatedSessionHandler);
					str = "<return>removed</return>";
				}
			} else {
				// perform the action:
				associatedSessionHandler.setAttribute("lastPoll",String.valueOf(Calendar.getInstance().getTimeInMillis()));
				// lastPoll was refreshed just before with the current time in milliseconds, as a
				// decimal string, and the gateway page of the session then performs the action and
				// supplies the reply text.
				str = associatedSessionHandler.getWeb2cGatewayPage().doAction(value);
			}
			// Either the "<return>removed</return>" confirmation of a logout or the reply of the
			// gateway page.
			return str;
		} else {
			// Returned when no session handler matches the parsed session id.
			return null;
		}
	}

}
