package de.pellerio.web2cToolkit.web2cEditor;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This is the class for the web version of the java swing AttributeList: the table showing the type, the section id and the
 * attributes of the element selected in the drawing frame.
 * <p>The server sends an element as <code>&lt;value&gt;[elementId]id&amp;#044;[type]t&amp;#044;[sectionId]s&amp;#044;[name]value...&lt;/value&gt;</code>;
 * postAttributeList returns the section id and the rows in the same <code>[name]value</code> form, its separators and the characters
 * % &amp; # + written as URL escapes, so that the list can travel in the query of the confirmAttributeChanges request.
 */
public class Web2cEditorAttributeList implements IWeb2cConstants {

	/**
	 * The id of reference to which this component belongs
	 */
	private String referenceId = null;

	/**
	 * The unique identifier for this component
	 */
	private String id = null;

	/**
	 * The width of the component (in pixels)
	 */
	private String width = null;

	/**
	 * The height of the component (in pixels)
	 */
	private String height = null;

	/**
	 * The left margin of the component (in pixels)
	 */
	private String marginLeft = null;

	/**
	 * The top margin of the component (in pixels)
	 */
	private String marginTop = null;

	/**
	 * The tool tip text of this component
	 */
	private String toolTipText = null;

	/**
	 * The background color of this component
	 */
	private String backgroundColor = null;

	/**
	 * The font size of the text (in pixels)
	 */
	private String fontSize = null;

	/**
	 * The style of the border
	 */
	private String borderStyle = null;

	/**
	 * The width of the border (in pixels)
	 */
	private String borderWidth = null;

	/**
	 * The color of the border
	 */
	private String borderColor = null;

	/**
	 * The number of editable attribute rows this AttributeList will display
	 */
	private String rows = null;

	/**
	 * Complex Web2cEditorAttributeList constructor
	 *
	 * @param refId String with the Editor Component (session) reference id
	 * @param names ArrayList<String> with the names of the component attributes
	 * @param values ArrayList<String> with the values of the component attributes
	 */
	public Web2cEditorAttributeList(String refId, ArrayList<String> names, ArrayList<String> values) {
		referenceId = refId;
		decodeAttributes(names, values);
	}

