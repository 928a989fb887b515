package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;
import java.util.Random;

/**
*
* The class Web2cText provides the functions for setup and operation of a "ready to use" Text
*
*/
@SuppressWarnings("serial")
public class Web2cText extends Web2cComponent {		
	/**
	 * Used only by getSimulatedData to produce test values.
	 */
	private Random randomGenerator = null;
	
	//---------------------------------------------------------------------------
	//BASIC STUFF: Constructor, initComponent(), getHTML(), and getJavaScript()
	//---------------------------------------------------------------------------
	/**
	 * Instantiates a new web2cText, to be embedded into a view.
	 */
	public Web2cText(String refId, String home, int lang, double x, double y, ArrayList<String> names, ArrayList<String> values, boolean simulatedData, String privilege, Web2cCommonDeviceAccess cda,
			Web2cCommonVideoConnector cvc, Web2cChatChannel ch) {

		//call of the super constructor
		super(refId, home, lang, x, y, names, values, simulatedData, privilege, cda, cvc, ch);	
		
		//store the number of data points for this component
		this.componentDataSize = 1;
		
		//common monitor registration
		this.registerMonitors(false);
		
		//component-type specific regristration for sound output
		this.initSoundAndBlinking(1);

		//Instantiate the random generator
		this.randomGenerator = new Random();
		
		//Initialize the component (as soon as all constructor related parameters are available)
		this.initComponent();
	}
	
	/**
	 * Component-type specific initialisation
	 */
	public void initComponent() {
		
		//For this component: adjust width and height to represent components external size (because border is drawn inside)
		if (this.borderStyle.equals("solid")) {
			// The configured size is the outer size and the solid border is drawn inside it, so
			// twice the border width is removed from each. Example: width "100px" with borderWidth
			// "2px" gives 100 - 2*2 = "96px". Both values must be a number followed by "px". Each
			// call shrinks the size again.
			this.width = String.valueOf(Integer.valueOf(this.width.split("p")[0]) - 2*Integer.valueOf(this.borderWidth.split("p")[0])) + "px";
			this.height = String.valueOf(Integer.valueOf(this.height.split("p")[0]) - 2*Integer.valueOf(this.borderWidth.split("p")[0])) + "px";	
		}
	}
	
	/**
	 * Generate the HTML which has to be embedded into the HTML document in order to create the component on the browser.
	 */
	public ArrayList<String> getHTML() {
		
		//local variables
		ArrayList<String> componentHTML = new ArrayList<String>();
		String html = null;
		
		// Every branch adds exactly one entry, so the returned list always has one element. Laymen
		// get an empty entry for expert components.
		if (this.userPrivilege.equals("layman") && this.expertComponent.equals("yes")) 
			componentHTML.add("");
		else {
			// Without established property links the component renders as an empty entry.
			if (this.propertyLinksEstablished) {
				//check, if a local or remote property has to be accessed
				if ((!this.property.get(0).split(":")[0].equalsIgnoreCase("tine")) 
						&& (!this.property.get(0).split(":")[0].equalsIgnoreCase("tango"))
						&& (!this.property.get(0).split(":")[0].equalsIgnoreCase("epics"))
						&& (!this.property.get(0).split(":")[0].equalsIgnoreCase("doocs"))){
					//component has to visualize local data
					if (this.property.get(0).split(":")[0].equals("local")) {
						// A "local" property must have text after the colon. Only the activity
						// counter is rendered; other local addresses give an empty entry.
						if (this.property.get(0).split(":")[1].equals("//activityCounter")) {
							// "xxx" is placeholder content until the first value update arrives.
							html = "\t\t\t<div id=\"" + this.id + "\" title=\"" + this.toolTipText + "\"";
							html = html + " style=\"position:absolute; left:" + this.marginLeft + "; top:" + this.marginTop 
									+ "; width:" + this.width + "; height:" + this.height + "; color:" + this.color + "; background-color:"
									+ this.backgroundColor + "; border-style:" + this.borderStyle + "; border-width:" + this.borderWidth 
									+ "; border-color:" + this.borderColor + "; font-size:" + this.fontSize + "; font-weight:" + this.fontThickness
									+ "; text-align:" + this.textAlignment + "\">" + "xxx" + "</div>";
							componentHTML.add(html);						
						} else {
							componentHTML.add("");
						}
					} else {
						componentHTML.add("");
					}
				} else {
					// For laymen, super components on a device protocol render as an empty entry.
					if (this.userPrivilege.equals("layman") && this.superComponent.equals("yes")) {
						html = "" ;
						componentHTML.add(html);
					}
					else {
						// With scroll bars, a textarea is used; rows and cols are 1 because the
						// CSS width and height set the visible size.
						if (this.scrollBarEnabled) {
							html = "\t\t\t<textarea id=\"" + this.id + "\" rows=\"1\" cols=\"1\" title=\"" + this.toolTipText + "\"";
							html = html + " style=\"position:absolute; left:" + this.marginLeft + "; top:" + this.marginTop 
									+ "; width:" + this.width + "; height:" + this.height + "; color:" + this.color + "; background-color:"
									+ this.backgroundColor + "; border-style:" + this.borderStyle + "; border-width:" + this.borderWidth 
									+ "; border-color:" + this.borderColor + "; font-size:" + this.fontSize + "; font-weight:" + this.fontThickness
									+ "; text-align:" + this.textAlignment + "\">" + "</textarea>";
						} else {
							html = "\t\t\t<div id=\"" + this.id + "\" title=\"" + this.toolTipText + "\"";
							html = html + " style=\"position:absolute; left:" + this.marginLeft + "; top:" + this.marginTop 
									+ "; width:" + this.width + "; height:" + this.height + "; color:" + this.color + "; background-color:"
									+ this.backgroundColor + "; border-style:" + this.borderStyle + "; border-width:" + this.borderWidth 
									+ "; border-color:" + this.borderColor + "; font-size:" + this.fontSize + "; font-weight:" + this.fontThickness
									+ "; text-align:" + this.textAlignment + "\">" + "xxx" + "</div>";
						}
						componentHTML.add(html);
					}
				}
			} else componentHTML.add("");
		}
		return(componentHTML);
	}

