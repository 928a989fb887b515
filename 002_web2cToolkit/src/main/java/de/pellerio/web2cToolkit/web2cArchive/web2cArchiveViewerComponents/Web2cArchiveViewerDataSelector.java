package de.pellerio.web2cToolkit.web2cArchive.web2cArchiveViewerComponents;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/******************************************************************************
 * Realizes the data selector component of the archive viewer. It lists the 
 * archived channels given by its page file, lets the user pick channels, a 
 * plot type and a time window, and starts the plot (or opens the table) of 
 * the page's data plot component.
 * Every channel is given by one attribute "channel" with the comma separated 
 * fields uri, name, plotType, plotMin and plotMax; only the uri is required 
 * (name defaults to the uri, plotType to lin, plotMin and plotMax to 0, i.e. 
 * automatic range). The attribute "defaultSelection" lists the indices of the 
 * channels plotted at once when the page is loaded.
 * The client asks the server for the trace list of a selection with the 
 * action "channelNames"; doAction answers it.
 *
 *****************************************************************************/
public class Web2cArchiveViewerDataSelector implements IWeb2cConstants {

	// generic
	private String hostURL = null;
	private String referenceId = null;
	private String id = null;
	private String width = null;
	private String height = null;
	private String marginLeft = null;
	private String marginTop = null;
	private String backgroundColor = null;
	private String borderStyle = null;
	private String borderWidth = null;
	private String borderColor = null;
	private String toolTipText = null;
	// data selector-specific
	private ArrayList<String> channelUri = new ArrayList<String>();
	private ArrayList<String> channelName = new ArrayList<String>();
	private ArrayList<String> channelPlotType = new ArrayList<String>();
	private ArrayList<String> channelPlotMin = new ArrayList<String>();
	private ArrayList<String> channelPlotMax = new ArrayList<String>();
	private ArrayList<Integer> defaultSelection = new ArrayList<Integer>();
	/**
	 * Initial time window as given by the session, as text; empty (or not a 
	 * number of milliseconds) means the chosen time span up to now.
	 */
	private String fromTime = "";
	private String toTime = "";


	/***************************************************************************
	 * Caches the host URL, the reference id and the initial time window and 
	 * decodes the attributes specifying the component's borders, appearance 
	 * and channels.
	 * 
	 * @param url - request URL of the archive viewer servlet
	 * @param refId - reference id used as prefix for the component's ids
	 * @param names - list of attribute names
	 * @param values - list of attribute values
	 * @param from - start of the initial time window in milliseconds (may be empty)
	 * @param to - end of the initial time window in milliseconds (may be empty)
	 *
	 **************************************************************************/	
	public Web2cArchiveViewerDataSelector(String url, String refId, ArrayList<String> names, ArrayList<String> values, String from, String to) {
		hostURL = url;
		referenceId = refId;
		if (from != null) fromTime = from;
		if (to != null) toTime = to;
		decodeAttributes(names, values);
	}


	/**
	 * Returns the referenceId-prefixed id, or null when no id attribute was given.
	 */
	public String getId() {
		return id;
	}


