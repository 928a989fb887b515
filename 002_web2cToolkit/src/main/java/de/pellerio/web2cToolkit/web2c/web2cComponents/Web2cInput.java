package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;

/**
 * This class defines an Input widget, a subclass of Web2cComponent. It shows a caption, the value
 * the device reports, a text field (at most fieldLength characters, no limit for 0) and a set value
 * button that writes the entered text to the controlled property (the first uri, ending in "()").
 * The page sends the text escaped like Web2cASCIICharacterEscaper.encodeString, so that it cannot
 * break the tags of the action request.
 */
public class Web2cInput extends Web2cComponent {

	/** Constructor of a new Input component.
	 * @param refId The reference identification of the Input
	 * @param home Content remote location
	 * @param lang Language indexing used for all the components
	 * @param x X scale
	 * @param y Y scale
	 * @param names attribute names
	 * @param values attribute values
	 * @param simulatedData Simulated device data (mode true)
	 * @param privilege Input user access permission (visibility level)
	 * @param cda Web2c administrator allowing server side execution
	 * @param cvc video connector
	 * @param ch chat channel
	 */
	public Web2cInput(String refId, String home, int lang, double x, double y, ArrayList<String> names,
			ArrayList<String> values, boolean simulatedData, String privilege, Web2cCommonDeviceAccess cda,
			Web2cCommonVideoConnector cvc, Web2cChatChannel ch) {
		super(refId, home, lang, x, y, names, values, simulatedData, privilege, cda, cvc, ch);
		//the controlled property is monitored as well, to show the value the device reports
		componentDataSize = 1;
		registerMonitors(false);
		initSoundAndBlinking(1);
		initComponent();
	}

	/**
	 * adjust the input command area considering the border width
	 */
	public void initComponent() {
		if (borderStyle.equals("solid")) {
			width = "" + (Integer.valueOf(width.split("p")[0]) - 2*Integer.valueOf(borderWidth.split("p")[0])) + "px";
			height = "" + (Integer.valueOf(height.split("p")[0]) - 2*Integer.valueOf(borderWidth.split("p")[0])) + "px";
		}
	}

	/**
	 * Visibility of control components: a supervisor, or an expert on a component that is not a
	 * super component.
	 */
	protected boolean isVisible() {
		return userPrivilege.equals("supervisor") || (userPrivilege.equals("expert") && superComponent.equals("no"));
	}

	/**
	 * The caption of the page language, "" without a caption.
	 */
	protected String getCaption() {
		return caption.isEmpty() ? "" : caption.get(0);
	}

	/**
	 * One absolutely positioned sub-element, sizes as fractions of the command area.
	 */
	protected String getSubElementStyle(double left, double top, double subWidth, double subHeight) {
		int componentWidth = Integer.valueOf(width.split("p")[0]);
		int componentHeight = Integer.valueOf(height.split("p")[0]);
		return "position:absolute; left:" + (int)(left * componentWidth) + "px; top:" + (int)(top * componentHeight) + "px; width:"
				+ (int)(subWidth * componentWidth) + "px; height:" + (int)(subHeight * componentHeight) + "px; color:" + color
				+ "; font-size:" + fontSize + "; font-weight:" + fontThickness;
	}

	@Override
	public ArrayList<String> getHTML() {
		ArrayList<String> componentHTML = new ArrayList<String>();
		String maxLength = maxInputTextLength > 0 ? " maxlength=\"" + maxInputTextLength + "\"" : "";

		if (!isVisible()) {
			componentHTML.add("");
			return componentHTML;
		}
		componentHTML.add("				<div id=\"" + id + "\" title=\"" + toolTipText + "\" style=\"position:absolute; left:"
				+ marginLeft + "; top:" + marginTop + "; width:" + width + "; height:" + height
				+ "; color:" + color + "; background-color:" + backgroundColor
				+ "; border-style:" + borderStyle + "; border-width:" + borderWidth + "; border-color:" + borderColor + "\">");
		componentHTML.add("					<div id=\"" + id + "_caption\" style=\"" + getSubElementStyle(0.02, 0.02, 0.46, 0.44) + "; text-align:left\">" + getCaption() + "</div>");
		componentHTML.add("					<div id=\"" + id + "_value\" style=\"" + getSubElementStyle(0.52, 0.02, 0.46, 0.44) + "; text-align:right\"></div>");
		componentHTML.add("					<input type=\"text\" id=\"" + id + "_input\" title=\"\"" + maxLength
				+ " style=\"" + getSubElementStyle(0.02, 0.52, 0.66, 0.44) + "\">");
		componentHTML.add("					<input type=\"button\" id=\"" + id + "_setValue\" title=\"\" value=\"set Value\" onclick=\"" + id + "_setValue()\""
				+ " style=\"" + getSubElementStyle(0.72, 0.52, 0.26, 0.44) + "; border-style:outset; background-color:gray; text-align:center\">");
		componentHTML.add("				</div>");
		return componentHTML;
	}

