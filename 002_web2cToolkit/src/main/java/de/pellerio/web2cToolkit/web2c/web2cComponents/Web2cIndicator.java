package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;
import java.util.Random;

/**
 * The class for the web2c indicator.
 * It is derived from the web2c component class.<br><br>
 */

public class Web2cIndicator extends Web2cComponent
{
	
	/** 
	 * The random number generator for simulated data. 
	 */
	
	private Random randomGenerator = null;
		
	/**
	 * Constructor for the class (web2c tool internal use). 
	 * @param refId Reference identifier (web2c tool internal use).
	 * @param home Home location (web2c tool internal use).
	 * @param lang Language (web2c tool internal use).
	 * @param x Horizontal position (web2c tool internal use).
	 * @param y Vertical position (web2c tool internal use).
	 * @param names Attribute names (web2c tool internal use).
	 * @param values Attribute values (web2c tool internal use).
	 * @param simulatedData Flag indicating if simulated data are used (web2c tool internal use). 
	 * @param privilege User privilege (web2c tool internal use).
	 * @param cda Instance of the common device access class (web2c tool internal use).
	 * @param cvc Instance of the common video connector (web2c tool internal use).
     * @param ch An instance of the chat channel (web2c tool internal use).
	 */
	
	public Web2cIndicator(String refId, 
						  String home, 
						  int lang, 
						  double x, 
						  double y, 
						  ArrayList<String> names,
						  ArrayList<String> values, 
						  boolean simulatedData,
						  String privilege,
						  Web2cCommonDeviceAccess cda,
						  Web2cCommonVideoConnector cvc,
						  Web2cChatChannel ch)
	{
		
		/**
		 * Call the constructor of the super-class.<br>
		 */
		
		super(refId, 
			  home, 
			  lang, 
			  x,
			  y,
			  names, 
			  values,
			  simulatedData,
			  privilege,
			  cda,
			  cvc,
              ch);
		
		/**
		 * Set the number of data sets.<br>
		 */
		
		componentDataSize = 1; 
		
		/**
		 * Start the monitors.<br>
		 */
		
		registerMonitors(false);
		
		/**
		 * Initialise sound and blinking.<br>
		 */
		
		initSoundAndBlinking(1);
		
		/**
		 * Create a random number generator.<br>
		 */
		
		randomGenerator = new Random();
		
		/**
		 * Initialise the component.<br>
		 */

		initComponent();
		
	}
	
	/** 
	 * Initialise the component (web2c tool internal use). 
	 */
	
	public void initComponent()
	{
		
		/**
		 * Resize the icon to fit border size.<br>
		 */
		
		if (borderStyle.equals("solid")) 
		{
			// The border is subtracted on both sides, so "40px" with a "2px" border becomes
			// "36px". The text before the first 'p' must be an integer. This runs once from the
			// constructor, and a second call would shrink the icon again.
			width = String.valueOf(Integer.valueOf(width.split("p")[0]) - 2 * Integer.valueOf(borderWidth.split("p")[0])) + "px";
			height = String.valueOf(Integer.valueOf(height.split("p")[0]) - 2 * Integer.valueOf(borderWidth.split("p")[0])) + "px";
		}
		
	}
	
	
	/** 
	 * Returns the HTML code of the component (web2c tool internal use). 
	 * @return A vector of strings.
	 */

	public ArrayList<String> getHTML()
	{
		
		/**
		 * Local variables.
		 */
		
		ArrayList<String> componentHTML = new ArrayList<>();
		
		/**
		 * Produce the HTML code.<br>
		 */
	
		if ((userPrivilege.equals("layman")) && (expertComponent.equals("yes")))
		{
            componentHTML.add("");
		}
		else if (propertyLinksEstablished == true)
		{
            // The icon starts as falseIcon and is replaced by the first data update.
            componentHTML.add("\t\t\t<img id=\"" + id
                    + "\" src=\"" + falseIcon
                    + "\" title=\"" + toolTipText
                    + "\" alt=\"Image temporarily unavailable\" style=\"position:absolute; left:" 
                    + marginLeft + "; top:" 
                    + marginTop + "; border-style:" 
                    + borderStyle + "; border-width:" 
                    + borderWidth + "; border-color:" 
                    + borderColor + "; width:" 
                    + width + "; height:" 
                    + height + "\">");
		}
		else
		{
            // Without established property links no markup is emitted.
            componentHTML.add("");
		}
		
		return componentHTML;
		
	}
	
	/** 
	 * Returns the Java script of the component (web2c tool internal use). 
	 * @return A vector of strings.
	 */

