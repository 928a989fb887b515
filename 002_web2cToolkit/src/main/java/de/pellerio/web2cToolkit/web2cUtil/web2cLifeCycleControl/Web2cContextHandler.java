/*
 * Holds one process-wide registry of the toolkit's servlets, together with the web application
 * paths derived from the first ServletContext it sees. Servlets register themselves with
 * addToServletList. Every typed lookup, getServletHandler and the logger and interface accessors
 * find their target by scanning that list for a servlet name, so they return nothing useful until
 * registration has happened. getServletHandler reaches each servlet's handler by reflection, and
 * the other accessors chain through it to the handler's loggers, file readers and messaging
 * interfaces. The two garbage collection setters push a flag into every registered servlet's
 * collector and probe, and this class keeps the last value for its getters.
 */
package de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl;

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
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cInitWriterAndReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cLogbookInitFileWriterAndReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cRegistryWriterAndReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cToolkitInitFilesWriterAndReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

public class Web2cContextHandler implements IWeb2cConstants
  {
	/**
	 * Sole instance, created lazily by getInstance; the path fields below are static too, so they
	 * belong to that first creation.
	 */
	private static Web2cContextHandler   web2cToolkitContextHandler         = null;
	private static Web2cToolkitInitFilesWriterAndReader web2cToolkitInitFilesWriterAndReader = null;
	/**
	 * Registration order matters: the lookups scan this list front to back and keep the last
	 * servlet whose name matches, so a name added twice resolves to the later entry.
	 */
	private ArrayList<HttpServlet>       servletList                        = new ArrayList<HttpServlet>();
	private static String                homeDir                            = null;
	private static String                webDir                             = null;
	private static String                loggingDir                         = null;
	private static String                logbookDir                         = null;
	private static ServletContext        servletContext                     = null;
	/**
	 * Last values passed to setJavaGarbageCollection and setWeb2cToolkitGarbageCollection; the
	 * defaults, off and on, are the same ones Web2cGarbageCollector starts with.
	 */
	private boolean                      garbageCollectionIsEnabled         = false;
	private boolean                      sessionWatcherIsEnabled            = true;
	
	private Web2cContextHandler()
	  {
		
	  }
	
	/**
	 * Synchronized so that concurrent first calls create only one instance. Only the first call's
	 * context is kept and used to resolve the four directories; later calls ignore their argument
	 * and return the existing instance. The directory names come from constants inherited from
	 * IWeb2cConstants and are turned into file system paths by ServletContext.getRealPath, which
	 * may return null when the container cannot map them to disk.
	 */
	public static synchronized Web2cContextHandler getInstance(ServletContext context)
	  {
		if(web2cToolkitContextHandler == null)
		  {
			web2cToolkitContextHandler = new Web2cContextHandler();
			web2cToolkitInitFilesWriterAndReader = new Web2cToolkitInitFilesWriterAndReader();
			servletContext = context;
			// On first creation all four paths are still null, so each one is resolved here.
			if(homeDir == null)    homeDir    = servletContext.getRealPath(userDir);
			if(webDir == null)     webDir     = servletContext.getRealPath(web2cDir);
			if(loggingDir == null) loggingDir = servletContext.getRealPath(logDir);
			if(logbookDir == null) logbookDir = servletContext.getRealPath(logbooksDir);
		  }
		return web2cToolkitContextHandler;
	  }
	
	public ServletContext getServletContext()
	  {
		return servletContext;
	  }
	
	public Web2cToolkitInitFilesWriterAndReader getWeb2ToolkitInitFilesWriterAndReader()
	  {
		return web2cToolkitInitFilesWriterAndReader;
	  }
	
	public String getUserDir()
	  {
		return homeDir;
	  }
	
	public String getWebDir()
	  {
		return webDir;
	  }
	
	public String getLoggingDir()
	  {
		return loggingDir;
	  }
	
	public String getLogbookDir()
	  {
		return logbookDir;
	  }
	
	/**
	 * No duplicate check is made; whatever is added here becomes visible to all name-based
	 * lookups.
	 */
	public void addToServletList(HttpServlet servlet)
	  {
		servletList.add(servlet);
	  }
	
	/**
	 * Returns the field itself rather than a copy, so changes made by callers affect every lookup
	 * in this class.
	 */
	public ArrayList<HttpServlet> getServletList()
	  {
		return servletList;
	  }
	
	/**
	 * Scans the whole list without stopping at the first match and casts the servlet whose
	 * configured name is exactly Web2c; returns null when none is registered. The six lookups
	 * below follow the same pattern with their own names.
	 */
	public Web2c getWeb2cServlet()
	  {
		Web2c servlet = null;
		Iterator<HttpServlet> it = servletList.iterator();
		while (it.hasNext())
		  {
			HttpServlet genericServlet = it.next();
			if(genericServlet.getServletConfig().getServletName().equals("Web2c")) servlet = (Web2c)genericServlet;
		  }
		return servlet;
	  }
	
	public Web2cArchiveViewer getWeb2cArchiveViewerServlet()
	  {
		Web2cArchiveViewer servlet = null;
		Iterator<HttpServlet> it = servletList.iterator();
		while (it.hasNext())
		  {
			HttpServlet genericServlet = it.next();
			if(genericServlet.getServletConfig().getServletName().equals("Web2cArchiveViewer")) servlet = (Web2cArchiveViewer)genericServlet;
		  }
		return servlet;
	  }
	
	public Web2cEditor getWeb2cEditorServlet()
	  {
		Web2cEditor servlet = null;
		Iterator<HttpServlet> it = servletList.iterator();
		while (it.hasNext())
		  {
			HttpServlet genericServlet = it.next();
			if(genericServlet.getServletConfig().getServletName().equals("Web2cEditor")) servlet = (Web2cEditor)genericServlet;
		  }
		return servlet;
	  }
	
	public Web2cGateway getWeb2cGatewayServlet()
	  {
		Web2cGateway servlet = null;
		Iterator<HttpServlet> it = servletList.iterator();
		while (it.hasNext())
		  {
			HttpServlet genericServlet = it.next();
			if(genericServlet.getServletConfig().getServletName().equals("Web2cGateway")) servlet = (Web2cGateway)genericServlet;
		  }
		return servlet;
	  }
	
	public Web2cMessenger getWeb2cMessengerServlet()
	  {
		Web2cMessenger servlet = null;
		Iterator<HttpServlet> it = servletList.iterator();
		while (it.hasNext())
		  {
			HttpServlet genericServlet = it.next();
			if(genericServlet.getServletConfig().getServletName().equals("Web2cMessenger")) servlet = (Web2cMessenger)genericServlet;
		  }
		return servlet;
	  }
	
	public Web2cManager getWeb2cManagerServlet()
	  {
		Web2cManager servlet = null;
		Iterator<HttpServlet> it = servletList.iterator();
		while (it.hasNext())
		  {
			HttpServlet genericServlet = it.next();
			if(genericServlet.getServletConfig().getServletName().equals("Web2cManager")) servlet = (Web2cManager)genericServlet;
		  }
		return servlet;
	  }
	
	public Web2cLogbook getWeb2cLogbookServlet()
	  {
		Web2cLogbook servlet = null;
		Iterator<HttpServlet> it = servletList.iterator();
		while (it.hasNext())
		  {
			HttpServlet genericServlet = it.next();
			if(genericServlet.getServletConfig().getServletName().equals("Web2cLogbook")) servlet = (Web2cLogbook)genericServlet;
		  }
		return servlet;
	  }
	
	/**
	 * Names come out in registration order, one per list entry, so duplicates repeat; both garbage
	 * collection setters iterate over this array.
	 */
	public String[] getServletNames()
	  {
		String[] servletNames = new String[servletList.size()];
		int i = 0;
		Iterator<HttpServlet> it = servletList.iterator();
		while (it.hasNext())
		  {
			HttpServlet servlet = it.next();
			servletNames[i] = servlet.getServletConfig().getServletName();
			i++;
		  }
		return servletNames;
	  }
	
	/**
	 * The servlet name is also used as the simple class name in
	 * de.pellerio.web2cToolkit.web2cServlets. That class must have a public no-argument
	 * getServletHandler. Any reflection failure is printed and leaves the result null. As with the
	 * lookups above, the last matching servlet wins.
	 */
	public Web2cServletHandler getServletHandler(String servletName)
      {
		Web2cServletHandler servletHandler = null;
		Iterator<HttpServlet> it = servletList.iterator();
		while (it.hasNext())
		  {
			HttpServlet servlet = it.next();
			if(servlet.getServletConfig().getServletName().equals(servletName)) 
			  {
				try
					 {
						Class<?> servletClass = Class.forName("de.pellerio.web2cToolkit.web2cServlets."+servletName);
						// A null parameter array makes getMethod find the no-argument method; the
						// cast only checks the servlet's type, since getClass then returns its
						// runtime class anyway.
						Method getServletHandlerMethod = servletClass.cast(servlet).getClass().getMethod("getServletHandler",null);
						servletHandler = (Web2cServletHandler)getServletHandlerMethod.invoke(servletClass.cast(servlet),null);
					 }
				catch(Exception e)
				     {
					     System.err.println(e.toString());
					     e.printStackTrace();
				      }
			  }
		  }
		return servletHandler;
      }
	
	/**
	 * These five file names are delegated to the shared Web2cToolkitInitFilesWriterAndReader
	 * created in getInstance.
	 */
	public String getWeb2cInitFileName()
	  {
		return web2cToolkitInitFilesWriterAndReader.getWeb2cInitFileName();
	  }
	
	public String getWeb2cTwitterInitFileName()
	  {
		return web2cToolkitInitFilesWriterAndReader.getWeb2cTwitterInitFileName();
	  }
	
	public String getWeb2cSMTPInitFileName()
	  {
		return web2cToolkitInitFilesWriterAndReader.getWeb2cSMTPInitFileName();
	  }
	
	public String getWeb2cLogbookInitFileName()
	  {
		return web2cToolkitInitFilesWriterAndReader.getWeb2cLogbookInitFileName();
	  }
	
	public String getWeb2cUserRegistryFileName()
	  {
		return web2cToolkitInitFilesWriterAndReader.getWeb2cUserRegistryFileName();
	  }
	
	/**
	 * Walks dir recursively and returns matching file names relative to dir, joining subdirectory
	 * parts with a forward slash whatever File.separator is; directories themselves are never
	 * listed. A file matches when its name contains extension anywhere, not only at the end.
	 * Example with extension .log: a.log, notes.txt and sub/b.log give a.log and sub/b.log, and
	 * a.log.bak would match too. Order follows File.list, which guarantees none.
	 */
	public ArrayList<String> getListOfAllFiles(File dir,String extension)
      {
		ArrayList<String> fileList = new ArrayList<String>();
        String[] dirListing = dir.list();
        for(int i=0;i<dirListing.length;i++)
           {
        	File file = new File(dir.getAbsolutePath()+File.separator+dirListing[i]);
            if(file.isDirectory())
              {
            	// Each recursion level prefixes only its own directory name, so deeper files get
            	// one prefix per level, for example sub/deeper/c.log.
            	ArrayList<String> list = getListOfAllFiles(file,extension);
            	Iterator<String> it = list.iterator();
            	while(it.hasNext()) fileList.add(file.getName()+"/"+it.next());
              }
            else   
              {
                if(dirListing[i].contains(extension))  fileList.add(dirListing[i]);
              }
          }
        return fileList;
      }
	
	/**
	 * Maps a fixed log file name to the servlet handler that owns it and to one of its debug,
	 * session or action loggers. The names are distinct, so at most one branch assigns, and an
	 * unknown name returns null. Only four servlets have an action logger here.
	 */
	public Web2cFileLogger getFileLogger(String name)
	  {
		  Web2cFileLogger logger = null;
		  if(name.equals("synopticDisplayLog.log"))            logger = this.getServletHandler("Web2c").getDebugLogger();
		  if(name.equals("archiveViewerLog.log"))              logger = this.getServletHandler("Web2cArchiveViewer").getDebugLogger();
		  if(name.equals("editorLog.log"))                     logger = this.getServletHandler("Web2cEditor").getDebugLogger();
		  if(name.equals("messengerLog.log"))                  logger = this.getServletHandler("Web2cMessenger").getDebugLogger();
		  if(name.equals("managerLog.log"))                    logger = this.getServletHandler("Web2cManager").getDebugLogger();
		  if(name.equals("gatewayLog.log"))                    logger = this.getServletHandler("Web2cGateway").getDebugLogger();
		  if(name.equals("logbookLog.log"))                    logger = this.getServletHandler("Web2cLogbook").getDebugLogger();
		  if(name.equals("synopticDisplaySessionLog.log"))     logger = this.getServletHandler("Web2c").getSessionLogger();
		  if(name.equals("archiveViewerSessionLog.log"))       logger = this.getServletHandler("Web2cArchiveViewer").getSessionLogger();
		  if(name.equals("editorSessionLog.log"))              logger = this.getServletHandler("Web2cEditor").getSessionLogger();
		  if(name.equals("messengerSessionLog.log"))           logger = this.getServletHandler("Web2cMessenger").getSessionLogger();
		  if(name.equals("managerSessionLog.log"))             logger = this.getServletHandler("Web2cManager").getSessionLogger();
		  if(name.equals("gatewaySessionLog.log"))             logger = this.getServletHandler("Web2cGateway").getSessionLogger();
		  if(name.equals("logbookSessionLog.log"))             logger = this.getServletHandler("Web2cLogbook").getSessionLogger();
		  if(name.equals("synopticDisplayCdaActionLog.log"))   logger = this.getServletHandler("Web2c").getActionLogger();
		  if(name.equals("messengerCdaActionLog.log"))         logger = this.getServletHandler("Web2cMessenger").getActionLogger();
		  if(name.equals("gatewayCdaActionLog.log"))           logger = this.getServletHandler("Web2cGateway").getActionLogger();
		  if(name.equals("logbookCdaActionLog.log"))           logger = this.getServletHandler("Web2cLogbook").getActionLogger();
		  return logger;
	  }
	
	/**
	 * This accessor and the five after it each fetch the named servlet's handler through
	 * getServletHandler and return one object that handler holds, so they depend on that servlet
	 * being registered.
	 */
	public Web2cKeyBoardListener getWeb2cKeyBoardListener()
	  {
		return getServletHandler("Web2cManager").getWeb2cKeyBoardListener();
	  }
	
	public Web2cRegistryWriterAndReader getWeb2cRegistryWriterAndReader()
	  {
		return getServletHandler("Web2cManager").getWeb2cRegistryWriterAndReader();
	  }
	
	public Web2cInitWriterAndReader getWeb2cInitWriterAndReader()
	  {
		return getServletHandler("Web2c").getWeb2cInitWriterAndReader();
	  }
	
	public Web2cLogbookInitFileWriterAndReader getWeb2cLogbookInitFileWriterAndReader()
	  {
		return getServletHandler("Web2cLogbook").getWeb2cLogbookInitFileWriterAndReader();
	  }
	
	public Web2cSMTPInterface getWeb2cSMTPInterface()
    {
      return getServletHandler("Web2cMessenger").getWeb2cSMTPInterface();
    }
	
	public Web2cTwitterInterface getWeb2cTwitterInterface()
	{
	  return getServletHandler("Web2cMessenger").getWeb2cTwitterInterface();
	}
	
	/**
	 * The session is looked up in the handler of the given servlet, so the servlet name must match
	 * a registered one.
	 */
	public Web2cSessionHandler getWeb2cSessionHandler(String servletName,String sessionId)
	  {
		return getServletHandler(servletName).getSessionHandler(sessionId);
	  }
	
	/**
	 * Stores the flag, then for each registered servlet passes it to that handler's
	 * Web2cGarbageCollector and to the probe matching the servlet name. The updates run while
	 * holding the handler's session handler list as monitor, the same monitor
	 * Web2cGarbageCollector locks in removeDeadSessions and removeSession when given that list, so
	 * a flag does not change in the middle of a sweep over it.
	 */
	public void setJavaGarbageCollection(boolean flag)
      {
		garbageCollectionIsEnabled = flag;
		String[] servletNames = getServletNames();
	    for(int i=0;i<servletNames.length;i++)
           {
    	     Web2cServletHandler servletHandler = getServletHandler(servletNames[i]);
    	     ArrayList<Web2cSessionHandler> sessionHandlerList = servletHandler.getWeb2cSessionHandlerList();
          synchronized(sessionHandlerList) 
           {
    	     servletHandler.getWeb2cGarbageCollector().setJavaGarbageCollection(flag);
    	     // Each probe getter is called only for its own servlet name; a name outside these
    	     // seven updates the collector alone.
    	     if(servletNames[i].equals("Web2c")) servletHandler.getWeb2cProbe().setJavaGarbageCollection(flag);
   	         if(servletNames[i].equals("Web2cArchiveViewer")) servletHandler.getWeb2cArchiveViewerProbe().setJavaGarbageCollection(flag);
   	         if(servletNames[i].equals("Web2cEditor")) servletHandler.getWeb2cEditorProbe().setJavaGarbageCollection(flag);
   	         if(servletNames[i].equals("Web2cGateway")) servletHandler.getWeb2cGatewayProbe().setJavaGarbageCollection(flag);
   	         if(servletNames[i].equals("Web2cMessenger")) servletHandler.getWeb2cMessengerProbe().setJavaGarbageCollection(flag);
   	         if(servletNames[i].equals("Web2cManager")) servletHandler.getWeb2cManagerProbe().setJavaGarbageCollection(flag);
   	         if(servletNames[i].equals("Web2cLogbook")) servletHandler.getWeb2cLogbookProbe().setJavaGarbageCollection(flag);
           }
           }
      }
	
	public boolean getJavaGarbageCollection()
      {
		return garbageCollectionIsEnabled;
      }
    
    /**
     * Requests a collection unconditionally, whatever the stored flag says.
     */
    public void doJavaGarbageCollection()
	  {
		System.gc();
      }
	
	/**
	 * Same traversal and locking as setJavaGarbageCollection, but switches the session watcher,
	 * which decides whether removeDeadSessions evicts anything.
	 */
	public void setWeb2cToolkitGarbageCollection(boolean flag)
      {
		sessionWatcherIsEnabled = flag;
		String[] servletNames = getServletNames();
	    for(int i=0;i<servletNames.length;i++)
           {
    	     Web2cServletHandler servletHandler = getServletHandler(servletNames[i]);
    	     ArrayList<Web2cSessionHandler> sessionHandlerList = servletHandler.getWeb2cSessionHandlerList();
          synchronized(sessionHandlerList) 
           {
    	     servletHandler.getWeb2cGarbageCollector().setWeb2cToolkitGarbageCollection(flag);
    	     if(servletNames[i].equals("Web2c")) servletHandler.getWeb2cProbe().setWeb2cToolkitGarbageCollection(flag);
   	         if(servletNames[i].equals("Web2cArchiveViewer")) servletHandler.getWeb2cArchiveViewerProbe().setWeb2cToolkitGarbageCollection(flag);
   	         if(servletNames[i].equals("Web2cEditor")) servletHandler.getWeb2cEditorProbe().setWeb2cToolkitGarbageCollection(flag);
   	         if(servletNames[i].equals("Web2cGateway")) servletHandler.getWeb2cGatewayProbe().setWeb2cToolkitGarbageCollection(flag);
   	         if(servletNames[i].equals("Web2cMessenger")) servletHandler.getWeb2cMessengerProbe().setWeb2cToolkitGarbageCollection(flag);
   	         if(servletNames[i].equals("Web2cManager")) servletHandler.getWeb2cManagerProbe().setWeb2cToolkitGarbageCollection(flag);
   	         if(servletNames[i].equals("Web2cLogbook")) servletHandler.getWeb2cLogbookProbe().setWeb2cToolkitGarbageCollection(flag);
           }
           }
      }
	
	public boolean getWeb2cToolkitGarbageCollection()
      {
		return sessionWatcherIsEnabled;
      }
 }
