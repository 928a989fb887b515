/*
 * Evicts idle user sessions for one servlet, identified by the runtime engine name passed to the
 * constructor, which also sets the idle timeout and decides which page type gets cleaned up.
 * removeDeadSessions sweeps a shared list of session handlers and removeSession drops a single
 * one. Both release the page's updates and requester registrations before removing the handler,
 * and both hold the list as monitor while doing so. The two flags are set from
 * Web2cContextHandler: one gates eviction in removeDeadSessions, the other lets each removal call
 * count toward an occasional System.gc.
 */
package de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl;

import de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cPage;
import de.pellerio.web2cToolkit.web2cGateway.Web2cGatewayPage;
import de.pellerio.web2cToolkit.web2cLogbook.Web2cLogbookPage;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class Web2cGarbageCollector implements IWeb2cConstants
  {
    /**
     * Idle limit in milliseconds: 3*60*1000 is 180000, three minutes, which stays in place for any
     * engine name the constructor does not list.
     */
    private long    inactivityTimeout            = 3*60*1000;
    /**
     * Counts removal calls, but only while Java garbage collection is enabled.
     */
    private int     garbageCollectionCounter     = 0;
    private String  servletRuntimeEngine         = "";
	private boolean sessionWatcherIsEnabled      = true;
	private boolean garbageCollectionIsEnabled   = false;
    
    public Web2cGarbageCollector(String runtimeEngine)
      {
    	this.servletRuntimeEngine = runtimeEngine;
    	if(servletRuntimeEngine.equals("Web2c"))             inactivityTimeout = 3*60*1000;
    	if(servletRuntimeEngine.equals("Web2cArchiveViewer")) inactivityTimeout = 10*60*1000;
    	if(servletRuntimeEngine.equals("Web2cEditor"))       inactivityTimeout = 20*60*1000;
    	if(servletRuntimeEngine.equals("Web2cGateway"))      inactivityTimeout =  3*60*1000;
    	if(servletRuntimeEngine.equals("Web2cMessenger"))    inactivityTimeout = 20*60*1000;
    	if(servletRuntimeEngine.equals("Web2cManager"))      inactivityTimeout = 20*60*1000;
    	if(servletRuntimeEngine.equals("Web2cLogbook"))      inactivityTimeout = 20*60*1000;
      }
    
    public void setWeb2cToolkitGarbageCollection(boolean flag)
      {
    	this.sessionWatcherIsEnabled = flag;
      }
    
    public void setJavaGarbageCollection(boolean flag)
      {
    	this.garbageCollectionIsEnabled = flag;
      }
    
    /**
     * Only the Web2c engine has chart and video caches to clear; for other engines this does
     * nothing.
     */
    public void clearCache(Web2cImageCache cache)
      {
    	if(servletRuntimeEngine.equals("Web2c"))
    	  {
    		cache.clearChartCache();
    		cache.clearVideoCache();
    	  }
      }
   
    /**
     * Works in two passes so that the list is not modified while it is being iterated, which an
     * ArrayList iterator would reject.
     */
    public void removeDeadSessions(ArrayList<Web2cSessionHandler> sessionHandlerList)
      {
    	Web2cSessionHandler sessionHandler;
    	Web2cSessionHandler sessionHandlerToRemove;
    	long now = 0;
    	long lastPoll = 0;
    	ArrayList<Web2cSessionHandler> sessionHandlerToRemoveList = null;
    	Iterator<Web2cSessionHandler> it;
    	
        synchronized(sessionHandlerList) 
        {
    	if(sessionWatcherIsEnabled)
          {
    		sessionHandlerToRemoveList = new ArrayList<Web2cSessionHandler>();
    		it = sessionHandlerList.iterator();
    		while(it.hasNext())
    		  {
    			sessionHandler = it.next();
    			if(sessionHandler != null)
    			  {
    			    now  = Calendar.getInstance().getTimeInMillis();
    			    lastPoll = Long.valueOf(sessionHandler.getAttribute("lastPoll"));
    			    // A lastPoll of 0 is treated as never polled and never expires. Example with
    			    // the three minute timeout: a handler last polled 200000 ms ago is removed,
    			    // while one polled exactly 180000 ms ago is kept because the test is strictly
    			    // greater.
    			    if(lastPoll != 0L && (now-lastPoll) > inactivityTimeout)
    			      {
	    			    sessionHandlerToRemoveList.add(sessionHandler);
    			      } 
    			  }
    		  }

    		it = sessionHandlerToRemoveList.iterator();
    		while(it.hasNext())
              {
    			sessionHandlerToRemove = it.next();
    			if(servletRuntimeEngine.equals("Web2c"))
		    	  {
    				Object page = sessionHandlerToRemove.getWeb2cPage();
    	    		if(page != null)  releaseSessionResources(page);
		    	  }
    			if(servletRuntimeEngine.equals("Web2cGateway"))
		    	  {
    				Object page = sessionHandlerToRemove.getWeb2cGatewayPage();
    	    		if(page != null)  releaseSessionResources(page);
		    	  }
    			if(servletRuntimeEngine.equals("Web2cLogbook"))
		    	  {
    				Object page = sessionHandlerToRemove.getWeb2cLogbookPage();
    	    		if(page != null)  releaseSessionResources(page);
		    	  }
		    	sessionHandlerList.remove(sessionHandlerToRemove);
              }

          }
   	    }	  
    	// Runs outside the lock and even when the watcher is disabled, so every sweep counts
    	// toward the periodic collection.
    	requestJavaGarbageCollection();
      }
    
    /**
     * Removes the given handler at once without checking its idle time; if it is not in the list,
     * its resources are still released and the list stays unchanged.
     */
    public void removeSession(ArrayList<Web2cSessionHandler> sessionHandlerList,Web2cSessionHandler sessionHandler)
      {
    	synchronized(sessionHandlerList) 
         {
    		if(servletRuntimeEngine.equals("Web2c"))
    	      {
    		    Object page = sessionHandler.getWeb2cPage();
    	    	if(page != null)  releaseSessionResources(page);
    	      }
    		if(servletRuntimeEngine.equals("Web2cGateway"))
    	      {
    		    Object page = sessionHandler.getWeb2cGatewayPage();
    	    	if(page != null)  releaseSessionResources(page);
    	      }
    		if(servletRuntimeEngine.equals("Web2cLogbook"))
    	      {
    		    Object page = sessionHandler.getWeb2cLogbookPage();
    	    	if(page != null)  releaseSessionResources(page);
    	      }
 	    	sessionHandlerList.remove(sessionHandler);   
         }  
    	
    	requestJavaGarbageCollection();
      }
    
    /**
     * Casts page to the class matching the engine name, stops its updates, then unregisters each
     * monitor id from its device access; Web2c pages also unregister their video receivers and
     * chat channel. Pages of other engines are left untouched.
     */
    void releaseSessionResources(Object page)
      {
    	ArrayList<String> monitors;
    	ArrayList<String> receivers;
    	
    	if(page != null)
    	  {
    		if(servletRuntimeEngine.equals("Web2c"))
  	    	  {
	    		((Web2cPage)page).stopUpdate();
	     		monitors = ((Web2cPage)page).getMonitors();
	      		if(monitors != null && !monitors.isEmpty())
	    	 	  {
	      			Iterator<String> it = monitors.iterator();
	      			while(it.hasNext())
						{
	    	 				String monitorId = it.next();
	    	 				((Web2cPage)page).getCommonDeviceAccess().removeRequester(monitorId);
						}
	    	 	  }

	      		receivers = ((Web2cPage)page).getVideoReceivers();
	      		if(receivers != null && !receivers.isEmpty())
	    	 	  {
	      			Iterator<String> it = receivers.iterator();
	      			while(it.hasNext())
						{
	    	 				String receiverId = it.next();
	    	 				((Web2cPage)page).getCommonVideoConnector().removeRequester(receiverId);
						}
	    	 	  }
	      		
			    String chatChannelId = ((Web2cPage)page).getChatChannelId();
			    if(chatChannelId != null)
			      {
		    		((Web2cPage)page).getChatHandler().removeRequester(chatChannelId);	
			      }
			    
  	    	  }
    		
     		if(servletRuntimeEngine.equals("Web2cGateway"))
    	      {
     			((Web2cGatewayPage)page).stopUpdate();
      			monitors = ((Web2cGatewayPage)page).getMonitors();
      			if(monitors != null && !monitors.isEmpty())
    	 	      {
      				Iterator<String> it = monitors.iterator();
      				while(it.hasNext())
						{
    	 					String monitorId = it.next();
    	 					((Web2cGatewayPage)page).getCommonDeviceAccess().removeRequester(monitorId);
						}
    	 		  }
    	      }
 
     		if(servletRuntimeEngine.equals("Web2cLogbook"))
    	      {
     			((Web2cLogbookPage)page).stopUpdate();
      			monitors = ((Web2cLogbookPage)page).getMonitors();
      			if(monitors != null && !monitors.isEmpty())
    	 	      {
      				Iterator<String> it = monitors.iterator();
      				while(it.hasNext())
						{
    	 					String monitorId = it.next();
    	 					((Web2cLogbookPage)page).getCommonDeviceAccess().removeRequester(monitorId);
						}
    	 		  }
    	      }
    	  }
      }
    
    /**
     * Calls System.gc on every 1001st call while enabled, because the counter must exceed 1000
     * before it resets to 0; disabling the flag freezes the count rather than clearing it.
     */
    private void requestJavaGarbageCollection()
      {
    	if(this.garbageCollectionIsEnabled)
	      {
	        garbageCollectionCounter++;
	        if(garbageCollectionCounter > 1000)
	          {
		        garbageCollectionCounter = 0;
		        System.gc();
	          }
	      }
      }
  }
