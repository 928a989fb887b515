package de.pellerio.web2cToolkit.web2cEditor;

import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cKeyBoardListener;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cConfigReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cJavascriptWriter;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The page of the Web2cEditor: builds the editor from its layout file (a page file of EditorComponentList, EditorTextInput,
 * EditorActionButton, EditorAttributeList and EditorDrawingFrame sections) and keeps the page being drawn on the server.
 * <p>The drawn page is a list of elements keyed by the DOM id of their drawing in the browser, each with type, section id and
 * attribute list; the drawing frame itself stands for the page and its attributes. Bounds are kept in page coordinates
 * ("left,top,right,bottom", inclusive, full scale) and are written relative to their section into the page file, which has
 * the format Web2cPage reads.
 */
public class Web2cEditorPage implements IWeb2cConstants {

	/** Element type of the drawing frame, which stands for the page */
	private static final String pageType = "Page";

	/** Separator of the fields of one element in the replies and in the attribute list sent by the browser */
	private static final String fieldSeparator = "&#044;";

	/** Section id of the elements that belong to no section (the page, embedded pages) */
	private static final String noSection = "none";

	/** Bounds of a new element: the 50x50 box drawn at half scale by addComponent */
	private static final String defaultBounds = "0,0,99,99";

	// Editor
	private ArrayList<Web2cEditorSection> sections = new ArrayList<Web2cEditorSection>();
	private String hostURL = null;
	private String webDir = null;
	private String userDir = null;
	private String title = null;
	private String referenceId = "editorPage";
	private String referencePoint = "0,0";
	private String drawingFrameId = null;
	// Security
	private String userName = null;
	private String userAddress = null;
	private String userPrivilege = "layman";
	// Utils
	private Web2cFileLogger debugLogger = null;
	private Web2cKeyBoardListener debugListener = null;
	private String web2cSession = null;

	// The drawn page
	private ArrayList<String> pageAttributeNames = null;
	private ArrayList<String> pageAttributeValues = null;
	private LinkedHashMap<String, Web2cEditorElement> elements = new LinkedHashMap<String, Web2cEditorElement>();
	private int readElementCounter = 0;

	/**
	 * One element of the drawn page
	 */
	private static class Web2cEditorElement {
		private String type = null;
		private String sectionId = null;
		private ArrayList<String> attributeNames = new ArrayList<String>();
		private ArrayList<String> attributeValues = new ArrayList<String>();

		private Web2cEditorElement(String type, String sectionId) {
			this.type = type;
			this.sectionId = sectionId;
		}

		private String getAttribute(String name) {
			int index = attributeNames.indexOf(name);
			if (index < 0) return null;
			return attributeValues.get(index);
		}

		private void setAttribute(String name, String value) {
			int index = attributeNames.indexOf(name);
			if (index < 0) {
				attributeNames.add(name);
				attributeValues.add(value);
			} else {
				attributeValues.set(index, value);
			}
		}
	}

	/**
	 * Builds the editor page for one session.
	 *
	 * @param hostURL String with the URL of the editor servlet, e.g. http://host/web2cToolkit/Web2cEditor
	 * @param sessionId String with the session id (a number)
	 * @param userDir String with the directory of the user page files
	 * @param webDir String with the directory of the toolkit files and of the generated scripts
	 * @param configFilePath String with the path of the editor layout file
	 * @param userName String with the name of the logged-in user
	 * @param remoteAddress String with the address of the user's browser
	 * @param debugLogger Web2cFileLogger for the debug output
	 * @param debugListener Web2cKeyBoardListener with the debug flags
	 */
	public Web2cEditorPage(String hostURL, String sessionId, String userDir, String webDir, String configFilePath, String userName, String remoteAddress, Web2cFileLogger debugLogger, Web2cKeyBoardListener debugListener) {
		this.hostURL = hostURL;
		this.web2cSession = sessionId;
		this.userDir = userDir;
		this.webDir = webDir;
		if (userName == null) this.userName = "guest"; else this.userName = userName;
		if (remoteAddress == null) this.userAddress = ""; else this.userAddress = remoteAddress;
		this.debugLogger = debugLogger;
		this.debugListener = debugListener;

		pageAttributeNames = new ArrayList<String>();
		pageAttributeValues = new ArrayList<String>();
		addMissingAttributes(pageAttributeNames, pageAttributeValues, pageType);
		pageAttributeValues.set(pageAttributeNames.indexOf("caption"), "Web2c page");
		pageAttributeValues.set(pageAttributeNames.indexOf("timeInterval"), "1");

		pageExecute(new File(configFilePath));
	}

