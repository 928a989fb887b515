package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;

/**
 * The class for the web2c image.
 * It is derived from the web2c component class.<br><br>
 */

public class Web2cImage extends Web2cComponent
{
	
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
	
	public Web2cImage(String refId, 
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
		
		componentDataSize = 0;
			
		/**
		 * Start the monitors.<br>
		 */
		
		registerMonitors(true);
		
		/**
		 * Initialise sound and blinking.<br>
		 */
		
		initSoundAndBlinking(1);
		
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
            // A layman viewing an expert component gets a single empty string, not an empty list,
            // so callers always receive exactly one entry.
            componentHTML.add("");
		}
		else
		{
            // Margins and size are inserted exactly as stored, so they must already carry their
            // CSS unit, such as "10px".
            componentHTML.add("\t\t\t<img id=\"" + id
                    + "\" src=\"" + file
                    + "\" title=\"" + toolTipText
                    + "\" alt=\"Image temporarily unavailable\" style=\"position:absolute; left:" 
                    + marginLeft + "; top:" 
                    + marginTop + "; width:" 
                    + width + "; height:" 
                    + height + "\">");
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
		else
		{
            // The script part is only a marker comment naming the component.
            componentJavaScript.add("\t//Image: " + id); 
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
		
		// The simulated update just repeats the configured file, since an image has no data sets
		// (componentDataSize is 0).
		identifier = "<id>" + id + "</id>";
		value = "<value>" + file + "</value>";
		
		str = "<update>" + 
		      identifier + 
		      value + 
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
		String style = "";
		        
		String actions[] = null;
		
		/**
		 * Produce the xml data.<br>
		 */
		
		if((!extensionManifest.equals("")) && 
		   (!userPrivilege.equals("layman")) &&
		   (extensionExecutor.getActions() != null))
		{
			// Actions run only when a manifest is set, the user is not a layman and the executor
			// returns an action list.
			actions = extensionExecutor.getActions();
			for (int i = 0; i < actions.length; i++)
			{
				commonDeviceAccess.execute(actions[i], true);
			}
		}
			
		identifier = "<id>" + id + "</id>";
		value = "<value>" + file + "</value>";
		// Only the real update carries the style part; the simulated one sends id and value alone.
		style = getStyleUpdate();
		
		str = "<update>" + 
		      identifier + 
		      value + 
		      style +
		      "</update>";	
   
		return str;
		
	}
	
}
