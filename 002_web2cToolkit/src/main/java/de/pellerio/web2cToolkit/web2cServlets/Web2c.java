/*
 * Serves a browser client over HTTP: each GET or POST request carries one "param" value whose
 * leading tag selects the operation and whose remainder holds the arguments. init obtains the
 * handler from the servlet context and builds a Web2cServletHandler, which every request then uses
 * for parsing, session lookup, logging, caches and login handling. GET tags deliver PNG images,
 * history charts, history text, pages and login results, while POST tags answer liveness checks,
 * logins, update polls, operator actions and loading checks. Most helpers resolve a
 * Web2cSessionHandler from the sessionId argument and return null when none matches. Exceptions
 * are caught per request and logged, and the response is flushed either way.
 */
package de.pellerio.web2cToolkit.web2cServlets;

import de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cPage;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cContextHandler;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cServletHandler;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cSessionHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * Routes every request for this servlet; the handler references are set in init and read without
 * null checks by doGet and doPost, so init has to run before any request is served.
 */
public class Web2c extends HttpServlet implements Servlet, IWeb2cConstants
{
	/**
	 * Obtained from the servlet context rather than created here; this servlet adds itself to its
	 * servlet list only when the field is still null, so a repeated init call does not add it
	 * twice.
	 */
	private Web2cContextHandler   contextHandler = null;
	/**
	 * Created once from the servlet config and this servlet; every request path and helper below
	 * reaches sessions, caches, loggers and parsers through it.
	 */
	private Web2cServletHandler   servletHandler = null;
	
	public Web2c()
	{
		super();
	}
	
	public void init(ServletConfig config) throws ServletException
	{
		// The superclass call stores the config, as GenericServlet requires, before the handlers
		// are built from the same config.
		super.init(config);

		// get the handler from the servlet context
		if (contextHandler == null)
		{
			contextHandler = Web2cContextHandler.getInstance(config.getServletContext());
			contextHandler.addToServletList(this);
		}
		
		// take precautions to avoid double initialisation (or, actually, an object assignment with unwanted behaviour)
		if (servletHandler == null)
		{
			// Built only when still null, so a second init keeps the existing handler and its
			// state instead of replacing it.
			servletHandler = new Web2cServletHandler (config, this);
		}
		
		// register links early
		servletHandler.doEarlyLinkRegistering();
	}
	
	/**
	 * Exposes the handler built in init; before init it returns null.
	 */
	public Web2cServletHandler getServletHandler()
	{
		return servletHandler;
	}
	
