package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class defines the GUI element "Web2cTime".
 *
 */
public class Web2cTime extends Web2cComponent {

	/**
	 * Date.toString at construction time. It is the initial div content until data updates replace
	 * it.
	 */
	private String time = null;

	/**
	 * This method 
	 *  - calls the constructor of the superclass Web2cComponent
	 *  - initializes the data size (=0)
	 *  - initializes all monitor links, i.e. links to devices
	 *  - initializes all necessary data for blinking and sound
	 *  - calls the method for initialing the relative component data
	 *  
	 *  @param refId String describing the refid of the component
	 *  @param home String describing the home directory
	 *  @param lang int describing the language
	 *  @param x double describing the x position
	 *  @param y double describing the y position
	 *  @param names ArrayList describing the property names
	 *  @param values ArrayList describing the property values
	 *  @param simulatedData boolean describing the simulation mode
	 *  @param privilege String describing the user privilege
	 *  @param cda Web2cCommonDeviceAccess the common object for accessing real time devices
	 *  @param cvc Web2cCommonVideoConnector the video connector
	 *  @param ch Web2cChatChannel the chat channel
	 */
	public Web2cTime (String refId, String home, int lang, double x, double y, ArrayList<String> names, ArrayList<String> values, boolean simulatedData, String privilege, Web2cCommonDeviceAccess cda, Web2cCommonVideoConnector cvc, Web2cChatChannel ch) {
		
		//Call the constructor of the superclass
		super(refId, home, lang, x, y, names, values, simulatedData, privilege, cda, cvc, ch);
		
		componentDataSize = 0;
		
		//Initialize all monitor links
		registerMonitors(true);
		
		//Initialize the data for blinking and sound
		this.initSoundAndBlinking(1);
		
		//Initialize component specific data
		this.initComponent();
	}
	
	
	/**
	 * This method initializes the time specific data
	 */
	public void initComponent() {
		Date date = null;
		
		date = new Date();
		time = date.toString();
		
		//Check whether the border style is set to 'solid'
		if (borderStyle.equals("solid")) {
			//Reduce the width of the component by twice the border width
			width =  String.valueOf(Integer.valueOf(width.split("p")[0]) - 2 * Integer.valueOf(borderWidth.split("p")[0])) + "px";
			//Reduce the height of the component by twice the border width
			height =  String.valueOf(Integer.valueOf(height.split("p")[0]) - 2 * Integer.valueOf(borderWidth.split("p")[0])) + "px";
		}
	}

	
	/**
	 * This method
	 * - generates the HTML code for the time
	 * - returns the HTML code as an ArrayList of Strings
	 * 
	 * @return ArrayList componentHTML
	 */
	@Override
	public ArrayList<String> getHTML() {
		
		// Unlike the ticker, the time is rendered for every privilege and without checking device
		// links.
		ArrayList<String> componentHTML = new ArrayList<String>();
		String html = null;
		
		//Generate the HTML code for the time
		html = "\t\t\t<div id=\"" + id + "\" title=\"" + toolTipText + "\"";
		// Width and height are already reduced by twice the border width when the border is solid,
		// so the outer box keeps its configured size.
		html += " style=\"position:absolute; left:" + marginLeft + "; top:" + marginTop + "; width:" + width + "; height:" + height + "; color:" + color + "; background-color:" + backgroundColor + "; border-style:" + borderStyle + "; border-width:" + borderWidth + "; border-color:" + borderColor + "; font-size:" + fontSize + "; font-weight:" + fontThickness + "; text-align:" + textAlignment + "\">" + time + "</div>";
		componentHTML.add(html);
		
		return componentHTML;
	}
	
	
	/**
	 * This method
	 * - generates the JavaScript code for the time
	 * - returns the JavaScript code as an ArrayList of Strings
	 * 
	 * @return ArrayList componentJavaScript
	 */
	@Override
	public ArrayList<String> getJavaScript() {

		ArrayList<String> componentJavaScript = new ArrayList<String>();

		//Add the JavaScript code of the time to the component JavaScript code
		componentJavaScript.add("\t//Time: " + id);

		return componentJavaScript;
	}
	
	
	/**
	 * This method
	 * - returns a data update XML string (containing the current time, styleBinding -properties & -values and blinking updates) for simulation mode
	 * 
	 * @return String str
	 */
	@Override
	public String getSimulatedData() {
		
		// Simulation shows the real clock, shifted by the same offset.
		String str = "";
		
		//Simulation mode uses the same data as real time mode
		str = getRealData();
		
		return str;
	}
	
	
	/**
	 * This method
	 * - returns a data update XML string (containing the current time, styleBinding -properties & -values and blinking updates) for real time mode
	 * 
	 * @return String str
	 */
	@Override
	public String getRealData() {
		
		// The value is Date.toString in the default time zone and is not passed through
		// characterEscaper.
		String str = "";
		String identifier = "";
		String value = "";
		String style = "";
		String blinking = "";
		Date date = null;
		// This local long shadows the field time, which keeps only the construction-time text.
		long time = 0;
		
		//Get current date, i.e. the time
		date = new Date();
		
		//Check whether offset information is available
		if (!offset.equals(" ") && !offset.equals("")) {
			//Add the offset (in seconds) to the current date and set it
			time = date.getTime() + (Long.valueOf(offset) * 1000);
			// The offset is in seconds and may be negative: "3600" adds 3,600,000 ms and "-60"
			// subtracts 60,000 ms. " " and "" mean no offset. Any other non-numeric offset makes
			// Long.valueOf throw NumberFormatException.
			date.setTime(time);
		}
		
		//Generate the identifier property of the dataupdate string
		identifier = "<id>" + id + "</id>";
		//Generate the value property of the dataupdate string
		value = "<value>" + date.toString() + "</value>";
		//Generate the data update string for styleBinding
		style = getStyleUpdate();
		//Generate the blinking data update string
		blinking = getBlinking(0);
		
		//Generate the complete data update string
		str = "<update>" + identifier + value + style + blinking + "</update>";
		
		return str;
	}
}
