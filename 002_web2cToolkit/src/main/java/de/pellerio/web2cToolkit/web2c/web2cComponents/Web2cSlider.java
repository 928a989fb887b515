package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;

/**
 * This class defines a Slider widget, a subclass of Web2cInput whose slider takes the place of the
 * text field and the set value button. It shows a caption, a slider running from the minimum to the
 * maximum attribute, both limits and the value the device reports. Releasing the slider sends its
 * position, which is written to the controlled property (the first uri, ending in "()" like the
 * WheelSwitch's).
 */
public class Web2cSlider extends Web2cInput {

	/** Constructor of a new Slider component.
	 * @param refId The reference identification of the Slider
	 * @param home Content remote location
	 * @param lang Language indexing used for all the components
	 * @param x X scale
	 * @param y Y scale
	 * @param names attribute names
	 * @param values attribute values
	 * @param simulatedData Simulated device data (mode true)
	 * @param privilege Slider user access permission (visibility level)
	 * @param cda Web2c administrator allowing server side execution
	 * @param cvc video connector
	 * @param ch chat channel
	 */
	public Web2cSlider(String refId, String home, int lang, double x, double y, ArrayList<String> names,
			ArrayList<String> values, boolean simulatedData, String privilege, Web2cCommonDeviceAccess cda,
			Web2cCommonVideoConnector cvc, Web2cChatChannel ch) {
		super(refId, home, lang, x, y, names, values, simulatedData, privilege, cda, cvc, ch);
	}

	@Override
	public ArrayList<String> getHTML() {
		ArrayList<String> componentHTML = new ArrayList<String>();
		double step = (Double.valueOf(maximumValue) - Double.valueOf(minimumValue)) / 100;

		if (!isVisible()) {
			componentHTML.add("");
			return componentHTML;
		}
		componentHTML.add("				<div id=\"" + id + "\" title=\"" + toolTipText + "\" style=\"position:absolute; left:"
				+ marginLeft + "; top:" + marginTop + "; width:" + width + "; height:" + height
				+ "; color:" + color + "; background-color:" + backgroundColor
				+ "; border-style:" + borderStyle + "; border-width:" + borderWidth + "; border-color:" + borderColor + "\">");
		componentHTML.add("					<div id=\"" + id + "_caption\" style=\"" + getSubElementStyle(0.02, 0.02, 0.96, 0.3) + "; text-align:left\">" + getCaption() + "</div>");
		// The position is sent when the slider is released; the browser never moves it back.
		componentHTML.add("					<input type=\"range\" id=\"" + id + "_slider\" title=\"\" min=\"" + minimumValue + "\" max=\"" + maximumValue
				+ "\" step=\"" + step + "\" value=\"" + minimumValue + "\" onchange=\"" + id + "_setValue()\" style=\"" + getSubElementStyle(0.02, 0.34, 0.96, 0.3) + "\">");
		componentHTML.add("					<div id=\"" + id + "_minimum\" style=\"" + getSubElementStyle(0.02, 0.68, 0.3, 0.3) + "; text-align:left\">" + minimumValue + "</div>");
		componentHTML.add("					<div id=\"" + id + "_value\" style=\"" + getSubElementStyle(0.35, 0.68, 0.3, 0.3) + "; text-align:center\"></div>");
		componentHTML.add("					<div id=\"" + id + "_maximum\" style=\"" + getSubElementStyle(0.68, 0.68, 0.3, 0.3) + "; text-align:right\">" + maximumValue + "</div>");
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
		componentJavaScript.add("	//Slider: " + id);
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
		componentJavaScript.add("		var actualValue = parseFloat(document.getElementById(\"" + id + "_slider\").value);");
		componentJavaScript.add("		xhraction.open(\"post\", \"/web2cToolkit/Web2c?param=<action><sessionId>\" + sessionId + \"</sessionId><value>\" + encodeURIComponent(String(actualValue)) + \"</value><id>\" + \"" + id + "\" + \"</id><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);");
		componentJavaScript.add("		xhraction.onreadystatechange = function() {};");
		componentJavaScript.add("		xhraction.send(null);");
		componentJavaScript.add("	}");
		return componentJavaScript;
	}

	/** The update of the control element, the slider.
	 * @param controlStyle the style without background colour
	 */
	@Override
	protected String getControlUpdates(String controlStyle) {
		return "<update><id>" + id + "_slider</id><value></value>" + controlStyle + "</update>";
	}

	/** Writes the slider position to the controlled property: its "()" is replaced by the escaped
	 * value in parentheses, as Web2cWheelSwitch does. Positions outside [minimum, maximum] and
	 * values that are not numbers are not written.
	 * @param value command as String
	 */
	@Override
	public void doRealAction(String value) {
		try {
			double d = Double.valueOf(value);
			if (d < Double.valueOf(minimumValue) || d > Double.valueOf(maximumValue)) {
				return;
			}
		} catch (NumberFormatException e) {
			return;
		}
		commonDeviceAccess.execute(property.get(0).substring(0, property.get(0).length() - 2) + "(" + characterEscaper.encodeString(value) + ")", true);
	}
}