	/**
	 * Dispatches on the first six characters of param, compared ignoring case, and passes the rest
	 * to the matching branch; a param of "<PLOT>" followed by arguments selects the plot branch
	 * with only the arguments passed on.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String servletInputParameter = null;
		try
		{
			// log requests only if debugging of web communication is activated
			if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication() == true)
				servletHandler.getDebugLogger().appendLog("request from "+request.getRemoteAddr()+": "+request.getParameter("param"));

			// Invoked at the start of every GET, before param is inspected; its return value is
			// not used here.
			servletHandler.getWeb2cKeyBoardListener().getKeyboardInput();
			
			if (request.getParameter("param") != null)
			{
				// A param shorter than six characters makes substring throw, which ends in the
				// catch block below without writing a body.
				servletInputParameter = request.getParameter("param").substring(0,6);
				// Everything after the six-character tag; for a param of exactly six characters it
				// is the empty string.
				String requestParameter = request.getParameter("param").substring(6);
				if (servletInputParameter.compareToIgnoreCase("<plot>") == 0)
				{
					response.setContentType("image/png");
					// doGetPlot returns null for an unknown sessionId, in which case writeTo
					// throws and the catch block handles the request.
					doGetPlot(requestParameter).writeTo(response.getOutputStream());
				}
				else if (servletInputParameter.compareToIgnoreCase("<vimg>") == 0)
				{
					response.setContentType("image/png");
					doGetVideoImage(requestParameter).writeTo(response.getOutputStream());
				}
				else if (servletInputParameter.compareToIgnoreCase("<hplt>") == 0)
				{
					response.setContentType("image/png");
					// Each of the three casts calls doGetHistoryPlot again, so the session is
					// looked up and the chart built once per call; element 0 is the chart,
					// elements 1 and 2 its width and height in pixels.
					ChartUtilities.writeChartAsPNG(response.getOutputStream(), (JFreeChart)doGetHistoryPlot(requestParameter)[0], 
							  (Integer)doGetHistoryPlot(requestParameter)[1], (Integer)doGetHistoryPlot(requestParameter)[2]); 
				}
				else if (servletInputParameter.compareToIgnoreCase("<htxt>") == 0)
				{
					// doGetHistory returns null for an unknown session, and PrintWriter.print
					// writes that as the text "null".
					String result = doGetHistory(requestParameter);
					// log responses only if debugging of web communication is activated
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication() == true)
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+result);
					response.setContentType("text/html");
					response.getWriter().print(result);
				}
				else if (servletInputParameter.compareToIgnoreCase("(page)") == 0)
				{
					// The remote address is passed on so doGetPage can record it in the session
					// log.
					String result = doGetPage(requestParameter, request.getRemoteAddr(), request.getRequestURL().toString());
					// log responses only if debugging of web communication is activated
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication() == true)
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+result);
					response.setContentType("text/html");
					response.getWriter().print(result);
				}
				else if (servletInputParameter.compareToIgnoreCase("(load)") == 0)
				{
					// The loading-progress page is built entirely by the servlet handler from the
					// argument, the remote address and the request URL.
					String result = servletHandler.doGetLoadingProgressPage(requestParameter, request.getRemoteAddr(), request.getRequestURL().toString());
					// log responses only if debugging of web communication is activated
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication() == true)
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+result);
					response.setContentType("text/html");
					response.getWriter().print(result);
				}
				else if (servletInputParameter.compareToIgnoreCase("(open)") == 0)
				{
					// getSession() creates an HTTP session when the request has none, so the id
					// and creation time passed to doGetLogin always exist; the inactivity timeout
					// is taken from the servlet handler first.
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					// (open), (file) and (simu) differ only in the last two arguments: (open)
					// passes "real" with false, (file) "real" with true, and (simu) "simulation"
					// with true.
					String result = servletHandler.doGetLogin(requestParameter, request.getRemoteAddr(), request.getRequestURL().toString(), request.getSession().getId(), request.getSession().getCreationTime(), "real", false);
					// log responses only if debugging of web communication is activated
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication() == true)
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+result);
					response.setContentType("text/html");
					response.getWriter().print(result);
				}
				else if (servletInputParameter.compareToIgnoreCase("(file)") == 0)
				{
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					String result = servletHandler.doGetLogin(requestParameter, request.getRemoteAddr(), request.getRequestURL().toString(), request.getSession().getId(), request.getSession().getCreationTime(), "real", true);
					// log responses only if debugging of web communication is activated
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication() == true)
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+result);
					response.setContentType("text/html");
					response.getWriter().print(result);
				}
				else if (servletInputParameter.compareToIgnoreCase("(simu)") == 0)
				{
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					// Same login path as (file), but in "simulation" mode.
					String result = servletHandler.doGetLogin(requestParameter, request.getRemoteAddr(), request.getRequestURL().toString(), request.getSession().getId(), request.getSession().getCreationTime(), "simulation", true);
					// log responses only if debugging of web communication is activated
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication() == true)
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+result);
					response.setContentType("text/html");
					response.getWriter().print(result);
				}
				else
				{
					// Unrecognised tag: the content type is set but no body is written, so the
					// client receives an empty text/html response and the message goes only to
					// standard output.
					response.setContentType("text/html");
					System.out.println("Web2c-GET: Unknown servlet input parameter specified!");
				}
			}
			else
			{
				// A missing param is handled the same way, with an empty body.
				response.setContentType("text/html");
				System.out.println("Web2c-GET: No servlet input parameter specified!");
			}
		}
		catch (Exception e)
		{
			// In the error path the request is written to the debug log whether or not
			// web-communication debugging is on.
			servletHandler.getDebugLogger().appendLog("request from "+request.getRemoteAddr()+": "+request.getParameter("param"));
			
			System.out.println("Time: " + (Calendar.getInstance().getTime().toString()));
			System.err.println(e.toString());
			e.printStackTrace();
			response.setContentType("text/html");
			// Math.min keeps this message from throwing again when param is shorter than six
			// characters, the case that makes the tag substring fail.
			System.out.println("Web2c-GET: Error processing servlet: error processing parameter "+request.getParameter("param").substring(0,Math.min(6, request.getParameter("param").length())));
		}
		
		// send buffered output to the client
		response.flushBuffer();
	}

	/**
	 * Unlike doGet, checkAlive and login must match the whole param, while the other commands are
	 * recognised by an eight-character tag such as "<update>" with the arguments following it.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String servletInputParameter = null;
		try
		{
			// log requests only if debugging of web communication is activated
			if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication() == true)
				servletHandler.getDebugLogger().appendLog("request from "+request.getRemoteAddr()+": "+request.getParameter("param"));
			
			// Invoked at the start of every POST, as in doGet.
			servletHandler.getWeb2cKeyBoardListener().getKeyboardInput();
			
			if (request.getParameter("param") != null)
			{
				// Kept whole here; the tag is cut out only for the eight-character comparisons.
				servletInputParameter = request.getParameter("param");
				// Compared against the entire value, ignoring case, so "checkAlive" followed by
				// anything else falls through to the tag tests.
				if (servletInputParameter.compareToIgnoreCase("checkAlive") == 0)
				{
					String result  = servletHandler.doPostCheckAlive();
					// log responses only if debugging of web communication is activated
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication() == true)
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+result);
					response.setContentType("text/html");
					response.getWriter().print(result);
				}
				else if (servletInputParameter.compareToIgnoreCase("login") == 0)
				{
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					// Plain login forwards the remote address plus the id and creation time of the
					// HTTP session, created here if absent, after its timeout has been set; no
					// arguments from param are used.
					String result = servletHandler.doPostLogin(request.getRemoteAddr(), request.getSession().getId(), request.getSession().getCreationTime(), true);
					// log responses only if debugging of web communication is activated
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication() == true)
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+result);
					response.setContentType("text/html");
					response.getWriter().print(result);
				}
				else if (servletInputParameter.substring(0,8).compareToIgnoreCase("<update>") == 0)
				{
					// Reached only after the whole-value tests fail; a param under eight
					// characters that is neither checkAlive nor login makes the substring in the
					// condition throw, landing in the catch block. A null result for an unknown
					// session prints as "null".
					String result = doPostUpdate(request.getParameter("param").substring(8));
					// log responses only if debugging of web communication is activated
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication() == true)
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+result);
					response.setContentType("text/html");
					response.getWriter().print(result);
				}
				else if (servletInputParameter.substring(0,8).compareToIgnoreCase("<action>") == 0)
				{
					// For a known session doPostAction returns an empty string, so a handled
					// action yields an empty body.
					String result = doPostAction(request.getParameter("param").substring(8));
					// log responses only if debugging of web communication is activated
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication() == true)
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+result);
					response.setContentType("text/html");
					response.getWriter().print(result);
				}
				else if (servletInputParameter.substring(0,8).compareToIgnoreCase("<elogin>") == 0)
				{
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					// Extended login passes the text after the tag and the remote address, but not
					// the HTTP session id and creation time the plain login branch uses.
					String result = servletHandler.doPostElogin(servletInputParameter.substring(8), request.getRemoteAddr());
					// log responses only if debugging of web communication is activated
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication() == true)
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+result);
					response.setContentType("text/html");
					response.getWriter().print(result);
				}
				else if (servletInputParameter.substring(0,8).compareToIgnoreCase("<ldchck>") == 0)
				{
					// The loading status check is answered by the servlet handler alone; no
					// session is resolved in this class.
					String result  = servletHandler.doPostCheckPageLoadingStatus(servletInputParameter.substring(8));
					// log responses only if debugging of web communication is activated
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication() == true)
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+result);
					response.setContentType("text/html");
					response.getWriter().print(result);
				}
				else
				{
					// As in doGet, an unknown command yields an empty text/html body.
					response.setContentType("text/html");
					System.out.println("Web2c-POST: Unknown servlet input parameter specified!");
				}
			}
			else
			{
				response.setContentType("text/html");
				System.out.println("Web2c-POST: No servlet input parameter specified!");
			}
		}
		catch (Exception e)
		{
			// Logged unconditionally, as in doGet.
			servletHandler.getDebugLogger().appendLog("request from "+request.getRemoteAddr()+": "+request.getParameter("param"));
			
			System.out.println("Time: " + (Calendar.getInstance().getTime().toString()));
			System.err.println(e.toString());
			e.printStackTrace();
			response.setContentType("text/html");
			servletInputParameter = request.getParameter("param");
			// The two whole-word commands are logged in full; any other param is cut to at most
			// eight characters, the tag length, so a shorter value does not make substring throw
			// here.
			if ((servletInputParameter.compareToIgnoreCase("checkAlive") == 0) || (servletInputParameter.compareToIgnoreCase("login") == 0))
				System.out.println("Web2c-POST: Error processing servlet: error processing parameter "+servletInputParameter);
			else
				System.out.println("Web2c-POST: Error processing servlet: error processing parameter "+servletInputParameter.substring(0,Math.min(8, servletInputParameter.length())));  // e.g. <update>
		}
		
		// send buffered output to the client
		response.flushBuffer();
	}
	
	/**************************************************************************************************************************************************************************************************************
	 *                             Return cached chart image as ByteArrayOutputStream
	 **************************************************************************************************************************************************************************************************************/
	private ByteArrayOutputStream doGetPlot(String parameter)
	{
		// Only the first entry of each parsed parameter is used; the chart stored under id is
		// fetched for the matching session, and null is returned when no session matches.
		String   sessionId                      = servletHandler.parsePostRequestParameter(parameter, "sessionId")[0];
		String   id                             = servletHandler.parsePostRequestParameter(parameter, "id")[0];
		Web2cSessionHandler associatedSessionHandler = servletHandler.getSessionHandler(sessionId);
		
		if (associatedSessionHandler != null)
		{
			return servletHandler.getWeb2cImageCache().getChartFromCache(associatedSessionHandler, id);
		}
		else
			return null;
	}

