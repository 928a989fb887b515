package de.pellerio.web2cToolkit.web2cUtil.web2cDiagnostics;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cGarbageCollector;
import de.pellerio.web2cToolkit.web2cUtil.web2cLifeCycleControl.Web2cSessionHandler;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Builds the status page of one servlet as a list of HTML fragments for the caller to join:
 * general settings, then one entry per session. The Web2cArchiveViewer, Web2cEditor and
 * Web2cGateway probes differ only in the servlet name and the two time outs they show.
 * Dead sessions are removed first, as in the Web2c and Web2cLogbook probes.
 */
public abstract class Web2cSessionProbe implements IWeb2cConstants {

	private ArrayList<Web2cSessionHandler>	web2cSessionHandlerList	= null;
	private Web2cGarbageCollector			garbageCollector		= null;
	private Calendar						calendar				= null;
	private Calendar						sessionCreationTime		= null;

	private String		servletName					= "";
	private int			httpSessionTimeOut			= 0;
	private int			servletSessionTimeOut		= 0;
	private String		serviceStarted				= "";
	private String		versionNumber				= "";
	private boolean		garbageCollectionIsEnabled	= false;
	private boolean		sessionWatcherIsEnabled		= true;

	/**
	 * @param servletName the servlet's name as shown on the page, e.g. "Web2cEditor"
	 * @param httpSessionTimeOut the HTTP session time out shown, in seconds
	 * @param servletSessionTimeOut the servlet's own session time out shown, in seconds
	 */
	protected Web2cSessionProbe(ArrayList<Web2cSessionHandler> sessionHandlerList, Web2cGarbageCollector gc,
			String servletName, int httpSessionTimeOut, int servletSessionTimeOut) {

		this.web2cSessionHandlerList = sessionHandlerList;
		this.garbageCollector		 = gc;
		this.servletName			 = servletName;
		this.httpSessionTimeOut		 = httpSessionTimeOut;
		this.servletSessionTimeOut	 = servletSessionTimeOut;
		calendar					 = Calendar.getInstance();
		sessionCreationTime			 = Calendar.getInstance();
		serviceStarted				 = String.valueOf(calendar.getTime().toString());
		versionNumber				 = "6.0.0 Beta (18.11.2011 14:35)";
	}

	/**
	 * Null becomes the text "null"; each character is mapped once.
	 */
	protected static String escapeHtml(Object value) {

		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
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

	public void setWeb2cToolkitGarbageCollection(boolean flag) {

		this.sessionWatcherIsEnabled = flag;
	}

	public void setJavaGarbageCollection(boolean flag) {

		this.garbageCollectionIsEnabled = flag;
	}

	public ArrayList<String> getStatus() {

		synchronized (this.web2cSessionHandlerList) {
			this.garbageCollector.removeDeadSessions(this.web2cSessionHandlerList);
		}
		ArrayList<String> statusList = new ArrayList<String>();

		statusList.add("<div><b><h1>" + this.servletName + " Status Page ("
				+ DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, localSettings).format(Calendar.getInstance().getTime()) + ")"
				+ "</h1></b></div>");
		statusList.add("<div><b><h2>General:</h2></b></div>");
		statusList.add("<div>\tWeb2cToolkit version number: " + this.versionNumber + "</div>");
		statusList.add("<div>\tWeb2cToolkit started at: " + this.serviceStarted + "</div>");
		statusList.add("<br>");
		statusList.add("<div>\tJava garbage collection: " + (this.garbageCollectionIsEnabled ? "enabled" : "disabled") + "</div>");
		statusList.add("<div>\tWeb2cToolkit garbage collection: " + (this.sessionWatcherIsEnabled ? "enabled" : "disabled") + "</div>");
		statusList.add("<br>");
		statusList.add("<div>\tHTTP session time out [s]: " + this.httpSessionTimeOut + "</div>");
		statusList.add("<br>");
		statusList.add("<div>\t" + this.servletName + " session time out [s]: " + this.servletSessionTimeOut + "</div>");
		statusList.add("<div>\tMaximal number of allowed " + this.servletName + " sessions: 50</div>");
		statusList.add("<div>\tNumber of active " + this.servletName + " sessions: " + this.web2cSessionHandlerList.size() + "</div>");
		statusList.add("<br>");

		statusList.add("<div><b><h2>Session Details:</h2></b></div>");
		Iterator<Web2cSessionHandler> iterator = this.web2cSessionHandlerList.iterator();
		while (iterator.hasNext()) {
			Web2cSessionHandler sessionHandler = iterator.next();
			// lastPoll and id are epoch milliseconds; the id is also the creation time.
			this.calendar.setTimeInMillis(Long.valueOf(sessionHandler.getAttribute("lastPoll")));
			this.sessionCreationTime.setTimeInMillis(Long.valueOf(sessionHandler.getAttribute("id")));
			statusList.add("<div>\t" + escapeHtml(sessionHandler.getAttribute("clientInfo")) + ", " + escapeHtml(sessionHandler.getAttribute("httpSessionInfo")) + "</div>");
			statusList.add("<div>\t" + this.servletName + "Session id: " + escapeHtml(sessionHandler.getAttribute("id"))
					+ " (created at " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, localSettings).format(sessionCreationTime.getTime()) + "), "
					+ "User: " + escapeHtml(sessionHandler.getAttribute("userName")) + ", "
					+ "Configuration file loaded: " + escapeHtml(sessionHandler.getAttribute("loadedConfigFileName")) + ", "
					+ "Last update requested at: " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, localSettings).format(calendar.getTime()) + "</div>");
			statusList.add("<br>");
		}
		return statusList;
	}
}