	/**
	 * Returns the attribute names of an element type, in the order the attribute list shows them: the page attributes Web2cPage
	 * reads for "Page", the section attributes without the id (the section id is shown in the sectionId row) for "Section", and
	 * the attributes the Web2c component of that name decodes for the other types.
	 *
	 * @param type String with the element type, e.g. "Value"
	 * @return ArrayList<String> with the attribute names, empty for an unknown type
	 */
	public static ArrayList<String> getAttributeNames(String type) {
		String[] names = {};

		if (type.equals("Page")) names = new String[] {"caption", "timeInterval", "scale", "expert", "supervisor", "ipAddress", "exclusive", "message", "reconnect", "debug", "soundEnabled"};
		if (type.equals("Section")) names = new String[] {"bounds", "border", "borderColor", "backgroundColor", "condition", "blinking", "blinkingEnabled"};
		if (type.equals("EmbeddedPage")) names = new String[] {"id", "bounds", "uri"};
		if (type.equals("Label")) names = new String[] {"id", "bounds", "caption", "color", "backgroundColor", "fontSize", "fontThickness", "alignment", "border", "borderColor", "tooltipText", "expertComponent", "condition"};
		if (type.equals("LabelList")) names = new String[] {"id", "bounds", "headerCaption", "caption", "color", "backgroundColor", "headerColor", "headerBackgroundColor", "fontSize", "fontThickness", "alignment", "border", "borderColor", "expertComponent"};
		if (type.equals("Text")) names = new String[] {"id", "bounds", "uri", "color", "backgroundColor", "fontSize", "fontThickness", "alignment", "border", "borderColor", "scrollBar", "tooltipText", "expertComponent", "condition"};
		if (type.equals("TextList")) names = new String[] {"id", "bounds", "uri", "headerCaption", "color", "backgroundColor", "headerColor", "headerBackgroundColor", "fontSize", "fontThickness", "alignment", "border", "borderColor", "tooltipText", "expertComponent"};
		if (type.equals("Value")) names = new String[] {"id", "bounds", "uri", "format", "alarmThreshold", "lowColor", "highColor", "minLimit", "maxLimit", "function", "backgroundColor", "fontSize", "fontThickness", "alignment", "border", "borderColor", "tooltipText", "expertComponent"};
		if (type.equals("ValueList")) names = new String[] {"id", "bounds", "uri", "headerCaption", "format", "alarmThreshold", "lowColor", "highColor", "minLimit", "maxLimit", "function", "backgroundColor", "headerColor", "headerBackgroundColor", "fontSize", "border", "borderColor", "tooltipText"};
		if (type.equals("Indicator")) names = new String[] {"id", "bounds", "uri", "trueValue", "trueIcon", "falseIcon", "border", "borderColor", "tooltipText", "expertComponent", "condition"};
		if (type.equals("IndicatorList")) names = new String[] {"id", "bounds", "uri", "caption", "headerCaption", "trueValue", "trueIcon", "falseIcon", "color", "headerColor", "headerBackgroundColor", "fontSize", "border", "borderColor", "tooltipText", "expertComponent"};
		if (type.equals("Image")) names = new String[] {"id", "bounds", "uri", "tooltipText", "expertComponent", "condition"};
		if (type.equals("AnimatedImage")) names = new String[] {"id", "bounds", "uri", "alarmThreshold", "lowIcon", "highIcon", "tooltipText", "expertComponent", "condition"};
		if (type.equals("Button")) names = new String[] {"id", "bounds", "uri", "caption", "image", "color", "backgroundColor", "fontSize", "fontThickness", "keepHistory", "tooltipText", "superComponent"};
		if (type.equals("Slider")) names = new String[] {"id", "bounds", "uri", "caption", "minimum", "maximum", "color", "backgroundColor", "fontSize", "fontThickness", "border", "borderColor", "tooltipText", "superComponent"};
		if (type.equals("WheelSwitch")) names = new String[] {"id", "bounds", "uri", "caption", "color", "backgroundColor", "fontSize", "fontThickness", "border", "borderColor", "tooltipText", "superComponent"};
		if (type.equals("Input")) names = new String[] {"id", "bounds", "uri", "caption", "fieldLength", "color", "backgroundColor", "fontSize", "fontThickness", "border", "borderColor", "tooltipText", "superComponent"};
		if (type.equals("Ticker")) names = new String[] {"id", "bounds", "uri", "color", "backgroundColor", "fontSize", "fontThickness", "alignment", "border", "borderColor", "tooltipText", "expertComponent"};
		if (type.equals("Time")) names = new String[] {"id", "bounds", "offset", "color", "backgroundColor", "fontSize", "fontThickness", "alignment", "border", "borderColor", "tooltipText"};
		if (type.equals("Trend")) names = new String[] {"id", "bounds", "uri", "caption", "legend", "timeInterval", "yMin", "yMax", "plotAxis", "plotType", "plotColor", "function", "fontSize", "color", "tooltipText", "expertComponent"};
		if (type.equals("Histo")) names = new String[] {"id", "bounds", "uri", "caption", "legend", "xMin", "xMax", "xLabel", "yMin", "yMax", "plotAxis", "plotType", "plotOrder", "plotColor", "function", "fontSize", "tooltipText", "expertComponent"};
		if (type.equals("Video")) names = new String[] {"id", "bounds", "uri", "border", "borderColor", "tooltipText", "expertComponent", "condition"};
		if (type.equals("Chat")) names = new String[] {"id", "bounds", "prompt", "caption", "color", "backgroundColor", "fontSize", "border", "borderColor", "scrollBar", "tooltipText", "expertComponent"};

		return new ArrayList<String>(Arrays.asList(names));
	}