	/**
	 * Generate the java script (in addition to the generic API functionality) which has to be embedded into the HTML document in order to handle the animations associated with the component.
	 */
	public ArrayList<String> getJavaScript() {
		
		//local variables	
		ArrayList<String> componentJavaScript = new ArrayList<String>();
		
		if (this.userPrivilege.equals("layman") && this.expertComponent.equals("yes")) 
			componentJavaScript.add("");
		else {
			if (this.propertyLinksEstablished) {
				//the component requires an additional script to handle the internal details of the visualization
				componentJavaScript.add("\t//Text: " + this.id);
			} else componentJavaScript.add("");
		}
		
		return(componentJavaScript);
	}
	//---------------------------------------------------------------------------
	//END OF: BASIC STUFF: Constructor, initComponent(), getHTML(), and getJavaScript()
	//---------------------------------------------------------------------------

	//---------------------------------------------------------------------------
	//VISUALIZATION SPECIFIC STUFF: Access methods for simulated and live data
	//---------------------------------------------------------------------------
	public String getSimulatedData(){
		// Each call draws one new value, emits it as an update and remembers it for the next
		// change check.
		String str = "";
		String value = "";
		String identifier = "";
		double number = 0;
		String soundAndBlinking = "";
		String style = "";
		
		//generate simulated data
		number = this.randomGenerator.nextInt(10);		
		identifier = "<id>" + this.id + "</id>";
		value = "<value>" + String.valueOf(number) + "</value>";
		
		// Sound and blinking are requested only when the value differs from the previous one.
		// text[0] is overwritten only after this check.
		if (!String.valueOf(number).equals(this.text[0])) soundAndBlinking = getConditionedSoundAndBlinkingUpdate(true, 0);
		else soundAndBlinking = getConditionedSoundAndBlinkingUpdate(false, 0);			
		
		//any style update?
		style = getStyleUpdate();
		
		//add all updates
		str = "<update>" + identifier + value + style + soundAndBlinking + "</update>";
		
		//store simulated data
		this.text[0] = String.valueOf(number);
		
		return(str);
	}

