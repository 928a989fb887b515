/*
 * Builds a browser page for viewing archived data from an XML page definition. Construction runs
 * pageExecute, which reads the definition, sets the title and privilege from the page attributes,
 * builds one section per configured section (keeping its HTML and JavaScript), and builds each
 * embedded page recursively; every embedded page shares the root page, session code and archive
 * access object. getPage writes the combined JavaScript to a timestamped file in webDir, removing
 * old ones, and returns the HTML lines that load it. getPlot, getTable and doAction find
 * components by id across all sections and embedded pages. Problems are added to a string that
 * getError returns, not thrown.
 */
package de.pellerio.web2cToolkit.web2cArchive.web2cArchiveViewerComponents;

import de.pellerio.web2cToolkit.web2cArchive.web2cArchiveAccess.Web2cCommonArchiveAccess;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cKeyBoardListener;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cConfigReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cJavascriptWriter;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;

/**
 * One instance per page definition file; an embedded page is another instance held in
 * embeddedPages, so a page tree is built by recursion.
 */
public class Web2cArchiveViewerPage implements IWeb2cConstants {
	// Viewer components
	// References
	private ArrayList<ArrayList<String>> sectionsHTML = new ArrayList<ArrayList<String>>();
	/**
	 * Holds one entry per section, in the same order as sections, and filled in the same loop in
	 * setPageElements, so index i in all three lists describes the same section.
	 */
	private ArrayList<ArrayList<String>> sectionsJavaScript = new ArrayList<ArrayList<String>>();
	private ArrayList<Web2cArchiveViewerSection> sections = new ArrayList<Web2cArchiveViewerSection>();
	/**
	 * embeddedPages and embeddedPagesId are appended together in setEmbeddedPage, so their entries
	 * line up by index; the ids are used to emit the child init calls.
	 */
	private ArrayList<Web2cArchiveViewerPage> embeddedPages = new ArrayList<Web2cArchiveViewerPage>();
	private ArrayList<String> embeddedPagesId = new ArrayList<String>();
	// Variables
	private String hostURL = null;
	private String homeDir = null;
	private String webDir = null;
	/**
	 * The top page of the tree; only the page whose rootPage is itself emits the shared handleAll
	 * function in getJavaScript.
	 */
	private Web2cArchiveViewerPage rootPage = null;
	private String title = null;
	/**
	 * Prefix of every generated JavaScript name for this page; an embedded page gets its parent's
	 * prefix plus "_" plus its own id, so prefixes grow with nesting depth.
	 */
	private String referenceId = "";
	/**
	 * Pixel offset "x,y" of this page; setEmbeddedPage adds a child's bounds to it.
	 */
	private String referencePoint = "0,0";
	// Security
	private String userName = null;
	private String userAddress = null;
	private Web2cCommonArchiveAccess caa = null;
	/**
	 * Both lists are recreated in decodeAttributes from the "expert" and "ipAddress" page
	 * attributes.
	 */
	private ArrayList<String> expertName = null;
	private ArrayList<String> expertAddress = null;
	private String userPrivilege = null;
	private String networkPrivilege = null;
	// Utils
	private Web2cFileLogger debugLogger = null;
	private Web2cKeyBoardListener debugListener = null;
	// Stuff
	private String id = null;
	private String web2cSession = null;
	private String fromTime = "";
	private String toTime = "";
	/**
	 * Messages are only appended; an empty string means nothing was reported.
	 */
	private String error = "";

	/**
	 * Constructor for the top page: it becomes its own root, and configFile is resolved inside
	 * homeDir. The user name and address must be set before pageExecute runs, because
	 * decodeAttributes compares them against the page's expert list.
	 */
	public Web2cArchiveViewerPage(String hostURL, String codeFromLauncher, String homeDir, String webDir, String configFile, String fromTime, String toTime, String usernameFromLauncher, String useraddressFromLauncher, Web2cFileLogger debugLogger, Web2cKeyBoardListener debugListener) {
		this.hostURL = hostURL;
		this.web2cSession = codeFromLauncher;
		this.homeDir = homeDir;
		this.webDir = webDir;
		this.fromTime = fromTime;
		this.toTime = toTime;
		// Privilege recognition based on authentication logic
		// This is an insecure example code. To be replaced with your own security scheme!
		// ---- begin example code ----
		rootPage = this;
		id = "root";
		referenceId = "archiveViewerPage";
		referencePoint = "0,0";
		userPrivilege = "layman";
		networkPrivilege = "layman";
		userName = "guest";
		userAddress = "";
		if (usernameFromLauncher == null) userName = "guest"; else userName = usernameFromLauncher;
		if (useraddressFromLauncher == null) userAddress = ""; else userAddress = useraddressFromLauncher;
		this.debugLogger = debugLogger;
		this.debugListener = debugListener;
		// The archive access object is created here, before pageExecute, because the sections and
		// embedded pages built there receive it.
		caa = new Web2cCommonArchiveAccess(this.debugListener, this.debugLogger);
		// Building happens at once, so when the constructor returns the whole tree of sections and
		// embedded pages exists.
		this.pageExecute(new File(this.homeDir + File.separator + configFile));
		// ---- end example code ----
	}
	/**
	 * Constructor for embedded pages. configFile is used as given, since setEmbeddedPage has
	 * already joined it with homeDir. The user name is not set here, so in decodeAttributes only
	 * the passed userPrivilege can make this page expert, never a name match.
	 */
	public Web2cArchiveViewerPage(String hostURL, String codeFromPage, String homeDir, String webDir, String configFile, String fromTime, String toTime, Web2cArchiveViewerPage rootPage, String referenceId, String referencePoint, String userPrivilege, Web2cCommonArchiveAccess caa, Web2cFileLogger debugLogger, Web2cKeyBoardListener debugListener) {
		this.hostURL = hostURL;
		this.web2cSession = codeFromPage;
		this.homeDir = homeDir;
		this.webDir = webDir;
		this.fromTime = fromTime;
		this.toTime = toTime;
		// id keeps the raw referenceId, even when it is null, while the referenceId field below
		// falls back to "archiveViewerPage".
		id = referenceId;
		// A null rootPage makes this page a root, so it would also emit handleAll.
		if (rootPage == null) this.rootPage = this; else this.rootPage = rootPage;
		// The address is taken from the root so that network matching in decodeAttributes uses the
		// same user address at every level.
		if (this.rootPage.userAddress == null) this.userAddress = ""; else this.userAddress = this.rootPage.userAddress;
		if (referenceId == null) this.referenceId = "archiveViewerPage"; else this.referenceId = referenceId;
		if (referencePoint == null) this.referencePoint = "0,0"; else this.referencePoint = referencePoint;
		this.userPrivilege = "layman";
		// The inherited privilege is only a starting value; decodeAttributes applies this page's
		// own rules to it.
		if (userPrivilege == null) this.userPrivilege = "layman"; else this.userPrivilege = userPrivilege;
		this.caa = caa;
		this.debugLogger = debugLogger;
		this.debugListener = debugListener;
		this.pageExecute(new File(configFile));
	}