	/**************************************************************************************************************************************************************************************************************
	 *                             Return cached video image as ByteArrayOutputStream
	 **************************************************************************************************************************************************************************************************************/
	private ByteArrayOutputStream doGetVideoImage(String parameter)
	{
		// Same lookup as doGetPlot, but reads the video image cache.
		String     sessionId                    = servletHandler.parsePostRequestParameter(parameter, "sessionId")[0];
		String                id                = servletHandler.parsePostRequestParameter(parameter, "id")[0];
		Web2cSessionHandler   associatedSessionHandler = servletHandler.getSessionHandler(sessionId);
		
		if (associatedSessionHandler != null)
		{
			return servletHandler.getWeb2cImageCache().getVideoFromCache(associatedSessionHandler, id);
		}
		else
			return null;
	}
	
	/**************************************************************************************************************************************************************************************************************
	 *                             Generate JFreeChart object for 'history plot'
	 **************************************************************************************************************************************************************************************************************/
	private Object[] doGetHistoryPlot(String parameter)
	{
		// The value parameter carries three entries in fixed order: manifest, property list and
		// legend list, read here without the fallbacks doGetHistory uses.
		String   sessionId                      = servletHandler.parsePostRequestParameter(parameter, "sessionId")[0];
		String   manifest                       = servletHandler.parsePostRequestParameter(parameter, "value")[0];
		String   propertyList                   = servletHandler.parsePostRequestParameter(parameter, "value")[1];
		String   legendList                     = servletHandler.parsePostRequestParameter(parameter, "value")[2];
		Web2cSessionHandler associatedSessionHandler = servletHandler.getSessionHandler(sessionId);

		if (associatedSessionHandler != null)
		{
			// Packs the chart with its width and height so doGet can hand all three to
			// writeChartAsPNG; the sizes come from the history of the session page, not from the
			// request.
			Object[] retVals = new Object[3];
			retVals[0] = associatedSessionHandler.getWeb2cPage().getHistory().getChart(manifest, propertyList, legendList);
			retVals[1] = associatedSessionHandler.getWeb2cPage().getHistory().getChartWidth();
			retVals[2] = associatedSessionHandler.getWeb2cPage().getHistory().getChartHeight();
			return retVals;
		}
		else
			return null;
	}