	/**
	 * Main Data Method: returns an ArrayList<String> with the HTML necessary for
	 * the representation of the Web2cEditorAttributeList
	 *
	 * @return ArrayList<String> with the Component HTML
	 */
	public ArrayList<String> getHTML() {
		ArrayList<String> componentHTML = new ArrayList<String>();
		int rowCount = Integer.valueOf(rows).intValue();
		int innerWidth = Integer.valueOf(width.split("p")[0]).intValue();
		int rowHeight = Integer.valueOf(height.split("p")[0]).intValue() / (rowCount + 2);
		int nameWidth = (innerWidth * 2) / 5;
		int valueWidth = innerWidth - nameWidth;

		componentHTML.add("\t\t\t<div id=\"" + Web2cEditorSection.escapeHtml(id) + "\" title=\"" + Web2cEditorSection.escapeHtml(toolTipText) + "\" style=\"position:absolute; left:" + marginLeft + "; top:" + marginTop + "; width:" + width + "; height:" + height + "; background-color:" + Web2cEditorSection.escapeHtml(backgroundColor) + "; border-style:" + borderStyle + "; border-width:" + borderWidth + "; border-color:" + Web2cEditorSection.escapeHtml(borderColor) + "; font-size:" + fontSize + ";\">");
		componentHTML.add(getRowHTML(id + "_typeAttribute", "type", "<div id=\"" + id + "_typeValue\"", "> </div>", 0, rowHeight, nameWidth, valueWidth));
		componentHTML.add(getRowHTML(id + "_sectionIdAttribute", "sectionId", "<input type=\"text\" id=\"" + id + "_sectionIdValue\" value=\" \"", ">", 1, rowHeight, nameWidth, valueWidth));
		for (int k = 0; k < rowCount; k++) {
			componentHTML.add(getRowHTML(id + "_cellAttribute" + k, " ", "<input type=\"text\" id=\"" + id + "_cellValue" + k + "\" value=\" \"", ">", k + 2, rowHeight, nameWidth, valueWidth));
		}
		componentHTML.add("\t\t\t</div>");

		//return result
		return componentHTML;
	}

