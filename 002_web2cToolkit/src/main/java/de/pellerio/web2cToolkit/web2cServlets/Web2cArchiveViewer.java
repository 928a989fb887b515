/*
 * Dispatches every GET and POST request by the value of a single "param" request parameter, and
 * serves archive plots (PNG), data tables, viewer pages, loading-progress pages, logins and
 * per-element actions. init builds one Web2cServletHandler. Both request methods use it to find
 * the Web2cSessionHandler for a session id, to log and to apply the HTTP session timeout. doGet
 * and doPost are synchronized, so this servlet instance handles one request at a time. Plot, table
 * and action requests carry a session id inside a tag-delimited string, and they are forwarded to
 * that session's Web2cArchiveViewerPage.
 */
package de.pellerio.web2cToolkit.web2cServlets;

import de.pellerio.web2cToolkit.web2cArchive.web2cArchiveViewerComponents.Web2cArchiveViewerPage;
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

/**
 * Web2cArchiveViewer servlet.
 * <p>
 * The Web2cArchiveViewer servlet is responsible for page display, login handling
 * plus for rendering of archive plots and archive data tables.
 * <p>
 * The servlet...
 * <br> - performs logins and creates the page to display for the associated session
 * <br> - forwards any action parameters to the current display
 *
 */
public class Web2cArchiveViewer extends HttpServlet implements Servlet, IWeb2cConstants {
	/**
	 * Context-wide handler fetched for this ServletContext; the null check in init registers this
	 * servlet in its list only once, even if init runs again.
	 */
	private Web2cContextHandler contextHandler = null;
	/**
	 * Created once in init and used by every request method, so nothing here works before init has
	 * run.
	 */
	private Web2cServletHandler servletHandler = null;
	
	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {
		
		// Lets the GenericServlet base keep the config, so getServletConfig() and
		// getServletContext() work afterwards.
		super.init(config);
			
		if (contextHandler == null) {
			contextHandler = Web2cContextHandler.getInstance(config.getServletContext());
			contextHandler.addToServletList(this);
		}
		
		if (servletHandler == null) {
			servletHandler = new Web2cServletHandler(config,this);
		}
		
		return;
	}
	