	/**************************************************************************************************************************************************************************************************************
	 *                             Generate 'history text representation'
	 **************************************************************************************************************************************************************************************************************/
	private String doGetHistory(String parameter)
	{
		String   sessionId                      = servletHandler.parsePostRequestParameter(parameter, "sessionId")[0];
		String   manifest                       = servletHandler.parsePostRequestParameter(parameter, "value")[0];
		// Empty defaults for when the value list has no second or third entry or its parsing
		// fails.
		String   propertyList                   = "";
		try
		{
			// Any exception here, for instance an index past the end of the parsed array, leaves
			// the property list empty instead of failing the request.
			propertyList = servletHandler.parsePostRequestParameter(parameter, "value")[1];
		}
		catch (Exception e)
		{
			propertyList = "";
		}
		String   legendList                     = "";
		try
		{
			legendList = servletHandler.parsePostRequestParameter(parameter, "value")[2];
		}
		catch (Exception e)
		{
			legendList = "";
		}
		Web2cSessionHandler associatedSessionHandler = servletHandler.getSessionHandler(sessionId);
		StringBuffer strBfr = new StringBuffer();
		
		if (associatedSessionHandler != null)
		{
			String out;
			// The history page is a sequence of strings joined without separators into one
			// response body.
			Iterator<String> historyIterator = associatedSessionHandler.getWeb2cPage().getHistory().getPage(manifest, propertyList, legendList).iterator();
			while (historyIterator.hasNext())
			{
				out = historyIterator.next();
				strBfr.append(out);
			}
			return strBfr.toString();
		}
		else
			return null;
	}
	
