package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * The class for the web2c indicator list.
 * It is derived from the web2c component class.<br><br>
 */

public class Web2cIndicatorList extends Web2cComponent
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
	
	public Web2cIndicatorList(String refId, 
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
		if (headerCaption == null) headerCaption = "";
		      
		/**
		 * Set the number of data sets.<br>
		 */
		
		if (extensionManifest.equals(""))
		{
			// With a manifest, componentDataSize is not set here and keeps the superclass value.
			// Otherwise there is one data set per property.
			componentDataSize = property.size();
		}
			
		/**
		 * Start the monitors.<br>
		 */
		
		registerMonitors(false);
	
		/**
		 * Initialise sound and blinking.<br>
		 */
		
		initSoundAndBlinking(componentDataSize);
		
		/**
		 * Create a random number generator.<br>
		 */
		
		randomGenerator = new Random();
			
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
		
		int i = 0;
		int xPos = 0;
		int yPos = 0;
		int cellHeight = 0;
		int cellWidth = 0;
		int headerCellHeight = 0;
		int headerCellWidth = 0;
		int yStep = 0;
		int rows = 0;
		
		ArrayList<String> componentHTML = new ArrayList<>();
		
		/**
		 * Fit the visualisation properties to the size of the component.<br>
		 */

		width = String.valueOf(Integer.valueOf(width.split("p")[0]) - 1) + "px";
		// Together with the line above, this overwrites the width and height fields themselves.
		// Each call therefore takes another pixel off.
		height = String.valueOf(Integer.valueOf(height.split("p")[0]) - 1) + "px";
		rows = property.size();
	    	
		/**
		 * Layout of the table.<br>
		 */

		if (borderStyle.equals("solid")) 
		{
			// A solid border is drawn by the cells themselves, so twice its width is removed from
			// the cell width.
			cellWidth = Integer.valueOf(width.split("p")[0]) - 2 * Integer.valueOf(borderWidth.split("p")[0]);
			if ((!headerCaption.equals("")) && (!headerCaption.equals(" "))) 
			{
				headerCellWidth = Integer.valueOf(width.split("p")[0]) - 2 * Integer.valueOf(borderWidth.split("p")[0]);
				// The header takes one of rows+1 equal slots. With height 100px, 4 rows and a 2px
				// border, yStep is 20, the header height is 16 and the cell height is 18. Integer
				// division drops any remainder.
				headerCellHeight = Integer.valueOf(height.split("p")[0]) / (rows + 1) - 2 * Integer.valueOf(borderWidth.split("p")[0]);
				cellHeight = (Integer.valueOf(height.split("p")[0]) / (rows + 1)) - (1 * Integer.valueOf(borderWidth.split("p")[0]));
				yStep = Integer.valueOf(height.split("p")[0]) / (rows + 1);
			}
			else
			{
				// Without a header the height is split into rows slots. For example 100px and 4
				// rows give a step of 25 and a cell height of 23 with a 2px border.
				cellHeight = (Integer.valueOf(height.split("p")[0]) / rows) - (1 * Integer.valueOf(borderWidth.split("p")[0]));
				yStep = Integer.valueOf(height.split("p")[0]) / rows;
			}
		}
		else
		{
			cellWidth = Integer.valueOf(width.split("p")[0]);
			if ((!headerCaption.equals("")) && (!headerCaption.equals(" "))) 
			{
				// Without a solid border the width is kept and twice the border width is taken
				// from each cell height.
				cellHeight = (Integer.valueOf(height.split("p")[0]) / (rows + 1)) - (2 * Integer.valueOf(borderWidth.split("p")[0]));
				headerCellWidth = cellWidth;
				headerCellHeight = cellHeight;
				yStep = Integer.valueOf(height.split("p")[0]) / (rows + 1);
			}
			else
			{
				cellHeight = (Integer.valueOf(height.split("p")[0]) / rows) - (2 * Integer.valueOf(borderWidth.split("p")[0]));
				yStep = Integer.valueOf(height.split("p")[0]) / rows;
			}
		}

		/**
		 * Iterate through the properties and create one image per property.<br>
		 */	
		
		xPos = 0;
		yPos = 0;

		if ((userPrivilege.equals("layman")) && (expertComponent.equals("yes")))
		{
            componentHTML.add("");
		}
		else
		{
			if (propertyLinksEstablished == true)
			{
                componentHTML.add("\t\t\t<div id=\"" + id + "\" style=\"position:absolute; left:" 
                        + marginLeft + "; top:" 
                        + marginTop + "; width:" 
                        + width + "; height:" 
                        + height + "\">");
			
				// This test must match the header test used for the layout above. A caption of a
				// single space counts as no header.
				if ((!headerCaption.equals("")) && (!headerCaption.equals(" ")))
				{
                    componentHTML.add("\t\t\t<div id=\"" + id + "_header" 
                            + "\" title=\"" + toolTipText
                            + "\" style=\"position:absolute; left:" 
                        + Integer.valueOf(xPos).toString() + "px" + "; top:" 
                            + Integer.valueOf(yPos).toString() + "px" + "; width:" 
                            + Integer.valueOf(headerCellWidth).toString() + "px" + "; height:" 
                            + Integer.valueOf(headerCellHeight).toString() + "px" + "; color:" 
                            + headerColor + "; background-color:" 
                            + headerBackgroundColor + "; border-style:" 
                            + borderStyle + "; border-width:" 
                            + borderWidth + "; border-color:" 
                            + borderColor + "; font-size:" 
                            + fontSize + "; font-weight:" 
                            + "bold" + "; text-align:" 
                            + "center" + "\">" 
                            + headerCaption + "</div>");
                    // The header fills the first slot, so the cells start one yStep lower.
                    yPos = yPos + yStep;
				}

				for (i = 0; i < rows; i++)
				{
                    // Cell ids run from id_cell0 to id_cell(rows-1), matching the ids built in the
                    // data updates.
                    componentHTML.add("\t\t\t<img id=\"" + id 
                            + "_cell" + Integer.valueOf(i).toString() 
                            + "\" src=\"" + falseIcon 
                            + "\" title=\"" + toolTipText
                            + "\" alt=\"Image temporarily unavailable\" style=\"position:absolute; left:" 
                        + Integer.valueOf(xPos).toString() + "px" + "; top:" 
                            + Integer.valueOf(yPos).toString() + "px" + "; width:" 
                            + Integer.valueOf(cellWidth).toString() + "px" + "; height:" 
                            + Integer.valueOf(cellHeight).toString() + "px" 
                            + "; border-style:" + borderStyle 
                            + "; border-width:" + borderWidth 
                            + "; border-color:" + borderColor + "\">");
                    yPos = yPos + yStep;
				}

                componentHTML.add("\t\t\t</div>");	
			}
			else
			{
                componentHTML.add("");
			}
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
            componentJavaScript.add("\t//IndicatorList: " + id);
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
		// The index starts at -1 and is raised before use, so the first cell is 0.
		int i = -1;
		String soundAndBlinking = "";

		/**
		 * Iterate through the properties.<br>
		 */	
		
		for (Iterator<String> it = property.iterator(); it.hasNext();)
		{
			/**
			 * Produce the number to be decoded.<br>
			 */
			
			number = randomGenerator.nextInt(10);
			
			/**
			 * Create the xml update data.<br>
			 */
			
			i++;
			value = "";
			identifier = "<id>" + id + "_cell" + Integer.valueOf(i).toString() + "</id>";
			for (int j = 0; j < trueValue.length; j++)
			{
				if (Double.valueOf(number).equals(Double.valueOf(trueValue[j])))
				{
					value = "<value>" + trueIcon[j] + "</value>";
				}
			}
			
			if (value.equals(""))
			{
				value = "<value>" + falseIcon + "</value>";
				soundAndBlinking = getConditionedSoundAndBlinkingUpdate(true, i);
			}
			else
			{
				soundAndBlinking = getConditionedSoundAndBlinkingUpdate(false, i);
			}
			
			/**
			 * Collect the xml update data.<br>
			 */
		
			str = str + 
	        	  "<update>" + 
	        	  identifier + 
	        	  value + 
	        	  soundAndBlinking + 
	        	  "</update>";
			
			// This only advances the loop. The property addresses play no part in simulated
			// values.
			it.next();
		}
		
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
		// With a manifest, entries 0 to componentDataSize-1 of the extension data are read.
		// Otherwise the size equals property.size().
		String[] ret = new String[componentDataSize];
		String soundAndBlinking = "";
		String style = "";
        
		String actions[] = null;
		        
		/**
		 * Get the data.<br>
		 */

		if(!extensionManifest.equals(""))
		{		
			if (extensionPropertyLinksEstablished == true)
			{
				extensionExecutor.executeExtensionCode("live");
				for (int i = 0; i < ret.length; i++)
				{
					ret[i] = (String)extensionExecutor.getData()[i];
					// Keeps the text between the first '>' and the next '<' of each entry.
					ret[i] = ret[i].split(">")[1].split("<")[0];
				}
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
			for (int i = 0; i < ret.length; i++)
			{
                // Cell i shows the monitor data of property i.
                ret[i] = commonDeviceAccess.getMonitorData(property.get(i)).split(">")[1].split("<")[0];
			}
		}
		
		/**
		 * Produce the xml data.<br>
		 */
		
		if (extensionManifest.equals("") ? propertyLinksEstablished : extensionPropertyLinksEstablished)
		{	
			for (int i = 0; i < ret.length; i++)
			{	
				/**
				 * Create the xml update data.<br>
				 */
				
				value = "";
				identifier = "<id>" + id + "_cell" + Integer.valueOf(i).toString() + "</id>";
				for (int j = 0; j < trueValue.length; j++)
				{
					// Each cell matches its decoded number against every trueValue, and the last
					// match decides the icon.
					if (Double.valueOf(characterEscaper.decodeString(ret[i])).equals(Double.valueOf(trueValue[j])))
					{
						value = "<value>" + trueIcon[j] + "</value>";
					}
				}
				
				if (value.equals(""))
				{
					value = "<value>" + falseIcon + "</value>";
					soundAndBlinking = getConditionedSoundAndBlinkingUpdate(true, i);
				}
				else
				{
					soundAndBlinking = getConditionedSoundAndBlinkingUpdate(false, i);
				}
			
				/**
				 * Style.<br>
				 */
				
				style = getStyleUpdate();
        
				/**
				 * Collect the xml update data.<br>
				 */
		
				str = str + 
		      		  "<update>" + 
		      		  identifier + 
		      		  value + 
		      		  style +
		      		  soundAndBlinking + 
		      		  "</update>";
			}
		}
					
		// One update per cell, joined without a separator. The result is empty when no links are
		// established.
		return str;
			
	}
	
}