	public String getId() {
		return this.id;
	}

	/**
	 * Flattens the tree depth first: each section followed by its own components, then every
	 * embedded page's list, gathered recursively. getPlot, getTable and doAction search this
	 * order, and the last match wins.
	 */
	public ArrayList<Object> getComponents() {
		ArrayList<Object> components = new ArrayList<Object>();
		Iterator<?> iterator1 = sections.iterator();
		while (iterator1.hasNext()) {
			Web2cArchiveViewerSection currentSection = (Web2cArchiveViewerSection)iterator1.next();
			components.add(currentSection);
			Iterator<?> iterator2 = currentSection.getComponents().iterator();
			while (iterator2.hasNext()) {
				Object currentComponent = iterator2.next();
				components.add(currentComponent);
			}
		}
		iterator1 = embeddedPages.iterator();
		while (iterator1.hasNext()) {
			Web2cArchiveViewerPage currentPage = (Web2cArchiveViewerPage)iterator1.next();
			Iterator<?> iterator2 = currentPage.getComponents().iterator();
			while (iterator2.hasNext()) {
				Object currentComponent = iterator2.next();
				components.add(currentComponent);
			}
		}
		return components;
	}

	/**
	 * Joins the section HTML in section order, then each embedded page's HTML recursively, in the
	 * order the pages were embedded.
	 */
	public ArrayList<String> getHTML() {
		ArrayList<String> html = new ArrayList<String>();
		Iterator<?> iterator1 = sectionsHTML.iterator();
		while (iterator1.hasNext()) {
			ArrayList<String> sectionHTML = (ArrayList<String>)iterator1.next();
			Iterator<?> iterator2 = sectionHTML.iterator();
			while (iterator2.hasNext()) {
				String lineHTML = (String)iterator2.next();
				html.add(lineHTML);
			}
		}
		iterator1 = embeddedPages.iterator();
		while (iterator1.hasNext()) {
			Web2cArchiveViewerPage currentPage = (Web2cArchiveViewerPage)iterator1.next();
			ArrayList<String> currentHTML = currentPage.getHTML();
			Iterator<?> iterator2 = currentHTML.iterator();
			while (iterator2.hasNext()) {
				String lineHTML = (String)iterator2.next();
				html.add(lineHTML);
			}
		}
		return html;
	}
	