	/**************************************************************************************************************************************************************************************************************
	 *                             Generate requested page (or diagnostics page)
	 **************************************************************************************************************************************************************************************************************/
	public String doGetPage(String parameter, String remoteAddress, String requestedURL)
	{
		// Page arguments use the GET parser, which yields one string per name, unlike the
		// array-valued POST parser used by the other helpers.
		String sessionId = servletHandler.parseGetRequestParameter(parameter, "sessionId");
		String fileName  = servletHandler.parseGetRequestParameter(parameter, "fileName");
		Web2cSessionHandler associatedSessionHandler = servletHandler.getSessionHandler(sessionId);
		
		if (associatedSessionHandler != null)
		{
			StringBuffer strBfr = new StringBuffer();
			// Only a session whose loginStatus attribute is "in" gets content; any other value
			// yields an empty body but still a session log entry.
			if (associatedSessionHandler.getAttribute("loginStatus").equals("in"))
			{
				// special case: diagnostics information
				if (fileName.equals("DiagnosticsPage"))
				{
					// The reserved file name DiagnosticsPage returns the status lines of the probe
					// instead of the session page.
					Iterator<String> it = servletHandler.getWeb2cProbe().getStatus().iterator();
				    while (it.hasNext())
				    	strBfr.append(it.next());
				}
				// normal case: display the page of the session
				else
				{
					Web2cPage web2cPage = associatedSessionHandler.getWeb2cPage();
					// Removes every literal "null" from the error text, so an error holding only
					// "null" counts as no error; for example "bad path;null" becomes "bad path;",
					// and split drops the trailing empty entry, leaving one reason.
					String error = web2cPage.getError().replace("null", "");
					if (!error.equals(""))
					{
						// With errors, an error page for the loaded config file name is followed
						// by each semicolon-separated reason in its own div.
						strBfr.append(servletHandler.getPageCreationErrorPage(associatedSessionHandler.getAttribute("loadedConfigFileName")));
						strBfr.append("<div>----->>>>></div>");
						strBfr.append("<div>Reasons identified:</div>");
						// The error is split anew on every pass; a leading semicolon, as in ";x",
						// produces an empty first reason.
						for (int i=0; i<error.split(";").length; i++)
							strBfr.append("<div> \"" + error.split(";")[i] + "\" </div>");
					}
					else
					{
						String out;
						// Without errors the response is the concatenation of all strings the page
						// supplies.
						Iterator<String> pageIterator = web2cPage.getPage().iterator();
						while (pageIterator.hasNext())
						{
							out = pageIterator.next();
							strBfr.append(out);
						}
					}
				}
			}
			// not logged in: return an empty page
			else
				strBfr.append("");

			// Written for every request that finds a session, logged in or not, with the user name
			// and loaded config file name taken from the session attributes.
			servletHandler.getSessionLogger().appendLog("IP Address: "+remoteAddress+" User Name: "+associatedSessionHandler.getAttribute("userName")+" Page loaded: "+associatedSessionHandler.getAttribute("loadedConfigFileName"));
			
			return strBfr.toString();
		}
		else
			return null;
	}
	
