/*
 * Builds one web page from a page configuration file and keeps it live. The constructor reads page
 * attributes such as title, refresh interval, scale, sound and access lists, works out the user's
 * privilege, then builds sections and embedded pages that supply their own HTML, JavaScript and
 * components. getPage assembles the HTML document and writes the browser script to a timestamped
 * file, and that script polls the server and updates elements by ID. A background PageUpdater
 * thread repeatedly gathers each component's update text, escapes it and passes it back through
 * the Observer callback, where getUpdate reads it.
 */
package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatHandler;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cKeyBoardListener;
import de.pellerio.web2cToolkit.web2cUtil.web2cEscape.Web2cASCIICharacterEscaper;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cConfigReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cJavascriptWriter;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.jfree.chart.JFreeChart;

/**
 * Acts as an Observer so that its own PageUpdater can push each finished update string into
 * pageUpdate.
 */
public class Web2cPage implements IWeb2cConstants, Observer {
	/**
	 * Holds one inner list of HTML lines per section, taken once from Web2cSection.getHTML when
	 * the section is built; getHTML emits them in section order.
	 */
	protected ArrayList<ArrayList<String>> sectionsHTML = new ArrayList<ArrayList<String>>();
	/**
	 * Holds one inner list of script lines per section, also captured once at construction and
	 * emitted by getJavaScript after the page's own script.
	 */
	protected ArrayList<ArrayList<String>> sectionsJavaScript = new ArrayList<ArrayList<String>>();
	protected ArrayList<Web2cSection> sections = new ArrayList<Web2cSection>();
	/**
	 * Embedded pages are asked for their HTML, script and components on every call, unlike
	 * sections, whose HTML and script are cached.
	 */
	protected ArrayList<Web2cEmbeddedPage> embeddedPages = new ArrayList<Web2cEmbeddedPage>();
	
	protected String hostURL = null;
	
	protected String homeDir = null;
	protected String webDir = null;
	protected int language = 0;
	protected Web2cPage rootPage = null;
	
	private String title = null;
	private String updateTime = null;
	private String message = null;
	
	/**
	 * Both scales are 0.0 here, but decodeAttributes sets them to 1.0 before any section or
	 * embedded page is built; they multiply embedded page offsets.
	 */
	protected double xScale = 0.0;
	protected double yScale = 0.0;
	/**
	 * An "x,y" pixel origin, "0,0" for this page, to which embedded page bounds are added before
	 * scaling; referenceId prefixes embedded page IDs and script element IDs.
	 */
	protected String referencePoint = null;
	protected String referenceId = null;
	
	private Web2cHistory history = null;
	
	protected String userName = null;
	private String userAddress = null;
	private boolean reconnect = false;
	private String accessMode = null;
	/**
	 * These access lists are filled by decodeAttributes from repeated config attributes. Entries
	 * are a bare name or name(address), and an address may use * for any dotted part.
	 */
	private ArrayList<String> expertName = null;
	private ArrayList<String> supervisorName = null;
	private ArrayList<String> expertAddress = null;
	private ArrayList<String> exclusiveName = null;
	/**
	 * Set in this class to one of "layman", "expert" or "supervisor", and passed to every section
	 * and embedded page when they are constructed.
	 */
	protected String userPrivilege = null;
	private String networkPrivilege = null;
	
	protected Web2cCommonDeviceAccess commonDeviceAccess = null;
	protected Web2cCommonVideoConnector commonVideoConnector = null;
	protected Web2cChatChannel chatChannel = null;
	private String chatChannelId = null;
	private Web2cChatHandler chatHandler = null;
	protected Web2cFileLogger debugLogger = null;
	protected Web2cKeyBoardListener debugListener = null;
	
	protected String web2cSession = null;
	protected String pageConfigFile = null;
	protected boolean soundEnabled = false;
	/**
	 * Passed to sections, embedded pages and the history, and shown in the title as "Data:
	 * simulated" when true.
	 */
	protected boolean simulation = true;
	/**
	 * Collects messages from config reading, sections and embedded pages; getError exposes them
	 * only when debug is on.
	 */
	protected String error = "";
	protected boolean debug = false;
	/**
	 * True when the config lists exclusive users and this user is not among them; constructPage
	 * then builds no sections or embedded pages.
	 */
	protected boolean exclusive = false;
	
	private PageUpdater pageUpdater = null;
	/**
	 * Latest escaped update string written by the updater thread through update(); stays empty
	 * until the first cycle has finished.
	 */
	private String pageUpdate = "";
	
	/**
	 * Shared progress holder handed to sections and embedded pages; the constructor replaces this
	 * initial one-element array with the caller's array.
	 */
	private volatile Double[] constructionProgress = new Double [1];
	
	/**
	 * Font factor written into the page script as fontScale; scalePowerFactor is the exponent of
	 * the soft minimum computed from xScale and yScale in decodeAttributes.
	 */
	private double scale = 1.0;
	private double scalePowerFactor = 10.0;
	
	private Web2cASCIICharacterEscaper characterEscaper = null;
	
	/**
	 * The steps must run in this order. chatChannel must exist before constructPage, because
	 * sections and embedded pages receive it. constructPage runs decodeAttributes, which sets the
	 * updateTime that PageUpdater needs. characterEscaper must be set before the updater thread
	 * starts, because run() reads it.
	 */
	public Web2cPage(String _hostURL, String _sessionKey, String _accessType, String _homeDir, String _webDir,
			String _pageConfigFile, int _language, String _userName, String _userAddress, boolean _simulation,
			Web2cCommonDeviceAccess _commonDeviceAccess, Web2cCommonVideoConnector _commonVideoConnector,
			Web2cChatHandler _chatHandler, Web2cFileLogger _debugLogger, Web2cKeyBoardListener _debugListener, 
			Double[] _constructionProgress) {
		
		hostURL = _hostURL;
		web2cSession = _sessionKey;
		accessMode = _accessType;
		
		homeDir = _homeDir;
		webDir = _webDir;
		language = _language;
		
		rootPage = this;
		referenceId = "mainPage";
		referencePoint = ("0,0");
		userPrivilege = "layman";
		networkPrivilege = "layman";
		
		// A null user name becomes "guest" and a null address becomes "", so the later splits and
		// comparisons in decodeAttributes always have a string to work on.
		if (_userName == null) {
			userName = "guest";
		}
		else {
			userName = _userName;
		}
		
		if (_userAddress == null) {
			userAddress = "";
		}
		else {
			userAddress = _userAddress;
		}
		
		simulation = _simulation;
		debugLogger = _debugLogger;
		debugListener = _debugListener;
		commonDeviceAccess = _commonDeviceAccess;
		commonVideoConnector = _commonVideoConnector;
		chatHandler = _chatHandler;
		constructionProgress = _constructionProgress;
		
		pageConfigFile = _pageConfigFile;
		
		// The page config file name doubles as the chat channel key, so the channel is looked up
		// from the handler by that name.
		chatChannelId = _pageConfigFile;
		chatChannel = chatHandler.getChatChannel(chatChannelId);
		
		constructPage();
		getComponents();
		
		history  = new Web2cHistory(web2cSession, homeDir, "120", "1000px", "800px", simulation, _commonDeviceAccess, _commonVideoConnector);
		characterEscaper = new Web2cASCIICharacterEscaper();
		
		// Starts the background thread at once. Its interval is the page refresh time in
		// milliseconds, the same value the browser script uses for its polling timer.
		pageUpdater = new PageUpdater(this, getUpdateTime());
		pageUpdater.addObserver(this);
	}
	
	public String getSessionId() {
		return web2cSession;
	}
	
	/**
	 * Returns the most recent complete update string; a caller that polls faster than the updater
	 * cycle may receive the same string twice.
	 */
	public String getUpdate() {
		return pageUpdate;
	}
	
	public int getUpdateTime() {
		// Parses the millisecond string set in decodeAttributes; e.g. a timeInterval attribute of
		// 3 gives "3000" and thus 3000 here.
		return Integer.valueOf(updateTime);
	}
	