	/**
	 * Returns the editor page: HTML with the sections of the layout file; the JavaScript is written to webDir and referenced.
	 *
	 * @return ArrayList<String> with the lines of the HTML page
	 */
	public ArrayList<String> getPage() {
		ArrayList<String> page = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();

		// Select script names and clean outdated files
		String[] fileList = new File(webDir).list();
		for (int i = 0; (fileList != null) && (i < fileList.length); i++) {
			if (fileList[i].startsWith("Web2cEditor_")) {
				File jScriptFile = new File(webDir + File.separator + fileList[i]);
				if ((System.currentTimeMillis() - jScriptFile.lastModified()) > 120000) jScriptFile.delete();
			}
		}
		// Save script
		Web2cJavascriptWriter javascriptWriter = new Web2cJavascriptWriter(new File(webDir + File.separator + "Web2cEditor_" + calendar.getTimeInMillis() + ".js"), debugLogger, debugListener);
		javascriptWriter.setJavascript(getJavaScript());

		page.add("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		page.add("<html>");
		page.add("\t<head>");
		page.add("\t\t<meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\">");
		page.add("\t\t<meta http-equiv=\"pragma\" content=\"no-cache\">");
		page.add("\t\t<meta http-equiv=\"cache-control\" content=\"no-cache\">");
		page.add("\t\t<meta http-equiv=\"Content-Script-Type\" content=\"text/javascript\">");
		page.add("\t\t<title>" + title.replace("&", "&amp;").replace("<", "&lt;") + "</title>");
		page.add("\t\t<link rel=\"shortcut icon\" type=\"image/x-icon\" href=\"favicon.ico\">");
		page.add("\t\t<script type=\"text/javascript\" src=\"" + web2cDir + "/Web2cEditor_" + calendar.getTimeInMillis() + ".js\"></script>");
		page.add("\t</head>");
		page.add("\t<body onload=\"" + referenceId + "_initPage()\">");
		Iterator<Web2cEditorSection> it = sections.iterator();
		while (it.hasNext()) {
			page.addAll(it.next().getHTML());
		}
		page.add("\t</body>");
		page.add("</html>");

		return page;
	}

	/**
	 * Returns the JavaScript of the page: the page-level names the editor components use (the session id, xhr, browser and the
	 * onload function, which calls initializeDrawingFrame), followed by the sections' script.
	 *
	 * @return ArrayList<String> with the JavaScript lines
	 */
	public ArrayList<String> getJavaScript() {
		ArrayList<String> javaScript = new ArrayList<String>();

		javaScript.add("\t//Editor Page: " + referenceId);
		javaScript.add("\tvar " + referenceId + "_sessionId = " + web2cSession + ";");
		javaScript.add("\tvar xhr;");
		javaScript.add("\tvar browser;");
		javaScript.add("\tfunction " + referenceId + "_initPage() {");
		// the editor components test browser against "MSIE"; other browsers keep their application name
		javaScript.add("\t\tif (navigator.appName == \"Microsoft Internet Explorer\") {");
		javaScript.add("\t\t\tbrowser = \"MSIE\";");
		javaScript.add("\t\t}");
		javaScript.add("\t\telse {");
		javaScript.add("\t\t\tbrowser = navigator.appName;");
		javaScript.add("\t\t}");
		javaScript.add("\t\ttry {");
		javaScript.add("\t\t\txhr = new ActiveXObject(\"Msxml2.XMLHTTP\");");
		javaScript.add("\t\t} catch (event1) {");
		javaScript.add("\t\t\ttry {");
		javaScript.add("\t\t\t\txhr = new ActiveXObject(\"Microsoft.XMLHTTP\");");
		javaScript.add("\t\t\t} catch (event2) {");
		javaScript.add("\t\t\t\txhr = false;");
		javaScript.add("\t\t\t}");
		javaScript.add("\t\t}");
		javaScript.add("\t\tif (!xhr && typeof XMLHttpRequest != \"undefined\") {");
		javaScript.add("\t\t\txhr = new XMLHttpRequest();");
		javaScript.add("\t\t}");
		javaScript.add("\t\tinitializeDrawingFrame();");
		javaScript.add("\t}");
		Iterator<Web2cEditorSection> it = sections.iterator();
		while (it.hasNext()) {
			javaScript.addAll(it.next().getJavaScript());
		}

		return javaScript;
	}

	/**
	 * Answers a command of the editor's JavaScript.
	 *
	 * @param command String with the command: addComponent, removeComponent, selectElement, confirmAttributeChanges,
	 *            checkFile, saveToFile or readFromFile
	 * @param value1 String with the element id, or the file name for the file commands
	 * @param value2 String with the element type (addComponent), the bounds (selectElement) or the attribute list
	 *            (confirmAttributeChanges)
	 * @return String with the reply: one or more elements as <code>&lt;value&gt;[name]value&amp;#044;...&lt;/value&gt;</code>,
	 *         or a status in a value tag
	 */
	public String doAction(String command, String value1, String value2) {
		if (command.equals("addComponent")) return addComponent(value1, value2);
		if (command.equals("removeComponent")) {
			elements.remove(value1);
			return "<value>componentRemoved</value>";
		}
		if (command.equals("selectElement")) return selectElement(value1, value2);
		if (command.equals("confirmAttributeChanges")) return confirmAttributeChanges(value1, value2);
		if (command.equals("checkFile")) {
			File file = getUserFile(value1);
			if ((file != null) && file.isFile()) return "<value>fileExists</value>";
			return "<value>fileNotFound</value>";
		}
		if (command.equals("saveToFile")) return saveToFile(value1);
		if (command.equals("readFromFile")) return readFromFile(value1);
		return "<value>unknownCommand</value>";
	}

	private String addComponent(String elementId, String type) {
		if (Web2cEditorAttributeList.getAttributeNames(type).isEmpty() || type.equals(pageType)) {
			return "<value>[elementId]" + elementId + fieldSeparator + "[type]undefined" + fieldSeparator + "[sectionId]" + noSection + "</value>";
		}
		Web2cEditorElement element = new Web2cEditorElement(type, "enter sectionId");
		if (type.equals("EmbeddedPage")) element.sectionId = noSection;
		addMissingAttributes(element.attributeNames, element.attributeValues, type);
		if (element.attributeNames.contains("id")) element.setAttribute("id", "enter Id");
		elements.put(elementId, element);
		return getElementReply(elementId);
	}

	private String selectElement(String elementId, String bounds) {
		Web2cEditorElement element = elements.get(elementId);
		if (element != null) {
			// bounds from the browser: "x1,y1,x2,y2", full scale, right and bottom exclusive
			String[] edge = bounds.split(",");
			if (edge.length == 4) {
				try {
					element.setAttribute("bounds", Integer.parseInt(edge[0].trim()) + "," + Integer.parseInt(edge[1].trim()) + "," + (Integer.parseInt(edge[2].trim()) - 1) + "," + (Integer.parseInt(edge[3].trim()) - 1));
				} catch (NumberFormatException e) {
					// keep the bounds the element has
				}
			}
		}
		return getElementReply(elementId);
	}

	private String confirmAttributeChanges(String elementId, String list) {
		Web2cEditorElement element = elements.get(elementId);
		if (((element == null) && !elementId.equals(drawingFrameId)) || list.contains("enter Id") || list.contains("enter sectionId")) {
			return "<value>changesNotConfirmed</value>";
		}
		String sectionId = null;
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		String[] fields = list.split(fieldSeparator);
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].startsWith("[") && (fields[i].indexOf("]") > 0)) {
				String name = fields[i].substring(1, fields[i].indexOf("]")).trim();
				String value = fields[i].substring(fields[i].indexOf("]") + 1).trim();
				if (name.equals("sectionId")) sectionId = value;
				else if (!name.equals("")) {
					names.add(name);
					values.add(value);
				}
			}
		}
		if (element == null) {
			pageAttributeNames = names;
			pageAttributeValues = values;
		} else {
			if ((sectionId != null) && !element.type.equals("EmbeddedPage")) element.sectionId = sectionId;
			element.attributeNames = names;
			element.attributeValues = values;
		}
		return "<value>changesConfirmed</value>";
	}

	private String saveToFile(String fileName) {
		File file = getUserFile(fileName);
		if (!userPrivilege.equals("expert") || (file == null)) return "<value>fileNotSaved</value>";

		Element root = new Element("Web2cPage");
		Element pageAttributes = new Element("PageAttributes");
		addAttributes(pageAttributes, pageAttributeNames, pageAttributeValues, null);
		root.addContent(pageAttributes);
		Element pageElements = new Element("PageElements");
		root.addContent(pageElements);
		try {
			// sections first, each with its components
			LinkedHashMap<String, Element> sectionElements = new LinkedHashMap<String, Element>();
			LinkedHashMap<String, int[]> sectionOrigins = new LinkedHashMap<String, int[]>();
			Iterator<Web2cEditorElement> it = elements.values().iterator();
			while (it.hasNext()) {
				Web2cEditorElement element = it.next();
				if (element.type.equals("Section")) {
					if (isMissing(element.sectionId) || sectionElements.containsKey(element.sectionId)) return "<value>fileNotSaved</value>";
					int[] bounds = getBounds(element.getAttribute("bounds"));
					Element section = new Element("Section");
					Element sectionAttributes = new Element("SectionAttributes");
					sectionAttributes.addContent(new Element("id").setText(element.sectionId));
					addAttributes(sectionAttributes, element.attributeNames, element.attributeValues, null);
					Element sectionContent = new Element("SectionElements");
					section.addContent(sectionAttributes);
					section.addContent(sectionContent);
					pageElements.addContent(section);
					sectionElements.put(element.sectionId, sectionContent);
					sectionOrigins.put(element.sectionId, bounds);
				}
			}
			it = elements.values().iterator();
			while (it.hasNext()) {
				Web2cEditorElement element = it.next();
				if (element.type.equals("Section")) continue;
				if (isMissing(element.getAttribute("id"))) return "<value>fileNotSaved</value>";
				Element component = new Element(element.type);
				if (element.type.equals("EmbeddedPage")) {
					addAttributes(component, element.attributeNames, element.attributeValues, null);
					pageElements.addContent(component);
				} else {
					if (!sectionElements.containsKey(element.sectionId)) return "<value>fileNotSaved</value>";
					addAttributes(component, element.attributeNames, element.attributeValues, sectionOrigins.get(element.sectionId));
					sectionElements.get(element.sectionId).addContent(component);
				}
			}
			Format format = Format.getPrettyFormat();
			format.setEncoding("ISO-8859-1");
			OutputStream out = new FileOutputStream(file);
			try {
				new XMLOutputter(format).output(new Document(root), out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return "<value>fileNotSaved</value>";
		} catch (RuntimeException e) {
			// a bounds value that is no "left,top,right,bottom" or an attribute name that is no XML name
			return "<value>fileNotSaved</value>";
		}
		return "<value>fileSaved</value>";
	}

	private String readFromFile(String fileName) {
		File file = getUserFile(fileName);
		if ((file == null) || !file.isFile()) return "<value>fileNotRead</value>";
		Web2cConfigReader configReader = new Web2cConfigReader(file, debugLogger, debugListener);
		if (!configReader.getError().equals("")) return "<value>fileNotRead</value>";

		StringBuffer reply = new StringBuffer();
		ArrayList<String> previousNames = pageAttributeNames;
		ArrayList<String> previousValues = pageAttributeValues;
		LinkedHashMap<String, Web2cEditorElement> previousElements = new LinkedHashMap<String, Web2cEditorElement>(elements);
		try {
			ArrayList<String> names = new ArrayList<String>(configReader.getPageAttributeNames());
			ArrayList<String> values = new ArrayList<String>(configReader.getPageAttributeValues());
			addMissingAttributes(names, values, pageType);
			pageAttributeNames = names;
			pageAttributeValues = values;
			long now = System.currentTimeMillis();

			for (int i = 0; (configReader.getSectionsElements() != null) && (i < configReader.getSectionsElements().size()); i++) {
				Web2cEditorElement section = new Web2cEditorElement("Section", "enter sectionId");
				ArrayList<String> sectionNames = configReader.getSectionsAttributeNames().get(i);
				ArrayList<String> sectionValues = configReader.getSectionsAttributeValues().get(i);
				for (int j = 0; j < sectionNames.size(); j++) {
					if (sectionNames.get(j).equals("id")) section.sectionId = sectionValues.get(j);
					else {
						section.attributeNames.add(sectionNames.get(j));
						section.attributeValues.add(sectionValues.get(j));
					}
				}
				addMissingAttributes(section.attributeNames, section.attributeValues, "Section");
				int[] origin = getBounds(section.getAttribute("bounds"));
				reply.append(putReadElement(now, section));

				for (int j = 0; j < configReader.getSectionsElements().get(i).size(); j++) {
					Web2cEditorElement component = new Web2cEditorElement(configReader.getSectionsElements().get(i).get(j), section.sectionId);
					component.attributeNames.addAll(configReader.getSectionsElementsAttributeNames().get(i).get(j));
					component.attributeValues.addAll(configReader.getSectionsElementsAttributeValues().get(i).get(j));
					addMissingAttributes(component.attributeNames, component.attributeValues, component.type);
					int[] bounds = getBounds(component.getAttribute("bounds"));
					component.setAttribute("bounds", (bounds[0] + origin[0]) + "," + (bounds[1] + origin[1]) + "," + (bounds[2] + origin[0]) + "," + (bounds[3] + origin[1]));
					reply.append(putReadElement(now, component));
				}
			}
			for (int i = 0; i < configReader.getEmbeddedPagesAttributeNames().size(); i++) {
				Web2cEditorElement embeddedPage = new Web2cEditorElement("EmbeddedPage", noSection);
				embeddedPage.attributeNames.addAll(configReader.getEmbeddedPagesAttributeNames().get(i));
				embeddedPage.attributeValues.addAll(configReader.getEmbeddedPagesAttributeValues().get(i));
				addMissingAttributes(embeddedPage.attributeNames, embeddedPage.attributeValues, "EmbeddedPage");
				reply.append(putReadElement(now, embeddedPage));
			}
		} catch (RuntimeException e) {
			// bounds that are no "left,top,right,bottom": the drawn page stays as it was
			pageAttributeNames = previousNames;
			pageAttributeValues = previousValues;
			elements = previousElements;
			return "<value>fileNotRead</value>";
		}
		return reply.toString();
	}

	/**
	 * Adds an element read from a file to the drawn page under a new DOM id and returns its reply entry.
	 */
	private String putReadElement(long now, Web2cEditorElement element) {
		readElementCounter++;
		String elementId = now + "_" + readElementCounter;
		elements.put(elementId, element);
		return getElementReply(elementId);
	}

	/**
	 * Adds the attributes of a type that a list (new, or read from a file) lacks, with empty values; elements get the default bounds.
	 */
	private void addMissingAttributes(ArrayList<String> names, ArrayList<String> values, String type) {
		Iterator<String> it = Web2cEditorAttributeList.getAttributeNames(type).iterator();
		while (it.hasNext()) {
			String name = it.next();
			if (!names.contains(name)) {
				names.add(name);
				if (name.equals("bounds")) values.add(defaultBounds); else values.add("");
			}
		}
	}

	/**
	 * Adds the attributes with a value as child elements; bounds are shifted by minus origin when origin is given.
	 */
	private void addAttributes(Element parent, ArrayList<String> names, ArrayList<String> values, int[] origin) {
		for (int i = 0; i < names.size(); i++) {
			String value = values.get(i).trim();
			if (value.equals("")) continue;
			if (names.get(i).equals("bounds") && (origin != null)) {
				int[] bounds = getBounds(value);
				value = (bounds[0] - origin[0]) + "," + (bounds[1] - origin[1]) + "," + (bounds[2] - origin[0]) + "," + (bounds[3] - origin[1]);
			}
			parent.addContent(new Element(names.get(i)).setText(value));
		}
	}

	private int[] getBounds(String bounds) {
		String[] edge = bounds.split(",");
		return new int[] {Integer.parseInt(edge[0].trim()), Integer.parseInt(edge[1].trim()), Integer.parseInt(edge[2].trim()), Integer.parseInt(edge[3].trim())};
	}

	private boolean isMissing(String value) {
		return (value == null) || value.trim().equals("") || value.equals("enter Id") || value.equals("enter sectionId");
	}

	/**
	 * Returns the reply entry of an element: <code>&lt;value&gt;[elementId]id&amp;#044;[type]t&amp;#044;[sectionId]s&amp;#044;[name]value...&lt;/value&gt;</code>.
	 */
	private String getElementReply(String elementId) {
		StringBuffer reply = new StringBuffer("<value>[elementId]" + elementId);
		ArrayList<String> names = pageAttributeNames;
		ArrayList<String> values = pageAttributeValues;
		Web2cEditorElement element = elements.get(elementId);
		if (element != null) {
			reply.append(fieldSeparator + "[type]" + element.type + fieldSeparator + "[sectionId]" + element.sectionId);
			names = element.attributeNames;
			values = element.attributeValues;
		} else if (elementId.equals(drawingFrameId)) {
			reply.append(fieldSeparator + "[type]" + pageType + fieldSeparator + "[sectionId]" + noSection);
		} else {
			return reply.append(fieldSeparator + "[type]undefined" + fieldSeparator + "[sectionId]" + noSection + "</value>").toString();
		}
		for (int i = 0; i < names.size(); i++) {
			reply.append(fieldSeparator + "[" + names.get(i) + "]" + values.get(i));
		}
		return reply.append("</value>").toString();
	}

	/**
	 * Returns the page file of that name in the user directory, or null when the name is empty or leads outside it.
	 */
	private File getUserFile(String fileName) {
		if ((fileName == null) || fileName.trim().equals("")) return null;
		try {
			File base = new File(userDir).getCanonicalFile();
			File file = new File(userDir + File.separator + fileName.trim()).getCanonicalFile();
			if (!file.toPath().startsWith(base.toPath()) || file.equals(base)) return null;
			return file;
		} catch (IOException e) {
			return null;
		}
	}

	private void pageExecute(File xmlPageFile) {
		Web2cConfigReader configReader = new Web2cConfigReader(xmlPageFile, debugLogger, debugListener);
		decodeAttributes(configReader.getPageAttributeNames(), configReader.getPageAttributeValues());
		if (configReader.getSectionsElements() == null) return;
		for (int i = 0; i < configReader.getSectionsElements().size(); i++) {
			ArrayList<String> elementNames = configReader.getSectionsElements().get(i);
			for (int j = 0; j < elementNames.size(); j++) {
				if (elementNames.get(j).equals("EditorDrawingFrame")) {
					ArrayList<String> names = configReader.getSectionsElementsAttributeNames().get(i).get(j);
					int index = names.indexOf("id");
					if (index >= 0) drawingFrameId = referenceId + "_" + configReader.getSectionsElementsAttributeValues().get(i).get(j).get(index);
				}
			}
			sections.add(new Web2cEditorSection(hostURL, referenceId, referencePoint, configReader.getSectionsAttributeNames().get(i), configReader.getSectionsAttributeValues().get(i), elementNames, configReader.getSectionsElementsAttributeNames().get(i), configReader.getSectionsElementsAttributeValues().get(i), userPrivilege));
		}
	}

	private void decodeAttributes(ArrayList<String> attrName, ArrayList<String> attrValue) {
		ArrayList<String> expertName = new ArrayList<String>();
		ArrayList<String> expertAddress = new ArrayList<String>();
		String networkPrivilege = "layman";

		title = "Web2c Editor";
		for (int i = 0; i < attrName.size(); i++) {
			String name = attrName.get(i);
			String value = attrValue.get(i);
			if (name.equals("caption")) title = value;
			if (name.equals("expert")) expertName.add(value);
			if (name.equals("ipAddress")) expertAddress.add(value);
		}
		// expert name based matching (page definition), as in the archive viewer
		if (expertName.contains(userName)) userPrivilege = "expert";
		// expert IP based matching (network based): every octet equal or "*"
		Iterator<String> it = expertAddress.iterator();
		while (it.hasNext()) {
			String[] pattern = it.next().split("\\.");
			String[] address = userAddress.split("\\.");
			boolean match = (pattern.length == 4) && (address.length == 4);
			for (int i = 0; match && (i < 4); i++) {
				match = pattern[i].equals("*") || pattern[i].equals(address[i]);
			}
			if (match) networkPrivilege = "expert";
		}
		if (!userPrivilege.equals("expert") || (!networkPrivilege.equals("expert") && !expertAddress.isEmpty())) userPrivilege = "layman";
		title = title + " (User: " + userName + ", Privilege: " + userPrivilege + ", IP Address: " + userAddress + ")";
	}
}