	/**
	 * Main Data Method: returns an ArrayList<String> with the JavaScript necessary for
	 * the run-time functionality of the Web2cEditorAttributeList
	 *
	 * @return ArrayList<String> with the Component JavaScript
	 */
	public ArrayList<String> getJavaScript() {
		ArrayList<String> componentJavaScript = new ArrayList<String>();

		componentJavaScript.add("\t//EditorAttributeList: " + id);
		componentJavaScript.add("\tvar attributeListId = \"" + id + "\";");
		componentJavaScript.add("\tvar attributeListRows = " + rows + ";");
		// name and value of a "[name]value" field
		componentJavaScript.add("\tfunction attributeListFieldName(field) {");
		componentJavaScript.add("\t\treturn field.substring(field.indexOf(\"[\") + 1, field.indexOf(\"]\"));");
		componentJavaScript.add("\t}");
		componentJavaScript.add("\tfunction attributeListFieldValue(field) {");
		componentJavaScript.add("\t\treturn field.substring(field.indexOf(\"]\") + 1);");
		componentJavaScript.add("\t}");
		// the reply to addComponent and selectElement: one element as "<value>[elementId]..&#044;[type]..&#044;[sectionId]..&#044;[name]value..</value>"
		componentJavaScript.add("\tfunction updateAttributeList() {");
		componentJavaScript.add("\t\tif (xhr.readyState == 4) {");
		componentJavaScript.add("\t\t\ttry {");
		componentJavaScript.add("\t\t\t\tvar fields = xhr.responseText.substring(7, xhr.responseText.length - 8).split(\"&#044;\");");
		componentJavaScript.add("\t\t\t\tdocument.getElementById(attributeListId + \"_typeAttribute\").innerHTML = attributeListFieldName(fields[1]);");
		componentJavaScript.add("\t\t\t\tdocument.getElementById(attributeListId + \"_typeValue\").innerHTML = attributeListFieldValue(fields[1]);");
		componentJavaScript.add("\t\t\t\tdocument.getElementById(attributeListId + \"_sectionIdAttribute\").innerHTML = attributeListFieldName(fields[2]);");
		componentJavaScript.add("\t\t\t\tdocument.getElementById(attributeListId + \"_sectionIdValue\").value = attributeListFieldValue(fields[2]);");
		componentJavaScript.add("\t\t\t\tfor (var k = 0; k < attributeListRows; k++) {");
		componentJavaScript.add("\t\t\t\t\tvar name = \" \";");
		componentJavaScript.add("\t\t\t\t\tvar value = \" \";");
		componentJavaScript.add("\t\t\t\t\tif (k + 3 < fields.length) {");
		componentJavaScript.add("\t\t\t\t\t\tname = attributeListFieldName(fields[k + 3]);");
		componentJavaScript.add("\t\t\t\t\t\tvalue = attributeListFieldValue(fields[k + 3]);");
		componentJavaScript.add("\t\t\t\t\t}");
		componentJavaScript.add("\t\t\t\t\tdocument.getElementById(attributeListId + \"_cellAttribute\" + String(k)).innerHTML = name;");
		componentJavaScript.add("\t\t\t\t\tdocument.getElementById(attributeListId + \"_cellValue\" + String(k)).value = value;");
		componentJavaScript.add("\t\t\t\t}");
		componentJavaScript.add("\t\t\t\tupdateIcons(selectedElement);");
		componentJavaScript.add("\t\t\t} catch (e) {");
		componentJavaScript.add("\t\t\t\twindow.alert(\"Error updating attribute list\");");
		componentJavaScript.add("\t\t\t}");
		componentJavaScript.add("\t\t}");
		componentJavaScript.add("\t}");
		// the second value of confirmAttributeChanges; it goes unencoded into the request URL, so the separator "&#044;" and the
		// characters that end or split a query are written as URL escapes; the placeholders "enter Id" and "enter sectionId" stay
		// as they are for the check in confirmAttributeChanges
		componentJavaScript.add("\tfunction attributeListEscape(value) {");
		componentJavaScript.add("\t\treturn value.replace(/%/g, \"%25\").replace(/&/g, \"%26\").replace(/#/g, \"%23\").replace(/\\+/g, \"%2B\");");
		componentJavaScript.add("\t}");
		componentJavaScript.add("\tfunction postAttributeList() {");
		componentJavaScript.add("\t\tvar list = \"[sectionId]\" + attributeListEscape(document.getElementById(attributeListId + \"_sectionIdValue\").value);");
		componentJavaScript.add("\t\tfor (var k = 0; k < attributeListRows; k++) {");
		componentJavaScript.add("\t\t\tvar name = document.getElementById(attributeListId + \"_cellAttribute\" + String(k)).innerHTML.replace(/&nbsp;/g, \" \");");
		componentJavaScript.add("\t\t\tif (name.replace(/\\s/g, \"\") != \"\") {");
		componentJavaScript.add("\t\t\t\tlist = list + \"%26%23044;[\" + name + \"]\" + attributeListEscape(document.getElementById(attributeListId + \"_cellValue\" + String(k)).value);");
		componentJavaScript.add("\t\t\t}");
		componentJavaScript.add("\t\t}");
		componentJavaScript.add("\t\treturn list;");
		componentJavaScript.add("\t}");
		// labels a drawn component with its type and id and places it at the bounds of the list (full-scale page coordinates,
		// shown at half size unless the frame is maximized); sections stay below the components
		componentJavaScript.add("\tfunction updateIcons(element) {");
		componentJavaScript.add("\t\ttry {");
		componentJavaScript.add("\t\t\tif ((element == null) || (element.tagName != \"IMG\")) {");
		componentJavaScript.add("\t\t\t\treturn;");
		componentJavaScript.add("\t\t\t}");
		componentJavaScript.add("\t\t\tvar type = document.getElementById(attributeListId + \"_typeValue\").innerHTML;");
		componentJavaScript.add("\t\t\tvar label = document.getElementById(attributeListId + \"_sectionIdValue\").value;");
		componentJavaScript.add("\t\t\tvar bounds = \"\";");
		componentJavaScript.add("\t\t\tfor (var k = 0; k < attributeListRows; k++) {");
		componentJavaScript.add("\t\t\t\tvar name = document.getElementById(attributeListId + \"_cellAttribute\" + String(k)).innerHTML;");
		componentJavaScript.add("\t\t\t\tvar value = document.getElementById(attributeListId + \"_cellValue\" + String(k)).value;");
		componentJavaScript.add("\t\t\t\tif (name == \"id\") label = value;");
		componentJavaScript.add("\t\t\t\tif (name == \"bounds\") bounds = value;");
		componentJavaScript.add("\t\t\t}");
		componentJavaScript.add("\t\t\tvar edges = bounds.split(\",\");");
		componentJavaScript.add("\t\t\tif (edges.length == 4) {");
		componentJavaScript.add("\t\t\t\tvar factor = magnification / 2;");
		componentJavaScript.add("\t\t\t\tvar borderWidth = parseInt(element.style.borderWidth.substring(0, element.style.borderWidth.length - 2));");
		componentJavaScript.add("\t\t\t\tvar x1 = Math.round(parseInt(edges[0]) * factor);");
		componentJavaScript.add("\t\t\t\tvar y1 = Math.round(parseInt(edges[1]) * factor);");
		componentJavaScript.add("\t\t\t\tvar x2 = Math.round((parseInt(edges[2]) + 1) * factor);");
		componentJavaScript.add("\t\t\t\tvar y2 = Math.round((parseInt(edges[3]) + 1) * factor);");
		componentJavaScript.add("\t\t\t\tif (!isNaN(x1 + y1 + x2 + y2) && (x2 > x1) && (y2 > y1)) {");
		componentJavaScript.add("\t\t\t\t\tif (browser != \"MSIE\") {");
		componentJavaScript.add("\t\t\t\t\t\tx2 = x2 - (2 * borderWidth);");
		componentJavaScript.add("\t\t\t\t\t\ty2 = y2 - (2 * borderWidth);");
		componentJavaScript.add("\t\t\t\t\t}");
		componentJavaScript.add("\t\t\t\t\telement.style.left = String(x1) + \"px\";");
		componentJavaScript.add("\t\t\t\t\telement.style.top = String(y1) + \"px\";");
		componentJavaScript.add("\t\t\t\t\telement.style.width = String(Math.max(x2 - x1, 1)) + \"px\";");
		componentJavaScript.add("\t\t\t\t\telement.style.height = String(Math.max(y2 - y1, 1)) + \"px\";");
		componentJavaScript.add("\t\t\t\t}");
		componentJavaScript.add("\t\t\t}");
		componentJavaScript.add("\t\t\tif (type == \"Section\") element.style.zIndex = 1; else element.style.zIndex = 2;");
		componentJavaScript.add("\t\t\tvar text = (type + \": \" + label).replace(/&/g, \"&amp;\").replace(/</g, \"&lt;\");");
		componentJavaScript.add("\t\t\telement.title = type + \": \" + label;");
		componentJavaScript.add("\t\t\telement.alt = element.title;");
		componentJavaScript.add("\t\t\telement.src = \"data:image/svg+xml,\" + encodeURIComponent(\"<svg xmlns='http://www.w3.org/2000/svg' width='100%' height='100%'><text x='2' y='11' font-family='sans-serif' font-size='10'>\" + text + \"</text></svg>\");");
		componentJavaScript.add("\t\t} catch (e) {");
		componentJavaScript.add("\t\t\twindow.alert(\"Error updating component icon\");");
		componentJavaScript.add("\t\t}");
		componentJavaScript.add("\t}");

		//return result
		return componentJavaScript;
	}