	/***************************************************************************
	 * Returns HTML instruction set of the data selector: the channel list, 
	 * the plot type and time window choosers and the plot and table buttons.
	 *
	 * @return componentHTML - array of string lines realizing HTML instructions
	 *
	 **************************************************************************/	
	public ArrayList<String> getHTML() {
		ArrayList<String> componentHTML = new ArrayList<String>();
		String labelStyle = "position:absolute; width:200px; height:25px; color:black; font-size:18px; font-weight:normal";
		String inputStyle = "position:absolute; color:black; background-color:white; font-size:16px; font-weight:normal";
		String buttonStyle = "position:absolute; width:200px; height:25px; color:black; background-color:lightgrey; font-size:18px; font-weight:normal; text-align:center";

		componentHTML.add("                <div id=\"" + id + "\" title=\"" + toolTipText + "\" style=\"position:absolute; left:" + marginLeft + "; top:" + marginTop
				+ "; width:" + width + "; height:" + height + "; background-color:" + backgroundColor + "; border-style:" + borderStyle
				+ "; border-width:" + borderWidth + "; border-color:" + borderColor + "\">");
		// channel list
		componentHTML.add("                    <div style=\"" + labelStyle + "; left:20px; top:10px\">Channels</div>");
		componentHTML.add("                    <select id=\"" + id + "_channels\" multiple size=\"10\" style=\"" + inputStyle + "; left:20px; top:40px; width:600px; height:300px\">");
		for (int i = 0; i < channelUri.size(); i++) {
			componentHTML.add("                        <option value=\"" + i + "\" title=\"" + channelUri.get(i) + "\"" + (defaultSelection.contains(i) ? " selected" : "") + ">"
					+ channelName.get(i) + "</option>");
		}
		componentHTML.add("                    </select>");
		// plot type
		componentHTML.add("                    <div style=\"" + labelStyle + "; left:660px; top:10px\">Plot type</div>");
		componentHTML.add("                    <select id=\"" + id + "_plotType\" style=\"" + inputStyle + "; left:660px; top:40px; width:200px; height:25px\">");
		componentHTML.add("                        <option value=\"default\" selected>as configured</option>");
		componentHTML.add("                        <option value=\"lin\">linear</option>");
		componentHTML.add("                        <option value=\"log\">logarithmic</option>");
		componentHTML.add("                        <option value=\"step\">step</option>");
		componentHTML.add("                        <option value=\"logstep\">logarithmic step</option>");
		componentHTML.add("                        <option value=\"state\">state</option>");
		componentHTML.add("                    </select>");
		// time window: a span up to now, or from and to as dates
		componentHTML.add("                    <div style=\"" + labelStyle + "; left:660px; top:90px\">Time span</div>");
		// choosing a span clears from and to, so that the span is used
		componentHTML.add("                    <select id=\"" + id + "_span\" onchange=\"document.getElementById('" + id + "_from').value = ''; document.getElementById('" + id
				+ "_to').value = ''\" style=\"" + inputStyle + "; left:660px; top:120px; width:200px; height:25px\">");
		componentHTML.add("                        <option value=\"3600000\" selected>last hour</option>");
		componentHTML.add("                        <option value=\"86400000\">last day</option>");
		componentHTML.add("                        <option value=\"604800000\">last week</option>");
		componentHTML.add("                        <option value=\"2592000000\">last 30 days</option>");
		componentHTML.add("                    </select>");
		componentHTML.add("                    <div style=\"" + labelStyle + "; left:900px; top:90px; width:300px\">or from / to (yyyy-mm-dd hh:mm:ss)</div>");
		componentHTML.add("                    <input type=\"text\" id=\"" + id + "_from\" value=\"" + formatTime(fromTime) + "\" style=\"" + inputStyle + "; left:900px; top:120px; width:200px; height:25px\">");
		componentHTML.add("                    <input type=\"text\" id=\"" + id + "_to\" value=\"" + formatTime(toTime) + "\" style=\"" + inputStyle + "; left:900px; top:160px; width:200px; height:25px\">");
		// buttons
		componentHTML.add("                    <input type=\"button\" id=\"" + id + "_plotButton\" value=\"plot\" onclick=\"" + referenceId + "_getDataAsPlot()\" style=\"" + buttonStyle
				+ "; left:660px; top:240px\">");
		componentHTML.add("                    <input type=\"button\" id=\"" + id + "_tableButton\" value=\"table\" onclick=\"" + id + "_getDataAsTable()\" style=\"" + buttonStyle
				+ "; left:900px; top:240px\">");
		componentHTML.add("                </div>");
		return componentHTML;
	}