	public ArrayList<String> getJavaScript()
	{
		
		/**
		 * Local variables.
		 */
		
		ArrayList<String> componentJavaScript = new ArrayList<>();
		
		/**
		 * Produce the Java Script code.<br>
		 */
		
		if((userPrivilege.equals("layman")) && (expertComponent.equals("yes")))
		{
            componentJavaScript.add(""); 
		}
		else if (propertyLinksEstablished == true) 
		{
            componentJavaScript.add("\t//Indicator: " + id); 
		}
		else
		{
            componentJavaScript.add(""); 
		}
		
		return componentJavaScript;
		
	}
	
	/** 
	 * Return simulated data (web2c tool internal use). 
	 * @return A string of xml data.
	 */

	public String getSimulatedData()
	{
		
		/**
		 * Local variables.
		 */
		
		String str = "";
		String identifier = "";
		String value = "";
		double number = 0.0;
		String soundAndBlinking = "";
		
		/**
		 * Produce the number to be decoded.<br>
		 */
		
		number = randomGenerator.nextInt(10);
			
		/**
		 * Identifier.<br>
		 */
	
		identifier = "<id>" + id + "</id>";
		
		/**
		 * Icon.<br>
		 */
			
		value = "";
		// The simulated number is a whole number from 0 to 9. It is compared as a Double with each
		// trueValue, so "3" and "3.0" both match. If several entries match, the last one wins.
		for (int j = 0; j < trueValue.length; j++)
		{
			if (Double.valueOf(number).equals(Double.valueOf(trueValue[j])))
			{
				value = "<value>" + trueIcon[j] + "</value>";
			}
		}
			
		// No match shows falseIcon and passes true as the sound and blinking condition for data
		// set 0.
		if (value.equals(""))
		{
			value = "<value>" + falseIcon + "</value>";
			soundAndBlinking = getConditionedSoundAndBlinkingUpdate(true, 0);
		}
		else
		{
			soundAndBlinking = getConditionedSoundAndBlinkingUpdate(false, 0);
		}
			
		/**
		 * Assemble the xml update data.<br>
		 */
		
		str = "<update>" + 
			  identifier + 
			  value + 
			  soundAndBlinking + 
			  "</update>";
			
		return str;
		
	}
	
	/** 
	 * Return real data (web2c tool internal use). 
	 * @return A string of xml data.
	 */

	public String getRealData()
	{
		
		/**
		 * Local variables.
		 */
		
		String str = "";
		String identifier = "";
		String value = "";
		// The constructor fixes componentDataSize at 1, so only ret[0] is used.
		String[] ret = new String[componentDataSize];
		String soundAndBlinking = "";
		String style = "";
       
		String actions[] = null;
		
		/**
		 * Get the data.<br>
		 */
			
		if(!extensionManifest.equals(""))
		{		
			// Extension data is read only once extension links exist. Actions below still run
			// without them.
			if (extensionPropertyLinksEstablished == true)
			{
				extensionExecutor.executeExtensionCode("live");
				// Keeps the text between the first '>' and the next '<', so "<value>3</value>"
				// gives "3".
				ret[0] = ((String)extensionExecutor.getData()[0]).split(">")[1].split("<")[0];
			}

			if((!userPrivilege.equals("layman")) &&
			   (extensionExecutor.getActions() != null))
			{
				actions = extensionExecutor.getActions();
				for (int i = 0; i < actions.length; i++)
				{
					commonDeviceAccess.execute(actions[i], true);
				}
			}
		}
		else if (propertyLinksEstablished == true)
		{
			// Only the first property is read.
			ret[0] = commonDeviceAccess.getMonitorData(property.get(0)).split(">")[1].split("<")[0];
		}
		
		/**
		 * Produce the xml data.<br>
		 */
		
		if (extensionManifest.equals("") ? propertyLinksEstablished : extensionPropertyLinksEstablished)
		{	
			/**
			 * Identifier.<br>
			 */
		
			identifier = "<id>" + id + "</id>";
			
			/**
			 * Icon.<br>
			 */
			
			value = "";
			for (int j = 0; j < trueValue.length; j++)
			{
				// The decoded reading must parse as a number, for example "1" or "1.0" to match a
				// trueValue of "1".
				if (Double.valueOf(characterEscaper.decodeString(ret[0])).equals(Double.valueOf(trueValue[j])))
				{
					value = "<value>" + trueIcon[j] + "</value>";
				}
			}
			
			if (value.equals(""))
			{
				value = "<value>" + falseIcon + "</value>";
				soundAndBlinking = getConditionedSoundAndBlinkingUpdate(true, 0);
			}
			else
			{
				soundAndBlinking = getConditionedSoundAndBlinkingUpdate(false, 0);
			}
			
			/**
			 * Style.<br>
			 */
			
			style = getStyleUpdate();
			
			/**
			 * Assemble the xml update data.<br>
			 */
			
			str = "<update>" + 
				  identifier + 
				  value + 
				  style +
				  soundAndBlinking + 
				  "</update>";	
        
		}
		
		// If neither kind of link is established the update is an empty string.
		return str;
		
	}
	
}
