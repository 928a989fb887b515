package de.pellerio.web2cToolkit.web2cServlets;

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
 * Servlet hosting the two process-wide messaging services of the toolkit: SMTP mail and Twitter
 * status publishing. Its servlet handler creates both (with the device access the Twitter lines
 * read); the manager configures, arms and starts them and the logbook sends its notifications
 * through them. The servlet itself answers the login and the diagnostics page of the messenger.
 */
public class Web2cMessenger extends HttpServlet implements Servlet, IWeb2cConstants{

	private Web2cContextHandler contextHandler=null;
    private Web2cServletHandler servletHandler=null;

	/**
	 * {@inheritDoc}
	 */
	@Override
    public void init(ServletConfig config) throws ServletException{
        super.init(config);

    	if(contextHandler==null){
    		contextHandler=Web2cContextHandler.getInstance(config.getServletContext());
    		contextHandler.addToServletList(this);
    	}

    	if(servletHandler==null)servletHandler=new Web2cServletHandler(config,this);
    }

	/**
	 * {@inheritDoc}
	 * Disarms the Twitter service (which stops publishing and its updater thread) and the SMTP service.
	 */
	@Override
    public void destroy(){
        servletHandler.getWeb2cTwitterInterface().disarmService();
        servletHandler.getWeb2cSMTPInterface().disarmService();
    }

	/**
	 * Return the reference to the:{@link de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cServletHandler}
	 * @return reference
	 */
	public Web2cServletHandler getServletHandler(){
		return servletHandler;
	}

	/**
	 * Standard servlet method for processing an HTTP-Get request with one parameter specifying the action to perform:
	 * <ul>
	 * <li> param(file): Login into the messenger. Requires also the file name (can be empty) which is concatenated to the parameter.
	 * <li> param(load): Get the loading progress status of the messenger after login.
	 * <li> param(page): Get a page of the messenger after being logged in (DiagnosticsPage: the messenger probe).
	 * </ul>
	 * @param request: Request passed to the servlet via GET method.
	 * @param response: Response returned for the requested GET request.
	 */
    protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{

        try{
        	if(servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()){
        		servletHandler.getDebugLogger().appendLog("request from "+request.getRemoteAddr()+": "+request.getParameter("param"));
        	}

        	servletHandler.getWeb2cKeyBoardListener().getKeyboardInput();
            if(request.getParameter("param")!=null){
                String servletInputParameter=request.getParameter("param").substring(0,6);
                String requestParameter=request.getParameter("param").substring(6);
                String str=null;

            	if(servletInputParameter.compareToIgnoreCase("(file)")==0){
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					str=servletHandler.doGetLogin(requestParameter,request.getRemoteAddr(),request.getRequestURL().toString(),request.getSession().getId(),request.getSession().getCreationTime(),"real",true);
            	}else if(servletInputParameter.compareToIgnoreCase("(load)")==0){
	   				str=servletHandler.doGetLoadingProgressPage(requestParameter,request.getRemoteAddr(),request.getRequestURL().toString());
        		}else if(servletInputParameter.compareToIgnoreCase("(page)")==0){
        			str=doGetPage(requestParameter);
        		}else{
					System.out.println("Web2cMessenger-GET: Unknown servlet input parameter specified!");
				}
				response.setContentType("text/html");
            	if(str!=null){
					if(servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()){
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+str);
					}
                    response.getWriter().print(str);
            	}
            }else{
				response.setContentType("text/html");
            	System.out.println("Web2cMessenger-GET: No servlet input parameter specified!");
            }
        }catch(Exception e){
        	servletHandler.getDebugLogger().appendLog("request from "+request.getRemoteAddr()+": "+request.getParameter("param"));
			System.out.println("Time: "+String.valueOf(Calendar.getInstance().getTime().toString()));
			System.err.println(e.toString());
        	e.printStackTrace();
			response.setContentType("text/html");
			String servletInputParameter=request.getParameter("param");
			System.out.println("Web2cMessenger-GET: Error processing servlet: error processing parameter "+servletInputParameter.substring(0,Math.min(6,servletInputParameter.length())));
        }