	/***************************************************************************
	 * Returns JavaScript instruction set of the data selector. It declares 
	 * the page's default selection flag and defines the functions the page 
	 * and the data plot call: referenceId_getDataAsPlot() asks the server for 
	 * the trace list of the selection, sets the page's time window (also as 
	 * the window a reset restores) and starts the plot; referenceId_getPlotData() 
	 * (re)loads the plot of the page's current traces and window.
	 *
	 * @return componentJavaScript - array of string lines realizing JavaScript 
	 *                               instructions
	 *
	 **************************************************************************/	
	public ArrayList<String> getJavaScript() {
		ArrayList<String> componentJavaScript = new ArrayList<String>();
		String plotParameters = "\"</id><value>\" + " + referenceId + "_dataChannelNames + \"</value><value>\" + " + referenceId + "_selectedFromInMillis + \"</value><value>\" + "
				+ referenceId + "_selectedToInMillis + \"</value><value>\" + " + referenceId + "_yMin + \"</value><value>\" + " + referenceId + "_yMax + \"</value><timeStamp>\" + String(now.getTime()) + \"</timeStamp>\"";

		componentJavaScript.add("            //ArchiveViewerDataSelector: " + id);
		componentJavaScript.add("                var " + referenceId + "_defaultSelection = " + !defaultSelection.isEmpty() + ";");
		componentJavaScript.add("                var " + referenceId + "_dataSelectorId = \"" + id + "\";");
		// selection: trace list from the server, then the plot
		componentJavaScript.add("                function " + referenceId + "_getDataAsPlot() {");
		componentJavaScript.add("                	var now = new Date();");
		componentJavaScript.add("                	var channels = document.getElementById(\"" + id + "_channels\");");
		componentJavaScript.add("                	var selection = \"\";");
		componentJavaScript.add("                	for (var i = 0; i < channels.options.length; i++) {");
		componentJavaScript.add("                		if (channels.options[i].selected) selection = selection + (selection == \"\" ? \"\" : \",\") + channels.options[i].value;");
		componentJavaScript.add("                	}");
		componentJavaScript.add("                	if (selection == \"\") {");
		componentJavaScript.add("                		window.alert(\"Please select one or more channels.\");");
		componentJavaScript.add("                		return;");
		componentJavaScript.add("                	}");
		componentJavaScript.add("                	if (" + id + "_setTimeWindow() == false) return;");
		componentJavaScript.add("                	" + referenceId + "_selectionType = document.getElementById(\"" + id + "_plotType\").value;");
		componentJavaScript.add("                	" + referenceId + "_selectedData = selection;");
		componentJavaScript.add("                	var xhr = window.XMLHttpRequest ? new XMLHttpRequest() : new ActiveXObject(\"Microsoft.XMLHTTP\");");
		componentJavaScript.add("                	xhr.open(\"post\", \"/web2cToolkit/Web2cArchiveViewer?param=<action><sessionId>\" + " + referenceId + "_sessionId + \"</sessionId><value>channelNames</value><value>\" + "
				+ referenceId + "_dataSelectorId + \"</value><value>\" + " + referenceId + "_selectionType + \"</value><value>\" + " + referenceId + "_selectedData + \"</value><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);");
		componentJavaScript.add("                	xhr.onreadystatechange = function() {");
		componentJavaScript.add("                		if (xhr.readyState == 4) {");
		componentJavaScript.add("                			if (xhr.status != 200 || xhr.responseText.indexOf(\"<trace>\") != 0) {");
		componentJavaScript.add("                				" + referenceId + "_status.innerHTML = \"no channel data\";");
		componentJavaScript.add("                				return;");
		componentJavaScript.add("                			}");
		// the trace list goes into a URL: characters with a meaning there are escaped
		componentJavaScript.add("                			" + referenceId + "_dataChannelNames = xhr.responseText.replace(/%/g, \"%25\").replace(/#/g, \"%23\").replace(/&/g, \"%26\").replace(/\\+/g, \"%2B\");");
		componentJavaScript.add("                			" + referenceId + "_yMin = 0;");
		componentJavaScript.add("                			" + referenceId + "_yMax = 100;");
		componentJavaScript.add("                			" + referenceId + "_plotReloadCounter = 0;");
		componentJavaScript.add("                			" + referenceId + "_getPlotData();");
		componentJavaScript.add("                			handleAll(" + referenceId + "_selectedFromInMillis, " + referenceId + "_selectedToInMillis, \"" + referenceId + "\");");
		componentJavaScript.add("                		}");
		componentJavaScript.add("                	};");
		componentJavaScript.add("                	xhr.send(null);");
		componentJavaScript.add("                }");
		// plot of the current traces and window; a new time stamp makes the browser fetch it anew
		componentJavaScript.add("                function " + referenceId + "_getPlotData() {");
		componentJavaScript.add("                	var now = new Date();");
		componentJavaScript.add("                	" + referenceId + "_progress(\"0\");");
		componentJavaScript.add("                	" + referenceId + "_plot.src = \"/web2cToolkit/Web2cArchiveViewer?param=<plot><sessionId>\" + " + referenceId + "_sessionId + \"</sessionId><id>\" + "
				+ referenceId + "_dataPlotId + " + plotParameters + " + \"</plot>\";");
		componentJavaScript.add("                }");
		// table of the current traces and window in a new window; the table needs whole milliseconds
		componentJavaScript.add("                function " + id + "_getDataAsTable() {");
		componentJavaScript.add("                	var now = new Date();");
		componentJavaScript.add("                	" + referenceId + "_selectedFromInMillis = Math.round(" + referenceId + "_selectedFromInMillis);");
		componentJavaScript.add("                	" + referenceId + "_selectedToInMillis = Math.round(" + referenceId + "_selectedToInMillis);");
		componentJavaScript.add("                	window.open(\"" + hostURL + "?param=<text><sessionId>\" + " + referenceId + "_sessionId + \"</sessionId><id>\" + "
				+ referenceId + "_dataPlotId + " + plotParameters + " + \"</text>\");");
		componentJavaScript.add("                }");
		// time window: from and to as entered, an empty field meaning the chosen span up to now
		componentJavaScript.add("                function " + id + "_setTimeWindow() {");
		componentJavaScript.add("                	var fromText = document.getElementById(\"" + id + "_from\").value;");
		componentJavaScript.add("                	var toText = document.getElementById(\"" + id + "_to\").value;");
		componentJavaScript.add("                	var span = Number(document.getElementById(\"" + id + "_span\").value);");
		componentJavaScript.add("                	var to = (toText.replace(/\\s/g, \"\") == \"\") ? new Date().getTime() : " + id + "_parseDate(toText);");
		componentJavaScript.add("                	var from = (fromText.replace(/\\s/g, \"\") == \"\") ? to - span : " + id + "_parseDate(fromText);");
		componentJavaScript.add("                	if (isNaN(from) || isNaN(to) || from >= to) {");
		componentJavaScript.add("                		window.alert(\"Please enter from and to as yyyy-mm-dd hh:mm:ss, from before to.\");");
		componentJavaScript.add("                		return false;");
		componentJavaScript.add("                	}");
		componentJavaScript.add("                	" + referenceId + "_selectedFromInMillis = from;");
		componentJavaScript.add("                	" + referenceId + "_selectedToInMillis = to;");
		componentJavaScript.add("                	" + referenceId + "_selectedFromInMillisOld = from;");
		componentJavaScript.add("                	" + referenceId + "_selectedToInMillisOld = to;");
		componentJavaScript.add("                	return true;");
		componentJavaScript.add("                }");
		componentJavaScript.add("                function " + id + "_parseDate(text) {");
		componentJavaScript.add("                	var fields = text.replace(/^\\s+|\\s+$/g, \"\").split(/[- :]+/);");
		componentJavaScript.add("                	if (fields.length < 3 || fields.length > 6) return NaN;");
		componentJavaScript.add("                	while (fields.length < 6) fields.push(\"0\");");
		componentJavaScript.add("                	return new Date(Number(fields[0]), Number(fields[1]) - 1, Number(fields[2]), Number(fields[3]), Number(fields[4]), Number(fields[5])).getTime();");
		componentJavaScript.add("                }");
		return componentJavaScript;
	}


