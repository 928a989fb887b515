package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
*
* The class Web2cTextList provides the functions for setup and operation of a "ready to use" TextList
*
*/
@SuppressWarnings("serial")
public class Web2cTextList extends Web2cComponent {		
	/**
	 * Used only by getSimulatedData. Without an extension manifest there is one data point and one
	 * cell per property.
	 */
	private Random randomGenerator = null;
	
	//---------------------------------------------------------------------------
	//BASIC STUFF: Constructor, initComponent(), getHTML(), and getJavaScript()
	//---------------------------------------------------------------------------
	/**
	 * Instantiates a new web2cTextList, to be embedded into a view.
	 */
	public Web2cTextList(String refId, String home, int lang, double x, double y, ArrayList<String> names, ArrayList<String> values, boolean simulatedData, String privilege, Web2cCommonDeviceAccess cda,
			Web2cCommonVideoConnector cvc, Web2cChatChannel ch) {

		//call of the super constructor
		super(refId, home, lang, x, y, names, values, simulatedData, privilege, cda, cvc, ch);	

		//store the number of data points for this component
		if (this.extensionManifest.equals("")) this.componentDataSize = this.property.size();
		
		//common monitor registration
		this.registerMonitors(false);
		
		//component-type specific regristration for sound output
		this.initSoundAndBlinking(this.componentDataSize);

		//Instantiate the random generator
		this.randomGenerator = new Random();
	}

