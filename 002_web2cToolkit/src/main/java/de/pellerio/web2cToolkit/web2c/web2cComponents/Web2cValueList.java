package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Random;

/**
*
* The class Web2cValueList provides a list of numerical values, one cell per property (or per
* extension data entry), each formatted and coloured like a Web2cValue and laid out like a
* Web2cTextList.
*
*/
public class Web2cValueList extends Web2cComponent {
	/**
	 * Used only by getSimulatedData.
	 */
	private Random randomGenerator = null;

	//---------------------------------------------------------------------------
	//BASIC STUFF: Constructor, getHTML(), and getJavaScript()
	//---------------------------------------------------------------------------
	/**
	 * Instantiates a new web2cValueList, to be embedded into a view.
	 */
	public Web2cValueList(String refId, String home, int lang, double x, double y, ArrayList<String> names, ArrayList<String> values, boolean simulatedData, String privilege, Web2cCommonDeviceAccess cda,
			Web2cCommonVideoConnector cvc, Web2cChatChannel ch) {

		//call of the super constructor
		super(refId, home, lang, x, y, names, values, simulatedData, privilege, cda, cvc, ch);

		//store the number of data points (= cells) for this component
		if (this.extensionManifest.equals("")) this.componentDataSize = this.property.size();

		//common monitor registration
		this.registerMonitors(false);

		//component-type specific registration for sound output, one entry per cell
		this.initSoundAndBlinking(this.componentDataSize);

		//Instantiate the random generator
		this.randomGenerator = new Random();
	}

	/**
	 * Generate the HTML which has to be embedded into the HTML document in order to create the component on the browser.
	 */
	@Override
	public ArrayList<String> getHTML() {

		//local variables
		int xPos = 0;
		int yPos = 0;
		int cellHeight = 0;
		int cellWidth = 0;
		int yStep = 0;
		int rows = this.componentDataSize;
		int slots = rows;
		ArrayList<String> componentHTML = new ArrayList<String>();

		if (this.userPrivilege.equals("layman") && this.expertComponent.equals("yes")) {
			componentHTML.add("");
			return(componentHTML);
		}
		if (!this.propertyLinksEstablished || rows == 0) {
			componentHTML.add("");
			return(componentHTML);
		}

		//the optional header takes one extra slot
		if (this.headerCaption != null) slots = rows + 1;

		//calculate internal cell size based on border width and style (as Web2cTextList)
		if (this.borderStyle.equals("solid")) {
			cellWidth = Integer.valueOf(this.width.split("p")[0]) - 2*Integer.valueOf(this.borderWidth.split("p")[0]);
			cellHeight = (Integer.valueOf(this.height.split("p")[0])/slots) - 2*Integer.valueOf(this.borderWidth.split("p")[0]);
		} else {
			cellWidth = Integer.valueOf(this.width.split("p")[0]);
			cellHeight = Integer.valueOf(this.height.split("p")[0])/slots;
		}
		yStep = (Integer.valueOf(this.height.split("p")[0])/slots) - Integer.valueOf(this.borderWidth.split("p")[0]);

		componentHTML.add("\t\t\t<div id=\"" + this.id + "\" style=\"position:absolute; left:" + this.marginLeft + "; top:" + this.marginTop + "; width:" + this.width + "; height:" + this.height + "\">");
		if (this.headerCaption != null) {
			componentHTML.add("\t\t\t<div id=\"" + this.id + "_header" + "\" title=\"" + this.toolTipText + "\" style=\"position:absolute; left:" + xPos + "px; top:" + yPos + "px; " +
			"width:" + cellWidth + "px; height:" + cellHeight + "px; color:" + this.headerColor + "; background-color:" + this.headerBackgroundColor +
			"; border-style:" + this.borderStyle + "; border-width:" + this.borderWidth + "; border-color:" + this.borderColor + "; font-size:" + this.fontSize +
			"; font-weight:bold; text-align:center\">" + this.headerCaption + "</div>");
			yPos = yPos + yStep;
		}
		// Cell ids are id_cell0 to id_cell(rows-1); the data methods address the same ids.
		for (int i=0; i<rows; i++) {
			componentHTML.add("\t\t\t<div id=\"" + this.id + "_cell" + i + "\" title=\"" + this.toolTipText + "\" style=\"position:absolute; left:" + xPos + "px; top:" + yPos + "px; " +
			"width:" + cellWidth + "px; height:" + cellHeight + "px; color:" + this.color + "; background-color:" + this.backgroundColor +
			"; border-style:" + this.borderStyle + "; border-width:" + this.borderWidth + "; border-color:" + this.borderColor + "; font-size:" + this.fontSize + "; font-weight:" + this.fontThickness + "; text-align:" + this.textAlignment + "\">" + "xxx" + "</div>");
			yPos = yPos + yStep;
		}
		componentHTML.add("\t\t\t</div>");
		return(componentHTML);
	}

	/**
	 * Generate the java script (in addition to the generic API functionality) which has to be embedded into the HTML document.
	 */
	@Override
	public ArrayList<String> getJavaScript() {
		ArrayList<String> componentJavaScript = new ArrayList<String>();

		if (this.userPrivilege.equals("layman") && this.expertComponent.equals("yes"))
			componentJavaScript.add("");
		else {
			if (this.propertyLinksEstablished) componentJavaScript.add("\t//ValueList: " + this.id);
			else componentJavaScript.add("");
		}
		return(componentJavaScript);
	}
	//---------------------------------------------------------------------------
	//END OF: BASIC STUFF
	//---------------------------------------------------------------------------