	/***************************************************************************
	 * Answers the client's "channelNames" action with the trace list of the 
	 * selected channels, in the form the data plot parses: 
	 * &lt;trace&gt;&lt;uri&gt;…&lt;/uri&gt;&lt;name&gt;…&lt;/name&gt;&lt;plotType&gt;…&lt;/plotType&gt;&lt;plotMin&gt;…&lt;/plotMin&gt;&lt;plotMax&gt;…&lt;/plotMax&gt;&lt;/trace&gt;…
	 * 
	 * @param plotType - plot type for all traces, or "default" for each 
	 *                   channel's configured type
	 * @param selection - comma separated indices of the selected channels
	 * @return traces - trace list; empty if no known channel is selected
	 *
	 **************************************************************************/	
	public String doAction(String plotType, String selection) {
		StringBuffer traces = new StringBuffer();
		for (String index : selection.split(",")) {
			int i = -1;
			try {
				i = Integer.valueOf(index.trim());
			}
			catch (NumberFormatException e) {
				// not an index: skipped like an unknown one
			}
			if (i >= 0 && i < channelUri.size()) {
				traces.append("<trace><uri>" + channelUri.get(i) + "</uri><name>" + channelName.get(i) + "</name><plotType>"
						+ (plotType.equals("default") ? channelPlotType.get(i) : plotType) + "</plotType><plotMin>" + channelPlotMin.get(i)
						+ "</plotMin><plotMax>" + channelPlotMax.get(i) + "</plotMax></trace>");
			}
		}
		return traces.toString();
	}