	/**
	 * Emits this page's globals and functions, all prefixed with referenceId so several pages can
	 * share one global script scope. Then it adds the section scripts and the embedded pages'
	 * scripts, and for the root only, handleAll. Names such as _dataPlotId, _zoomFrameId and
	 * _getPlotData are used but not declared in this block, so they must exist in the combined
	 * script before _initPage runs.
	 */
	public ArrayList<String> getJavaScript() {
		ArrayList<String> javaScript = new ArrayList<String>();
		// add page-level JavaScript
		javaScript.add("	    //Archive Viewer: " + referenceId);
		// The session code is written without quotes, so it becomes a bare JavaScript expression.
		javaScript.add("		var " + referenceId + "_sessionId = " + this.web2cSession + ";");
		javaScript.add("        var " + referenceId + "_pageId = \"" + referenceId + "\";");
		javaScript.add("		var " + referenceId + "_xhr;");
		javaScript.add("        var " + referenceId + "_selectionType;");
		javaScript.add("        var " + referenceId + "_selectedData;");
		javaScript.add("	    var " + referenceId + "_dataChannelNames;");
		javaScript.add("        var " + referenceId + "_selectedFromInMillis = 0;");
		javaScript.add("        var " + referenceId + "_selectedToInMillis = 0;");
		javaScript.add("        var " + referenceId + "_selectedFromInMillisOld = 0;");
		javaScript.add("        var " + referenceId + "_selectedToInMillisOld = 0;");
		javaScript.add("        var " + referenceId + "_yMin = 0;");
		javaScript.add("        var " + referenceId + "_yMax = 100;");
		javaScript.add("	    var " + referenceId + "_tStart;");
		javaScript.add("	    var " + referenceId + "_tWidth;");
		javaScript.add("	    var " + referenceId + "_yStart;");
		javaScript.add("	    var " + referenceId + "_yWidth;");
		javaScript.add("		var " + referenceId + "_plot;");
		javaScript.add("		var " + referenceId + "_status;");
		javaScript.add("		var " + referenceId + "_browser;");
		javaScript.add("		var " + referenceId + "_plotReloadCounter = 0;");
		// With the 1000 ms retry delay in _plotDataErrorOnLoad, a failing plot image is retried up
		// to 30 times, about 30 seconds, before the timeout text is shown.
		javaScript.add("		var " + referenceId + "_plotMaxReloadCounter = 30;");
		// Order matters: browser detection runs first because the MSIE branch below reads
		// _browser, and the XHR object must exist before any request is made.
		javaScript.add("		function " + referenceId + "_initPage() {");
		javaScript.add("			" + referenceId + "_handleBrowserSpecifica();");
		javaScript.add("			" + referenceId + "_initXhr();");
		javaScript.add("			" + referenceId + "_plot = document.getElementById(" + referenceId + "_dataPlotId + \"_plot\");");
		javaScript.add("			" + referenceId + "_zoomFrame = document.getElementById(" + referenceId + "_zoomFrameId);");
		javaScript.add("			" + referenceId + "_status = document.getElementById(" + referenceId + "_dataStatusId);");
		javaScript.add("		    " + referenceId + "_plotZoomClick = false;");
		// IE
		javaScript.add("			if (" + referenceId + "_browser == \"MSIE\") {");
		javaScript.add("				" + referenceId + "_plot.attachEvent(\"onerror\", " + referenceId + "_plotDataErrorOnLoad);");
		javaScript.add("				" + referenceId + "_plot.attachEvent(\"onload\", " + referenceId + "_plotDataLoaded);");
		javaScript.add("				" + referenceId + "_plot.attachEvent(\"onmousemove\", " + referenceId + "_plotMouseMove);");
		javaScript.add("				" + referenceId + "_zoomFrame.attachEvent(\"onmousemove\", " + referenceId + "_plotMouseMove);");
		javaScript.add("				" + referenceId + "_plot.attachEvent(\"onmousedown\", " + referenceId + "_plotMouseDown);");
		javaScript.add("				" + referenceId + "_plot.attachEvent(\"onmouseup\", " + referenceId + "_plotMouseUp);");
		javaScript.add("				" + referenceId + "_zoomFrame.attachEvent(\"onmouseup\", " + referenceId + "_plotMouseUp);");
		javaScript.add("			}");
		// }IE
		// Other
		javaScript.add("			else {");
		javaScript.add("				" + referenceId + "_plot.addEventListener(\"error\", " + referenceId + "_plotDataErrorOnLoad, false);");
		javaScript.add("				" + referenceId + "_plot.addEventListener(\"load\", " + referenceId + "_plotDataLoaded, false);");
		javaScript.add("				" + referenceId + "_plot.addEventListener(\"mousemove\", " + referenceId + "_plotMouseMove, false);");
		javaScript.add("				" + referenceId + "_zoomFrame.addEventListener(\"mousemove\", " + referenceId + "_plotMouseMove, false);");
		javaScript.add("				" + referenceId + "_plot.addEventListener(\"mousedown\", " + referenceId + "_plotMouseDown, false);");
		javaScript.add("				" + referenceId + "_plot.addEventListener(\"mouseup\", " + referenceId + "_plotMouseUp, false);");
		javaScript.add("				" + referenceId + "_zoomFrame.addEventListener(\"mouseup\", " + referenceId + "_plotMouseUp, false);");
		javaScript.add("			}");
		// The first plot request is made only when the page's default selection flag is true.
		javaScript.add("			if (" + referenceId + "_defaultSelection == true) " + referenceId + "_getDataAsPlot();");
		// embedded pages
		Iterator<?> iterator = embeddedPagesId.iterator();
		// Only the root's init function is bound to body onload in getPage, so each page calls its
		// direct children's init functions, and these call theirs in turn.
		while (iterator.hasNext()) {
			String id = (String)iterator.next();
			javaScript.add("			" + id + "_initPage();");
		}
		// }embedded pages
		javaScript.add("		}");
		// browser specifica
		javaScript.add("		function " + referenceId + "_handleBrowserSpecifica() {");
		javaScript.add("			var browserType = navigator.appName;");
		javaScript.add("			if (browserType == \"Microsoft Internet Explorer\") {");
		javaScript.add("				" + referenceId + "_browser = \"MSIE\";");
		javaScript.add("			}");
		javaScript.add("			if (" + referenceId + "_browser == \"MSIE\") {");
		javaScript.add("				var element = document.getElementsByTagName(\"DIV\");");
		javaScript.add("				for (var i = 0; i < element.length; i++) {");
		javaScript.add("					if (element[i].style.borderStyle == \"solid\") {");
		// Splitting on "p" removes the "px" unit, leaving the number for parseInt.
		javaScript.add("						var widthandunits = element[i].style.width.split(\"p\");");
		javaScript.add("						var heightandunits = element[i].style.height.split(\"p\");");
		javaScript.add("						var width = widthandunits[0];");
		javaScript.add("						var height = heightandunits[0];");
		javaScript.add("						var bordersizeandunits = element[i].style.borderWidth.split(\"p\");");
		javaScript.add("						var bordersize = bordersizeandunits[0];");
		javaScript.add("						element[i].style.width = String(parseInt(width) + (2 * parseInt(bordersize))) + \"px\";");
		javaScript.add("						element[i].style.height = String(parseInt(height) + (2 * parseInt(bordersize))) + \"px\";");
		javaScript.add("					}");
		javaScript.add("				}");
		javaScript.add("				var element = document.getElementsByTagName(\"TEXTAREA\");");
		javaScript.add("				for (var i = 0; i < element.length; i++) {");
		javaScript.add("					if (element[i].style.borderStyle == \"solid\") {");
		javaScript.add("						var widthandunits = element[i].style.width.split(\"p\");");
		javaScript.add("						var heightandunits = element[i].style.height.split(\"p\");");
		javaScript.add("						var width = widthandunits[0];");
		javaScript.add("						var height = heightandunits[0];");
		javaScript.add("						var bordersizeandunits = element[i].style.borderWidth.split(\"p\");");
		javaScript.add("						var bordersize = bordersizeandunits[0];");
		javaScript.add("						element[i].style.width = String(parseInt(width) + (2 * parseInt(bordersize))) + \"px\";");
		javaScript.add("						element[i].style.height = String(parseInt(height) + (2 * parseInt(bordersize))) + \"px\";");
		javaScript.add("					}");
		javaScript.add("				}");
		javaScript.add("			}");
		javaScript.add("			else {");
		javaScript.add("				var element = document.getElementsByTagName(\"TEXTAREA\");");
		javaScript.add("				for (var i = 0; i < element.length; i++) {");
		javaScript.add("					if (element[i].style.borderStyle != \"none none none none\") {");
		javaScript.add("						var widthandunits = element[i].style.width.split(\"p\");");
		javaScript.add("						var heightandunits = element[i].style.height.split(\"p\");");
		javaScript.add("						var width = widthandunits[0];");
		javaScript.add("						var height = heightandunits[0];");
		javaScript.add("						var topandunits = element[i].style.top.split(\"p\");");
		javaScript.add("						var top = topandunits[0];");
		javaScript.add("						var bordersizeandunits = element[i].style.borderWidth.split(\"p\");");
		javaScript.add("						var bordersize = bordersizeandunits[0];");
		javaScript.add("						element[i].style.width = String(parseInt(width) + (2 * parseInt(bordersize))) + \"px\";");
		javaScript.add("						element[i].style.height = String(parseInt(height) + (2 * parseInt(bordersize))) + \"px\";");
		javaScript.add("						element[i].style.top = String(parseInt(top) - (1 * parseInt(bordersize))) + \"px\";");
		javaScript.add("					}");
		javaScript.add("				}");
		javaScript.add("			}");
		javaScript.add("		}");
		// }browser specifica
		// xhr
		javaScript.add("        function " + referenceId + "_initXhr() {");
		javaScript.add("			try {");
		javaScript.add("				" + referenceId + "_xhr = new ActiveXObject(\"Msxml2.XMLHTTP\");");
		javaScript.add("			} catch (event1) {");
		javaScript.add("				try {");
		javaScript.add("					" + referenceId + "_xhr = new ActiveXObject(\"Microsoft.XMLHTTP\");");
		javaScript.add("				} catch (event2) {");
		javaScript.add("					" + referenceId + "_xhr = false;");
		javaScript.add("				}");
		javaScript.add("			}");
		javaScript.add("			if (!" + referenceId + "_xhr && typeof XMLHttpRequest !=\"undefined\") {");
		javaScript.add("				" + referenceId + "_xhr = new XMLHttpRequest();");
		javaScript.add("			}");
		javaScript.add("		}");
		// }xhr
		// zoomed plot
		javaScript.add("        function " + referenceId + "_getZoomBounds() {");
		javaScript.add("		         var now = new Date();");
		javaScript.add("	    		 var zoomBounds;");
		javaScript.add("	           	 try {");
		javaScript.add("					var param1 = \"\";");
		javaScript.add("					var param2 = \"\";");
		javaScript.add("                    " + referenceId + "_xhr.open(\"post\", \"/web2cToolkit/Web2cArchiveViewer?param=<action><sessionId>\" + " + referenceId + "_sessionId + \"</sessionId><value>zoomBounds</value><value>\" + " + referenceId + "_dataPlotId + \"</value><value>\" + param1 + \"</value><value>\" + param2 + \"</value><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);");
		javaScript.add("                	" + referenceId + "_xhr.onreadystatechange = function() {");
		javaScript.add("                   		if (" + referenceId + "_xhr.readyState == 4) {");
		// substring(0, length) copies the whole response text.
		javaScript.add("							zoomBounds = " + referenceId + "_xhr.responseText.substring(0, " + referenceId + "_xhr.responseText.length);");
		javaScript.add("                			zoomBounds = zoomBounds.replace(\"<zoom>\", \"\");");
		// String.replace with a string pattern removes only the first occurrence, so each tag name
		// must appear once. For example,
		// "<zoom><tstart>10</tstart><twidth>5</twidth><ystart>0</ystart><ywidth>100</ywidth></zoom>"
		// becomes "10<5<0<100<</zoom>", and split gives 10, 5, 0 and 100 at indexes 0 to 3.
		javaScript.add("                			zoomBounds = zoomBounds.replace(\"<tstart>\", \"\").replace(\"<twidth>\", \"\");");
		javaScript.add("                			zoomBounds = zoomBounds.replace(\"<ystart>\", \"\").replace(\"<ywidth>\", \"\");");
		javaScript.add("                			zoomBounds = zoomBounds.replace(\"/tstart>\", \"\").replace(\"/twidth>\", \"\");");
		javaScript.add("                			zoomBounds = zoomBounds.replace(\"/ystart>\", \"\").replace(\"/ywidth>\", \"\");");
		javaScript.add("                			" + referenceId + "_tStart = zoomBounds.split(\"<\")[0];");
		javaScript.add("                			" + referenceId + "_tWidth = zoomBounds.split(\"<\")[1];");
		javaScript.add("                			" + referenceId + "_yStart = zoomBounds.split(\"<\")[2];");
		javaScript.add("                			" + referenceId + "_yWidth = zoomBounds.split(\"<\")[3];");
		javaScript.add("                		}");
		javaScript.add("                	}");
		javaScript.add("                	" + referenceId + "_xhr.send(null);");
		javaScript.add("            	} catch (e) {");
		javaScript.add("           		window.alert(\"Error getting zoom bounds from server!\");");
		javaScript.add("	        	}");
		javaScript.add("        }");

		// Only "0" and "100" do anything: "0" shows the loading text, and "100" asks for new zoom
		// bounds and then shows the loaded text.
		javaScript.add("		function " + referenceId + "_progress(fraction) {");
		javaScript.add("	        if (fraction == \"0\") " + referenceId + "_status.innerHTML = \"data loading ...\";");
		javaScript.add("	        if (fraction == \"100\") {");
		javaScript.add("        		" + referenceId + "_getZoomBounds();");
		javaScript.add("        		" + referenceId + "_status.innerHTML = \"data loaded\";");
		javaScript.add("        	}");
		javaScript.add("        }");
		// On a successful image load the retry counter is reset, so a later failure gets the full
		// number of retries again.
		javaScript.add("		function " + referenceId + "_plotDataLoaded(event) {");
		javaScript.add("        	" + referenceId + "_plotReloadCounter = 0;");
		javaScript.add("        	" + referenceId + "_progress(\"100\");");
		javaScript.add("        	document.getElementById(" + referenceId + "_dataPlotId + \"_plot\").alt=\"No data to plot\";");
		javaScript.add("        }");
		// The image load error handler retries by calling _getPlotData after 1000 ms until the
		// counter reaches _plotMaxReloadCounter, then shows a timeout text instead.
		javaScript.add("		function " + referenceId + "_plotDataErrorOnLoad(event) {");
		javaScript.add("        	if (" + referenceId + "_plotReloadCounter < " + referenceId + "_plotMaxReloadCounter) {");
		javaScript.add("        		" + referenceId + "_plotReloadCounter = " + referenceId + "_plotReloadCounter + 1;");
		javaScript.add("        		document.getElementById(" + referenceId + "_dataPlotId + \"_plot\").alt=\"Plot loading\";");
		javaScript.add("        		setTimeout(\"" + referenceId + "_getPlotData()\", 1000);");
		javaScript.add("        	}");
		javaScript.add("			else {");
		javaScript.add("        		document.getElementById(" + referenceId + "_dataPlotId + \"_plot\").alt=\"Timeout! Error generating plot.\";");
		javaScript.add("        	}");
		javaScript.add("        }");
		// }zoomed plot
		// add sections JavaScript
		iterator = sectionsJavaScript.iterator();
		while (iterator.hasNext()) {
			ArrayList<String> sectionJavaScript = (ArrayList<String>)iterator.next();
			Iterator<?> iterator2 = sectionJavaScript.iterator();
			while (iterator2.hasNext()) {
				String lineJavaScript = (String)iterator2.next();
				javaScript.add(lineJavaScript);
			}
		}
		// add embedded pages JavaScript
		iterator = embeddedPages.iterator();
		while (iterator.hasNext()) {
			Web2cArchiveViewerPage page = (Web2cArchiveViewerPage)iterator.next();
			ArrayList<String> pageJavaScript = page.getJavaScript();
			Iterator<?> iterator2 = pageJavaScript.iterator();
			while (iterator2.hasNext()) {
				String lineJavaScript = (String)iterator2.next();
				javaScript.add(lineJavaScript);
			}
		}
		// add root page JavaScript (if any)
		if (rootPage == this) {
			javaScript.add("	    function handleAll(fromInMillis, toInMillis, callerId) {");
			javaScript.add("	    	var from = fromInMillis;");
			javaScript.add("	    	var to = toInMillis;");
			javaScript.add("		    var now = new Date();");
			// Own plot
			javaScript.add("			if (callerId != \"" + referenceId + "\") " + referenceId + "_getPlotData();");
			// Other plots
			iterator = embeddedPages.iterator();
			while (iterator.hasNext()) {
				Web2cArchiveViewerPage page = (Web2cArchiveViewerPage)iterator.next();
				String pageId = page.getId();
				javaScript.add("			if (callerId != \"" + pageId + "\") {");
				javaScript.add("        		" + pageId + "_plotReloadCounter = 0;");
				javaScript.add("				" + pageId + "_progress(\"0\");");
				// Setting src starts a new image request. The load and error listeners attached in
				// _initPage then handle progress and retries, and the counter reset above gives
				// the new request a full set of retries.
				javaScript.add("				" + pageId + "_plot.src = \"/web2cToolkit/Web2cArchiveViewer?param=<plot><sessionId>\" + " + pageId + "_sessionId + \"</sessionId><id>\" + " + pageId + "_dataPlotId + \"</id><value>\" + " + pageId + "_dataChannelNames + \"</value><value>\" + fromInMillis + \"</value><value>\" + toInMillis + \"</value><value>\" + " + pageId + "_yMin + \"</value><value>\" + " + pageId + "_yMax + \"</value><timeStamp>\" + String(now.getTime()) + \"</timeStamp></plot>\";");
				javaScript.add("	    	}");
			}
			// }Other plots
			javaScript.add("	    }");
		}
		// }add root page JavaScript (if any)
		return javaScript;
	}

