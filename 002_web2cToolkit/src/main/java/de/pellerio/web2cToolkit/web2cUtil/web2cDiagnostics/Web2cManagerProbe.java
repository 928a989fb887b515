/*
 * Builds the Manager status page as a list of HTML fragments, one string per block, which the
 * caller emits in list order. The constructor stores the shared session list and records the start
 * time as text; the garbage collector argument is accepted but not kept. The two setters only
 * change flags that getStatus reads. getStatus writes the general settings, the session limits and
 * count, and one block per session, with no pruning step and no device access section.
 */
package de.pellerio.web2cToolkit.web2cUtil.web2cDiagnostics;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cGarbageCollector;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cSessionHandler;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class Web2cManagerProbe implements IWeb2cConstants {

	// list of current WEB2cManager SessionHandler 
	private ArrayList<Web2cSessionHandler> web2cSessionHandlerList = null;
	
	// other globals
	private Calendar calendar = null;
	/**
	 * Scratch calendar that getStatus overwrites with each session's id value; only the formatted
	 * text it produces matters.
	 */
	private Calendar sessionCreationTime = null;
	/**
	 * Stored as text at construction, so later reuse of calendar in getStatus leaves the reported
	 * start time unchanged.
	 */
	private String serviceStarted = "";
	private String versionNumber = "";

	private boolean garbageCollectionIsEnabled = false;
	private boolean sessionWatcherIsEnabled = true;
	
	public Web2cManagerProbe(ArrayList<Web2cSessionHandler> sessionHandlerList,
							 Web2cGarbageCollector sessionWatcher) {
		
		this.web2cSessionHandlerList = sessionHandlerList;
		
		this.calendar = Calendar.getInstance();
		this.sessionCreationTime = Calendar.getInstance();
		this.serviceStarted = String.valueOf(calendar.getTime().toString());
		// Fixed version text printed verbatim in the General block.
		this.versionNumber = "6.0.0 Beta (18.11.2011 14:35)";
		
	} // constructor

	/**
	 * Sets sessionWatcherIsEnabled, which getStatus alone reads to choose the enabled or disabled
	 * line for the toolkit's own collection.
	 */
	public void setWeb2cToolkitGarbageCollection(boolean isEnabled) {
		
		sessionWatcherIsEnabled = isEnabled;
		
	} // setWeb2cToolkitGarbageCollection
	
	/**
	 * Only affects which Java garbage collection line getStatus writes.
	 */
	public void setJavaGarbageCollection(boolean isEnabled) {
		
		garbageCollectionIsEnabled = isEnabled;
		
	} // setJavaGarbageCollection
	
	/**
	 * Null becomes the text "null". Each character is mapped once, so inserted entities are not
	 * escaped again: "x&y" becomes "x&amp;y".
	 */
	private static String escapeHtml(Object value) {
		
		String text = String.valueOf(value);
		// Starts at the input length; the builder grows when entities longer than one character
		// are appended.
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
	 * Reads the session list without taking its lock and without removing any sessions, so the
	 * count and the session blocks show the list as it stands at the call.
	 */
	public ArrayList<String> getStatus() {
		
		// prepare data
		ArrayList<String> statusPage = new ArrayList<String>();
		
		// localSettings comes through IWeb2cConstants; the FULL style prints the date and time
		// with weekday and time zone in that locale.
		statusPage.add("<div><b><h1>Web2cManager Status Page (" 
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
		
		// The paired opposite ifs guarantee exactly one line per flag.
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
		
		// Timeouts and the limit of 10 sessions are literal text here, not values read from
		// configuration.
		statusPage.add("<div>\t" + "HTTP session time out [s]: 1320" + "</div>");
		
		statusPage.add("<br>");

		statusPage.add("<div>\t" + "Web2cManager session time out [s]: 1200" + "</div>");
		
		statusPage.add("<div>\t" + "Maximal number of allowed Web2cManager sessions: 10" + "</div>"); 
		statusPage.add("<div>\t" + "Number of active Web2cManager sessions: " + web2cSessionHandlerList.size() + "</div>");
		
		statusPage.add("<br>");
		
		statusPage.add("<div><b><h2>Session Details:</h2></b></div>");
		
		for (Iterator<Web2cSessionHandler> iter = web2cSessionHandlerList.iterator(); iter.hasNext(); ) {
			
			Web2cSessionHandler session = iter.next();
			
			// lastPoll and id are both used as epoch milliseconds, so a session's id is also its
			// creation time.
			calendar.setTimeInMillis(Long.valueOf(session.getAttribute("lastPoll")));
			sessionCreationTime.setTimeInMillis(Long.valueOf(session.getAttribute("id")));
			
			// Client and HTTP session text are escaped before insertion, so markup characters in
			// them display as text.
			statusPage.add("<div>\t" + 
						   escapeHtml(session.getAttribute("clientInfo")) + ", " + escapeHtml(session.getAttribute("httpSessionInfo")) + 
						   "</div>");
			
			statusPage.add("<div>\t" + 
						   "Web2cManagerSession id: " + session.getAttribute("id") + " (created at " + 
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
		
		return statusPage;
	} // getStatus
	
} // class