	/**************************************************************************************************************************************************************************************************************
	 *                             Handle updates
	 **************************************************************************************************************************************************************************************************************/
	private String doPostUpdate(String parameter)
	{
		// clear contents of session list and ImageCache from any obsolete entry
		synchronized (servletHandler.getWeb2cSessionHandlerList())
		{
			// Each update poll first removes dead sessions and clears the image cache while
			// holding the lock on the session list object, the same object doPostAction locks for
			// logout, so those two changes to it do not overlap.
			servletHandler.getWeb2cGarbageCollector().removeDeadSessions(servletHandler.getWeb2cSessionHandlerList());
			servletHandler.getWeb2cGarbageCollector().clearCache(servletHandler.getWeb2cImageCache());
		}
		String sessionId = servletHandler.parsePostRequestParameter(parameter, "sessionId")[0];
		
		Web2cSessionHandler associatedSessionHandler = servletHandler.getSessionHandler(sessionId);
		
		if (associatedSessionHandler != null)
		{
			// lastPoll stores the current time as milliseconds since the epoch, as a string, on
			// every update for a known session.
			associatedSessionHandler.setAttribute("lastPoll", String.valueOf(Calendar.getInstance().getTimeInMillis()));
			String str = associatedSessionHandler.getWeb2cPage().getUpdate();
			
			// The update text is wrapped in return tags; an update of "abc" is sent as
			// "<return>abc</return>".
			str = "<return>" + str + "</return>";
			return str;
		}
		else
			return null;
	}
	
	/**************************************************************************************************************************************************************************************************************
	 *                             Handle operator actions
	 **************************************************************************************************************************************************************************************************************/
	private String doPostAction(String parameter)
	{
		// Each argument is the first parsed entry for its name.
		String sessionId = servletHandler.parsePostRequestParameter(parameter, "sessionId")[0];
		String   value   = servletHandler.parsePostRequestParameter(parameter, "value")[0];
		String   id      = servletHandler.parsePostRequestParameter(parameter, "id")[0];
		
		Web2cSessionHandler associatedSessionHandler = servletHandler.getSessionHandler(sessionId);
		
		if (associatedSessionHandler != null)
		{
			// The value "logout" removes the session under the list lock instead of forwarding an
			// action; any other value is passed with the element id to the doAction method of the
			// page.
			if (value.equals("logout"))
			{
				synchronized (servletHandler.getWeb2cSessionHandlerList())
				{
					servletHandler.getWeb2cGarbageCollector().removeSession(servletHandler.getWeb2cSessionHandlerList(), associatedSessionHandler);
				}
			}
			else
				associatedSessionHandler.getWeb2cPage().doAction(value, id);
			
			// An empty string marks a handled action, while null means no session matched the
			// sessionId.
			return "";
		}
		else
			return null;
	}
}