	/**
	 * Gets a reference to the actual ServletHandler instance for this servlet.
	 * 
	 * @return a reference to the actual ServletHandler instance for this servlet
	 */
	public Web2cServletHandler getServletHandler() {
		// Returns null until init has run.
		return this.servletHandler;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
	
	protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		// Any exception thrown while dispatching, including one from a param that is too short,
		// ends in the catch below; it logs the request and sends an HTML content type with an
		// empty body.
		try {
			
			if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
				this.servletHandler.getDebugLogger().appendLog("request from " + request.getRemoteAddr() + ": " + request.getParameter("param"));
			}

			// *** request loop monitoring
			this.servletHandler.getWeb2cKeyBoardListener().getKeyboardInput();
			
			// The first six characters of param choose the branch, and the rest goes to the
			// handler; for example "<plot><sessionId>S1</sessionId><id>E7</id><value>x" gives the
			// prefix "<plot>" and the rest "<sessionId>S1...". A param shorter than six characters
			// makes substring throw.
			if (request.getParameter("param") != null) {
				
				String servletInputParameter = request.getParameter("param").substring(0,6);
				String requestParameter = request.getParameter("param").substring(6);
				
				// Prefixes are compared ignoring case, so "<PLOT>" and "(Page)" match too.
				if (servletInputParameter.compareToIgnoreCase("<plot>") == 0) { 			// <-- <plot>message_to_servlet
	    			response.setContentType("image/png");				
	    			ByteArrayOutputStream plot = this.doGetHistoryPlot(requestParameter);
	    			// When the session is unknown or not logged in, the plot is null and the reply
	    			// is image/png with no bytes.
	    			if (plot != null) plot.writeTo(response.getOutputStream());	
	    		}
				
				else if (servletInputParameter.compareToIgnoreCase("<text>") == 0) { 		// <-- <text>message_to_servlet
					// The content type comes from the first line: it is text/html only when a
					// table came back and its first line starts with "<!DOCTYPE"; a null result is
					// sent as text/plain with an empty body.
					String[] out = this.doGetHistoryText(requestParameter);
					// while the table is generated, the answer is a self-reloading HTML page
					response.setContentType(out != null && out[0].startsWith("<!DOCTYPE") ? "text/html" : "text/plain");
	    	
					// slots of the table that hold no sample stay null and are not printed
					for (int i = 0; out != null && i < out.length; i++) {
						if (out[i] != null) response.getWriter().println(out[i]);
					}
					
	    			// The table reply is committed here, and return ends the request; no code
	    			// follows the try in doGet, so the other branches finish the same way by
	    			// falling through.
	    			response.flushBuffer(); 
	    			return;
	    		}
	    		else if (servletInputParameter.compareToIgnoreCase("(page)") == 0) { 		// <-- (page)message_to_servlet	
		    		response.setContentType("text/html");
		    		// doGetPage returns the assembled page, or null when no session handler
		    		// matches the id.
		    		String str = this.doGetPage(requestParameter,request.getRemoteAddr(),request.getRequestURL().toString());
		    		
		    		if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						this.servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
		    		
		    		response.getWriter().print(str);	       			
	    		}	    			
	    		else if (servletInputParameter.compareToIgnoreCase("(load)") == 0) { 		// <-- (load)message_to_servlet	    	
		    		response.setContentType("text/html");
		    		String str = this.servletHandler.doGetLoadingProgressPage(requestParameter,request.getRemoteAddr(),request.getRequestURL().toString());

		    		if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						this.servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
		    		
		    		response.getWriter().print(str);	       			
	    		}	    			
	    		else if (servletInputParameter.compareToIgnoreCase("(open)") == 0) { 		// <-- (open)message_to_servlet		// performes a direct login
	    			
	    			// The configured timeout is set on the HTTP session before login; getSession()
	    			// creates a session if none exists, and its id and creation time are passed to
	    			// the login.
	    			request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
	    	    	String str = this.servletHandler.doGetLogin(requestParameter,request.getRemoteAddr(),request.getRequestURL().toString(),request.getSession().getId(),request.getSession().getCreationTime(),"real",false);
	    	    	
	    	    	if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						this.servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
	    	    	
	    	    	response.setContentType("text/html");
		    		response.getWriter().print(str);
		    			    			
	    		}
	    		else if (servletInputParameter.compareToIgnoreCase("(file)") == 0) { 		// <-- (file)message_to_servlet		// performes a direct login with file path
	    		
	    			request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
	    			// Same login call as the (open) branch; it differs only in passing true as the
	    			// last argument.
	    			String str = this.servletHandler.doGetLogin(requestParameter,request.getRemoteAddr(),request.getRequestURL().toString(),request.getSession().getId(),request.getSession().getCreationTime(),"real",true);

	    			if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						this.servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
	    	    	
	    			response.setContentType("text/html");
		    		response.getWriter().print(str);
		    		
	    		}
		    		else {
		    			response.setContentType("text/html");
		    			// An unknown prefix leaves the reply with a content type and no body; the
		    			// only trace is this console line.
		    			System.out.println("Web2cArchiveViewer-GET: Unknown servlet input parameter specified!");
		    		}
				}
				
				else {
					response.setContentType("text/html");
					System.out.println("Web2cArchiveViewer-GET: No servlet input parameter specified!");					
				}
									
			}
			