	/**
	 * Detaches first so no later notification overwrites pageUpdate, then clears the loop flag;
	 * the thread ends once its current cycle and sleep are over.
	 */
	public void stopUpdate() {
		pageUpdater.deleteObserver(this);
		pageUpdater.stopUpdate();
	}
	
	public boolean getUpdaterStatus() {
		return pageUpdater.getUpdaterStatus();
	}
	
	@Override
	public void update(Observable observable, Object obj) {
		// Accepts notifications only from this page's own updater, whose payload is the escaped
		// string built in PageUpdater.run.
		if (observable.equals(pageUpdater)) {
			pageUpdate = (String) obj;
		}
	}
	
	/**
	 * Concatenates each component's monitor names in getComponents order; names that occur in
	 * several components are kept as duplicates.
	 */
	public ArrayList<String> getMonitors() {
		ArrayList<String> monitorList = new ArrayList<String>();
		
		Iterator<Web2cComponent> it = getComponents().iterator();
		while (it.hasNext()) {
			Web2cComponent web2cComponent = it.next();
			
			ArrayList<String> monitors = web2cComponent.getMonitors();
			if (!monitors.isEmpty()) {
				monitorList.addAll(monitors);
			}
		}
		
		return monitorList;
	}
    
    /**
     * Same walk as getMonitors but over video receivers, again keeping duplicates in component
     * order.
     */
    public ArrayList<String> getVideoReceivers() {
        ArrayList<String> receiverList = new ArrayList<String>();
        
        Iterator<Web2cComponent> it = getComponents().iterator();
        while (it.hasNext()) {
            Web2cComponent web2cComponent = it.next();
            
            ArrayList<String> receivers = web2cComponent.getReceivers();
            if (!receivers.isEmpty()) {
                receiverList.addAll(receivers);
            }
        }
        
        return receiverList;
    }
	
	public Web2cCommonDeviceAccess getCommonDeviceAccess() {
		return commonDeviceAccess;
	}
	
	public Web2cCommonVideoConnector getCommonVideoConnector() {
		return commonVideoConnector;
	}
	
	public String getChatChannelId() {
		return chatChannelId;
	}
	
	public Web2cChatHandler getChatHandler() {
		return chatHandler;
	}
	
	/**
	 * Matches on the exact runtime class name, so subclasses of Web2cTrend or Web2cHisto are not
	 * found. The loop does not stop at a hit, so with duplicate IDs the last match wins; null
	 * means nothing matched.
	 */
	public JFreeChart getChart(String widgetId) {
		JFreeChart chart = null;
		
		Iterator<Web2cComponent> it = getComponents().iterator();
		while (it.hasNext()) {
			Web2cComponent web2cComponent = it.next();
			
			if (web2cComponent.getClass().getName().equals("de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cTrend")) {
				if (widgetId.equals(web2cComponent.getID())) {
					chart = ((Web2cTrend) web2cComponent).getChart();
				}
			}
			else if (web2cComponent.getClass().getName().equals("de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cHisto")) {
				if (widgetId.equals(web2cComponent.getID())) {
					chart = ((Web2cHisto) web2cComponent).getChart();
				}
			}
		}
		
		return chart;
	}

	/**
	 * Same search as getChart, returning 0 when no trend or histogram has this ID.
	 */
	public int getChartWidth(String chartId) {
		int chartWidth = 0;
		
		Iterator<Web2cComponent> it = getComponents().iterator();
		while (it.hasNext()) {
			Web2cComponent web2cComponent = it.next();
			
			if (web2cComponent.getClass().getName().equals("de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cTrend")) {
				if (chartId.equals(web2cComponent.getID())) {
					chartWidth = ((Web2cTrend) web2cComponent).getChartWidth();
				}
			}
			else if (web2cComponent.getClass().getName().equals("de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cHisto")) {
				if (chartId.equals(web2cComponent.getID())) {
					chartWidth = ((Web2cHisto) web2cComponent).getChartWidth();
				}
			}
		}
		
		return chartWidth;
	}

	/**
	 * Same search as getChartWidth, returning 0 when no trend or histogram has this ID.
	 */
	public int getChartHeight(String chartId) {
		int chartHeight = 0;
		
		Iterator<Web2cComponent> it = getComponents().iterator();
		while (it.hasNext()) {
			Web2cComponent web2cComponent = it.next();
			
			if (web2cComponent.getClass().getName().equals("de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cTrend")) {
				if (chartId.equals(web2cComponent.getID())) {
					chartHeight = ((Web2cTrend) web2cComponent).getChartHeight();
				}
			}
			else if (web2cComponent.getClass().getName().equals("de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cHisto")) {
				if (chartId.equals(web2cComponent.getID())) {
					chartHeight = ((Web2cHisto) web2cComponent).getChartHeight();
				}
			}
		}
		
		return chartHeight;
	}
	
	/**
	 * Fills the caller's stream with the current frame of the Web2cVideo whose ID matches; the
	 * stream is left untouched when nothing matches.
	 */
	public void getVideoImage(String widgetId, ByteArrayOutputStream imageBytes) {
		Iterator<Web2cComponent> it = getComponents().iterator();
		while (it.hasNext()) {
			Web2cComponent web2cComponent = it.next();
			
			if (web2cComponent.getClass().getName().equals("de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cVideo")) {
				if (widgetId.equals(web2cComponent.getID())) {
					((Web2cVideo) web2cComponent).getVideoFrame(imageBytes);
				}
			}
		}
	}
	
	/**
	 * Builds a new flat list on every call: each section followed by its own components, then the
	 * components of every embedded page, but not the embedded page objects themselves. The updater
	 * thread rebuilds this list on every cycle.
	 */
	public ArrayList<Web2cComponent> getComponents() {
		ArrayList<Web2cComponent> list = new ArrayList<Web2cComponent>();
		
		Iterator<Web2cSection> sectionIt = sections.iterator();
		while (sectionIt.hasNext()) {
			Web2cSection section = sectionIt.next();
			
			list.add(section);
			
			Iterator<Web2cComponent> web2cComponentIt = section.getComponents().iterator();
			while (web2cComponentIt.hasNext()) {
				list.add(web2cComponentIt.next());
			}
		}
		
		Iterator<Web2cEmbeddedPage> embIt = embeddedPages.iterator();
		while (embIt.hasNext()) {
			Iterator<Web2cComponent> web2cComponentIt = embIt.next().getComponents().iterator();
			while (web2cComponentIt.hasNext()) {
				list.add(web2cComponentIt.next());
			}
		}
		
		return list;
	}
	
	/**
	 * Section HTML comes from the lists cached at construction, while embedded page HTML is
	 * fetched anew; sections always come before embedded pages.
	 */
	public ArrayList<String> getHTML() {
		ArrayList<String> pageHTML = new ArrayList<String>();
		
		Iterator<ArrayList<String>> htmlSectionsIt = this.sectionsHTML.iterator();
		while (htmlSectionsIt.hasNext()) {
			ArrayList<String> htmlSection = htmlSectionsIt.next();
			
			Iterator<String> htmlSectionIt = htmlSection.iterator();
			while (htmlSectionIt.hasNext()) {
				String html = htmlSectionIt.next();
				pageHTML.add(html);
			}
		}
		
		Iterator<Web2cEmbeddedPage> embIt = embeddedPages.iterator();
		while (embIt.hasNext()) {
			ArrayList<String> embPageHTML = embIt.next().getHTML();
			
			Iterator<String> embHTMLIt = embPageHTML.iterator();
			while (embHTMLIt.hasNext()) {
				String html = embHTMLIt.next();
				pageHTML.add(html);
			}
		}
		
	    return pageHTML;
	}