	//---------------------------------------------------------------------------
	//VISUALIZATION SPECIFIC STUFF: Access methods for simulated and live data
	//---------------------------------------------------------------------------
	@Override
	public String getSimulatedData() {
		String str = "";

		//random whole numbers 0 to 9 against the fixed threshold of 5.0, as Web2cValue
		for (int i=0; i<this.componentDataSize; i++) {
			str = str + getCellUpdate(i, this.randomGenerator.nextInt(10), 5.0);
		}
		return(str);
	}

	@Override
	public String getRealData() {
		String str = "";
		String ret[] = new String[this.componentDataSize];
		String act[] = null;

		if (!this.extensionManifest.equals("")) {
			if (this.extensionPropertyLinksEstablished) {
				this.extensionExecutor.executeExtensionCode("live");
				for (int i=0; i<ret.length; i++) {
					ret[i] = ((String) this.extensionExecutor.getData()[i]).split(">")[1].split("<")[0];
				}
			}
			//for all users except layman: perform the actions according to interpreter settings
			if (!this.userPrivilege.equals("layman")) {
				if (this.extensionExecutor.getActions() != null) {
					act = this.extensionExecutor.getActions();
					for (int i=0; i<act.length; i++) this.commonDeviceAccess.execute(act[i], true);
				}
			}
		} else {
			if (this.propertyLinksEstablished) {
				for (int i=0; i<ret.length; i++) {
					ret[i] = this.commonDeviceAccess.getMonitorData(this.property.get(i)).split(">")[1].split("<")[0];
				}
			}
		}

		// Without any established links no update is produced.
		if (this.extensionManifest.equals("") ? this.propertyLinksEstablished : this.extensionPropertyLinksEstablished) {
			for (int i=0; i<ret.length; i++) {
				str = str + getCellUpdate(i, getFunctionValue(ret[i]), Double.valueOf(this.alarmThreshold));
			}
		}
		return(str);
	}

	/**
	 * Turns escaped monitor data into one number: a comma-separated reading is reduced with the
	 * rms, ave, std, min or max function (first element otherwise), then factor, offset, power and
	 * log apply in this order, as in Web2cValue.
	 */
	private double getFunctionValue(String data) {
		String[] values = data.split(",");
		double[] numbers = new double[values.length];
		double d = 0;
		double ave = 0;

		for (int i=0; i<values.length; i++) {
			numbers[i] = Double.valueOf(this.characterEscaper.decodeString(values[i]));
			ave += numbers[i] / values.length;
		}
		d = numbers[0];
		if (values.length > 1) {
			if (this.functionType.contains("rms")) {
				d = 0;
				for (double n : numbers) d += n*n;
				d = Math.sqrt(d/numbers.length) * getFunctionParameter("1.0");
			}
			if (this.functionType.contains("ave")) {
				d = ave * getFunctionParameter("1.0");
			}
			if (this.functionType.contains("std")) {
				d = 0;
				for (double n : numbers) d += (n-ave)*(n-ave);
				d = Math.sqrt(d/numbers.length) * getFunctionParameter("1.0");
			}
			if (this.functionType.contains("min")) {
				d = numbers[0];
				for (double n : numbers) d = Math.min(d, n);
				d *= getFunctionParameter("1.0");
			}
			if (this.functionType.contains("max")) {
				d = numbers[0];
				for (double n : numbers) d = Math.max(d, n);
				d *= getFunctionParameter("1.0");
			}
		}
		if (this.functionType.contains("factor")) d = d * getFunctionParameter("1.0");
		if (this.functionType.contains("offset")) d = d + getFunctionParameter("0.0");
		if (this.functionType.contains("power")) d = Math.pow(d, getFunctionParameter("1.0"));
		if (this.functionType.contains("log")) {
			if (d == 0) d = 1;
			d = Math.log10(d * getFunctionParameter("1.0"));
		}
		return(d);
	}

	private double getFunctionParameter(String defaultValue) {
		if (this.functionParameter.equals("") || this.functionParameter.equals(" ")) return(Double.valueOf(defaultValue));
		return(Double.valueOf(this.functionParameter));
	}

	/**
	 * Update of one cell: the formatted number in the high colour above the threshold (with alarm
	 * sound and blinking), else in the low colour, or "n.a." in the high colour outside
	 * [minLimit, maxLimit]; user styles that set no colour are added, as in Web2cValue.
	 */
	private String getCellUpdate(int i, double d, double threshold) {
		DecimalFormat df = new DecimalFormat(this.format.replace("n", "#"), new DecimalFormatSymbols(localSettings));
		String text = "<value>" + this.characterEscaper.encodeString(df.format(d)) + "</value>";
		String style = "";
		String soundAndBlinking = "";

		if (d > threshold) {
			style = "<style>color," + this.highColor + "</style>";
			soundAndBlinking = getConditionedSoundAndBlinkingUpdate(true, i);
		} else {
			style = "<style>color," + this.lowColor + "</style>";
			soundAndBlinking = getConditionedSoundAndBlinkingUpdate(false, i);
			if ((d < Double.valueOf(this.min)) || (d > Double.valueOf(this.max))) {
				style = "<style>color," + this.highColor + "</style>";
				text = "<value>n.a.</value>";
			}
		}
		for (String userStyle : getStyleUpdate().split("</style>")) {
			if (!userStyle.equals("") && !userStyle.contains("color")) style += userStyle + "</style>";
		}
		return("<update><id>" + this.id + "_cell" + i + "</id>" + text + style + soundAndBlinking + "</update>");
	}
	//---------------------------------------------------------------------------
	//END OF: VISUALIZATION SPECIFIC STUFF
	//---------------------------------------------------------------------------
}