		    catch(Exception e) {
		    	// Unlike the debug log in the try block, this entry is written whatever the debug
		    	// setting is.
		    	this.servletHandler.getDebugLogger().appendLog("request from " + request.getRemoteAddr() + ": " + request.getParameter("param"));
		    	System.out.println("Time: " + String.valueOf(Calendar.getInstance().getTime().toString()));
		    	System.err.println(e.toString());
		    	e.printStackTrace();
		    	
		    	response.setContentType("text/html");
		    	
		    	String param = request.getParameter("param");
		    	// Only the six-character prefix is printed; a param of six characters or fewer is
		    	// printed whole, and a missing one as null.
		    	System.out.println("Web2cArchiveViewer-GET: Error processing servlet: error processing parameter " + (param != null && param.length() > 6 ? param.substring(0,6) : param));
			}			
		}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
	
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  		
		try {
			
			if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
				this.servletHandler.getDebugLogger().appendLog("request from " + request.getRemoteAddr() + ": " + request.getParameter("param"));
			}
			
			// *** request loop monitoring
			this.servletHandler.getWeb2cKeyBoardListener().getKeyboardInput();
			
			if (request.getParameter("param") != null) {
				
				// The whole value is first compared with the two plain keywords; only then are the
				// first eight characters checked as a tag. A value shorter than eight characters
				// that is neither keyword makes substring throw, and the catch handles it.
				String servletInputParameter = request.getParameter("param");
				if (servletInputParameter.compareToIgnoreCase("checkAlive") == 0) { 		// <-- checkAlive
					String str = this.servletHandler.doPostCheckAlive();
					
					if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						this.servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
					
					response.setContentType("text/html");
		    		response.getWriter().print(str);	    			    					
	    		}
				else if (servletInputParameter.compareToIgnoreCase("login") == 0) { 			// <-- login	
		    		request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
		    		// Login takes no payload from param; only the client address and the session's
		    		// id and creation time are passed.
		    		String str = this.servletHandler.doPostLogin(request.getRemoteAddr(),request.getSession().getId(),request.getSession().getCreationTime(),true);
		    		
		    		if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						this.servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
		    		
		    		response.setContentType("text/html");
		    		response.getWriter().print(str);	       			
	    		}	    			
	    		else if (servletInputParameter.substring(0,8).compareToIgnoreCase("<action>") == 0) { 				// <-- <action>message_to_servlet
	    			// Everything after the eight-character "<action>" tag goes on as the action
	    			// payload.
	    			String str = this.doPostAction(request.getParameter("param").substring(8));

	    			if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						this.servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
	    			
	    			response.setContentType("text/html");
		    		response.getWriter().print(str);		    						    			
	    		}
	    		else if (servletInputParameter.substring(0,8).compareToIgnoreCase("<elogin>") == 0) { 				// <-- <elogin>
	    			// The timeout is set before this login, as in the other login branches.
	    			request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
	    			String str = this.servletHandler.doPostElogin(servletInputParameter.substring(8),request.getRemoteAddr());
					
	    			if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						this.servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}
	    			
					response.setContentType("text/html");
		    		response.getWriter().print(str);	    			    			
	    		}
	    		else if (servletInputParameter.substring(0,8).compareToIgnoreCase("<ldchck>") == 0) { 		// <-- <ldchck>
	    			// The text after "<ldchck>" is passed to the page-loading status check.
	    			String str = this.servletHandler.doPostCheckPageLoadingStatus(servletInputParameter.substring(8));
					
	    			if (servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()) {
						this.servletHandler.getDebugLogger().appendLog("response to " + request.getRemoteAddr() + ": " + str);
					}

	    			response.setContentType("text/html");
		    		response.getWriter().print(str);	    			    			
	    		}
	    		else {
	    			response.setContentType("text/html");
	    			System.out.println("Web2cArchiveViewer-POST: Unknown servlet input parameter specified!");
	    		}
			}
			
			else {
				response.setContentType("text/html");
				System.out.println("Web2cArchiveViewer-POST: No servlet input parameter specified!");				
			}
		}
		catch(Exception e) {
	    	
	    	this.servletHandler.getDebugLogger().appendLog("request from " + request.getRemoteAddr() + ": " + request.getParameter("param"));
	    	System.out.println("Time: " + String.valueOf(Calendar.getInstance().getTime().toString()));
	    	e.printStackTrace();
	    	
	    	response.setContentType("text/html");
	    	
	    	String servletInputParameter = request.getParameter("param");
			// The two keywords have no tag prefix, so they are printed whole; other values are cut
			// to their eight-character tag.
			if ((servletInputParameter.compareToIgnoreCase("checkAlive") == 0)
				||
				(servletInputParameter.compareToIgnoreCase("login") == 0)) {
				
		    	System.out.println("Web2cArchiveViewer-POST: Error processing servlet: error processing parameter " + servletInputParameter);
			} else {
				System.out.println("Web2cArchiveViewer-POST: Error processing servlet: error processing parameter " + (servletInputParameter.length() > 8 ? servletInputParameter.substring(0,8) : servletInputParameter));
		    }	    		
		}
		
		// Placed after try/catch, so every POST path, including errors, commits the response.
		response.flushBuffer();	    	
	}
	
	private ByteArrayOutputStream doGetHistoryPlot(String parameter) {
		
		// The list's monitor is held while dead sessions are removed, so other code synchronizing
		// on the same list does not see it halfway through the removal.
		synchronized(servletHandler.getWeb2cSessionHandlerList()) {
			servletHandler.getWeb2cGarbageCollector().removeDeadSessions(servletHandler.getWeb2cSessionHandlerList());
		}
			
		// Example: "<sessionId>S1</sessionId><id>E7</id><value>a;b" gives sessionId "S1",
		// elementId "E7" and parameterList "a;b". Without the "</id><value>" separator, index [1]
		// throws ArrayIndexOutOfBoundsException.
		String sessionId = parameter.split("</sessionId>")[0].replace("<sessionId>","");
    	String elementId = parameter.split("</sessionId>")[1].split("</id><value>")[0].replace("<id>","");
    	String parameterList = parameter.split("</sessionId>")[1].split("</id><value>")[1];
    	
    	Web2cSessionHandler  associatedSessionHandler = servletHandler.getSessionHandler(sessionId);
    	
    	// The constant comes first in equals, so a missing loginStatus attribute counts as not
    	// logged in instead of throwing.
    	if ((associatedSessionHandler != null) && "in".equals(associatedSessionHandler.getAttribute("loginStatus"))) {
	    	// Each served request stores the current time, in epoch milliseconds as a string, as
	    	// the session's lastPoll.
	    	associatedSessionHandler.setAttribute("lastPoll",String.valueOf(Calendar.getInstance().getTimeInMillis()));
	        return associatedSessionHandler.getWeb2cArchiveViewerPage().getPlot(elementId,parameterList);
    	}
    	else {
    		return null;
    	}
	}
		
	/**
	 * Parses the same tag layout as doGetHistoryPlot and returns the table lines. The dispatcher
	 * skips null entries, and when the first line is a DOCTYPE it sends the array as HTML.
	 */
	private String[] doGetHistoryText(String parameter) {
		
		synchronized(servletHandler.getWeb2cSessionHandlerList()) {
			servletHandler.getWeb2cGarbageCollector().removeDeadSessions(servletHandler.getWeb2cSessionHandlerList());
		}
			
		String sessionId = parameter.split("</sessionId>")[0].replace("<sessionId>","");
    	String elementId = parameter.split("</sessionId>")[1].split("</id><value>")[0].replace("<id>","");
    	String parameterList = parameter.split("</sessionId>")[1].split("</id><value>")[1];
    	
    	Web2cSessionHandler  associatedSessionHandler = servletHandler.getSessionHandler(sessionId);
    	
    	if ((associatedSessionHandler != null) && "in".equals(associatedSessionHandler.getAttribute("loginStatus"))) {
    		associatedSessionHandler.setAttribute("lastPoll",String.valueOf(Calendar.getInstance().getTimeInMillis()));
    		return associatedSessionHandler.getWeb2cArchiveViewerPage().getTable(elementId,parameterList);
    	}
    	else {
    		return null;
    	}
	}
	
	/**
	 * Unlike the plot and table requests, the session id and file name are read with
	 * parseGetRequestParameter, and no dead-session sweep runs first.
	 */
	public String doGetPage(String parameter, String remoteAddress, String requestedURL) {
					
		String sessionId = servletHandler.parseGetRequestParameter(parameter,"sessionId");
		String fileName = servletHandler.parseGetRequestParameter(parameter,"fileName");
		
		Web2cSessionHandler  associatedSessionHandler = servletHandler.getSessionHandler(sessionId);

		if (associatedSessionHandler != null) {	
		
			StringBuffer strBfr = new StringBuffer();
			// A known session that is not logged in gets an empty string, not null.
			if(associatedSessionHandler.getAttribute("loginStatus").equals("in")) {
				// The file name "DiagnosticsPage" returns the probe's status lines instead of the
				// session's viewer page.
				if (fileName.equals("DiagnosticsPage")) {
					Iterator<String> it = servletHandler.getWeb2cArchiveViewerProbe().getStatus().iterator();
					while(it.hasNext()) {
						strBfr.append(it.next());
					}
				}
				else {
					Web2cArchiveViewerPage web2cArchiveViewerPage = associatedSessionHandler.getWeb2cArchiveViewerPage();
			    	Iterator<String> it = web2cArchiveViewerPage.getPage().iterator();
					while(it.hasNext()) {
						String out = it.next();
						strBfr.append(out);
					}
				}
			}
			else {
				strBfr.append("");
			}
			
			// The session log gets an entry for every known session, whether it is logged in or
			// not.
			servletHandler.getSessionLogger().appendLog("IP Address: " + remoteAddress + " User Name: " + associatedSessionHandler.getAttribute("userName") + " Page loaded: " + associatedSessionHandler.getAttribute("loadedConfigFileName"));
			return strBfr.toString();
		}
		else {
			return null;
		}
	}
	
	/**
	 * Example: "<sessionId>S1</sessionId><value>E7<C2<zoom<10</value>" becomes "E7<C2<zoom<10<"
	 * once the value tags are stripped; splitting on "<" drops the trailing empty field and gives
	 * elementId "E7", componentId "C2", action "zoom" and actionParameter "10". Fewer than four
	 * fields throws.
	 */
	private String doPostAction(String parameter) {
	
		String sessionId = parameter.split("</sessionId>")[0].replace("<sessionId>","");
    	String parameters = parameter.split("</sessionId>")[1].replace("<value>","").replace("/value>","");
    	String elementId = parameters.split("<")[0];
    	String componentId = parameters.split("<")[1];
    	String action = parameters.split("<")[2];
    	String actionParameter = parameters.split("<")[3];

    	Web2cSessionHandler  associatedSessionHandler = servletHandler.getSessionHandler(sessionId);    	
		   	
    	// The action is forwarded whenever a session handler exists for the id; there is no
    	// loginStatus check here.
    	if (associatedSessionHandler != null) {
    		return associatedSessionHandler.getWeb2cArchiveViewerPage().doAction(elementId,componentId,action,actionParameter);
    	}
    	else {
    		return null;
    	}		
	}
	
}