        response.flushBuffer();
    }

    /**
     * Standard servlet method for processing an HTTP-Post request:
	 * <ul>
	 * <li> param(checkAlive): Check if the server is alive.
	 * <li> param(login): Login into the context of the web server.
	 * <li> param(elogin): Concatenated login parameter.
	 * </ul>
     * @param request: Request passed to the servlet via POST method.
     * @param response: Response returned for the requested POST request.
     */
    protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
    	String str=null;

        try{
        	if(servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()){
        		servletHandler.getDebugLogger().appendLog("request from "+request.getRemoteAddr()+": "+request.getParameter("param"));
        	}

        	servletHandler.getWeb2cKeyBoardListener().getKeyboardInput();
            if(request.getParameter("param")!=null){
                String servletInputParameter=request.getParameter("param");

            	if(servletInputParameter.compareToIgnoreCase("checkAlive")==0){
					str=servletHandler.doPostCheckAlive();
            	}else if(servletInputParameter.compareToIgnoreCase("login")==0){
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					str=servletHandler.doPostLogin(request.getRemoteAddr(),request.getSession().getId(),request.getSession().getCreationTime(),true);
            	}else if(servletInputParameter.length()>=8 && servletInputParameter.substring(0,8).compareToIgnoreCase("<elogin>")==0){
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					str=servletHandler.doPostElogin(servletInputParameter.substring(8),request.getRemoteAddr());
				}else{
					System.out.println("Web2cMessenger-POST: Unknown servlet input parameter specified!");
				}
				response.setContentType("text/html");
				if(str!=null){
   					if(servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()){
   						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+str);
   					}
	            	response.getWriter().print(str);
				}
            }else{
				response.setContentType("text/html");
            	System.out.println("Web2cMessenger-POST: No servlet input parameter specified!");
            }
        }catch(Exception e){
        	servletHandler.getDebugLogger().appendLog("request from "+request.getRemoteAddr()+": "+request.getParameter("param"));
			System.out.println("Time: "+String.valueOf(Calendar.getInstance().getTime().toString()));
			System.err.println(e.toString());
        	e.printStackTrace();
			response.setContentType("text/html");
			String servletInputParameter=request.getParameter("param");
        	System.out.println("Web2cMessenger-POST: Error processing servlet: error processing parameter "+servletInputParameter.substring(0,Math.min(8,servletInputParameter.length())));
        }

        response.flushBuffer();
    }

	/**
	 * Handling of the requested messenger pages.
	 * @param parameter Requested parameters: [sessionId]pageName
	 * @return The page (DiagnosticsPage: the messenger probe) for a logged-in session, "" for other
	 * pages or a session not logged in, null for an unknown session.
	 */
	public String doGetPage(String parameter){
		synchronized(servletHandler.getWeb2cSessionHandlerList()){
			servletHandler.getWeb2cGarbageCollector().removeDeadSessions(servletHandler.getWeb2cSessionHandlerList());
		}

		String sessionId=servletHandler.parseGetRequestParameter(parameter,"sessionId");
		String page=servletHandler.parseGetRequestParameter(parameter,"fileName");

		Web2cSessionHandler associatedSessionHandler=servletHandler.getSessionHandler(sessionId);
		if(associatedSessionHandler==null){
			return null;
		}
		StringBuffer strBfr=new StringBuffer();
		if("in".equals(associatedSessionHandler.getAttribute("loginStatus"))){
			associatedSessionHandler.setAttribute("loadedConfigFileName",associatedSessionHandler.getAttribute("requestedConfigFileName"));
			associatedSessionHandler.setAttribute("lastPoll",String.valueOf(Calendar.getInstance().getTimeInMillis()));
			if(page.equals("DiagnosticsPage")){
				Iterator<String> it=servletHandler.getWeb2cMessengerProbe().getStatus().iterator();
				while(it.hasNext()){
		    		strBfr.append(it.next());
		    	}
			}
		}
		return strBfr.toString();
	}
}
