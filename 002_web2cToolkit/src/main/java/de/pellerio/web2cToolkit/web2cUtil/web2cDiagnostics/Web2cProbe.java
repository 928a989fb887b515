/*
 * Builds an HTML status report as a list of markup strings from a session handler list, an image
 * cache, a device access object and a garbage collector, all passed in by the caller. Each
 * getStatus call first has the collector prune dead sessions and clear the cache while holding the
 * session list's monitor. It then writes the general settings and the per-session details, and
 * afterwards walks the chart and video cache entries and the device monitors. Text read from
 * sessions, caches and device properties passes through escapeHtml, while fixed labels and
 * formatted dates do not. The two setters only change which enabled or disabled line the report
 * prints.
 */
package de.pellerio.web2cToolkit.web2cUtil.web2cDiagnostics;

import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cGarbageCollector;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cImageCache;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cSessionHandler;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;


public class Web2cProbe implements IWeb2cConstants {
	private ArrayList<Web2cSessionHandler>	web2cSessionHandlerList	= null;
	private Web2cImageCache					imageCache				= null;
	private Web2cCommonDeviceAccess			commonDeviceAccess		= null;
	private Web2cGarbageCollector			garbageCollector		= null;
	/**
	 * Scratch calendar: it supplies the start time in the constructor and is then overwritten with
	 * each last-poll and cache timestamp while the report is built, so between calls it holds
	 * whatever the last entry set.
	 */
	private Calendar						calendar				= null;
	/**
	 * Scratch calendar for each session's creation time, which is taken from the session's id
	 * attribute.
	 */
	private Calendar						sessionCreationTime		= null;

	private String		serviceStarted				= "";
	private String		versionNumber				= "";
	/**
	 * Read only to pick the 'Java garbage collection' status line; set through
	 * setJavaGarbageCollection.
	 */
	private boolean		garbageCollectionIsEnabled	= false;
	/**
	 * Read only to pick the 'Web2cToolkit garbage collection' status line; set through
	 * setWeb2cToolkitGarbageCollection.
	 */
	private boolean		sessionWatcherIsEnabled		= true;
	private boolean		cacheIsEnabled				= true;
	/**
	 * Keeps the passed references, so the report shows later changes made to the same list, cache
	 * and device access objects.
	 */
	public Web2cProbe(ArrayList<Web2cSessionHandler> sessionHandlerList,
			Web2cImageCache	cache,
			Web2cCommonDeviceAccess cda,
			Web2cGarbageCollector gc) {

		this.web2cSessionHandlerList = sessionHandlerList;
		this.imageCache				 = cache;
		this.commonDeviceAccess		 = cda;
		this.garbageCollector		 = gc;
					
    	calendar = Calendar.getInstance();
    	sessionCreationTime	= Calendar.getInstance();

    	// The start time is frozen here in Date.toString form because the calendar is reused for
    	// other timestamps afterwards, so this string is the only record of it.
    	serviceStarted		= String.valueOf(calendar.getTime().toString());
    	versionNumber		= "6.0.0 Beta (18.11.2011 14:35)";
	}

	/**
	 * String.valueOf turns null into "null" instead of failing. Each character is mapped on its
	 * own, so an existing "&amp;" becomes "&amp;amp;". Applied to values that come from sessions,
	 * caches and device properties.
	 */
	private static String escapeHtml(Object value){
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for(int i=0;i<text.length();i++){
			char c = text.charAt(i);
			// For example O'Neil <x> becomes O&#39;Neil &lt;x&gt;; every other character,
			// including non-ASCII ones, is copied unchanged.
			switch(c){
				case '&':  escaped.append("&amp;");  break;
				case '<':  escaped.append("&lt;");   break;
				case '>':  escaped.append("&gt;");   break;
				case '"':  escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;");  break;
				default:   escaped.append(c);
			}
		}
		return escaped.toString();
	}

	public void setWeb2cToolkitGarbageCollection(boolean flag){
		this.sessionWatcherIsEnabled = flag;
	}

	public void setJavaGarbageCollection(boolean flag){
		this.garbageCollectionIsEnabled = flag;
	}