	/**
	 * Has side effects on the file system. First it deletes script files in webDir whose names
	 * contain "Web2cArchiveViewer_" and that were last modified more than 120000 ms (two minutes)
	 * ago. Then it writes this page's script under a new timestamped name and returns the HTML
	 * document lines.
	 */
	public ArrayList<String> getPage() {
		ArrayList<String> page = new ArrayList<String>();
		int sequentialArrayCounter = 0;
		Calendar calendar = Calendar.getInstance();
		// Select script names and clean outdated files
		File jScriptDir = null;
		File jScriptFile = null;
		String[] fileList = null;
		jScriptDir = new File(webDir);
		fileList = jScriptDir.list();
		for (sequentialArrayCounter = 0; sequentialArrayCounter < fileList.length; sequentialArrayCounter++) {
			if (fileList[sequentialArrayCounter].contains("Web2cArchiveViewer_")) {
				jScriptFile = new File(webDir + File.separator + fileList[sequentialArrayCounter]);
				if ((System.currentTimeMillis() - jScriptFile.lastModified()) > 120000) jScriptFile.delete();
			}
		}
		// Save script
		Web2cJavascriptWriter javascriptWriter = new Web2cJavascriptWriter(new File(webDir + File.separator + "Web2cArchiveViewer_" + calendar.getTimeInMillis() + ".js"), debugLogger, debugListener);
		// The script is assembled from the whole page tree at this point, so it matches the HTML
		// returned below.
		javascriptWriter.setJavascript(this.getJavaScript());
		// Generate header
		page.add("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		page.add("<html>");
		page.add("	<head>");
		page.add("		<meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\">");
		page.add("		<meta http-equiv=\"pragma\" content=\"no-cache\">");
		page.add("		<meta http-equiv=\"cache-control\" content=\"no-cache\">");
		page.add("		<meta http-equiv=\"Content-Script-Type\" content=\"text/javascript\">");
		// title is set in decodeAttributes; without a "caption" attribute it begins with "null".
		page.add("		<title>" + this.title + "</title>");
		page.add("		<link rel=\"shortcut icon\" type=\"image/x-icon\" href=\"favicon.ico\">");
		page.add("		<script type=\"text/javascript\" src=\"web2cdocs/Web2cArchiveViewer_" + calendar.getTimeInMillis() + ".js\"></script>");
		page.add("	</head>");
		// Define/list HTML/JavaScript elements and relationships
		page.add("	<body onload=\"" + this.referenceId + "_initPage()\">");
		// Generate body structure
		Iterator<?> iterator = this.getHTML().iterator();
		while (iterator.hasNext()) {
			String pageElement = (String)iterator.next();
			page.add(pageElement);
		}
		page.add("	</body>");
		page.add("</html>");
		return page;
	}

	/**
	 * Matches by exact class name, so only Web2cArchiveViewerDataPlot instances count and
	 * subclasses do not. If several components share the id, the last one in getComponents order
	 * answers. Returns null when none matches.
	 */
	public ByteArrayOutputStream getPlot(String elementId, String parameter) {
		ByteArrayOutputStream plot = null;
		Iterator<?> iterator = getComponents().iterator();
		while (iterator.hasNext()) {
			Object component = iterator.next();
			if (component.getClass().getName().equals("de.pellerio.web2cToolkit.web2cArchive.web2cArchiveViewerComponents.Web2cArchiveViewerDataPlot") && ((Web2cArchiveViewerDataPlot)component).getId().equals(elementId)) {
				plot = ((Web2cArchiveViewerDataPlot)component).getPlot(parameter);
			}
		}
		return plot;
	}

	/**
	 * Uses the same lookup as getPlot; returns null when no data plot has the id.
	 */
	public String[] getTable(String elementId, String parameter) {
		String table[] = null;
		Iterator<?> iterator = getComponents().iterator();
		while (iterator.hasNext()) {
			Object component = iterator.next();
			if (component.getClass().getName().equals("de.pellerio.web2cToolkit.web2cArchive.web2cArchiveViewerComponents.Web2cArchiveViewerDataPlot") && ((Web2cArchiveViewerDataPlot)component).getId().equals(elementId)) {
				table = ((Web2cArchiveViewerDataPlot)component).getTable(parameter);
			}
		}
		return table;
	}

	/**
	 * elementId chooses the kind of component: "channelNames" goes to a data selector and
	 * "zoomBounds" goes to a data plot, each found by componentId. Any other elementId, or no
	 * match, returns "". The "zoomBounds" literal is the same one the generated _getZoomBounds
	 * sends.
	 */
	public String doAction(String elementId, String componentId, String action, String parameter) {
		String result = null;
		result = "";
		// Data selector actions
		if (elementId.equals("channelNames")) {
			Iterator<?> iterator = getComponents().iterator();
			while (iterator.hasNext()) {
				Object component = iterator.next();
				if (component.getClass().getName().equals("de.pellerio.web2cToolkit.web2cArchive.web2cArchiveViewerComponents.Web2cArchiveViewerDataSelector") && ((Web2cArchiveViewerDataSelector)component).getId().equals(componentId)) {
					result = ((Web2cArchiveViewerDataSelector)component).doAction(action, parameter);
				}
			}
		}
		
		// Data plot actions
		if (elementId.equals("zoomBounds")) {
			Iterator<?> iterator = getComponents().iterator();
			while (iterator.hasNext()) {
				Object component = iterator.next();
				if (component.getClass().getName().equals("de.pellerio.web2cToolkit.web2cArchive.web2cArchiveViewerComponents.Web2cArchiveViewerDataPlot") && ((Web2cArchiveViewerDataPlot)component).getId().equals(componentId)) {
					result = ((Web2cArchiveViewerDataPlot)component).doAction(action, parameter);
				}
			}
		}
		
		return result;
	}

	public String getError() {
		return this.error;
	}

	/**
	 * decodeAttributes must run before setEmbeddedPage, because embedded pages receive the
	 * userPrivilege it computes. Any exception stops building where it occurred; the reader's
	 * error text is appended, and the sections and pages already built are kept.
	 */
	private void pageExecute(File xmlPageFile) {
		Web2cConfigReader configReader = null;
		try {
			// Read XML page file
			configReader = new Web2cConfigReader(xmlPageFile, debugLogger, debugListener);
			// Decode attributes
			this.decodeAttributes(configReader.getPageAttributeNames(), configReader.getPageAttributeValues());
			// Set page elements
			this.setPageElements(configReader.getSectionsAttributeNames(), configReader.getSectionsAttributeValues(), configReader.getSectionsElements(), configReader.getSectionsElementsAttributeNames(), configReader.getSectionsElementsAttributeValues());
			// Set embedded pages (if any)
			if (configReader.getEmbeddedPagesAttributeNames() != null) {
				ArrayList<String> attributeNames = new ArrayList<String>();
				ArrayList<String> attributeValues = new ArrayList<String>();
				Iterator<?> iteratorV = configReader.getEmbeddedPagesAttributeValues().iterator();
				Iterator<?> iteratorN = configReader.getEmbeddedPagesAttributeNames().iterator();
				while (iteratorN.hasNext()) {
					attributeNames = (ArrayList<String>)iteratorN.next();
					attributeValues = (ArrayList<String>)iteratorV.next();
					this.setEmbeddedPage(attributeNames, attributeValues);
				}
			}
		} catch (Exception exception) {
			error = error + configReader.getError();
		}
	}

	/**
	 * Sets the title and works out this page's privilege. A page is expert only if the user was
	 * already expert (by name match or inherited) and either one of its ipAddress patterns matches
	 * the user address or it lists no ipAddress at all. Otherwise it is layman. The result is
	 * added to the title.
	 */
	private void decodeAttributes(ArrayList<String> attrName, ArrayList<String> attrValue) {
		expertName = new ArrayList<String>();
		expertAddress = new ArrayList<String>();
		// get variables
		for (int i = 0; i < attrName.toArray().length; i++) {
			String name = attrName.get(i);
			String value = attrValue.get(i);
			if (name.equals("caption")) title = value;
			if (name.equals("expert")) expertName.add(value);
			if (name.equals("ipAddress")) expertAddress.add(value);
		}
		// Privilege recognition based on authentication logic
		// This is an insecure example code. To be replaced with your own security scheme!
		// ---- begin example code ----
		// expert name based security matching (page definition)
		Iterator<?> iterator = expertName.iterator();
		while (iterator.hasNext()) {
			String currentExpert = (String)iterator.next();
			if (currentExpert.equals(userName)) userPrivilege = "expert";
		}
		// expert fix IP based security matching (network based)
		iterator = expertAddress.iterator();
		// Dots become ">" before splitting, because split takes a regular expression in which "."
		// matches any character. copyOf pads to four entries with null, so a short address such as
		// "" gives one empty part and three nulls, and these match only "*".
		String[] userParts = Arrays.copyOf(userAddress.replace(".",">").split(">"), 4);
		while (iterator.hasNext()) {
			String currentAddress = iterator.next().toString();
			// Every one of the four dot-separated parts must be "*" or equal to the user's part;
			// for example, pattern "a.b.c.*" matches "a.b.c.d". A pattern with fewer than four
			// parts throws ArrayIndexOutOfBoundsException, which pageExecute catches.
			if (((currentAddress.replace(".",">").split(">")[3].equals("*")) || (currentAddress.replace(".",">").split(">")[3].equals(userParts[3]))) && ((currentAddress.replace(".",">").split(">")[2].equals("*")) || (currentAddress.replace(".",">").split(">")[2].equals(userParts[2]))) && ((currentAddress.replace(".",">").split(">")[1].equals("*")) || (currentAddress.replace(".",">").split(">")[1].equals(userParts[1]))) && ((currentAddress.replace(".",">").split(">")[0].equals("*")) || (currentAddress.replace(".",">").split(">")[0].equals(userParts[0])))) networkPrivilege = "expert";
		}
		// final verdict
		if ((userPrivilege == "expert") && (networkPrivilege == "expert")) userPrivilege = "expert"; else if ((userPrivilege == "expert") && expertAddress.isEmpty()) userPrivilege = "expert"; else userPrivilege = "layman";
		title = title + " (User: " + userName;
		if (userPrivilege == "expert") title = title + ", Privilege: expert"; else title = title + ", Privilege: layman";
		title = title + ", IP Address: " + userAddress;
		title = title + ")";
		// ---- end example code ----
	}

	/**
	 * Builds sections from five parallel lists indexed by section. The loop follows
	 * sectionsElements and advances the other four iterators in step, so each must have at least
	 * as many entries. Each section's HTML and JavaScript are read once here, and getHTML and
	 * getJavaScript reuse those copies.
	 */
	private void setPageElements(ArrayList<ArrayList<String>> sectionsAttributeNames, ArrayList<ArrayList<String>> sectionsAttributeValues, ArrayList<ArrayList<String>> sectionsElements, ArrayList<ArrayList<ArrayList<String>>> sectionsElementsAttributeNames, ArrayList<ArrayList<ArrayList<String>>> sectionsElementsAttributeValues) {
		// create the sections given sequential data vectors
		Iterator<?> sectionAttributeNamesIterator = sectionsAttributeNames.iterator();
		Iterator<?> sectionAttributeValuesIterator = sectionsAttributeValues.iterator();
		Iterator<?> elementAttributeNamesIterator = sectionsElementsAttributeNames.iterator();
		Iterator<?> elementAttributeValuesIterator = sectionsElementsAttributeValues.iterator();
		Iterator<?> sectionElementsIterator = sectionsElements.iterator();
		while (sectionElementsIterator.hasNext()) {
			ArrayList<String> attributeNames = (ArrayList<String>)sectionAttributeNamesIterator.next();
			ArrayList<String> attributeValues = (ArrayList<String>)sectionAttributeValuesIterator.next();
			ArrayList<String> elementNames = (ArrayList<String>)sectionElementsIterator.next();
			ArrayList<ArrayList<String>> elementsAttributeNames = (ArrayList<ArrayList<String>>)elementAttributeNamesIterator.next();
			ArrayList<ArrayList<String>> elementsAttributeValues = (ArrayList<ArrayList<String>>)elementAttributeValuesIterator.next();
			// The section receives this page's referenceId and referencePoint, so its names and
			// positions follow this page's prefix and offset.
			Web2cArchiveViewerSection section= new Web2cArchiveViewerSection(hostURL, referenceId, referencePoint, attributeNames, attributeValues, elementNames, elementsAttributeNames, elementsAttributeValues, caa, fromTime, toTime);
			sections.add(section);
			sectionsHTML.add(section.getHTML());
			sectionsJavaScript.add(section.getJavaScript());
			error = error + section.getError();
		}
	}

	/**
	 * Reads an embedded page's uri, id and bounds, builds the child page at once, and registers
	 * it. For example, with parent prefix "archiveViewerPage", point "0,0", id "plotA" and bounds
	 * "100,50", the child gets prefix "archiveViewerPage_plotA" and point "100,50"; a grandchild
	 * with bounds "10,20" is placed at "110,70".
	 */
	private void setEmbeddedPage(ArrayList<String> refAttributeNames, ArrayList<String> refAttributeValues) {
		// local
		String refFile = null;
		String refId = null;
		String refPoint = null;
		int pointX = 0;
		int pointY = 0;
		// get parameters
		Iterator<?> iteratorV = refAttributeValues.iterator();
		Iterator<?> iteratorN = refAttributeNames.iterator();
		while (iteratorN.hasNext()) {
			String nameToken = (String)iteratorN.next();
			String valueToken = (String)iteratorV.next();
			// Drops the first seven characters of the uri and converts "/" to the platform
			// separator; the path is joined to homeDir when the child is built.
			if (nameToken.equals("uri")) refFile = valueToken.substring(7).replace("/", File.separator);
			if (nameToken.equals("id")) {
				// Placeholder or blank ids are reported, but the page is still built with that
				// prefix.
				if (valueToken.equals("enter Id") || valueToken.equals("") || valueToken.equals(" ")) error = error + "[Component Decoder] Missing or wrong component ID;";
				refId = referenceId + "_" + valueToken;
			}
			if (nameToken.equals("bounds")) {
				// Only the first two comma-separated values are read; non-numeric ones throw
				// NumberFormatException, which the parent's pageExecute catches.
				pointX = (Integer.valueOf(valueToken.split(",")[0])).intValue();
				pointY = (Integer.valueOf(valueToken.split(",")[1])).intValue();
				refPoint = (Integer.valueOf((Integer.valueOf(referencePoint.split(",")[0])).intValue() + pointX)).toString() + "," + (Integer.valueOf((Integer.valueOf(referencePoint.split(",")[1])).intValue() + pointY)).toString();
			}
		}
		// The child's constructor runs its own pageExecute straight away, so nested definitions
		// are read depth first during this call.
		Web2cArchiveViewerPage page = new Web2cArchiveViewerPage(hostURL, web2cSession, homeDir, webDir, homeDir + File.separator + refFile, fromTime, toTime, rootPage, refId, refPoint, userPrivilege, caa, debugLogger, debugListener);
		embeddedPages.add(page);
		embeddedPagesId.add(refId);
		// The child's errors are added to this page's errors, so the root's getError reports
		// problems from the whole tree.
		error = error + page.getError();
	}
}