	/***************************************************************************
	 * Formats a time in milliseconds as the date text the client parses.
	 * 
	 * @param millis - time in milliseconds as text
	 * @return date - yyyy-MM-dd HH:mm:ss, or empty if millis is no number
	 *
	 **************************************************************************/	
	private String formatTime(String millis) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", localSettings).format(new Date(Long.valueOf(millis.trim())));
		}
		catch (NumberFormatException e) {
			return "";
		}
	}


	/***************************************************************************
	 * Obtains the attributes passed to the data selector component: bounds 
	 * and appearance as for the other archive viewer components, the channels 
	 * and the default selection.
	 *
	 * @param attributeNames - attribute names of the component
	 * @param attributeValues - attribute values of the component
	 *
	 **************************************************************************/	
	private void decodeAttributes(ArrayList<String> attributeNames, ArrayList<String> attributeValues) {
		int xLeft = 0;
		int yTop = 0;
		int xRight = 1260;
		int yBottom = 460;

		backgroundColor = "white";
		borderStyle = "none";
		borderWidth = "1px";
		borderColor = "black";
		toolTipText = "Select channels, plot type and time window, then press plot or table.";
		String selection = "";

		for (int i = 0; i < attributeNames.size(); i++) {
			String name = attributeNames.get(i);
			String value = attributeValues.get(i);

			if (name.equals("id")) {
				id = referenceId + "_" + value;
			}
			if (name.equals("bounds") && !value.equals("")) {
				// bounds reads "xLeft,yTop,xRight,yBottom", with inclusive corners
				xLeft = Integer.valueOf(value.split(",")[0].trim());
				yTop = Integer.valueOf(value.split(",")[1].trim());
				xRight = Integer.valueOf(value.split(",")[2].trim());
				yBottom = Integer.valueOf(value.split(",")[3].trim());
			}
			if (name.equals("backgroundColor")) {
				backgroundColor = value;
			}
			if (name.equals("border")) {
				if (value.equals("thin")) {
					borderWidth = "1px";
					borderStyle = "solid";
				}
				else if (value.equals("thick")) {
					borderStyle = "solid";
					borderWidth = "3px";
				}
				else {
					borderStyle = "none";
				}
			}
			if (name.equals("borderColor")) {
				borderColor = value;
			}
			if (name.equals("tooltipText") && !value.equals("") && !value.equals(" ")) {
				toolTipText = value;
			}
			if (name.equals("channel") && !value.trim().equals("")) {
				String[] field = value.split(",");
				channelUri.add(field[0].trim());
				channelName.add(field.length > 1 && !field[1].trim().equals("") ? field[1].trim() : field[0].trim());
				channelPlotType.add(field.length > 2 && !field[2].trim().equals("") ? field[2].trim() : "lin");
				channelPlotMin.add(field.length > 3 && !field[3].trim().equals("") ? field[3].trim() : "0");
				channelPlotMax.add(field.length > 4 && !field[4].trim().equals("") ? field[4].trim() : "0");
			}
			if (name.equals("defaultSelection")) {
				selection = value;
			}
		}
		for (String index : selection.split(",")) {
			if (!index.trim().equals("")) {
				defaultSelection.add(Integer.valueOf(index.trim()));
			}
		}
		marginLeft = xLeft + "px";
		marginTop = yTop + "px";
		width = (xRight - xLeft + 1) + "px";
		height = (yBottom - yTop + 1) + "px";
		// reduce the size by the border width on both sides for solid borders
		if (borderStyle.equals("solid")) {
			width = (xRight - xLeft + 1 - 2 * Integer.valueOf(borderWidth.split("p")[0])) + "px";
			height = (yBottom - yTop + 1 - 2 * Integer.valueOf(borderWidth.split("p")[0])) + "px";
		}
	}
}
