/*
 * Builds the Messenger status page as a list of HTML fragments, one string per block, which the
 * caller emits in list order. The constructor stores the session list, the twitter interface and
 * the device access object, and records the start time; the garbage collector argument is not
 * kept. getStatus writes the general settings, a Twitter block based on the interface's
 * availability and started flags, one block per session, and the per-monitor requester counts. The
 * calendar field is shared scratch space: getStatus first sets it to the current time for the
 * header, then overwrites it for each session.
 */
package de.pellerio.web2cToolkit.web2cUtil.web2cDiagnostics;

import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2cMessenger.Web2cTwitterInterface;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cGarbageCollector;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cSessionHandler;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class Web2cMessengerProbe implements IWeb2cConstants {

	// list of current WEB2cMessenger SessionHandler 
	private ArrayList<Web2cSessionHandler> web2cSessionHandlerList = null;
	
	// reference of commonDeviceAccess
	private Web2cCommonDeviceAccess commonDeviceAccess = null;
	
	// reference of twitterInterface
	private Web2cTwitterInterface twitterInterface = null;
	
	// other globals
	private Calendar calendar = null;
	/**
	 * Overwritten with each session's id value while the session blocks are built.
	 */
	private Calendar sessionCreationTime = null;
	/**
	 * Kept as text from construction, so reusing calendar later leaves the reported start time
	 * unchanged.
	 */
	private String serviceStarted = "";
	private String versionNumber = "";

	private boolean garbageCollectionIsEnabled = false;
	/**
	 * Starts true, so the toolkit's own collection is reported as enabled until the setter turns
	 * it off.
	 */
	private boolean sessionWatcherIsEnabled = true;
	
	public Web2cMessengerProbe(ArrayList<Web2cSessionHandler> sessionHandlerList,
			 				   Web2cTwitterInterface twitterInterface,
			 				   Web2cCommonDeviceAccess commonDeviceAccess, 
			 				   Web2cGarbageCollector sessionWatcher) {
		
		this.web2cSessionHandlerList = sessionHandlerList;
		
		this.twitterInterface = twitterInterface;
		
		this.commonDeviceAccess = commonDeviceAccess;
		
		this.calendar = Calendar.getInstance();
		this.sessionCreationTime = Calendar.getInstance();
		this.serviceStarted = String.valueOf(calendar.getTime().toString());
		this.versionNumber = "6.0.0 Beta (18.11.2011 14:35)";
		
	} // constructor
	
	/**
	 * Sets sessionWatcherIsEnabled, read only by getStatus to pick the toolkit garbage collection
	 * line.
	 */
	public void setWeb2cToolkitGarbageCollection(boolean isEnabled) {
		
		sessionWatcherIsEnabled = isEnabled;
		
	} // setWeb2cToolkitGarbageCollection
	
	/**
	 * Only chooses which Java garbage collection line getStatus writes.
	 */
	public void setJavaGarbageCollection(boolean isEnabled) {
		
		garbageCollectionIsEnabled = isEnabled;
		
	} // setJavaGarbageCollection
	
	/**
	 * Null becomes the text "null". Each character is mapped once, so inserted entities are not
	 * escaped again: "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(Object value) {
		
		String text = String.valueOf(value);
		// Capacity equals the input length; the builder grows as multi-character entities are
		// added.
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
	 * Rebuilds the page on every call without locking or pruning the session list, so each result
	 * shows the state at the time of the call.
	 */
	public ArrayList<String> getStatus() {

		// prepare data
		ArrayList<String> statusPage = new ArrayList<String>();
		// The constructor left calendar at the start time, and earlier calls left it at the last
		// session's poll time, so it must be reset to now before the header uses it.
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		// localSettings comes through IWeb2cConstants; FULL style gives the full date and time in
		// that locale.
		statusPage.add("<div><b><h1>Web2cMessenger Status Page (" 
					   + DateFormat.getDateTimeInstance(
							   							DateFormat.FULL,
							   							DateFormat.FULL,
							   							localSettings
							   							).format(calendar.getTime())
					   + ")</h1></b></div>"
					   );
		
		statusPage.add("<div><b><h2>General:</h2></b></div>");
		
		statusPage.add("<div>\t" + "Web2cToolkit version number: " + versionNumber + "</div>");
		
		statusPage.add("<div>\t" + "Web2cToolkit started at: " + serviceStarted + "</div>");

		statusPage.add("<br>");
		
		// Opposite ifs, so exactly one line is written for each flag.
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
		
		// Timeouts and the limit of 50 sessions are literal text, not read from any setting.
		statusPage.add("<div>\t" + "HTTP session time out [s]: 1320" + "</div>");
		
		statusPage.add("<br>");

		statusPage.add("<div>\t" + "Web2cMessenger session time out [s]: 1200" + "</div>");

		statusPage.add("<div>\t" + "Maximal number of allowed Web2cMessenger sessions: 50" + "</div>");
		statusPage.add("<div>\t" + "Number of active Web2cMessenger sessions: " + web2cSessionHandlerList.size() + "</div>");

		statusPage.add("<br>");

		statusPage.add("<div><b><h2>Twitter:</h2></b></div>");

		// Three outcomes: available and started writes two lines plus the last published message,
		// available and stopped writes "Publishing: stopped", and not available writes only
		// "Service: not available". The started flag is checked only when the service is
		// available.
		if (twitterInterface.getServiceAvailable()) {

			statusPage.add("<div>\t" + "Service: available" + "</div>");
			if (twitterInterface.getServiceStarted()) {
				statusPage.add("<div>\t" + "Publishing: started" + "</div>");
				// The message is escaped, so a status such as "a<b" displays as text.
				statusPage.add("<div>\t" + "Last status published: " + escapeHtml(twitterInterface.getMessage()) + "</div>");
			}
			if (!twitterInterface.getServiceStarted()) {
				statusPage.add("<div>\t" + "Publishing: stopped" + "</div>");
			}
		}
		if (!twitterInterface.getServiceAvailable()) {
			statusPage.add("<div>\t" + "Service: not available" + "</div>");
		}
		
		statusPage.add("<br>");
		
		statusPage.add("<div><b><h2>Session Details:</h2></b></div>");

		for (Iterator<Web2cSessionHandler> iter = web2cSessionHandlerList.iterator(); iter.hasNext(); ) {
			
			Web2cSessionHandler session = iter.next();
			
			// lastPoll and id are both read as epoch milliseconds; this overwrites the current
			// time that was used for the header, which the header has already used.
			calendar.setTimeInMillis(Long.valueOf(session.getAttribute("lastPoll")));
			sessionCreationTime.setTimeInMillis(Long.valueOf(session.getAttribute("id")));
			
			// Client and HTTP session text are escaped before being placed in the page.
			statusPage.add("<div>\t" + 
						   escapeHtml(session.getAttribute("clientInfo")) + ", " + escapeHtml(session.getAttribute("httpSessionInfo")) + 
						   "</div>");
			
			statusPage.add("<div>\t" + 
						   "Web2cMessengerSession id: " + session.getAttribute("id") + " (created at " + 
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

		// One monitor is counted for each entry in the property list.
		statusPage.add("<div>\t" + "Total Number of monitors: " + commonDeviceAccess.getPropertyList().size() + "</div>");
		
		// Totals the per-monitor requester counts, e.g. 1, 4 and 0 give 5.
		int sum = 0;
		for (Iterator<Integer> iter = commonDeviceAccess.getNumberOfRequesterList().iterator(); iter.hasNext(); ) {
			
			Integer value = iter.next();
			
			sum += value.intValue();
		} // for
		statusPage.add("<div>\t" + "Total Number of requesters: " + sum + "</div>");
		
		statusPage.add("<br>");
		
		// The two lists are read in step, so entry i of the requester list must match entry i of
		// the property list. The property list controls the loop, and the requester list must have
		// at least as many entries, or next() throws NoSuchElementException.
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