	public  ArrayList<String> getStatus(){
		// Cleanup and the session listing hold the list's own monitor, so they only exclude other
		// code that synchronizes on that same list object.
		ArrayList<String> statusList = new ArrayList<String>();
		synchronized(this.web2cSessionHandlerList){
			// Pruning runs before anything is counted, so the active-session total and the detail
			// blocks below list only the handlers the collector kept; the cache is likewise
			// cleared before the cache sections read it.
			this.garbageCollector.removeDeadSessions(this.web2cSessionHandlerList);
			this.garbageCollector.clearCache(this.imageCache);

    	// localSettings comes through the implemented constants interface and is the Locale for
    	// every date printed; this heading shows the current time in FULL date and time style.
    	statusList.add("<div><b><h1>Web2c Status Page ("+
    					DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL,localSettings).format(Calendar.getInstance().getTime())+")"+
    					"</h1></b></div>");
    	statusList.add("<div><b><h2>General:</h2></b></div>");
    	statusList.add("<div>\tWeb2cToolkit version number: "+this.versionNumber+"</div>");
    	statusList.add("<div>\tWeb2cToolkit started at: "+this.serviceStarted+"</div>");		
    	statusList.add("<br>");
    	if(this.garbageCollectionIsEnabled) statusList.add("<div>\tJava garbage collection: enabled</div>");
    	if(!this.garbageCollectionIsEnabled)statusList.add("<div>\tJava garbage collection: disabled</div>");
    	if(this.sessionWatcherIsEnabled) statusList.add("<div>\tWeb2cToolkit garbage collection: enabled</div>");
    	if(!this.sessionWatcherIsEnabled)statusList.add("<div>\tWeb2cToolkit garbage gollection: disabled</div>");
    	statusList.add("<br>");
    	statusList.add("<div>\tHTTP session time out [s]: 300</div>");
    	statusList.add("<br>");
    	statusList.add("<div>\tWeb2c session time out [s]: 180</div>");
    	statusList.add("<div>\tMaximal number of allowed Web2c sessions: 50</div>");
    	// Counted after pruning, so it matches the number of session detail blocks written below.
    	statusList.add("<div>\tNumber of active Web2c sessions: "+this.web2cSessionHandlerList.size()+"</div>");
    	statusList.add("<br>");
    	if(this.cacheIsEnabled)statusList.add("<div>\tWeb2c cache: enabled</div>");
    	if(!this.cacheIsEnabled)statusList.add("<div>\tWeb2c cache: disabled</div>");
    	statusList.add("<div>\tWeb2c cache time out [s]: 120</div>");
    	
    	statusList.add("<div><b><h2>Session Details:</h2></b></div>");

    	Iterator<Web2cSessionHandler> iterator = this.web2cSessionHandlerList.iterator();
    	while(iterator.hasNext()){
    		Web2cSessionHandler sessionHandler = iterator.next();
    		// lastPoll and id are both used as epoch milliseconds, so a session's id doubles as
    		// its creation time.
    		this.calendar.setTimeInMillis(Long.valueOf(sessionHandler.getAttribute("lastPoll")));
    		this.sessionCreationTime.setTimeInMillis(Long.valueOf(sessionHandler.getAttribute("id")));
    		statusList.add("<div>\t" + escapeHtml(sessionHandler.getAttribute("clientInfo"))+", "+escapeHtml(sessionHandler.getAttribute("httpSessionInfo"))+"</div>");
    		statusList.add("<div>\tWeb2cSession id: "+escapeHtml(sessionHandler.getAttribute("id"))+
    					   " (created at "+
    					   DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT,localSettings).format(sessionCreationTime.getTime())+"), "+
    					   "User: "+escapeHtml(sessionHandler.getAttribute("userName"))+", "+
    					   "Configuration file loaded: "+escapeHtml(sessionHandler.getAttribute("loadedConfigFileName"))+", "+
    					   "Last update requested at: "+DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT,localSettings).format(calendar.getTime())+"</div>");
    		statusList.add("<br>");
    	}
		}

    	// The cache and device sections are built after the session list's monitor has been
    	// released.
    	statusList.add("<div><b><h2>Chart Cache Details:</h2></b></div>");
    	Iterator<Web2cImageCache.ImageCache> chartCacheIterator = this.imageCache.getChartCacheList().iterator();
    	while(chartCacheIterator.hasNext()){
    		Web2cImageCache.ImageCache chartCache = chartCacheIterator.next();
    		String components = "";
    		
    		// Last-update times and component ids are paired by position; the loop is driven by
    		// the id list, so each id needs a time at the same index.
    		Iterator<Long>   lastUpdateIterator  = chartCache.getLastUpdate().iterator();
    		Iterator<String> componentIdIterator = chartCache.getComponentId().iterator();
    		while(componentIdIterator.hasNext()){
        		long   lastUpdate = lastUpdateIterator.next();
        		String componentId= componentIdIterator.next(); 
        		this.calendar.setTimeInMillis(lastUpdate);
        		// Each component adds 'id (last requested at date) ' with a trailing space, e.g.
        		// two ids give 'a (...) b (...) '.
        		components += escapeHtml(componentId)+" (last requested at "+DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT,localSettings).format(calendar.getTime())+") ";
    		}
    		// Cuts the final trailing space; each cache entry must have at least one component id,
    		// since an empty string would reach substring(0, -1), which throws.
    		components = components.substring(0,components.length()-1);
    		statusList.add("<div>\t" + 
    					   "Configuration file name: "+escapeHtml(chartCache.getConfigFileName())+", "+
    					   "Language: "+escapeHtml(chartCache.getPageLanguage())+", "+
    					   "Data source: "+escapeHtml(chartCache.getDataSource())+", "+
    					   "Components: "+components+
    					   "</div>");
    		statusList.add("<br>");
    	}
    	
    	// Same layout as the chart section, built from the video cache list.
    	statusList.add("<div><b><h2>Video Cache Details:</h2></b></div>");
    	Iterator<Web2cImageCache.ImageCache> videoCacheIterator = this.imageCache.getVideoCacheList().iterator();
    	while(videoCacheIterator.hasNext()){
    		Web2cImageCache.ImageCache videoCache = videoCacheIterator.next();
    		String components = "";
    		
    		Iterator<Long>   lastUpdateIterator  = videoCache.getLastUpdate().iterator();
    		Iterator<String> componentIdIterator = videoCache.getComponentId().iterator();
    		while(componentIdIterator.hasNext()){
        		long   lastUpdate = lastUpdateIterator.next();
        		String componentId= componentIdIterator.next(); 
        		this.calendar.setTimeInMillis(lastUpdate);
        		components += escapeHtml(componentId)+" (last requested at "+DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT,localSettings).format(calendar.getTime())+") ";
    		}
    		components = components.substring(0,components.length()-1);
    		statusList.add("<div>\t" + 
    					   "Configuration file name: "+escapeHtml(videoCache.getConfigFileName())+", "+
    					   "Language: "+escapeHtml(videoCache.getPageLanguage())+", "+
    					   "Data source: "+escapeHtml(videoCache.getDataSource())+", "+
    					   "Components: "+components+
    					   "</div>");
    		statusList.add("<br>");
    	}
    	statusList.add("<div><b><h2>Device Access Details:</h2></b></div>");
    	statusList.add("<div>\tTotal Number of monitors: "+this.commonDeviceAccess.getPropertyList().size()+"</div>");

    	int numberOfRequesters = 0;
    	Iterator<Integer> requesterIterator = this.commonDeviceAccess.getNumberOfRequesterList().iterator();
    	while(requesterIterator.hasNext()) numberOfRequesters += requesterIterator.next();

    	statusList.add("<div>\tTotal Number of requesters: "+numberOfRequesters+"</div>");
    	statusList.add("<br>");
    	
    	// Properties and requester counts are walked in parallel, so both lists must be in the
    	// same order, and the count list needs at least as many entries.
    	Iterator<Integer> requesterNumberIterator = this.commonDeviceAccess.getNumberOfRequesterList().iterator();
    	Iterator<String> propertyIterator = this.commonDeviceAccess.getPropertyList().iterator();
    	while(propertyIterator.hasNext()){
    		String property = propertyIterator.next();
    		int    number   = requesterNumberIterator.next();
        	statusList.add("<div>\tMonitor established for: "+escapeHtml(property)+", "+
    					"Number of requesters: "+number+"</div>");
    	}
		return statusList;
	}
}