	/**
	 * Generate the HTML which has to be embedded into the HTML document in order to create the component on the browser.
	 */
	public ArrayList<String> getHTML() {
		
		//local variables
		int i=0;
		int xPos=0;
		int yPos=0;
		int cellHeight=0;
		int cellWidth=0;
		int yStep=0;
		int rows=0;
		ArrayList<String> componentHTML = new ArrayList<String>();
		
		//shrink width and height by one pixel each
		this.width = String.valueOf(Integer.valueOf(this.width.split("p")[0]) - 1) + "px";
		// Every call shrinks the stored width and height by one more pixel, so repeated calls keep
		// reducing the size.
		this.height = String.valueOf(Integer.valueOf(this.height.split("p")[0]) - 1) + "px";
		
		//get the number of rows for this component
		rows = this.property.size();
		
		//calculate internal cell size based on border width and style
		if (this.borderStyle.equals("solid")) {
			// The solid border is drawn inside each cell, so twice the border width is removed
			// from the cell width.
			cellWidth = Integer.valueOf(this.width.split("p")[0]) - 2*Integer.valueOf(this.borderWidth.split("p")[0]);
			if (this.headerCaption != null) {
				// The header takes one extra row share. Example: height 200, 3 rows, border 2
				// gives 200/4 = 50, so cellHeight is 46 and yStep is 48. The step is one border
				// width shorter than a slot, so adjacent borders overlap. The division is integer
				// division.
				cellHeight = (Integer.valueOf(this.height.split("p")[0])/(rows+1)) - 2*Integer.valueOf(this.borderWidth.split("p")[0]);
				yStep =	(Integer.valueOf(this.height.split("p")[0])/(rows+1)) - 1*Integer.valueOf(this.borderWidth.split("p")[0]);
			} else {
				// The property list must not be empty here, because rows is a divisor.
				cellHeight = (Integer.valueOf(this.height.split("p")[0])/rows) - 2*Integer.valueOf(this.borderWidth.split("p")[0]);
				yStep =	(Integer.valueOf(this.height.split("p")[0])/rows) - 1*Integer.valueOf(this.borderWidth.split("p")[0]);
			}
		}
		else {
			// Without a solid border the cell fills the whole slot, but yStep still subtracts the
			// border width.
			cellWidth = Integer.valueOf(this.width.split("p")[0]);
			if (this.headerCaption != null) {
				cellHeight = (1*Integer.valueOf(this.height.split("p")[0])/(rows+1));
				yStep =	(Integer.valueOf(this.height.split("p")[0])/(rows+1)) - 1*Integer.valueOf(this.borderWidth.split("p")[0]);
			} else {
				cellHeight = (1*Integer.valueOf(this.height.split("p")[0])/rows);
				yStep =	(Integer.valueOf(this.height.split("p")[0])/rows) - 1*Integer.valueOf(this.borderWidth.split("p")[0]);
			}
		}

		xPos=0;
		yPos=0;
						
		//check user privileges
		if (this.userPrivilege.equals("layman") && this.expertComponent.equals("yes")) 
			componentHTML.add("");
		else {
			if (this.propertyLinksEstablished) {
				//the offered service is not "null" -> provide a set of "cells" as container to fill with actual TextList contents
				componentHTML.add("\t\t\t<div id=\"" + this.id + "\" style=\"position:absolute; left:" + this.marginLeft + "; top:" + this.marginTop + "; width:" + this.width + "; height:" + this.height + "\">");				
				// A header cell, when present, occupies the first slot and shifts every data cell
				// down by one step.
				if (this.headerCaption != null) {
					//the TextList has an optional header
					componentHTML.add("\t\t\t<div id=\"" + this.id + "_header" + "\" title=\"" + this.toolTipText + "\" style=\"position:absolute; left:" + Integer.valueOf(xPos).toString() + "px" + "; top:" + Integer.valueOf(yPos).toString() + "px" + "; " +
					"width:" + Integer.valueOf(cellWidth).toString() + "px" + "; height:" + Integer.valueOf(cellHeight).toString() + "px" + "; color:" + this.headerColor + "; background-color:" + this.headerBackgroundColor + 
					"; border-style:" + this.borderStyle + "; border-width:" + this.borderWidth + "; border-color:" + this.borderColor + "; font-size:" + this.fontSize + 
					"; font-weight:" + "bold" + "; text-align:" + "center" + "\">" + this.headerCaption + "</div>");

					//calculate the position of the first cell (as offset from the list header)
					yPos = yPos + yStep;
				}
				
				// Cell ids are id_cell0 to id_cell(rows-1), in property order. The data methods
				// address their updates with the same ids.
				for (i=0; i<rows; i++) {
					componentHTML.add("\t\t\t<div id=\"" + this.id + "_cell" + Integer.valueOf(i).toString() + "\" title=\"" + this.toolTipText + "\" style=\"position:absolute; left:" + Integer.valueOf(xPos).toString() + "px" + "; top:" + Integer.valueOf(yPos).toString() + "px" + "; " +
					"width:" + Integer.valueOf(cellWidth).toString() + "px" + "; height:" + Integer.valueOf(cellHeight).toString() + "px" + "; color:" + this.color + "; background-color:" + this.backgroundColor +
					"; border-style:" + this.borderStyle + "; border-width:" + this.borderWidth + "; border-color:" + this.borderColor + "; font-size:" + this.fontSize + "; font-weight:" + this.fontThickness + "; text-align:" + this.textAlignment + "\">" + "xxx" + "</div>");

					//calculate position of next subsequent cell
					yPos = yPos + yStep;
				}
				// Closes the container div opened above.
				componentHTML.add("\t\t\t</div>");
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
				componentJavaScript.add("\t//TextList: " + this.id);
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
		//local variables
		String str = "";
		double number = 0;
		// Starts at -1 because it is incremented before use, so the first cell is 0.
		int i = -1;
		String value = "";
		String identifier = "";
		String soundAndBlinking = "";
		String style = "";
		
		//generate update vector
		for (Iterator<String> it = this.property.iterator(); it.hasNext(); ) {
			//get the simulated number from the randomGenerator
			number = this.randomGenerator.nextInt(10);
			i++;
			identifier = "<id>" + this.id + "_cell" + Integer.valueOf(i).toString() + "</id>";
			// nextInt(10) stored in a double gives "0.0" to "9.0".
			value = "<value>" + String.valueOf(number) + "</value>";

			// Per-cell change detection uses index i. text[i] is updated only after the check.
			if (!String.valueOf(number).equals(this.text[i])) soundAndBlinking = getConditionedSoundAndBlinkingUpdate(true, i);
			else soundAndBlinking = getConditionedSoundAndBlinkingUpdate(false, i);			

			//any style update?
			style = getStyleUpdate();		
			
			//add all updates
			str = str + "<update>" + identifier + value + style + soundAndBlinking + "</update>";

			//store simulated data
			this.text[i] = String.valueOf(number);
			
			// Only advances the iterator. The loop runs once per property, and the element itself
			// is unused.
			it.next();
		}
		
		return(str);
	}
	
	public String getRealData(){
		//local variables
		String str = "";
		// Sized by componentDataSize. Without an extension manifest this equals the number of
		// properties.
		String ret[] = new String[this.componentDataSize];		
		String value = "";
		String identifier = "";
		String soundAndBlinking = "";
		String style = "";
		String act[] = null;
		
		//get the data, depending on, if the correct property or in case of error the specified alternate manifest property is used to render the visualisation
		if (!this.extensionManifest.equals("")) {
			if (this.extensionPropertyLinksEstablished) {
				//get the data (in forms of MANY machine words) from the property
				this.extensionExecutor.executeExtensionCode("live");

				//cast the newly arrived values correctly
				for (int i=0; i<ret.length; i++) {
					// Extension data is read in cell order, one entry per cell.
					ret[i] = (String)this.extensionExecutor.getData()[i];
					if (ret[i].contains("<value></value>")) ret[i] = ret[i].replace("<value></value>", "<value> </value>");
					// Takes the text between the first '>' and the next '<'. An empty value
					// becomes " ".
					ret[i] = ret[i].split(">")[1].split("<")[0];
				}
			}

			//for all users except layman: perform the actions according to interpreter settings
			if (!this.userPrivilege.equals("layman")) {
				if (this.extensionExecutor.getActions() != null) {
					act = this.extensionExecutor.getActions();
					// Extension actions run for non-layman users, even when no extension data was
					// read.
					for (int i=0; i<act.length; i++) this.commonDeviceAccess.execute(act[i], true);
				}
			}
		} else {
			if (this.propertyLinksEstablished) {
				//no extension-> get data from local interpreter (default) or from TINE
				for (int i=0; i<ret.length; i++) {
					// The property order defines the cell index.
					ret[i] = this.commonDeviceAccess.getMonitorData(this.property.get(i));
					if (ret[i].contains("<value></value>")) ret[i] = ret[i].replace("<value></value>", "<value> </value>");
					ret[i] = ret[i].split(">")[1].split("<")[0];
				}
			}
		}
		
		// Without any established links no update is produced, and an empty string is returned.
		if (this.extensionManifest.equals("") ? this.propertyLinksEstablished : this.extensionPropertyLinksEstablished) {
			//prepare the updates for all cells
			for (int i=0; i<ret.length; i++) {
				identifier = "<id>" + this.id + "_cell" + Integer.valueOf(i).toString() + "</id>";
				value = "<value>" + ret[i] + "</value>";

				// Sound and blinking are requested only for cells whose value changed since the
				// last call.
				if (!ret[i].equals(this.text[i])) soundAndBlinking = getConditionedSoundAndBlinkingUpdate(true, i);
				else soundAndBlinking = getConditionedSoundAndBlinkingUpdate(false, i);			

				//any style update?
				style = getStyleUpdate();		
				
				//add all updates
				str = str + "<update>" + identifier + value + style + soundAndBlinking + "</update>";

				//store live data
				this.text[i] = ret[i];
			}
		}
		
		return(str);
	}
	//---------------------------------------------------------------------------
	//END OF: VISUALIZATION SPECIFIC STUFF: Access methods for simulated and live data
	//---------------------------------------------------------------------------
}