	@Override
	public ArrayList<String> getJavaScript() {
		ArrayList<String> componentJavaScript = new ArrayList<String>();

		if (!isVisible()) {
			componentJavaScript.add("");
			return componentJavaScript;
		}
		componentJavaScript.add("	//Input: " + id);
		componentJavaScript.add("	function " + id + "_setValue() {");
		componentJavaScript.add("		var xhraction;");
		componentJavaScript.add("		try {");
		componentJavaScript.add("			xhraction = new ActiveXObject(\"Msxml2.XMLHTTP\");");
		componentJavaScript.add("		} catch (event1) {");
		componentJavaScript.add("			try {");
		componentJavaScript.add("				xhraction = new ActiveXObject(\"Microsoft.XMLHTTP\");");
		componentJavaScript.add("			} catch (event2) {");
		componentJavaScript.add("				xhraction = false;");
		componentJavaScript.add("			}");
		componentJavaScript.add("		}");
		componentJavaScript.add("		if (!xhraction && typeof XMLHttpRequest !=\"undefined\") {");
		componentJavaScript.add("			xhraction = new XMLHttpRequest();");
		componentJavaScript.add("		}");
		componentJavaScript.add("		var now = new Date();");
		// Every character becomes "%" plus its hex code, as the server-side escaper writes it;
		// encodeURIComponent then keeps the "%" intact in the query.
		componentJavaScript.add("		var text = document.getElementById(\"" + id + "_input\").value;");
		componentJavaScript.add("		var escapedText = \"\";");
		componentJavaScript.add("		for (var i = 0; i < text.length; i++) {");
		componentJavaScript.add("			escapedText += \"%\" + text.charCodeAt(i).toString(16);");
		componentJavaScript.add("		}");
		componentJavaScript.add("		xhraction.open(\"post\", \"/web2cToolkit/Web2c?param=<action><sessionId>\" + sessionId + \"</sessionId><value>\" + encodeURIComponent(escapedText) + \"</value><id>\" + \"" + id + "\" + \"</id><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);");
		componentJavaScript.add("		xhraction.onreadystatechange = function() {};");
		componentJavaScript.add("		xhraction.send(null);");
		componentJavaScript.add("	}");
		return componentJavaScript;
	}

	/** Simulated data: the sub-elements without values; nothing is read from a device.
	 */
	@Override
	public String getSimulatedData() {
		String updates = "<update><id>" + id + "</id><value></value></update>";
		updates += "<update><id>" + id + "_caption</id><value>" + getCaption() + "</value></update>";
		updates += "<update><id>" + id + "_value</id><value></value></update>";
		return updates;
	}

	/** Real data: the value the device reports, with style and blinking updates; the text field
	 * and the button get the style without background colour.
	 */
	@Override
	public String getRealData() {
		String updates = "";
		String value = "";
		String style = getStyleUpdate();
		String buttonStyle = "";
		String[] actions = null;

		if (!extensionManifest.equals("") && !userPrivilege.equals("layman") && extensionExecutor.getActions() != null) {
			actions = extensionExecutor.getActions();
			for (int i = 0; i < actions.length; i++) {
				commonDeviceAccess.execute(actions[i], true);
			}
		}
		//monitor data are forwarded escaped, as Web2cText does
		if (propertyLinksEstablished && !property.isEmpty()) {
			value = commonDeviceAccess.getMonitorData(property.get(0)).split(">")[1].split("<")[0];
		}
		updates = "<update><id>" + id + "</id><value></value>" + style + getBlinking(0) + "</update>";
		updates += "<update><id>" + id + "_caption</id><value>" + getCaption() + "</value>" + style + "</update>";
		updates += "<update><id>" + id + "_value</id><value>" + value + "</value>" + style + "</update>";
		for (String styleEntry : style.split("</style>")) {
			if (!styleEntry.equals("") && !styleEntry.contains("background-color")) {
				buttonStyle += styleEntry + "</style>";
			}
		}
		updates += getControlUpdates(buttonStyle);
		return updates;
	}

	/** The updates of the control elements, the text field and the set value button.
	 * @param controlStyle the style without background colour
	 */
	protected String getControlUpdates(String controlStyle) {
		String updates = "<update><id>" + id + "_input</id><value></value>" + controlStyle + "</update>";
		updates += "<update><id>" + id + "_setValue</id><value></value>" + controlStyle + "</update>";
		return updates;
	}

	/** Nothing is written in simulation.
	 * @param text escaped text
	 */
	@Override
	public void doSimulatedAction(String text) {
	}

	/** Writes the entered text to the controlled property: its "()" is replaced by the escaped
	 * text in parentheses, as Web2cWheelSwitch does. Text longer than fieldLength, or not escaped
	 * as the page sends it, is not written.
	 * @param text escaped text
	 */
	@Override
	public void doRealAction(String text) {
		String decodedText = null;

		if (!text.equals("") && !text.startsWith("%")) {
			return;
		}
		try {
			decodedText = characterEscaper.decodeString(text);
		} catch (NumberFormatException e) {
			return;
		}
		if ((maxInputTextLength > 0) && (decodedText.length() > maxInputTextLength)) {
			return;
		}
		commonDeviceAccess.execute(property.get(0).substring(0, property.get(0).length() - 2) + "(" + characterEscaper.encodeString(decodedText) + ")", true);
	}
}
