/*
 * Builds the Logbook status page as a list of HTML fragments, one string per block, which the
 * caller emits in list order. The constructor stores the shared session list, the device access
 * object and the garbage collector, and records the start time as text. The two setters only
 * change flags that getStatus reads to choose its enabled or disabled lines. Each getStatus call
 * first has the collector work on the session list under that list's lock. It then writes the
 * general settings, one block per session, and the monitor and requester counts taken from the
 * device access object.
 */
package de.pellerio.web2cToolkit.web2cUtil.web2cDiagnostics;

import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cGarbageCollector;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cSessionHandler;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class Web2cLogbookProbe implements IWeb2cConstants {

	// list of current WEB2cLogbook SessionHandler 
	private ArrayList<Web2cSessionHandler> web2cSessionHandlerList = null;

	// reference of commonDeviceAccess
	private Web2cCommonDeviceAccess commonDeviceAccess = null;

	// reference of the Web2cGarbageCollector
	private Web2cGarbageCollector garbageCollector = null;
	
	// other globals
	private Calendar calendar = null;
	/**
	 * Scratch calendar that getStatus overwrites with each session's id value before formatting
	 * it, so its value between calls has no meaning.
	 */
	private Calendar sessionCreationTime = null;
	/**
	 * Captured as text in the constructor, so reusing calendar for session times in getStatus
	 * never changes the start time shown.
	 */
	private String serviceStarted = "";
	private String versionNumber = "";

	private boolean garbageCollectionIsEnabled = false;
	/**
	 * Starts true, so the toolkit's own collection is reported as enabled until
	 * setWeb2cToolkitGarbageCollection(false) is called.
	 */
	private boolean sessionWatcherIsEnabled = true;
	
	public Web2cLogbookProbe(ArrayList<Web2cSessionHandler> sessionHandlerList,
							 Web2cCommonDeviceAccess commonDeviceAccess, Web2cGarbageCollector sessionWatcher) {

		this.web2cSessionHandlerList = sessionHandlerList;
		this.commonDeviceAccess = commonDeviceAccess;
		this.garbageCollector = sessionWatcher;
		
		// The same instant feeds serviceStarted just below; afterwards calendar serves only as
		// scratch space in getStatus.
		this.calendar = Calendar.getInstance();
		this.sessionCreationTime = Calendar.getInstance();
		this.serviceStarted = String.valueOf(calendar.getTime().toString());
		this.versionNumber = "6.0.0 Beta (18.11.2011 14:35)";
		
	} // constructor
	
	/**
	 * Despite the method name, this sets sessionWatcherIsEnabled; getStatus is the only reader,
	 * where the flag picks the "Web2cToolkit garbage collection" line.
	 */
	public void setWeb2cToolkitGarbageCollection(boolean isEnabled) {
		
		sessionWatcherIsEnabled = isEnabled;
		
	} // setWeb2cToolkitGarbageCollection
	
	public void setJavaGarbageCollection(boolean isEnabled) {
		
		garbageCollectionIsEnabled = isEnabled;
		
	} // setJavaGarbageCollection
	
	/**
	 * Converts any value to text that can sit inside HTML content or a quoted attribute. Null
	 * becomes the text "null". Each character is mapped once, so inserted entities are never
	 * escaped again: "a<b & c" becomes "a&lt;b &amp; c".
	 */
	private static String escapeHtml(Object value) {
		
		String text = String.valueOf(value);
		// Sized to the input length; each escaped character adds several characters, and the
		// builder grows as needed.
		StringBuilder out = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
		
	} // escapeHtml
	
	/**
	 * Rebuilds the whole page on every call, so the counts and times reflect the moment of the
	 * call; nothing is cached between calls.
	 */
	public ArrayList<String> getStatus() {

		// first remove all "dead" sessions
		synchronized (web2cSessionHandlerList) {
			
			// The collector runs while holding the list's monitor, so it is serialized with other
			// code that synchronizes on the same list; the lock is released before the rest of the
			// page is read.
			garbageCollector.removeDeadSessions(web2cSessionHandlerList);
		}
		
		// prepare data
		ArrayList<String> statusPage = new ArrayList<String>();
		
		// localSettings is inherited through IWeb2cConstants; a new DateFormat is made for each
		// call, and the header shows the current time rather than the start time.
		statusPage.add("<div><b><h1>Web2cLogbook Status Page (" 
					   + DateFormat.getDateTimeInstance(
							   							DateFormat.FULL,
							   							DateFormat.FULL,
							   							localSettings
							   							).format(Calendar.getInstance().getTime())
					   + ")</h1></b></div>"
					   );
		
		statusPage.add("<div><b><h2>General:</h2></b></div>");
		
		statusPage.add("<div>\t" + "Web2cToolkit version number: " + versionNumber + "</div>");
		
		statusPage.add("<div>\t" + "Web2cToolkit started at: " + serviceStarted + "</div>");

		statusPage.add("<br>");

		// The two opposite ifs mean exactly one of the two lines is written for each flag.
		if (garbageCollectionIsEnabled) {
			statusPage.add("<div>\t" + "Java garbage collection: enabled" + "</div>");
		}
		
		if (!garbageCollectionIsEnabled) {
			statusPage.add("<div>\t" + "Java garbage collection: disabled" + "</div>");
		}
		
		
		if (sessionWatcherIsEnabled) {
			statusPage.add("<div>\t" + "Web2cToolkit garbage collection: enabled" + "</div>");
		}
		
		if (!sessionWatcherIsEnabled) {
			statusPage.add("<div>\t" + "Web2cToolkit garbage gollection: disabled" + "</div>");
		}

		
		statusPage.add("<br>");
		
		// These timeout and limit figures are fixed text, not read from any setting, so they must
		// be edited here if the real values change.
		statusPage.add("<div>\t" + "HTTP session time out [s]: 1320" + "</div>");
		
		statusPage.add("<br>");

		statusPage.add("<div>\t" + "Web2cLogbook session time out [s]: 1200" + "</div>");
		
		statusPage.add("<div>\t" + "Maximal number of allowed Web2cLogbook sessions: 50" + "</div>"); 
		// Counted after the pruning step above, so the figure matches the number of session blocks
		// written below.
		statusPage.add("<div>\t" + "Number of active Web2cLogbook sessions: " + web2cSessionHandlerList.size() + "</div>");
		
		statusPage.add("<br>");
		
		statusPage.add("<div><b><h2>Session Details:</h2></b></div>");
		
		for (Iterator<Web2cSessionHandler> iter = web2cSessionHandlerList.iterator(); iter.hasNext(); ) {
			
			Web2cSessionHandler session = iter.next();
			
			// Both attributes are read as epoch milliseconds; the session id therefore also serves
			// as its creation timestamp, e.g. an id of 0 would print the epoch start.
			calendar.setTimeInMillis(Long.valueOf(session.getAttribute("lastPoll")));
			sessionCreationTime.setTimeInMillis(Long.valueOf(session.getAttribute("id")));
			
			// Client and HTTP session text are escaped before being placed in the page, so a value
			// such as "a<b" shows as text instead of starting a tag.
			statusPage.add("<div>\t" + 
						   escapeHtml(session.getAttribute("clientInfo")) + ", " + escapeHtml(session.getAttribute("httpSessionInfo")) + 
						   "</div>");
			
			statusPage.add("<div>\t" + 
						   "Web2cLogbookSession id: " + session.getAttribute("id") + " (created at " + 
						   DateFormat.getDateTimeInstance(
								   						  DateFormat.SHORT,
								   						  DateFormat.SHORT,
								   						  localSettings
								   						  ).format(sessionCreationTime.getTime()) + ")" +
						   ", " + 
						   "User: " + escapeHtml(session.getAttribute("userName")) +
						   ", " + 
						   "Configuration file loaded: " + escapeHtml(session.getAttribute("loadedConfigFileName")) +
						   ", " + 
						   "Last update requested at: " +
						   DateFormat.getDateTimeInstance(
								  						  DateFormat.SHORT,
								  						  DateFormat.SHORT,
								  						  localSettings
								  						  ).format(calendar.getTime()) +
						   "</div>");
			
			statusPage.add("<br>");
		} // for
		
		statusPage.add("<div><b><h2>Device Access Details:</h2></b></div>");

		// One monitor per entry in the property list.
		statusPage.add("<div>\t" + "Total Number of monitors: " + commonDeviceAccess.getPropertyList().size() + "</div>");
		
		// Sums the per-monitor requester counts, e.g. a list of 2, 0 and 3 gives 5.
		int sum = 0;
		for (Iterator<Integer> iter = commonDeviceAccess.getNumberOfRequesterList().iterator(); iter.hasNext(); ) {
			
			Integer value = iter.next();
			
			sum += value.intValue();
		} // for
		statusPage.add("<div>\t" + "Total Number of requesters: " + sum + "</div>");
		
		statusPage.add("<br>");
		
		// Walks the two lists in step, so entry i of the requester list must belong to entry i of
		// the property list. The property list drives the loop, and the requester list must be at
		// least as long, or next() throws NoSuchElementException.
		Iterator<Integer> requesterNumberIterator = commonDeviceAccess.getNumberOfRequesterList().iterator();
		Iterator<String> propertyIterator = commonDeviceAccess.getPropertyList().iterator();
		while (propertyIterator.hasNext()) {
			String propertyName = propertyIterator.next();
			int numberOfRequesters = requesterNumberIterator.next().intValue();
			statusPage.add("<div>\t" + "Monitor established for: " + escapeHtml(propertyName) + 
							", " + 
							"Number of requesters: " + numberOfRequesters +
							"</div>");
		} // while
		
		return statusPage;
	} // getStatus
	
} // class