	/**
	 * Emits the page's own script, then each section's cached script, then each embedded page's
	 * script. Config decides the optional parts. The polling timer is added only for a positive
	 * updateTime. playSound gets a body only when sound is on. The server search is added only for
	 * open access with reconnect on.
	 */
	public ArrayList<String> getJavaScript() {
	    ArrayList<String> pageJavaScript = new ArrayList<String>();
	    
	    //java script related to this page
	    pageJavaScript.add("\t//Page: " +  referenceId);
	    pageJavaScript.add("\t\tvar xhr;");
	    pageJavaScript.add("\t\tvar updateTimer;");
	    pageJavaScript.add("\t\tvar searchForServerTimer;");
	    pageJavaScript.add("\t\tvar sessionId = " + web2cSession + ";");
	    pageJavaScript.add("\t\tvar platform = navigator.platform;");
	    // fontScale carries the soft-minimum scale. It is about 0.933 for a scale attribute of 1,1
	    // and 1.0 when no scale attribute is set, and handleBrowserSpecifica reduces it further
	    // for Linux clients.
	    pageJavaScript.add("\t\tvar fontScale = " + scale + ";");
	    pageJavaScript.add("\t\tfunction initPage() {");
	    pageJavaScript.add("\t\t\thandleBrowserSpecifica();");
	    // Polling starts two seconds after load, once the size and font adjustments in
	    // handleBrowserSpecifica have run.
	    pageJavaScript.add("\t\t\tsetTimeout(startUpdate, 2000);");
	    pageJavaScript.add("\t\t}");
	    // For Internet Explorer, bordered DIVs are widened by twice their border width, and for
	    // Firefox, bordered IMGs are shrunk by the same amount. E.g. a 100px wide DIV with a 2px
	    // border becomes 104px under MSIE.
	    pageJavaScript.add("\t\tfunction handleBrowserSpecifica() {");
	    pageJavaScript.add("\t\t\tvar browser = navigator.userAgent;");
	    pageJavaScript.add("\t\t\tif (browser.indexOf(\"MSIE\") >= 0) {");
	    pageJavaScript.add("\t\t\t\tvar element = document.getElementsByTagName(\"DIV\");");
	    pageJavaScript.add("\t\t\t\tfor (var i = 0; i < element.length; i++) {");
	    pageJavaScript.add("\t\t\t\t\tif (element[i].style.borderStyle == \"solid\") {");
	    pageJavaScript.add("\t\t\t\t\t\tvar widthandunits = element[i].style.width.split(\"p\");");
	    pageJavaScript.add("\t\t\t\t\t\tvar heightandunits = element[i].style.height.split(\"p\");");
	    pageJavaScript.add("\t\t\t\t\t\tvar width = widthandunits[0];");
	    pageJavaScript.add("\t\t\t\t\t\tvar height = heightandunits[0];");
	    pageJavaScript.add("\t\t\t\t\t\tvar bordersizeandunits = element[i].style.borderWidth.split(\"p\");");
	    pageJavaScript.add("\t\t\t\t\t\tvar bordersize = bordersizeandunits[0];");
	    pageJavaScript.add("\t\t\t\t\t\telement[i].style.width = String(parseInt(width) + (2 * parseInt(bordersize))) + \"px\";");
	    pageJavaScript.add("\t\t\t\t\t\telement[i].style.height = String(parseInt(height) + (2 * parseInt(bordersize))) + \"px\";");
	    pageJavaScript.add("\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t}");
	    pageJavaScript.add("\t\t\t}");
	    pageJavaScript.add("\t\t\tif (browser.indexOf(\"Firefox\") >= 0) {");
	    pageJavaScript.add("\t\t\t\tvar element = document.getElementsByTagName(\"IMG\");");
	    pageJavaScript.add("\t\t\t\tfor (var i = 0; i < element.length; i++) {");
	    pageJavaScript.add("\t\t\t\t\tif (element[i].style.borderStyle == \"solid\") {");
	    pageJavaScript.add("\t\t\t\t\t\tvar widthandunits = element[i].style.width.split(\"p\");");
	    pageJavaScript.add("\t\t\t\t\t\tvar heightandunits = element[i].style.height.split(\"p\");");
	    pageJavaScript.add("\t\t\t\t\t\tvar width = widthandunits[0];");
	    pageJavaScript.add("\t\t\t\t\t\tvar height = heightandunits[0];");
	    pageJavaScript.add("\t\t\t\t\t\tvar bordersizeandunits = element[i].style.borderWidth.split(\"p\");");
	    pageJavaScript.add("\t\t\t\t\t\tvar bordersize = bordersizeandunits[0];");
	    pageJavaScript.add("\t\t\t\t\t\telement[i].style.width = String(parseInt(width) - (2 * parseInt(bordersize))) + \"px\";");
	    pageJavaScript.add("\t\t\t\t\t\telement[i].style.height = String(parseInt(height) - (2 * parseInt(bordersize))) + \"px\";");
	    pageJavaScript.add("\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t}");
	    pageJavaScript.add("\t\t\t}");
	    // On Linux the factor is multiplied by 0.75, e.g. 1.0 becomes 0.75. Every px font size of
	    // DIV, TEXTAREA, BUTTON and INPUT elements is then multiplied by it, so 12px becomes 9px.
	    pageJavaScript.add("\t\t\tif (platform.indexOf(\"Linux\") >= 0) {");
	    pageJavaScript.add("\t\t\t\tvar fontScaleLinux = 0.75;");
	    pageJavaScript.add("\t\t\t\tfontScale = fontScale * fontScaleLinux;");
	    pageJavaScript.add("\t\t\t}");
	    pageJavaScript.add("\t\t\tvar element = document.getElementsByTagName(\"DIV\");");
	    pageJavaScript.add("\t\t\tfor (var i = 0; i < element.length; i++) {");
	    pageJavaScript.add("\t\t\t\tif (element[i].style.fontSize.indexOf(\"p\") >= 0) {");
	    pageJavaScript.add("\t\t\t\t\tvar fontsizeandunits = element[i].style.fontSize.split(\"p\");");
	    pageJavaScript.add("\t\t\t\t\tvar fontsize = fontsizeandunits[0];");
	    pageJavaScript.add("\t\t\t\t\telement[i].style.fontSize = String(parseInt(fontsize) * fontScale) + \"px\";");
	    pageJavaScript.add("\t\t\t\t}");
	    pageJavaScript.add("\t\t\t}");
	    pageJavaScript.add("\t\t\tvar element = document.getElementsByTagName(\"TEXTAREA\");");
	    pageJavaScript.add("\t\t\tfor (var i = 0; i < element.length; i++) {");
	    pageJavaScript.add("\t\t\t\tif (element[i].style.fontSize.indexOf(\"p\") >= 0) {");
	    pageJavaScript.add("\t\t\t\t\tvar fontsizeandunits = element[i].style.fontSize.split(\"p\");");
	    pageJavaScript.add("\t\t\t\t\tvar fontsize = fontsizeandunits[0];");
	    pageJavaScript.add("\t\t\t\t\telement[i].style.fontSize = String(parseInt(fontsize) * fontScale) + \"px\";");
	    pageJavaScript.add("\t\t\t\t}");
	    pageJavaScript.add("\t\t\t}");
	    pageJavaScript.add("\t\t\tvar element = document.getElementsByTagName(\"BUTTON\");");
	    pageJavaScript.add("\t\t\tfor (var i = 0; i < element.length; i++) {");
	    pageJavaScript.add("\t\t\t\tif (element[i].style.fontSize.indexOf(\"p\") >= 0) {");
	    pageJavaScript.add("\t\t\t\t\tvar fontsizeandunits = element[i].style.fontSize.split(\"p\");");
	    pageJavaScript.add("\t\t\t\t\tvar fontsize = fontsizeandunits[0];");
	    pageJavaScript.add("\t\t\t\t\telement[i].style.fontSize = String(parseInt(fontsize) * fontScale) + \"px\";");
	    pageJavaScript.add("\t\t\t\t}");
	    pageJavaScript.add("\t\t\t}");
	    pageJavaScript.add("\t\t\tvar element = document.getElementsByTagName(\"INPUT\");");
	    pageJavaScript.add("\t\t\tfor (var i = 0; i < element.length; i++) {");
	    pageJavaScript.add("\t\t\t\tif (element[i].style.fontSize.indexOf(\"p\") >= 0) {");
	    pageJavaScript.add("\t\t\t\t\tvar fontsizeandunits = element[i].style.fontSize.split(\"p\");");
	    pageJavaScript.add("\t\t\t\t\tvar fontsize = fontsizeandunits[0];");
	    pageJavaScript.add("\t\t\t\t\telement[i].style.fontSize = String(parseInt(fontsize) * fontScale) + \"px\";");
	    pageJavaScript.add("\t\t\t\t}");
	    pageJavaScript.add("\t\t\t}");
	    pageJavaScript.add("\t\t}");
	    pageJavaScript.add("\t\tfunction startUpdate() {");
	    pageJavaScript.add("\t\t\tinitXhr();");
	    // No timer is created when updateTime is 0 or negative, so the page no longer changes
	    // after load.
	    if (Integer.valueOf(updateTime) > 0) {
		    pageJavaScript.add("\t\t\tvar last = new Date();");
		    pageJavaScript.add("\t\t\tlastUpdate = last.getTime();");
		    pageJavaScript.add("\t\t\tupdateTimer = setInterval(\"getServerData()\"," + updateTime + ");");
	    }
	    pageJavaScript.add("\t\t}");
	    pageJavaScript.add("\t\tfunction initXhr() {");
	    pageJavaScript.add("\t\t\ttry {");
	    // The two ActiveX XMLHTTP forms are tried first, and the standard XMLHttpRequest is used
	    // only when both fail.
	    pageJavaScript.add("\t\t\t\txhr = new ActiveXObject(\"Msxml2.XMLHTTP\");");
	    pageJavaScript.add("\t\t\t} catch (event1) {");
	    pageJavaScript.add("\t\t\t\ttry {");
	    pageJavaScript.add("\t\t\t\t\txhr = new ActiveXObject(\"Microsoft.XMLHTTP\");");
	    pageJavaScript.add("\t\t\t\t} catch (event2) {");
	    pageJavaScript.add("\t\t\t\t\txhr = false;");
	    pageJavaScript.add("\t\t\t\t}");
	    pageJavaScript.add("\t\t\t}");
	    pageJavaScript.add("\t\t\tif (!xhr && typeof XMLHttpRequest !=\"undefined\") {");
	    pageJavaScript.add("\t\t\t\txhr = new XMLHttpRequest();");
	    pageJavaScript.add("\t\t\t}");
	    pageJavaScript.add("\t\t}");
	    pageJavaScript.add("\t\tfunction getServerData() {");
	    pageJavaScript.add("\t\t\tvar now = new Date();");
	    // Each poll posts an XML-like param holding the session and a millisecond timestamp, so
	    // every request URL is distinct.
	    pageJavaScript.add("\t\t\txhr.open(\"post\", \"/web2cToolkit/Web2c?param=<update><sessionId>\" + sessionId + \"</sessionId><timeStamp>\" + String(now.getTime()) + \"</timeStamp></update>\", true);");
	    pageJavaScript.add("\t\t\txhr.onreadystatechange = updatePage;");
	    pageJavaScript.add("\t\t\txhr.send(null);");
	    pageJavaScript.add("\t\t}");
	    pageJavaScript.add("\t\tfunction playSound(soundUrl) {");
	    // Without sound the function body stays empty, so the calls from updatePage do nothing.
	    if (soundEnabled) {
		    // The player is replaced rather than reused. The old embed is removed, and a missing
		    // one is ignored by the empty catch. A new autostarting embed pointing into userdocs
		    // is then appended.
		    pageJavaScript.add("\t\t\tvar parentElement = document.getElementById(\"" + referenceId + "_sound\");");
		    pageJavaScript.add("\t\t\ttry {");
		    pageJavaScript.add("\t\t\t\tvar oldElement = document.getElementById(\"" + referenceId + "_sound_player\");");
		    pageJavaScript.add("\t\t\t\tparentElement.removeChild(oldElement);");
		    pageJavaScript.add("\t\t\t} catch (event) {}");
		    pageJavaScript.add("\t\t\tvar newElement = document.createElement(\"embed\");");
		    pageJavaScript.add("\t\t\tnewElement.id = \"" + referenceId + "_sound_player\";");
		    pageJavaScript.add("\t\t\tnewElement.style.width = \"1px\";");
		    pageJavaScript.add("\t\t\tnewElement.style.height = \"1px\";");
		    pageJavaScript.add("\t\t\tnewElement.hidden = \"true\";");
		    pageJavaScript.add("\t\t\tnewElement.autostart = \"true\";");
		    pageJavaScript.add("\t\t\tnewElement.loop = \"false\";");
		    pageJavaScript.add("\t\t\tnewElement.src = \"userdocs/\" + soundUrl;");
		    pageJavaScript.add("\t\t\tparentElement.appendChild(newElement);");
	    }
	    pageJavaScript.add("\t\t}");
	    // searchForServer is defined only under the same condition that later schedules it, so the
	    // generated script refers to it only when it exists.
	    if (reconnect && accessMode.equals("open") && Integer.valueOf(updateTime) > 0) {
	    	pageJavaScript.add("\t\tfunction searchForServer() {");
	    	pageJavaScript.add("\t\t\tvar xhrsearch;");
	    	pageJavaScript.add("\t\t\ttry {");
	    	pageJavaScript.add("\t\t\t\txhrsearch = new ActiveXObject(\"Msxml2.XMLHTTP\");");
	    	pageJavaScript.add("\t\t\t} catch (event1) {");
	    	pageJavaScript.add("\t\t\t\ttry {");
	    	pageJavaScript.add("\t\t\t\t\txhrsearch = new ActiveXObject(\"Microsoft.XMLHTTP\");");
	    	pageJavaScript.add("\t\t\t\t} catch (event2) {");
	    	pageJavaScript.add("\t\t\t\t\txhrsearch = false;");
	    	pageJavaScript.add("\t\t\t\t}");
	    	pageJavaScript.add("\t\t\t}");
	    	pageJavaScript.add("\t\t\tif (!xhrsearch && typeof XMLHttpRequest !=\"undefined\") {");
	    	pageJavaScript.add("\t\t\t\txhrsearch = new XMLHttpRequest();");
	    	pageJavaScript.add("\t\t\t}");
	    	// Once checkAlive answers exactly <return>alive</return>, the browser goes to a URL
	    	// rebuilt from the current one: the text before "(load)", then "(open)", then whatever
	    	// follows the first "]".
	    	pageJavaScript.add("\t\t\txhrsearch.open(\"post\", \"/web2cToolkit/Web2c?param=checkAlive\", true);");
	    	pageJavaScript.add("\t\t\txhrsearch.onreadystatechange = function() {");
	    	pageJavaScript.add("\t\t\t\tif (xhrsearch.readyState == 4) {");
	    	pageJavaScript.add("\t\t\t\t\tif (xhrsearch.responseText == \"<return>alive</return>\") {"); 
	    	pageJavaScript.add("\t\t\t\t\t\twindow.location.href = location.href.split(\"(load)\")[0] + \"(open)\" + location.href.split(\"]\")[1];"); 
	    	pageJavaScript.add("\t\t\t\t\t}"); 
	    	pageJavaScript.add("\t\t\t\t}"); 	
	    	pageJavaScript.add("\t\t\t};"); 
	    	pageJavaScript.add("\t\t\txhrsearch.send(null);");
	    	pageJavaScript.add("\t\t}");
	    }
	    pageJavaScript.add("\t\tfunction updatePage() {");
	    pageJavaScript.add("\t\t\tvar response;");
	    pageJavaScript.add("\t\t\tvar ret;");
	    pageJavaScript.add("\t\t\tvar element");
	    pageJavaScript.add("\t\t\tvar value;");
	    pageJavaScript.add("\t\t\tvar update;");
	    pageJavaScript.add("\t\t\tvar styleMod;");
	    pageJavaScript.add("\t\t\tvar ref;");
	    pageJavaScript.add("\t\t\tvar elementType;");
	    pageJavaScript.add("\t\t\tif (xhr.readyState == 4) {");
	    // An empty response ends up here. A configured message is shown only when reconnect is
	    // off. With reconnect on, the update timer is replaced by a server search every 30
	    // seconds.
	    pageJavaScript.add("\t\t\t\tif (xhr.responseText == \"\") {");
	    // message starts as a single space, so this alert is emitted only when a message attribute
	    // was set.
	    if (!reconnect && !message.equals("") && !message.equals(" ")) {
	    	pageJavaScript.add("\t\t\t\t\twindow.alert(\"" + message + "\");");
	    }
	    if (reconnect && accessMode.equals("open") && Integer.valueOf(updateTime) > 0) {
		    pageJavaScript.add("\t\t\t\t\tclearInterval(updateTimer);");
		    pageJavaScript.add("\t\t\t\t\tsearchForServerTimer = setInterval(\"searchForServer()\", 30000);");
	    }
	    pageJavaScript.add("\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\telse {");
	    pageJavaScript.add("\t\t\t\t\tresponse = unescape(xhr.responseText);");
	    // Cuts 8 characters from the front and 9 from the end of the unescaped response, then
	    // splits it into update records. The loop skips the last piece, the text after the final
	    // </update>.
	    pageJavaScript.add("\t\t\t\t\tresponse = response.substring(8, response.length - 9);");
	    pageJavaScript.add("\t\t\t\t\tret = response.split(\"</update>\");");
	    pageJavaScript.add("\t\t\t\t\tfor (var i = 0; i < ret.length - 1; i++) {");
	    pageJavaScript.add("\t\t\t\t\t\ttry {");
	    pageJavaScript.add("\t\t\t\t\t\t\tupdate = ret[i].replace(\"<update>\", \"\");");
	    // Each record reads <id>ID</id><value>VALUE</value>, followed by zero or more
	    // <style>name,value</style> entries. E.g.
	    // <id>a</id><value>5</value><style>color,red</style> gives element "a", value "5" and the
	    // style pair color/red.
	    pageJavaScript.add("\t\t\t\t\t\t\telement = update.split(\"</value>\")[0].split(\"</id><value>\")[0].replace(\"<id>\", \"\");");
	    pageJavaScript.add("\t\t\t\t\t\t\tvalue = update.split(\"</value>\")[0].split(\"</id><value>\")[1];");
	    pageJavaScript.add("\t\t\t\t\t\t\tvalue = unescape(value);");
	    pageJavaScript.add("\t\t\t\t\t\t\tstyleMod = update.split(\"</value>\")[1].split(\"</style>\");");
	    pageJavaScript.add("\t\t\t\t\t\t\tfor (var j = 0; j < styleMod.length - 1; j++) {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\tstyleMod[j] = styleMod[j].replace(\"<style>\", \"\");");
	    pageJavaScript.add("\t\t\t\t\t\t\t}");
	    // Records for IDs that are not on the page are skipped. A parse error inside a record is
	    // swallowed by the catch, so the remaining records still apply.
	    pageJavaScript.add("\t\t\t\t\t\t\tref = document.getElementById(element);");
	    pageJavaScript.add("\t\t\t\t\t\t\tif (ref != null) {;");
	    pageJavaScript.add("\t\t\t\t\t\t\t\telementType = ref.tagName;");
	    pageJavaScript.add("\t\t\t\t\t\t\t\tif (String(elementType) == \"IMG\") {");
	    // Image values marked <plot> or <vimg> become server requests, and other values are used
	    // directly as the image URL. src is reassigned only when it differs, which avoids
	    // reloading an unchanged image.
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\tif (value.indexOf(\"<plot>\") != -1) {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\tif (ref.src != \"Web2c?param=\" + value) {");     
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\tref.src = \"Web2c?param=\" + value;");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\telse {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\tif (value.indexOf(\"<vimg>\") != -1) {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\tif (ref.src != \"Web2c?param=\" + value) {");     
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\t\tref.src = \"Web2c?param=\" + value;");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\telse {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\tif (ref.src != value) {");      
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\t\tref.src = value;");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\tif (String(elementType) == \"DIV\" && value != \"\") {");
	    // %a marks a line break in values: it becomes <br> in DIVs and a newline in TEXTAREAs. An
	    // empty value leaves DIV content unchanged.
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\tvar data = value.replace(/%a/g,\"<br>\");");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\tif (ref.innerHTML != data) {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\tref.innerHTML = data;");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\tif (String(elementType) == \"TEXTAREA\") {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\tvar data = value.replace(/%a/g,\"\\n\");");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\tif (ref.value != data) {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\tref.value = data;");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t}");
	    // The style names handled are color, background-color, title, sound, font-size and
	    // font-weight, and others are ignored. A sound entry of none or undefined plays nothing.
	    pageJavaScript.add("\t\t\t\t\t\t\t\tif (styleMod.length > 0) {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\tfor (var j = 0; j < styleMod.length - 1; j++) {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\tvar data = styleMod[j].split(\",\");");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\tif (data[0] == \"color\") {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\tref.style.color = data[1];");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\tif (data[0] == \"background-color\") {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\tref.style.backgroundColor = data[1];");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\tif (data[0] == \"title\") {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\tref.title = data[1];");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\tif (data[0] == \"sound\") {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\tif (data[1] != \"none\" && data[1] != \"undefined\") {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\t\tplaySound(data[1]);");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\tif (data[0] == \"font-size\") {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\tref.style.fontSize = data[1];");
	    // A font size set by an update skips the scaling done at load, so on Linux it is scaled
	    // here with the same fontScale.
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\tif ((String(elementType) == \"BUTTON\" || String(elementType) == \"DIV\" ||String(elementType) == \"TEXTAREA\")&& platform.indexOf(\"Linux\") >= 0) {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\t\tif (ref.style.fontSize.indexOf(\"p\") >= 0) {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\t\t\tvar fontsizeandunits = ref.style.fontSize.split(\"p\");");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\t\t\tvar fontsize = fontsizeandunits[0];");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\t\t\tref.style.fontSize = String(parseInt(fontsize) * fontScale) + \"px\";");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\tif (data[0] == \"font-weight\") {");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t\tref.style.fontWeight = data[1];");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t\t\t} catch (event) {}");
	    pageJavaScript.add("\t\t\t\t\t}");
	    pageJavaScript.add("\t\t\t\t}");
	    pageJavaScript.add("\t\t\t}");
	    pageJavaScript.add("\t\t}");
	    // Opens the history view in a new window; the three arguments go into separate value
	    // fields of an htxt request sent to hostURL.
	    pageJavaScript.add("\t\tfunction localHistory(manifest, list,legend) {");
	    pageJavaScript.add("\t\t\tvar now = new Date();");
	    pageJavaScript.add("\t\t\tvar extension = manifest;");
	    pageJavaScript.add("\t\t\tvar histlist = list;");
	    pageJavaScript.add("\t\t\tvar legendlist = legend;");
	    pageJavaScript.add("\t\t\tnewWindow = window.open(\"" + hostURL + "?param=<htxt><sessionId>\" + sessionId + \"</sessionId><value>\" + extension + \"</value><value>\" + histlist + \"</value><value>\" + legendlist + \"</value><timeStamp>\" + String(now.getTime()) + \"</timeStamp></htxt>\");");
	    pageJavaScript.add("\t\t}");
	    
	    //java script related to this sections
	    Iterator<ArrayList<String>> sectionsIt = sectionsJavaScript.iterator();
	    while (sectionsIt.hasNext()) {
	    	ArrayList<String> sectionJavaScript = sectionsIt.next();
	    	
	    	Iterator<String> sectionJavaScriptIt = sectionJavaScript.iterator();
	    	while (sectionJavaScriptIt.hasNext()) {
	    		pageJavaScript.add(sectionJavaScriptIt.next());
	    	}
	    }
	    
		//java script related to this embedded page
	    Iterator<Web2cEmbeddedPage> embIt = embeddedPages.iterator();
	    while (embIt.hasNext()) {
			ArrayList<String> embPageJavaScript = embIt.next().getJavaScript();
			
			Iterator<String> embJavaScriptIt = embPageJavaScript.iterator();
			while (embJavaScriptIt.hasNext()) {
				pageJavaScript.add(embJavaScriptIt.next());
			}
		}
	    
	    return pageJavaScript;
	}
	
	/**
	 * Writes a script file as a side effect, so every call creates a new .js file in webDir. One
	 * Calendar instance names both the file and the script tag, so both carry the same millisecond
	 * value.
	 */
	public ArrayList<String> getPage() {
		ArrayList<String> page = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		File jScriptDir = null;
		File jScriptFile = null;
		String[] fileList = null;
		int i = 0;
		
		jScriptDir = new File(webDir);
		fileList = jScriptDir.list();
		
		// remove generated script files older than two minutes
		for (i=0; i<fileList.length; i++) {
			// Only names containing Web2c_ are considered, so other files in webDir are left in
			// place.
			if (fileList[i].contains("Web2c_")) {
				jScriptFile = new File(webDir + File.separator + fileList[i]);
				if ((System.currentTimeMillis() - jScriptFile.lastModified()) > 120000) {
					jScriptFile.delete();
				}
			}
		}
		
		Web2cJavascriptWriter javascriptWriter = new Web2cJavascriptWriter(new File(webDir + File.separator + "Web2c_" + calendar.getTimeInMillis() + ".js"), debugLogger, debugListener);
		javascriptWriter.setJavascript(getJavaScript());
		
		page.add("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
	    page.add("<html>");
	    page.add("\t<head>");
	    page.add("\t\t<meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\">");
	    page.add("\t\t<meta http-equiv=\"pragma\" content=\"no-cache\">");
	    page.add("\t\t<meta http-equiv=\"cache-control\" content=\"no-cache\">");
	    page.add("\t\t<meta http-equiv=\"Content-Script-Type\" content=\"text/javascript\">");
	    page.add("\t\t<title>" + title + "</title>");
	    page.add("\t\t<link rel=\"shortcut icon\" type=\"image/x-icon\" href=\"favicon.ico\">");
// Java script written to a separate file and referenced from the page
	    page.add("\t\t<script type=\"text/javascript\" src=\"web2cdocs/Web2c_"+ calendar.getTimeInMillis() + ".js\"></script>");
	    page.add("\t</head>");
	    page.add("\t<body onload=\"initPage()\">");
	    // The sound container and its first player carry the IDs that playSound in the script
	    // looks up and replaces.
	    if (soundEnabled) {
	    	page.add("\t\t<div id=\"" + referenceId + "_sound" + "\">");
	    	page.add("\t\t\t<embed id=\"" + referenceId + "_sound_player" + "\" width=\"1px\" height=\"1px\" hidden=\"true\" autostart=\"false\" loop=\"false\" src=\"" + "web2cdocs" + "/" + "beep.wav\"></embed>");
	    	page.add("\t\t</div>");
	    }
	    
		// The body content is the sections' and embedded pages' HTML, in getHTML order.
		Iterator<String> htmlIt = getHTML().iterator();
	    while (htmlIt.hasNext()) {
	    	page.add(htmlIt.next());
	    }
	    
	    page.add("\t</body>");
	    page.add("</html>");
	    
	    return page;
	}
	
	public Web2cHistory getHistory() {
		return history;
	}
	
	/**
	 * Forwards a user action only to a Button, Slider, WheelSwitch, Input or Chat component with
	 * this exact class name and ID. Other types, subclasses and unknown IDs are ignored, and
	 * several components sharing the ID each receive the action.
	 */
	public void doAction(String valueType, String id) {
		Iterator<Web2cComponent> it = getComponents().iterator();
		
		while (it.hasNext()) {
			Web2cComponent web2cComponent = it.next();
			
			if (web2cComponent.getClass().getName().equals("de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cButton")) {
				if (id.equals(web2cComponent.getID())) {
					web2cComponent.doAction(valueType, id);
				}
			}
			if (web2cComponent.getClass().getName().equals("de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cSlider")) {
				if (id.equals(web2cComponent.getID())) {
					web2cComponent.doAction(valueType, id);
				}
			}
			if (web2cComponent.getClass().getName().equals("de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cWheelSwitch")) {
				if (id.equals(web2cComponent.getID())) {
					web2cComponent.doAction(valueType, id);
				}
			}
			if (web2cComponent.getClass().getName().equals("de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cInput")) {
				if (id.equals(web2cComponent.getID())) {
					web2cComponent.doAction(valueType, id);
				}
			}
			if (web2cComponent.getClass().getName().equals("de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cChat")) {
				if (id.equals(web2cComponent.getID())) {
					web2cComponent.doAction(valueType, id);
				}
			}
		}
	}
	
	/**
	 * Reads the config file under homeDir and applies the page attributes first, since they decide
	 * exclusive, the scales and the privileges. Only then are sections and embedded pages built
	 * with those values. Any exception is recorded in error together with the reader's own error
	 * text.
	 */
	private void constructPage() {
		Web2cConfigReader configReader = null;
		
		try {
			configReader = new Web2cConfigReader(new File(homeDir + File.separator + pageConfigFile), debugLogger, debugListener);
			decodeAttributes(configReader.getPageAttributeNames(), configReader.getPageAttributeValues());
			
			if (!exclusive) {
				constructSections(configReader.getSectionsAttributeNames(), configReader.getSectionsAttributeValues(), configReader.getSectionsElements(), configReader.getSectionsElementsAttributeNames(), configReader.getSectionsElementsAttributeValues());
				constructEmbeddedPages(configReader.getEmbeddedPagesAttributeNames(), configReader.getEmbeddedPagesAttributeValues());
			}
			else {
				error += "Exclusive access only!";
			}
		} catch (Exception e) {
			error += configReader.getError();
			e.printStackTrace();
		}
	}
	
	/**
	 * The five lists are parallel, and index n of each belongs to section n. Iteration is driven
	 * by the elements list, so the other lists must be at least as long. Each section's HTML,
	 * script and errors are captured right after it is built.
	 */
	private void constructSections(ArrayList<ArrayList<String>> _sectionsAttributeNames, ArrayList<ArrayList<String>> _sectionsAttributeValues, ArrayList<ArrayList<String>> _sectionsElements, ArrayList<ArrayList<ArrayList<String>>> _sectionsElementsAttributeNames, ArrayList<ArrayList<ArrayList<String>>> _sectionsElementsAttributeValues) {
		Iterator<ArrayList<String>> namesIt = _sectionsAttributeNames.iterator();
		Iterator<ArrayList<String>> valuesIt = _sectionsAttributeValues.iterator();
		Iterator<ArrayList<ArrayList<String>>> compNamesIt = _sectionsElementsAttributeNames.iterator();
		Iterator<ArrayList<ArrayList<String>>> compValuesIt = _sectionsElementsAttributeValues.iterator();
		Iterator<ArrayList<String>> elementsIt = _sectionsElements.iterator();
		
		while (elementsIt.hasNext()) {
			ArrayList<String> sectionAttributeNames = namesIt.next();
			ArrayList<String> sectionAttributeValues = valuesIt.next();
			ArrayList<String> sectionElements = elementsIt.next();
			ArrayList<ArrayList<String>> sectionElementsAttributeNames = compNamesIt.next();
			ArrayList<ArrayList<String>> sectionElementsAttributeValues = compValuesIt.next();
			
			Web2cSection section = new Web2cSection(referenceId, homeDir, language, xScale, yScale, sectionAttributeNames, sectionAttributeValues, sectionElements, sectionElementsAttributeNames, sectionElementsAttributeValues, simulation, userPrivilege, commonDeviceAccess, commonVideoConnector, chatChannel, web2cSession, referencePoint, userName, accessMode, constructionProgress);
			sections.add(section);
			sectionsHTML.add(section.getHTML());
			sectionsJavaScript.add(section.getJavaScript());
			error += section.getError();
		}
	}
	
	/**
	 * Each embedded page entry is a parallel pair of name and value lists, and only uri, id and
	 * bounds are read. refFile, refId and refPoint stay null when the matching attribute is
	 * absent.
	 */
	private void constructEmbeddedPages(ArrayList<ArrayList<String>> _embeddedPagesAttributeNames, ArrayList<ArrayList<String>> _embeddedPagesAttributeValues) {
		ArrayList<String> attributeNames = new ArrayList<String>();
		ArrayList<String> attributeValues = new ArrayList<String>();
		
		Iterator<ArrayList<String>> namesIt = _embeddedPagesAttributeNames.iterator();
		Iterator<ArrayList<String>> valuesIt = _embeddedPagesAttributeValues.iterator();
		
		while (namesIt.hasNext()) {
			attributeNames = namesIt.next();
			attributeValues = valuesIt.next();
			
			int xLeft = 0;
			int yTop = 0;
			String refFile = null;
			String refId = null;
			String refPoint = null;
			
			Iterator<String> valuesIt1 = attributeValues.iterator();
			Iterator<String> namesIt1 = attributeNames.iterator();
			
			while (namesIt1.hasNext()) {
				String name = namesIt1.next();
				String value = valuesIt1.next();
				
				if (name.equals("uri")) {
					// Drops the first seven characters of the value and converts slashes to the
					// platform separator before the path is passed to the embedded page.
					refFile = value.substring(7).replace("/", File.separator);
				}
				
				if (name.equals("id")) {
					// A placeholder or blank ID is reported in error but still used, prefixed by
					// this page's referenceId; e.g. an empty ID gives "mainPage_".
					if (value.equals("enter Id") || value.equals("") || value.equals(" ")) {
						this.error += "[Component Decoder] Missing or wrong component ID;";
					}
					refId = referenceId + "_" + value;
				}
				
				if (name.equals("bounds")) {
					xLeft = Integer.valueOf(value.split(",")[0]);
					yTop = Integer.valueOf(value.split(",")[1]);
					// The offset is added to this page's origin and then scaled. E.g. origin
					// "0,0", bounds "100,50" and scales 1.5 and 2.0 give refPoint "150,100", with
					// each coordinate truncated to int.
					refPoint = String.valueOf((int) ((Integer.valueOf(referencePoint.split(",")[0]) + xLeft) * xScale)) + "," + String.valueOf((int) ((Integer.valueOf(referencePoint.split(",")[1]) + yTop) * yScale));
				}
			}
			
			Web2cEmbeddedPage embeddedPage = new Web2cEmbeddedPage(web2cSession, homeDir, refFile, userName, language, refId, refPoint, xScale, yScale, userPrivilege, simulation, commonDeviceAccess, commonVideoConnector, chatChannel, debugLogger, debugListener, accessMode, constructionProgress);
			embeddedPages.add(embeddedPage);
			error += embeddedPage.getError();
		}
	}
	
	/**
	 * Resets every page default before reading, so attributes missing from the config keep these
	 * values. Names and values are parallel lists matched by index.
	 */
	private void decodeAttributes(ArrayList<String> attributeNames, ArrayList<String> attributeValues) {
		int i = 0;
		
		updateTime = "5000";
		message = " ";
		reconnect = false;
		xScale = 1.0;
		yScale = 1.0;
		scale = 1.0;
		debug = false;
		soundEnabled = false;
		
		String attribName = null;
		String attribValue = null;
		
		expertName = new ArrayList<String>();
		supervisorName = new ArrayList<String>();
		expertAddress = new ArrayList<String>();;
		exclusiveName = new ArrayList<String>();
		
		for (i=0; i<attributeNames.toArray().length; i++) {
			attribName = attributeNames.get(i);
			attribValue = attributeValues.get(i);
			
			if (attribName.equals("caption")) {
				if (attribValue.split(",").length>1) {
					// A comma-separated caption is a list per language, picked by the language
					// index; e.g. "Start,Beginn" with language 1 gives "Beginn".
					title = getStringWithSpecialCharacters(attribValue.split(",")[language]); 
				}
				else {title = getStringWithSpecialCharacters(attribValue);}
			}
				
			if (attribName.equals("timeInterval")) {
				// The attribute is given in seconds and stored as milliseconds; e.g. "2" becomes
				// "2000".
				updateTime = String.valueOf(Integer.valueOf(attribValue)*1000);
			}
			
			// exclusive, expert, supervisor and ipAddress may repeat; each non-blank value is
			// collected here and evaluated after the loop.
			if (attribName.equals("exclusive")) {
				if (!attribValue.equals("") && !attribValue.equals(" ")) {
					exclusiveName.add(attribValue);
				}
			}
			
			if (attribName.equals("expert")) {
				if (!attribValue.equals("") && !attribValue.equals(" ")) {
					expertName.add(attribValue);
				}
			}
			
			if (attribName.equals("supervisor")) {
				if (!attribValue.equals("") && !attribValue.equals(" ")) {
					supervisorName.add(attribValue);
				}
			}
			
			if (attribName.equals("ipAddress")) {
				if (!attribValue.equals("") && !attribValue.equals(" ")) {
					expertAddress.add(attribValue);
				}
			}
			
			// Text is appended after the default single space, so a message "Hello" is stored as "
			// Hello".
			if (attribName.equals("message")) {
				if (!attribValue.equals("") && !attribValue.equals(" ")) {
					if (attribValue.split(",").length>1) {
						this.message += getStringWithSpecialCharacters(attribValue.split(",")[language]);
					}
					else {
						message += getStringWithSpecialCharacters(attribValue);
					}
				}
			}
			
			if (attribName.equals("reconnect")) {
				if (attribValue.equals("true")) {reconnect=true;}
				else {reconnect=false;}
			}
			
			// Expects two comma-separated numbers. The combined factor is the soft minimum
			// (x^10*y^10/(x^10+y^10))^(1/10), so the smaller axis dominates. It is about 0.933 for
			// 1,1 and very close to 1.0 for 2,1.
			if (attribName.equals("scale")) {
				if (!attribValue.equals("") && !attribValue.equals(" ")) {
					xScale = Double.valueOf(attribValue.split(",")[0]);
					yScale = Double.valueOf(attribValue.split(",")[1]);
					scale = Math.pow(((Math.pow(xScale, scalePowerFactor) * Math.pow(yScale, scalePowerFactor)) / (Math.pow(xScale, scalePowerFactor) + Math.pow(yScale, scalePowerFactor))), 1/scalePowerFactor);
				}
			}
			
			// Only the exact value yes enables debug, and anything else, including a blank,
			// disables it.
			if (attribName.equals("debug")) {
				if (!attribValue.equals("") && !attribValue.equals(" ")) {
					if (attribValue.equals("no")) {
						debug = false;
					}
					else if (attribValue.equals("yes")) {
						debug = true;
					}
					else {
						debug = false;
					}
				}
				else {
					debug = false;
				}
			}
			
			if (attribName.equals("soundEnabled")) {
				// Only the exact value yes turns sound on.
				if (!attribValue.equals("yes")) {
					soundEnabled = false;
				}
				else {
					soundEnabled = true;
				}
			}
		}
		
		// The page is exclusive when any exclusive names are listed and none equals userName; e.g.
		// exclusive names a and b with user c gives true.
		exclusive = false;
		
		if (!exclusiveName.isEmpty()) {
			exclusive = true;
			
			Iterator<String> it = exclusiveName.iterator();
			while (it.hasNext()) {
				String item = it.next().toString();
				if (item.equals(userName)) {
					exclusive = false;
				}
			}
		}
		else {
			exclusive = false;
		}
				
		networkPrivilege = "layman";
		// Splits the client address into its dotted parts, padded to four entries with null when
		// there are fewer, so index 3 always exists.
		String[] userParts = Arrays.copyOf(userAddress.replace(".", ">").split(">"), 4);
		
		if (!expertAddress.isEmpty()) {
			Iterator<String> it = expertAddress.iterator();
			while (it.hasNext()) {
				String nextAddress = it.next().toString();
					
				if (nextAddress.replace(".", ">").split(">")[3].equals("*") || nextAddress.replace(".", ">").split(">")[3].equals(userParts[3])) {
					if (nextAddress.replace(".", ">").split(">")[2].equals("*") || nextAddress.replace(".", ">").split(">")[2].equals(userParts[2])) {
						if (nextAddress.replace(".", ">").split(">")[1].equals("*") || nextAddress.replace(".", ">").split(">")[1].equals(userParts[1])) {
							if (nextAddress.replace(".", ">").split(">")[0].equals("*") || nextAddress.replace(".", ">").split(">")[0].equals(userParts[0])) {
								networkPrivilege = "expert";								
							}
						}
					}
				}
			}
		}
		else {
			networkPrivilege = "layman";
		}
		
		// An address of *.*.*.* gives supervisor directly and skips the name lists.
		if (userAddress.equals("*.*.*.*")) {
			userPrivilege = "supervisor";
		}
		else {
			userPrivilege = "layman";
			
			if (expertName.isEmpty() && supervisorName.isEmpty()) {
				userPrivilege = "layman";
			}
			
			// A name(address) entry for this user whose address matches parts 3, 2 and 1 sets both
			// privileges to expert when part 0 matches as well. When only part 0 differs, it
			// resets both to layman. Other mismatches change nothing. A bare name sets only
			// userPrivilege, so it still needs a matching ipAddress entry to pass the final check.
			if (!expertName.isEmpty()) {
				Iterator<String> it = expertName.iterator();
				while (it.hasNext()) {
					String item = it.next().toString();
					
					if (item.indexOf("(") >= 0) {
						String name = item.substring(0, item.indexOf("("));
						String address = item.substring(item.indexOf("(")+1, item.indexOf(")"));
						if (name.equals(userName) && (address.replace(".", ">").split(">")[3].equals("*") || address.replace(".", ">").split(">")[3].equals(userParts[3]))) {
							if (address.replace(".", ">").split(">")[2].equals("*") || address.replace(".", ">").split(">")[2].equals(userParts[2])) {
								if (address.replace(".", ">").split(">")[1].equals("*") || address.replace(".", ">").split(">")[1].equals(userParts[1])) {
									if (address.replace(".", ">").split(">")[0].equals("*") || address.replace(".", ">").split(">")[0].equals(userParts[0])) {
										networkPrivilege = "expert";
										userPrivilege = "expert";
									}
									else {
										networkPrivilege = "layman";
										userPrivilege = "layman";
									}
								}
							}
						}
					}
					else {
						if (item.equals(userName)) {
							userPrivilege = "expert";
						}
					}
				}
			}

			// Supervisor entries are handled the same way and run after the expert ones, so a user
			// who is in both lists and passes the address check ends as supervisor.
			if (!supervisorName.isEmpty()) {
				Iterator<String> it = supervisorName.iterator();
				while (it.hasNext()) {
					String item = it.next().toString();

					if (item.indexOf("(") >= 0) {
						String name = item.substring(0, item.indexOf("("));
						String address = item.substring(item.indexOf("(")+1, item.indexOf(")"));
						if (name.equals(userName) && (address.replace(".", ">").split(">")[3].equals("*") || address.replace(".", ">").split(">")[3].equals(userParts[3]))) {
							if (address.replace(".", ">").split(">")[2].equals("*") || address.replace(".", ">").split(">")[2].equals(userParts[2])) {
								if (address.replace(".", ">").split(">")[1].equals("*") || address.replace(".", ">").split(">")[1].equals(userParts[1])) {
									if (address.replace(".", ">").split(">")[0].equals("*") || address.replace(".", ">").split(">")[0].equals(userParts[0])) {
										networkPrivilege = "expert";
										userPrivilege = "supervisor";
									}
									else {
										networkPrivilege = "layman";
										userPrivilege = "layman";
									}
								}
							}
						}
					}
					else {
						if (item.equals(userName)) {
							userPrivilege = "supervisor";
						}
					}
				}
			}
			
			// A name-based privilege is kept only together with expert network privilege, and
			// otherwise the user falls back to layman. E.g. a bare expert name used from an
			// unlisted address ends as layman.
			if (userPrivilege == "expert" && networkPrivilege == "expert") {
				userPrivilege = "expert";
			}
			else if (userPrivilege == "supervisor" && networkPrivilege == "expert") {
				userPrivilege = "supervisor";
			}
			else {
				userPrivilege = "layman";
			}
			
		}
		
		// Web2cUpdateUser is always supervisor and never exclusive, whatever the lists contain.
		if (userName.equals("Web2cUpdateUser")) {
			userPrivilege = "supervisor";
			exclusive = false;
		}
		
		// Appends user details to the title; e.g. caption Plant for guest with simulated data
		// gives "Plant (User: guest, Data: simulated, Privilege: layman, IP Address: " followed by
		// the address and ")".
		title += " (User: " + userName;
		if (simulation) {title += ", Data: simulated";}
		if (userPrivilege == "expert") {
			title += ", Privilege: expert";
		}
		else if (userPrivilege == "supervisor") {
			title += ", Privilege: supervisor";
		}
		else {
			title += ", Privilege: layman";
		}
		title += ", IP Address: " + userAddress;
		title += ")";
	}
	
	/**
	 * Returns the collected errors only when debug is on, and an empty string otherwise.
	 */
	public String getError() {
		String result = "";
		
		if (debug) {
			result = error;
		}
		else {
			result = "";
		}
		
		return result;
	}
	
	// replaces ASCIIC(<code>) sequences by the corresponding characters
	private String getStringWithSpecialCharacters(String value) {
		String result = null;
		
		// Splits on ASCIIC. Text before the first marker is kept unless the value starts with the
		// marker. Each later piece adds the character for the decimal code in its parentheses,
		// then the text after ")". E.g. "aASCIIC(65)b" gives "aAb".
		if (value.contains("ASCIIC")) {
			if (value.substring(0, 7).contains("ASCIIC(")) {
				result = "";
			}
			else {
				result = value.split("ASCIIC")[0];
			}
			for (int i = 1; i < value.split("ASCIIC").length; i++) {
				String string = value.split("ASCIIC")[i];
				result += String.valueOf((char) Integer.valueOf(string.substring(string.indexOf("(")+1, string.indexOf(")"))).intValue()) + string.substring(string.indexOf(")")+1);
			}
		}
		else {
			result = value;
		}
		
		return result;
	}
	
	/**
	 * Runs one background thread per page. The thread builds the combined update text of all
	 * components and passes it to observers every updateInterval milliseconds, until stopUpdate
	 * clears the flag.
	 */
	public class PageUpdater extends Observable implements Runnable {
		private Thread updater = null;
		
		/**
		 * Written by stopUpdate on another thread and read by the loop, hence volatile; the flag
		 * is checked only between cycles.
		 */
		volatile boolean updaterStarted = false;
		private int updateInterval = 0;
		private Web2cPage updatePage = null;
		private String update = "";
		
		/**
		 * The thread starts inside this constructor, so the outer page's components and
		 * characterEscaper must already be set when the updater is created.
		 */
		public PageUpdater(Web2cPage _updatePage, int _updateInterval) {
			updatePage = _updatePage;
			updateInterval = _updateInterval;
			
			if (updater == null) {
				updater = new Thread(this);
				updaterStarted = true;
				updater.start();
			}
		}
		
		@Override
		public void run() {
			while (updaterStarted) {
				StringBuffer strBfr = new StringBuffer();

				Iterator<Web2cComponent> it = updatePage.getComponents().iterator();
				while (it.hasNext()) {
					Web2cComponent web2cComponent = it.next();
					
					// A failing component is logged and skipped, so the other components still
					// contribute to this cycle's update.
					try {
						strBfr = strBfr.append(web2cComponent.getUpdate());
					} catch (Exception e) {
						System.out.println("Error updating " + web2cComponent.getID() + " at " + String.valueOf(Calendar.getInstance().getTime().toString()));
						System.err.println(e.toString());
						e.printStackTrace();
					}
				}
				
				// The concatenated text is escaped before it is published. setChanged must precede
				// notifyObservers, or Observable sends nothing.
				update = characterEscaper.encodeString(strBfr.toString());
				
				setChanged();
				notifyObservers(update);
				
				try {
					// An interrupt only cuts the sleep short, and the loop carries on while
					// updaterStarted is true.
					Thread.sleep(updateInterval);
				} catch (InterruptedException e) {}
			}
			updater.interrupt();
		}

		public void stopUpdate() {
			updaterStarted = false;
		}
		
		public boolean getUpdaterStatus() {
			return updaterStarted;
		}
	}
}
