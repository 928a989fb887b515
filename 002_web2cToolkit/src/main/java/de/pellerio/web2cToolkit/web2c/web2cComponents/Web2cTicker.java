package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;

/**
 * This class defines the GUI element "Web2cTicker".
 * 
 */
public class Web2cTicker extends Web2cComponent {

	/**
	 * Scroll state: tickerArray holds the visible slots, and messageArray holds the current
	 * message with spaces turned into '*'. tickerStartIndex is the slot of the message's first
	 * character; it goes negative once that character has left the left edge.
	 */
	private int letterSpacing = 0;
	private char[] messageArray = null;
	private int messageArrayLength = 0;
	private int tickerArrayLength = 0;
	private char[] tickerArray = null;
	private String ticker = null;
	private int tickerStartIndex = 0;

	/**
	 * This method 
	 *  - calls the constructor of the superclass Web2cComponent
	 *  - initializes the data size (= 1)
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
	public Web2cTicker (String refId, String home, int lang, double x, double y, ArrayList<String> names, ArrayList<String> values, boolean simulatedData, String privilege, Web2cCommonDeviceAccess cda, Web2cCommonVideoConnector cvc, Web2cChatChannel ch) {
		
		//Call the constructor of the superclass
		super(refId, home, lang, x, y, names, values, simulatedData, privilege, cda, cvc, ch);
		
		componentDataSize = 1;
		
		//Initialize all monitor links
		this.registerMonitors(false);
		
		//Initialize the data for blinking and sound
		this.initSoundAndBlinking(1);
		
		//Initialize component specific data
		this.initComponent();
	}
	
	
	/**
	 * This method initializes the ticker specific data
	 */
	public void initComponent() {
		
		// '*' fills empty slots and also replaces every space in a message, so blank cells and
		// word gaps look alike.
		String space = "*";
		
		//Check whether the border style is set to 'solid'
		if (borderStyle.equals("solid")) {
			//Reduce the width of the component by twice the border width
			width =  String.valueOf(Integer.valueOf(width.split("p")[0]) - 2 * Integer.valueOf(borderWidth.split("p")[0])) + "px";
			//Reduce the height of the component by twice the border width
			height =  String.valueOf(Integer.valueOf(height.split("p")[0]) - 2 * Integer.valueOf(borderWidth.split("p")[0])) + "px";
		}
		
		//Initialize ticker data
		ticker = "";
		// The HTML sets letter-spacing to this many pixels. fontSize must be a nonzero pixel value
		// such as "10px", or the division below fails.
		letterSpacing = Integer.valueOf(fontSize.split("p")[0]);
		// Each character is given 2 × font size. Width 201px and font 10px give (201 - 1) / 20 =
		// 10 slots. With a solid border this uses the width already reduced by twice the border
		// width, e.g. 200px with a 2px border becomes 196px, so the outer box keeps its configured
		// size.
		tickerArrayLength = (Integer.valueOf(width.replace("px","")) - 1)/(2*letterSpacing);
		// Start at the rightmost slot. The first message that differs from the empty ticker resets
		// this to 0.
		tickerStartIndex = tickerArrayLength - 1;
		tickerArray = new char[tickerArrayLength];
		for (int i = 0; i < tickerArrayLength; i++) {
			tickerArray[i] = space.charAt(0);
		}
	}
	
	
	/**
	 * This method
	 * - generates the HTML code for the ticker
	 * - considers the hide- and show expert area procedure, i.e. if necessary the component is not shown
	 * - returns the HTML code as an ArrayList of Strings
	 * 
	 * @return ArrayList componentHTML
	 */
	@Override
	public ArrayList<String> getHTML() {
		
		// Expert components are hidden from laymen, and nothing is shown without device links. In
		// both cases the list still holds one empty entry.
		ArrayList<String> componentHTML = new ArrayList<String>();
		
		//Check whether the user has the layman privilege and whether the current component is an expert component
		if (userPrivilege.equals("layman") && expertComponent.equals("yes")) {
			//Add an empty HTML string to the component HTML code
			componentHTML.add("");
			//Check whether links to devices are established properly
		} else if (propertyLinksEstablished) {
			//Add the HTML code of the ticker to the component HTML code
			componentHTML.add("\t\t\t<div id=\"" + id + "\" title=\"" + toolTipText + "\" align=\"" + textAlignment + "\" style=\"position:absolute; left:" + marginLeft + "; top:" + marginTop + "; width:" + width + "; height:" + height + "; color:" + color + "; background-color:" + backgroundColor + ";  border-style:" + borderStyle + "; border-width:" + borderWidth + "; border-color:" + borderColor + "; font-size:" + fontSize + "; font-weight:" + fontThickness + "; letter-spacing:" + letterSpacing + "px\">" + ticker + "</div>");
		} else {
			//Add an empty HTML string to the component HTML code
			componentHTML.add("");
		}
		
		return componentHTML;
	}
	
	
	/**
	 * This method
	 * - generates the JavaScript code for the ticker
	 * - considers the hide- and show expert area procedure, i.e. if necessary the component is not shown
	 * - returns the JavaScript code as an ArrayList of Strings
	 * 
	 * @return ArrayList componentJavaScript
	 */
	@Override
	public ArrayList<String> getJavaScript() {
		
		// Same visibility rules as getHTML; only a marker comment is emitted.
		ArrayList<String> componentJavaScript = new ArrayList<String>();
		
		//Check whether the user has the layman privilege and whether the current component is an expert component
		if (userPrivilege.equals("layman") && expertComponent.equals("yes")) {
			//Add an empty JavaScript string to the component JavaScript code
			componentJavaScript.add("");
			//Check whether links to devices are established properly
		} else if (propertyLinksEstablished) {
			//Add the JavaScript code of the ticker to the component JavaScript code
			componentJavaScript.add("\t//Ticker: " + id);
		} else {
			//Add an empty JavaScript string to the component JavaScript code
			componentJavaScript.add("");
		}
		
		return componentJavaScript;
	}
	
	
	/**
	 * This method
	 * - returns a data update XML string (containing the relevant monitor value, styleBinding -properties & -values and sound/blinking updates) for simulation purposes
	 * 
	 * @return String str
	 */
	@Override
	public String getSimulatedData() {
		
		String str = "";
		String identifier = "";
		String value = "";
		String soundAndBlinking = "";
		String space = "*";
		String style = "";
		
		// Fixed text that goes through the same scrolling as live data.
		String tickerMessage = "Dies ist ein Live-Ticker";
		
		//Check whether the ticker message differs from the last one
		if (!ticker.equals(tickerMessage.replace(" ", "*"))) {
			//Call the method that finds out whether blinking is necessary or not
			soundAndBlinking = this.getConditionedSoundAndBlinkingUpdate(true, 0);
			ticker = tickerMessage.replace(" ", "*");
			for (int i = 0; i < tickerArrayLength; i++) {
				tickerArray[i] = space.charAt(0);
			}
			// Restart with the first character in slot 0.
			tickerStartIndex = 0;
			messageArray = ticker.toCharArray();
			messageArrayLength = messageArray.length;
		} else {
			ticker = tickerMessage.replace(" ", "*");
			//Call the method that finds out whether blinking is necessary or not
			soundAndBlinking = this.getConditionedSoundAndBlinkingUpdate(false, 0);
		}
		
		// While the start index is 0 or more, the whole frame is rebuilt: blanks left of the
		// start, then the message, cut at the right edge or padded with '*'. With 10 slots, the
		// message "ABCD" and start 7 this gives "*******ABC".
		if (tickerStartIndex >= 0) {
			for (int i = 0; i < tickerArrayLength; i++) {
				//Case: Positive shift
				if (i < tickerStartIndex) {
					tickerArray[i] = space.charAt(0);
				} else {
					//Case: Message is at least as long as the array
					if (tickerArrayLength <= messageArrayLength) {
						tickerArray[i] = messageArray[i - tickerStartIndex];
					} else {
						//Case: Message is shorter than array, pad the rest with spaces
						if ((i - tickerStartIndex) < messageArrayLength) {
							tickerArray[i] = messageArray[i - tickerStartIndex];
						} else {
							tickerArray[i] = space.charAt(0);
						}
					}
				}
			
			}
		} else {
			//Negative shift
			for (int i = 0; i < (tickerArrayLength - 1); i++) {
				// Once the first character is off the left edge, every slot moves one place left
				// and only the slot exposed on the right is set.
				tickerArray[i] = tickerArray[i + 1];
			}
			//Case: Message is at least as long as the array
			if (tickerArrayLength <= messageArrayLength) {
				//Case: Remaining message is shorter than array
				if ((messageArrayLength + tickerStartIndex) < tickerArrayLength) {
					tickerArray[tickerArrayLength - 1] = space.charAt(0);
				} else {
					// Index L - s - 1 is the message character that now reaches the right edge.
					// With 10 slots and start -1 this is messageArray[10]. The guard above keeps
					// it below the message length.
					tickerArray[tickerArrayLength - 1] = messageArray[(tickerArrayLength - tickerStartIndex - 1)];
				}
			} else {
				//Case: Message is shorter than array
				if ((tickerArrayLength + tickerStartIndex) > messageArrayLength) {
					// A short message already has its tail on screen, so this only blanks slot L +
					// s. That index stays inside the array because s never drops below -M and M <
					// L.
					tickerArray[tickerArrayLength + tickerStartIndex] = space.charAt(0);
				}
			}
		}
		// The message moves one slot left per update.
		tickerStartIndex--;								//Negative shift
		// A start below -M, e.g. -5 for a 4-character message, means the message has fully left
		// the view. It re-enters from the rightmost slot.
		if (tickerStartIndex < -messageArrayLength) {	//Case: Message is completely consumed
			tickerStartIndex = tickerArrayLength - 1;
		}
		
		// The joined slots become the value, escaped by characterEscaper.
		String tickerString = "";
		for (int i = 0; i < tickerArrayLength; i++) {
			tickerString += Character.toString(tickerArray[i]);
		}
		
		//Generate the identifier property of the dataupdate string
		identifier = "<id>" + id + "</id>";
		//Generate the value property of the dataupdate string
		value = "<value>" + characterEscaper.encodeString(tickerString) + "</value>";
		//Generate the data update string for styleBinding
		style = getStyleUpdate();
		
		//Generate the complete data update string
		str = "<update>" + identifier + value + style + soundAndBlinking + "</update>";
		
		return str;
	}
	
	
	/**
	 * This method
	 * - returns a data update XML string (containing the relevant monitor value, styleBinding -properties & -values and sound/blinking updates) for real time mode
	 * 
	 * @return String str
	 */
	@Override
	public String getRealData () {
		
		String str = "";
		String identifier = "";
		String value = "";
		String space = "*";
		String[] data = new String[componentDataSize];
		String[] act = null;
		String soundAndBlinking = "";
		String style = "";
		
		// With an extension manifest the text comes from the extension executor; otherwise it
		// comes from the first monitored property.
		if (!extensionManifest.equals("")) {
			if (extensionPropertyLinksEstablished) {
				extensionExecutor.executeExtensionCode("live");
				// Keeps only the text between the first '>' and the next '<', e.g. "<value>Beam
				// on</value>" gives "Beam on". Input without '>' throws.
				data[0] = ((String) extensionExecutor.getData()[0]).split(">")[1].split("<")[0];
			}
			// Extension actions are executed for every privilege except "layman".
			if (!userPrivilege.equals("layman") && extensionExecutor.getActions() != null) {
				act = extensionExecutor.getActions();
				for(int j=0; j<act.length; j++) {
					commonDeviceAccess.execute(act[j],true);
				}
			}
		} else {
			//Check whether links to devices are established properly
			if(propertyLinksEstablished) {
				//Get the values from the real devices
				data[0] = commonDeviceAccess.getMonitorData(property.get(0)).split(">")[1].split("<")[0];
			}
		}
		//Decode the data
		if (data[0] != null) data[0] = characterEscaper.decodeString(data[0]);
		
		//Check whether a value was read
		if(data[0] != null) {
			
			//Check whether the ticker message differs from the last one
			if (!data[0].replace(" ", "*").equals(ticker)) {
				//Call the method that finds out whether blinking is necessary or not
				soundAndBlinking = this.getConditionedSoundAndBlinkingUpdate(true, 0);
				// A new text clears all slots, restarts at slot 0 and triggers sound and blinking;
				// the same text keeps scrolling. ticker starts as "", so the first nonempty value
				// always counts as new.
				ticker = data[0].replace(" ", "*");
				for (int i = 0; i < tickerArrayLength; i++) {
					tickerArray[i] = space.charAt(0);
				}
				tickerStartIndex = 0;
				messageArray = ticker.toCharArray();
				messageArrayLength = messageArray.length;
			} else {
				ticker = data[0].replace(" ", "*");
				//Call the method that finds out whether blinking is necessary or not
				soundAndBlinking = this.getConditionedSoundAndBlinkingUpdate(false, 0);
			}
			
			// Builds the frame the same way as getSimulatedData.
			if (tickerStartIndex >= 0) {
				for (int i = 0; i < tickerArrayLength; i++) {
					//Case: Positive shift
					if (i < tickerStartIndex) {
						tickerArray[i] = space.charAt(0);
					} else {
						//Case: Message is at least as long as the array
						if (tickerArrayLength <= messageArrayLength) {
							tickerArray[i] = messageArray[i - tickerStartIndex];
						} else {
							//Case: Message is shorter than array, pad the rest with spaces
							if ((i - tickerStartIndex) < messageArrayLength) {
								tickerArray[i] = messageArray[i - tickerStartIndex];
							} else {
								tickerArray[i] = space.charAt(0);
							}
						}
					}
				
				}
			} else {
				//Negative shift
				for (int i = 0; i < (tickerArrayLength - 1); i++) {
					tickerArray[i] = tickerArray[i + 1];
				}
				//Case: Message is at least as long as the array
				if (tickerArrayLength <= messageArrayLength) {
					//Case: Remaining message is shorter than array
					if ((messageArrayLength + tickerStartIndex) < tickerArrayLength) {
						tickerArray[tickerArrayLength - 1] = space.charAt(0);
					} else {
						tickerArray[tickerArrayLength - 1] = messageArray[(tickerArrayLength - tickerStartIndex - 1)];
					}
				} else {
					//Case: Message is shorter than array
					if ((tickerArrayLength + tickerStartIndex) > messageArrayLength) {
						tickerArray[tickerArrayLength + tickerStartIndex] = space.charAt(0);
					}
				}
			}
			tickerStartIndex--;								//Negative shift
			if (tickerStartIndex < -messageArrayLength) {	//Case: Message is completely consumed
				tickerStartIndex = tickerArrayLength - 1;
			}
			
			String tickerString = "";
			for (int i = 0; i < tickerArrayLength; i++) {
				tickerString += Character.toString(tickerArray[i]);
			}
			
			//Generate the identifier property of the dataupdate string
			identifier = "<id>" + id + "</id>";
			//Generate the value property of the dataupdate string
			value = "<value>" + characterEscaper.encodeString(tickerString) + "</value>";
			//Generate the data update string for styleBinding
			style = getStyleUpdate();
			
			//Generate the complete data update string
			str = "<update>" + identifier + value + style + soundAndBlinking + "</update>";
		}
		// Empty when neither device links nor extension links are established.
		return str;
	}
}