	/**
	 * Returns the HTML of one row: the attribute name cell and the value element.
	 *
	 * @param nameId String with the id of the name cell
	 * @param name String with the text of the name cell
	 * @param valueStart String with the value element up to its style attribute
	 * @param valueEnd String with the rest of the value element after its style attribute
	 * @param row int with the row index (0 = type)
	 * @param rowHeight int with the row height (in pixels)
	 * @param nameWidth int with the width of the name column (in pixels)
	 * @param valueWidth int with the width of the value column (in pixels)
	 * @return String with the row HTML
	 */
	private String getRowHTML(String nameId, String name, String valueStart, String valueEnd, int row, int rowHeight, int nameWidth, int valueWidth) {
		String rowStyle = "position:absolute; top:" + (row * rowHeight) + "px; height:" + rowHeight + "px; box-sizing:border-box; font-size:" + fontSize + ";";

		return "\t\t\t\t<div id=\"" + nameId + "\" style=\"" + rowStyle + " left:0px; width:" + nameWidth + "px; overflow:hidden;\">" + name + "</div>"
				+ valueStart + " style=\"" + rowStyle + " left:" + nameWidth + "px; width:" + valueWidth + "px;\"" + valueEnd;
	}

	/**
	 * return nothing: sets attribute-values after parsing the incoming strings into data
	 *
	 * @param attributeNames ArrayList<String> with the names of the component attributes
	 * @param attributeValues ArrayList<String> with the values of the component attributes
	 */
	private void decodeAttributes(ArrayList<String> attributeNames, ArrayList<String> attributeValues) {
		//local variables
		int xLeft = 0;
		int yTop = 0;
		int xRight = 0;
		int yBottom = 0;
		String name;
		String value;

		//declare and initialize the variables to their default values
		toolTipText = "";
		backgroundColor = "white";
		fontSize = "12px";
		borderStyle = "solid";
		borderWidth = "1px";
		borderColor = "black";
		rows = "20";

		//read in the incoming parameter attributeValues pairs
		for (int i = 0; i < attributeNames.toArray().length; i++) {
			name = attributeNames.get(i);
			value = attributeValues.get(i);

			if (name.equals("id")) {
				id = referenceId + "_" + value;
			}
			if (name.equals("bounds")) {
				xLeft = (Integer.valueOf(value.split(",")[0])).intValue();
				yTop = (Integer.valueOf(value.split(",")[1])).intValue();
				xRight = (Integer.valueOf(value.split(",")[2])).intValue();
				yBottom = (Integer.valueOf(value.split(",")[3])).intValue();

				marginLeft = Integer.valueOf(xLeft).toString() + "px";
				marginTop = Integer.valueOf(yTop).toString() + "px";
				width = Integer.valueOf(xRight - xLeft + 1).toString() + "px";
				height = Integer.valueOf(yBottom - yTop + 1).toString() + "px";
			}
			if (name.equals("backgroundColor")) { backgroundColor = value; }
			if (name.equals("fontSize")) {
				if (value.equals("small")) { fontSize = "12px"; }
				else {
					if (value.equals("medium")) { fontSize = "18px"; }
					else { fontSize = "24px"; }
				}
			}
			if (name.equals("border")) {
				if (value.equals("thin")) { borderWidth = "1px"; borderStyle = "solid"; }
				else {
					if (value.equals("thick")) { borderStyle = "solid"; borderWidth = "3px"; }
					else { borderStyle = "none"; }
				}
			}
			if (name.equals("borderColor")) { borderColor = value; }
			if (name.equals("tooltipText")) { toolTipText = value; }
			if (name.equals("rows")) { rows = String.valueOf(Integer.valueOf(value.trim()).intValue()); }
		}

		//If appliable; adjust width and height for the border. [WEB ONLY] Borders are not inlcuded in the sizing
		if (borderStyle.equals("solid")) {
			width = String.valueOf(Integer.valueOf(width.split("p")[0]).intValue() - 2 * Integer.valueOf(borderWidth.split("p")[0]).intValue()) + "px";
			height = String.valueOf(Integer.valueOf(height.split("p")[0]).intValue() - 2 * Integer.valueOf(borderWidth.split("p")[0]).intValue()) + "px";
		}
	}
}
