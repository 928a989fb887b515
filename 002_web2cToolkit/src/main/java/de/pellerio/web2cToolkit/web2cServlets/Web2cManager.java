package de.pellerio.web2cToolkit.web2cServlets;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cContextHandler;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cServletHandler;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cSessionHandler;

import java.io.IOException;
import java.lang.management.ClassLoadingMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for handling the login to the Web2cToolkit Manager and for event handling within the Web2cManager pages.
 */
public class Web2cManager extends HttpServlet implements Servlet, IWeb2cConstants{
	
	private Web2cContextHandler contextHandler=null;
    private Web2cServletHandler servletHandler=null;
    
	/**
	 * {@inheritDoc}
	 */	
	@Override
    public void init(ServletConfig config) throws ServletException{
        super.init(config);
          	
    	// A second init on the same instance reuses the existing handlers and does not add this
    	// servlet to the list again.
    	if(contextHandler==null){
    		contextHandler=Web2cContextHandler.getInstance(config.getServletContext());
    		contextHandler.addToServletList(this);
    	}
    	
    	if(servletHandler==null)servletHandler=new Web2cServletHandler(config,this);
    }
	
	/**
	 * {@inheritDoc}
	 */	
	@Override
    public void destroy(){
        // Only clears the flag. The sampling thread ends after its current sleep.
        servletHandler.getWeb2cPerformanceMonitor().stopMonitor();
    }
	
	/**
	 * Return the reference to the:{@link de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cServletHandler}
	 * @return reference
	 */
	public Web2cServletHandler getServletHandler(){
		return servletHandler;
	}
	
	/**
	 * Standard servlet method for processing an HTTP-Get request. The request is have to be an GET request with one parameter specifying the action to perform.
	 * The following actions can be handled:
	 * <ul>
	 * <li> param(file): Login into the manager. Requires also the file name (can be empty) which is concatenated to the parameter.
	 * <li> param(load): Get the loading progress status of the manager after login.
	 * <li> param(page): Get a specified html page of the web2cManager after being logged in.
	 * </ul>
	 * @param request: Request passed to the servlet via GET method.
	 * @param response: Response returned for the requested GET request.
	 */
    protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
    	    	 