	/**
	 * Returns an empty string when a device property has neither property links nor extension
	 * links established.
	 */
	public String getRealData(){
		String str = "";
		String value = "";
		String identifier = "";
		String ret[] = new String[this.componentDataSize];		
		String soundAndBlinking = "";
		String style = "";
		String act[] = null;
		
		//check, if: a local or a remote property has to be accessed
		if ((this.extensionManifest.equals("")) && (!this.property.get(0).split(":")[0].equalsIgnoreCase("tine")) 
				&& (!this.property.get(0).split(":")[0].equalsIgnoreCase("tango")) 
				&& (!this.property.get(0).split(":")[0].equalsIgnoreCase("epics"))
				&& (!this.property.get(0).split(":")[0].equalsIgnoreCase("doocs"))){
			
			//component has to visualize local data (activity counter) or an empty value
			if (this.property.get(0).split(":")[0].equals("local") && this.property.get(0).split(":")[1].equals("//activityCounter")) {
				ret[0] = this.commonDeviceAccess.getActivityCounter();
				identifier = "<id>" + this.id + "</id>";
				value = "<value>" + ret[0] + "</value>";
				
				// Local values never trigger sound, and the background is reset to the configured
				// color.
				soundAndBlinking = "<style>sound,none</style><style>background-color," + this.backgroundColor + "</style>";
				
				//any style update?
				style = getStyleUpdate();		
				
				//add all updates
				str = "<update>" + identifier + value + style + soundAndBlinking + "</update>";
			} else {
				identifier = "<id>" + this.id + "</id>";
				// A local property other than the activity counter always shows a single space.
				value = "<value> </value>";
				
				soundAndBlinking = "<style>sound,none</style><style>background-color," + this.backgroundColor + "</style>";
				
				//any style update?
				style = getStyleUpdate();		
				
				//add all updates
				str = "<update>" + identifier + value + style + soundAndBlinking + "</update>";
			}
		}
		else {
			//get the data, depending on, if the correct property or in case of error the specified alternate manifest property is used to render the visualisation
			if (!this.extensionManifest.equals("")) {
				// ret[0] is filled only when the extension links are established.
				if (this.extensionPropertyLinksEstablished) {
					//get the data (in forms of ONE machine word) from the property
					this.extensionExecutor.executeExtensionCode("live");
					
					//cast the newly arrived values correctly
					ret[0] = (String)this.extensionExecutor.getData()[0];
					
					// The value is the text between the first '>' and the next '<'. For example,
					// "<value>3.5</value>" gives "3.5". An empty value is first widened to one
					// space, so it yields " " instead of "".
					if (ret[0].contains("<value></value>")) ret[0] = ret[0].replace("<value></value>", "<value> </value>");
					ret[0] = ret[0].split(">")[1].split("<")[0];
				}

				//for all users except layman: perform the actions according to interpreter settings
				if (!this.userPrivilege.equals("layman")) {
					if (this.extensionExecutor.getActions() != null) {
						act = this.extensionExecutor.getActions();
						for (int i=0; i<act.length; i++) { 
							this.commonDeviceAccess.execute(act[i], true);
						}
					}
				}
			} else {
				if (this.propertyLinksEstablished) {
					//no extension-> get data from local interpreter (default) or from TINE
					ret[0] = this.commonDeviceAccess.getMonitorData(this.property.get(0));

					if (ret[0].contains("<value></value>")) ret[0] = ret[0].replace("<value></value>", "<value> </value>");
					ret[0] = ret[0].split(">")[1].split("<")[0];
				}
			}
			
			// An update is emitted only when a value was read above. ret[0] comes from whichever
			// source was read above.
			if (ret[0] != null) {
				//the offered service is not "null" -> provide data

				//prepare the update to be forwarded to all clients
				identifier = "<id>" + this.id + "</id>";
				value = "<value>" + ret[0] + "</value>";

				// Change detection against the stored value drives sound and blinking. The new
				// value is stored only afterwards.
				if (!ret[0].equals(this.text[0])) soundAndBlinking = getConditionedSoundAndBlinkingUpdate(true, 0);
				else soundAndBlinking = getConditionedSoundAndBlinkingUpdate(false, 0);			

				//any style update?
				style = getStyleUpdate();		

				//add all updates
				str = "<update>" + identifier + value + style + soundAndBlinking + "</update>";

				//store live data
				this.text[0] = ret[0];
			}
		}
		
		return(str);
	}
	//---------------------------------------------------------------------------
	//END OF: VISUALIZATION SPECIFIC STUFF: Access methods for simulated and live data
	//---------------------------------------------------------------------------
}