        // doGet and doPost are synchronized, so this instance handles one request at a time.
        try{
        	if(servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()){
        		servletHandler.getDebugLogger().appendLog("request from "+request.getRemoteAddr()+": "+request.getParameter("param"));	
        	}

        	// Keyboard input is polled on every request before the request is handled.
        	servletHandler.getWeb2cKeyBoardListener().getKeyboardInput();
            if(request.getParameter("param")!=null){
                // The first six characters select the action and the rest is passed on. A param
                // shorter than six characters throws here and is handled by the catch block.
                String servletInputParameter=request.getParameter("param").substring(0,6);
                String requestParameter=request.getParameter("param").substring(6);

            	if(servletInputParameter.compareToIgnoreCase("(file)")==0){
					// getSession() creates the session if needed. Its timeout is set before its id
					// and creation time are passed to the login.
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					String str=servletHandler.doGetLogin(requestParameter,request.getRemoteAddr(),request.getRequestURL().toString(),request.getSession().getId(),request.getSession().getCreationTime(),"real",true);
					if(servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()){
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+str);
					}
					response.setContentType("text/html");
                    response.getWriter().print(str);                     		
            	}else if(servletInputParameter.compareToIgnoreCase("(load)")==0){
	   				String str=servletHandler.doGetLoadingProgressPage(requestParameter,request.getRemoteAddr(),request.getRequestURL().toString());
					if(servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()){
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+str);
					}
					response.setContentType("text/html");
	            	response.getWriter().print(str);		
        		}else if(servletInputParameter.compareToIgnoreCase("(page)")==0){
        			String str=doGetPage(requestParameter,request.getRemoteAddr(),request.getRequestURL().toString());
					if(servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()){
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+str);
					}
					response.setContentType("text/html");
                    response.getWriter().print(str);                     
        		}else{
					response.setContentType("text/html");
					System.out.println("Web2cManager-GET: Unknown servlet input parameter specified!");
				}
            }else{
				response.setContentType("text/html");
            	System.out.println("Web2cManager-GET: No servlet input parameter specified!");
            }
        }catch(Exception e){
        	servletHandler.getDebugLogger().appendLog("request from "+request.getRemoteAddr()+": "+request.getParameter("param"));	
			System.out.println("Time: "+String.valueOf(Calendar.getInstance().getTime().toString()));
			System.err.println(e.toString());		                        	
        	e.printStackTrace();
			response.setContentType("text/html");
			System.out.println("Web2c-Manager: Error processing servlet: error processing parameter "+request.getParameter("param").substring(0,Math.min(6,request.getParameter("param").length())));
        }
        
        // The response is flushed even when nothing was written, so unknown, missing or failing
        // params produce an empty text/html response.
        response.flushBuffer();
    }
	
    /**
     * Standard servlet method for processing an HTTP-Post request. The request is have to be an Post request.
	 * The following actions can be handled:
	 * <ul>
	 * <li> param(checkAlive): Check if the device server is alive.
	 * <li> param(login): Login into the context of the web server.
	 * <li> param(elogin): Concatenated login parameter.
	 * <li> param(action): Perform an action specified in the action attached to the action string.
	 * </ul>	
     * @param request: Request passed to the servlet via POST method.
     * @param response: Response returned for the requested POST request.
     */
    protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{   
    	String str;

        try{
        	if(servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()){
        		servletHandler.getDebugLogger().appendLog("request from "+request.getRemoteAddr()+": "+request.getParameter("param"));	
        	}

        	servletHandler.getWeb2cKeyBoardListener().getKeyboardInput();
            if(request.getParameter("param")!=null){
                String servletInputParameter=request.getParameter("param");

            	if(servletInputParameter.compareToIgnoreCase("checkAlive")==0){
					str=servletHandler.doPostCheckAlive();
					if(servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()){
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+str);
					}
					response.setContentType("text/html");
		        	response.getWriter().print(str);
            	}else if(servletInputParameter.compareToIgnoreCase("login")==0){
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					str=servletHandler.doPostLogin(request.getRemoteAddr(),request.getSession().getId(),request.getSession().getCreationTime(),true);
					
					if(servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()){
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+str);
					}
					response.setContentType("text/html");
		        	response.getWriter().print(str);
            	}else if(servletInputParameter.regionMatches(true,0,"<elogin>",0,8)){
					request.getSession().setMaxInactiveInterval(servletHandler.getHTTPSessionTimeout());
					str=servletHandler.doPostElogin(servletInputParameter.substring(8),request.getRemoteAddr());
   					if(servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()){
   						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+str);
   					}
					response.setContentType("text/html");
	            	response.getWriter().print(str);
            	}else if(servletInputParameter.regionMatches(true,0,"<action>",0,8)){
					str=doPostAction(request.getParameter("param").substring(8));
					if(servletHandler.getWeb2cKeyBoardListener().getDebugWebCommunication()){
						servletHandler.getDebugLogger().appendLog("response to "+request.getRemoteAddr()+": "+str);
					}
					response.setContentType("text/html");
		        	response.getWriter().print(str);
				}else{
					response.setContentType("text/html");
					System.out.println("Web2cManager-POST: Unknown servlet input parameter specified!");
				}
            }else{
				response.setContentType("text/html");
            	System.out.println("Web2cManager-POST: No servlet input parameter specified!");
            }
        }catch(Exception e){
        	servletHandler.getDebugLogger().appendLog("request from "+request.getRemoteAddr()+": "+request.getParameter("param"));	
			System.out.println("Time: "+String.valueOf(Calendar.getInstance().getTime().toString()));
			System.err.println(e.toString());		                        	
        	e.printStackTrace();
			response.setContentType("text/html");
			String servletInputParameter=request.getParameter("param");
        	// "checkAlive" and "login" are matched before any substring(0,8) call and "login" is
        	// shorter than eight characters, so these two are printed whole.
        	if(servletInputParameter.compareToIgnoreCase("checkAlive")==0 ||
        	   servletInputParameter.compareToIgnoreCase("login")==0){
        	System.out.println("Web2cManager-POST: Error processing servlet: error processing parameter "+servletInputParameter);
        	}else{
        	System.out.println("Web2cManager-POST: Error processing servlet: error processing parameter "+servletInputParameter.substring(0,Math.min(8,servletInputParameter.length())));
        	}
        }
        
        response.flushBuffer();
    }

	
    /**
     * Returns the main page of the Manager to Web.
     * @param sessionHandler The session handler instance.
     * @param servletURL URL of the servlet that is used to communicate with the device server
     * @return Returns the main page of the Manager to Web.
     */
	private ArrayList<String> getManagerPage(Web2cSessionHandler sessionHandler, String servletURL) {
		ArrayList<String> out=new ArrayList<String>();
		out.add("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		out.add("<html>");
		out.add("   <head>");
		out.add("\t\t<meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\">");
		out.add("\t\t<meta http-equiv=\"pragma\" content=\"no-cache\">");
		out.add("\t\t<meta http-equiv=\"cache-control\" content=\"no-cache\">");
		out.add("       <meta http-equiv=\"Content-Script-Type\" content=\"text/javascript\">");
		out.add("       <title>Web2cToolkit Manager</title>");
		out.add("\t\t<link rel=\"shortcut icon\" type=\"image/x-icon\" href=\"favicon.ico\">");
		out.add("\t\t<link type=\"text/css\" rel=\"stylesheet\" href=\"Web2cManagerPage.css\">");
		out.add("       <script language=\"javascript\" src=\"de.pellerio.web2cToolkit.web2cManager.web2cGWT.Web2cManagerPage/de.pellerio.web2cToolkit.web2cManager.web2cGWT.Web2cManagerPage.nocache.js\"></script>");
		out.add("   </head>");
		out.add("\t<body>");
		// The session id is embedded under the name sessionId, the same key that doGetPage and
		// doPostAction read from requests; the page script reads the global variable sessionId.
		out.add("\t\t<script language=\"javascript\">var sessionId = \""+sessionHandler.getAttribute("id")+"\";</script>");
		out.add("\t\t<input type=\"hidden\" id=\"sessionId\" name=\"sessionId\" value=\""+sessionHandler.getAttribute("id")+"\">");
		out.add("\t</body>");
		out.add("</html>"); 
	    return out;
	}

	
	/**
	 * Handling of the in Manager to Web requested pages.
	 * @param parameter Requested parameters. Parameter 1=Session string	
	 * Parameter 2=Page which should be returned.
     * @param remoteAddress Remote address from which this get request was received.
     * @param requestedURL URL requested.
	 * @return Returns the requested page as string.
	 */
	public String doGetPage(String parameter, String remoteAddress, String requestedURL){
		// Dead sessions are removed while holding the shared list's lock, before the session
		// lookup below.
		synchronized(servletHandler.getWeb2cSessionHandlerList()){
			servletHandler.getWeb2cGarbageCollector().removeDeadSessions(servletHandler.getWeb2cSessionHandlerList());
		}

		String sessionId=servletHandler.parseGetRequestParameter(parameter,"sessionId");	
		String page=servletHandler.parseGetRequestParameter(parameter,"fileName");
		
		// An unknown session id returns null, which the caller prints as the text "null".
		Web2cSessionHandler associatedSessionHandler=servletHandler.getSessionHandler(sessionId);
		if(associatedSessionHandler!=null){
			StringBuffer strBfr=new StringBuffer();
			// Only a session with loginStatus "in" gets content. Other sessions and unknown page
			// names get an empty body.
			if(associatedSessionHandler.getAttribute("loginStatus").equals("in")){
				// The requested configuration name counts as loaded once a page is served for it.
				associatedSessionHandler.setAttribute("loadedConfigFileName",
						            				  associatedSessionHandler.getAttribute("requestedConfigFileName"));
				// Stores the current time in milliseconds as the session's last activity.
				associatedSessionHandler.setAttribute("lastPoll",String.valueOf(Calendar.getInstance().getTimeInMillis()));

				if(page.equals("ManagerPage")){
					ArrayList<String> manPage=getManagerPage(associatedSessionHandler,requestedURL);	
					Iterator<String> it=manPage.iterator();
					while(it.hasNext()){
						strBfr.append(it.next());
					}
				}else if(page.equals("DiagnosticsPage")){
					Iterator<String> it=servletHandler.getWeb2cManagerProbe().getStatus().iterator();
					while(it.hasNext()){						
			    		strBfr.append(it.next());
			    	}
				}else{
					strBfr.append("");
				}
			}else{
				strBfr.append("");
			}
			
	        return strBfr.toString();
	    }
		
		return null;
	}
	
	
	/**
	 * Handling of Client To Manager Requests
	 * @param parameter Requested parameters.
	 * @return Returns an XML String.
	 */
	public String doPostAction(String parameter){
		
		String ret="";

		synchronized(servletHandler.getWeb2cSessionHandlerList()){
			servletHandler.getWeb2cGarbageCollector().removeDeadSessions(servletHandler.getWeb2cSessionHandlerList());
		}   
    	
        // Only the first value is used if the parameter appears more than once.
        String sessionId=servletHandler.parsePostRequestParameter(parameter,"sessionId")[0];
        String action=servletHandler.parsePostRequestParameter(parameter,"do")[0];
		
		Web2cSessionHandler associatedSessionHandler=servletHandler.getSessionHandler(sessionId);
		if(associatedSessionHandler!=null){
			if(associatedSessionHandler.getAttribute("loginStatus").equals("in")){
				associatedSessionHandler.setAttribute("lastPoll",String.valueOf(Calendar.getInstance().getTimeInMillis()));
				
				if(action.equals("getHeapMemoryUsage")){
					ret=String.valueOf(servletHandler.getWeb2cPerformanceMonitor().getHeapMemoryUsage());
				}
				if(action.equals("getCPUUsage")){
					ret=String.valueOf(servletHandler.getWeb2cPerformanceMonitor().getProcessCPUUsage());
				}
				if(action.equals("getLoadedClassCount")){
					ret=String.valueOf(servletHandler.getWeb2cPerformanceMonitor().getLoadedClassCount());
				}
				if(action.equals("doJavaGarbageCollection")){
					servletHandler.getWeb2cPerformanceMonitor().doGarbageCollection();
				}
				
				// Unknown actions and doJavaGarbageCollection return an empty <return></return>
				// element. An unknown session returns null.
				return "<return>"+ret+"</return>";
			}else{
				return "<return></return>";
			}
	    }else{
	    	return null;
	    }		
	}
  
	
	/**
	 * Monitor used to get and supervise the processor usage;
	 */
	public class Web2cPerformanceMonitor implements Runnable{
		
		private Thread monitor=null;
		private volatile boolean monitorStarted=false;
		private MemoryMXBean memoryMXBean=null;
		/**
		 * The value is -1 until the first sample, about one second after the monitor starts.
		 */
		private int percentagedHeapMemoryUsage=-1;
		private ClassLoadingMXBean classLoadingMxBean = null;
		private int loadedClassCount=-1;
		private MBeanServer mBeanServer=null;
		private RuntimeMXBean runtimeMXBean=null;
		private OperatingSystemMXBean operatingSystemMXBean=null;
		private int percentagedProcessCPUUsage=-1;		
		private int numberOfProcessors=1;
				
		/**
		 * Constructor
		 */
		public Web2cPerformanceMonitor(){			
			if(monitor==null){
				memoryMXBean = ManagementFactory.getMemoryMXBean();
				classLoadingMxBean=ManagementFactory.getClassLoadingMXBean();
				mBeanServer = ManagementFactory.getPlatformMBeanServer();
				operatingSystemMXBean=ManagementFactory.getOperatingSystemMXBean();
				runtimeMXBean=ManagementFactory.getRuntimeMXBean();		
				numberOfProcessors=operatingSystemMXBean.getAvailableProcessors();
				// Keeps the divisor used for the CPU percentage at least 1.
				if(numberOfProcessors<1)numberOfProcessors=1;
				monitor=new Thread(this);
			}
		}
	
		/**
		 * Main life cycle of the monitor. In it, the memory heap and the cpu usage is sampled every sampling time period (now it is every 1 seconds).
		 * The CPU usage is the process CPU time difference divided by the uptime difference and the number of processors.
		 */
		public void run(){				
			long lastCpuTime=0, cpuTime=0, lastProcessTime=0, processTime=0; 

			monitorStarted=true;
			System.out.println("ManagerMonitor started!");			
			
			//get the start point for sampling
			lastProcessTime=runtimeMXBean.getUptime();
			try{
				// This is the CPU baseline. If the read fails it stays 0, so the first sample
				// covers all CPU time used since the process started.
				lastCpuTime=(Long) mBeanServer.getAttribute(new ObjectName("java.lang:type=OperatingSystem"),"ProcessCpuTime");		
			}catch(Exception e){};
			
			while(monitorStarted){
				try{
					// Sampling period of one second. The loop checks the flag only after this
					// sleep, so a stop takes effect up to one second late.
					Thread.sleep(1000);
					
					//Get heap memory usage
					MemoryUsage memoryUsage=memoryMXBean.getHeapMemoryUsage();
					// Used is divided by committed heap, not by max heap. Example: 256 MB used of
					// 512 MB committed gives 50.
					double usage=(double)memoryUsage.getUsed()/(double)memoryUsage.getCommitted();
					percentagedHeapMemoryUsage=(int)(usage*100);

					
					//get number of loaded classes
					loadedClassCount=classLoadingMxBean.getLoadedClassCount();
					
					processTime=runtimeMXBean.getUptime();
					try{
						cpuTime=(Long) mBeanServer.getAttribute(new ObjectName("java.lang:type=OperatingSystem"),"ProcessCpuTime");	
					}catch(Exception e){};

					
					// CPU time comes back in nanoseconds and uptime in milliseconds, so the uptime
					// difference is scaled by 1,000,000 before dividing. Example: 500,000,000 ns
					// of CPU over 1000 ms on 2 processors gives 0.5 / 2 * 100 = 25.
					percentagedProcessCPUUsage=(int)(((float)(cpuTime-lastCpuTime)/((float)(processTime-lastProcessTime)*1000000))/(float)numberOfProcessors*100.0);
					
					lastCpuTime=cpuTime;
					lastProcessTime=processTime;					
				}catch(InterruptedException e){
				}
			}
			
			// The thread is interrupting itself just before run returns.
			monitor.interrupt();
			System.out.println("ManagerMonitor stopped!");
		}
		
		/**
		 * Start the performance monitor.
		 */
		public void startMonitor(){
			// A Thread can be started only once, so a monitor cannot be restarted after it stops.
			monitor.start();
		}
		
		/**
		 * Stop the performance monitor.
		 */
		public void stopMonitor(){
			monitorStarted=false;
		}
		
		/**
		 * Return the current percentaged heap memory usage.
		 * @return heap usage.
		 */
		public int getHeapMemoryUsage(){
			return percentagedHeapMemoryUsage;
		}
		
		/**
		 * Returns the count of classes loaded.
		 * @return class count.
		 */
		public int getLoadedClassCount(){
			return loadedClassCount;
		}
		
		/**
		 * Returns the the percentaged process CPU usage.
		 * @return Process usage.
		 */
		public int getProcessCPUUsage(){
			return percentagedProcessCPUUsage;
		}
		
		/**
		 * Trigger a garbage collection call.
		 */
		public void doGarbageCollection(){
			memoryMXBean.gc();			
		}
	}
}
