/*
 * Builds the HTML and JavaScript lines for one rectangular section of the archive viewer page and
 * for the components placed in it. The constructor stores its inputs and then calls
 * decodeAttributes, which fixes the section's id, position, size and border. It then calls
 * setSectionElements, which creates a data selector or data plot for each element entry and
 * captures that component's HTML and JavaScript right away. getHTML and getJavaScript later only
 * wrap those captured lines with the section's own div, close button, zoom frame and script
 * variables, so they rely on the id and geometry set during construction.
 */
package de.pellerio.web2cToolkit.web2cArchive.web2cArchiveViewerComponents;

import de.pellerio.web2cToolkit.web2cArchive.web2cArchiveAccess.Web2cCommonArchiveAccess;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.util.ArrayList;
import java.util.Iterator;

public class Web2cArchiveViewerSection implements IWeb2cConstants {
	
	// variables ------------------------------------------------------------
	private ArrayList<Object> sectionsElements = new ArrayList<Object>();
	/**
	 * Holds one inner list per component, in the same order as sectionsElements;
	 * sectionsElementsJavaScript follows the same order.
	 */
	private ArrayList<ArrayList<String>> sectionsElementsHTML = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<String>> sectionsElementsJavaScript = new ArrayList<ArrayList<String>>();
	private String hostURL = null;
	private String referenceId = null;
	private String referencePoint = null;
	private String id = null;
	private String width = null;
	private String height = null;
	/**
	 * marginLeft, marginTop, width and height are kept as "<integer>px" strings and parsed back by
	 * splitting at "p", so they must keep that form.
	 */
	private String marginLeft = null;
	private String marginTop = null;
	private String borderStyle = null;
	private String borderWidth = null;
	private String borderColor = null;
	private String backgroundColor = null;
	private Web2cCommonArchiveAccess caa = null;
	private String fromTime = "";
	private String toTime = "";
	private String error = "";
	
	// constructor ----------------------------------------------------------
	public Web2cArchiveViewerSection(String url, String refId, String refPoint, ArrayList<String> attributeNames, ArrayList<String> attributeValues,
			ArrayList<String> elementsNames, ArrayList<ArrayList<String>> elementsAttributeNames, ArrayList<ArrayList<String>> elementsAttributeValues,
			Web2cCommonArchiveAccess commonArchiveAccess, String from, String to) {
		//initialization
		hostURL = url;
		// These fields must be assigned before the two calls below, which read referenceId,
		// referencePoint, caa and the time range.
		referenceId = refId;
		referencePoint = refPoint;
		caa = commonArchiveAccess;
		fromTime = from;
		toTime = to;
		//fill attributes
		decodeAttributes(attributeNames, attributeValues);
		//create the corresponding elements for this section
		setSectionElements(elementsNames, elementsAttributeNames, elementsAttributeValues);
	}
	
	// public methods -------------------------------------------------------
	public String getId() {
		return id;
	}
	
	public ArrayList<Object> getComponents() {
		// Returns a new list holding the same component objects, so callers can change the list
		// without changing the section's own list.
		ArrayList<Object> list = new ArrayList<Object>();
		for (Iterator<Object> items = sectionsElements.iterator(); items.hasNext(); ) {
			list.add(items.next());
		}
		return list;
	}
	
	public ArrayList<String> getHTML() {
		ArrayList<String> sectionHTML = new ArrayList<String>();
		String elementHTML = null;
		int backButtonWidth = 30;
		int backButtonHeight = 30;
		// Places the close button flush with the section's right edge. For example, a width of
		// "1261px" at a left of "0px" puts it at 0 + 1261 - 30 = 1231px.
		int backButtonXPos = Integer.valueOf(marginLeft.split("p")[0]) + Integer.valueOf(width.split("p")[0]) - backButtonWidth;
		// decodeAttributes has already subtracted twice the border width from width for solid
		// borders, so a thick border moves the button 6px further left, e.g. 0 + 1255 - 30 =
		// 1225px.
		int backButtonYPos = Integer.valueOf(marginTop.split("p")[0]);

		//section div
		sectionHTML.add("\t\t\t<div id=\"" + id + "\" style=\"position:absolute; left:" + marginLeft + "; top:" + marginTop + "; width:" + width + "; height:"
				+ height + "; background-color:" + backgroundColor + "; border-style:" + borderStyle + "; border-width:" + borderWidth + "; border-color:"
				+ borderColor + "\">");
		
		//section content
		for (Iterator<ArrayList<String>> it = sectionsElementsHTML.iterator(); it.hasNext(); ) {
			// Component lines come out in the order the elements were given to the constructor.
			for (Iterator<String> item = it.next().iterator(); item.hasNext(); ) {
				elementHTML = item.next();
				sectionHTML.add(elementHTML);
			}
		}
		
		//section div end
		sectionHTML.add("\t\t\t</div>");

		//back button
		sectionHTML.add("\t\t\t<input type=\"button\" id=\"" + id + "_backButton\" value=\"X\" title=\"\" onclick=\"backButton_click()\""
				+ " style=\"position:absolute; left:" + String.valueOf(backButtonXPos) + "px" + "; top:" + String.valueOf(backButtonYPos) + "px"
				+ "; width:" + String.valueOf(backButtonWidth) + "px" + "; height:" + String.valueOf(backButtonHeight) + "px"
				+ "; border-style:outset; color:black; background-color:white; font-size:18px; font-weight:bold\">");
		// The zoom frame starts hidden at 1x1 px, and getJavaScript exposes its id to the page as
		// <referenceId>_zoomFrameId; like the close button above, it sits outside the section div
		// and is positioned absolutely.
		sectionHTML.add("\t\t\t<img id=\"" + id + "_zoomFrame\"" + " src=\"web2cdocs/zoomframe.gif\" title=\"\" alt=\"\""
				+ " style=\"visibility:hidden; position:absolute; left:0px; top:0px; width:1px; height:1px; border-style:dashed; border-width:thin; border-color:black\">");
		
		return sectionHTML;
	}
	
	public ArrayList<String> getJavaScript() {
		ArrayList<String> sectionJavaScript = new ArrayList<String>();
		String elementJavaScript = null;
		
		//add section id to java script section
		sectionJavaScript.add("\t    //ArchiveViewerSection: " + id);
		// These globals are prefixed with referenceId and are emitted before the component
		// scripts, which can use them to find the section and its zoom frame.
		sectionJavaScript.add("\t        var " + referenceId + "_sectionId = \"" + id + "\";");
		sectionJavaScript.add("                var " + referenceId + "_zoomFrameId = \"" + id + "_zoomFrame\";");

		//collect java script from the elements used
		for (Iterator<ArrayList<String>> it = sectionsElementsJavaScript.iterator(); it.hasNext(); ) {
			for (Iterator<String> item = it.next().iterator(); item.hasNext(); ) {
				elementJavaScript = item.next();
				sectionJavaScript.add(elementJavaScript);
			}
		}
		
		//generate code for the section that is not specific to any object only
		sectionJavaScript.add("\t\tfunction backButton_click() {");
		// backButton_click is the handler named in the close button's onclick in getHTML; it
		// clears the document and closes the window.
		sectionJavaScript.add("\t\t\tdocument.clear();");
		sectionJavaScript.add("\t\t\twindow.close();");
		sectionJavaScript.add("\t\t};");
		
		return sectionJavaScript;
	}
	
	public String getError() {
		return error;
	}

	// private methods ------------------------------------------------------
	private void decodeAttributes(ArrayList<String> attributeNames, ArrayList<String> attributeValues) {
		int xLeft = 0;
		int yTop = 0;
		int xRight = 0;
		int yBottom = 0;
		int xRef = 0;
		int yRef = 0;
		
		//fill defaults for border and background
		borderStyle = "none";
		borderWidth = "1px";
		borderColor = "black";
		backgroundColor = "white";
		
		//set positions/limits according to defined reference point
		xRef = Integer.valueOf(referencePoint.split(",")[0]);
		yRef = Integer.valueOf(referencePoint.split(",")[1]);
		xLeft = 0 + xRef;
		yTop = 0 + yRef;
		xRight = 1260 + xRef;
		yBottom = 830 + yRef;
		marginLeft = Integer.valueOf(xLeft).toString() + "px";
		marginTop = Integer.valueOf(yTop).toString() + "px";
		width = Integer.valueOf(xRight - xLeft + 1).toString() + "px";
		height = Integer.valueOf(yBottom - yTop + 1).toString() + "px";

		//set attributes
		for (int i = 0; i < attributeNames.toArray().length; i++) {
			String name = attributeNames.get(i);
			String value = attributeValues.get(i);

			
			if (name.equals("id")) {
				//complete the defined id with a string to be unique within the set of multiple web2c control elements 
				id = referenceId + "_" + value;
			}
			
			if (name.equals("bounds") && !(value.equals(""))) {
				//check for limits
				xLeft = Integer.valueOf(value.split(",")[0]) + xRef;
				yTop = Integer.valueOf(value.split(",")[1]) + yRef;
				xRight = Integer.valueOf(value.split(",")[2]) + xRef;
				yBottom = Integer.valueOf(value.split(",")[3]) + yRef;
				marginLeft = Integer.valueOf(xLeft).toString() + "px";
				marginTop = Integer.valueOf(yTop).toString() + "px";
				width = Integer.valueOf(xRight - xLeft + 1).toString() + "px";
				height = Integer.valueOf(yBottom - yTop + 1).toString() + "px";
			}
			
			if (name.equals("border")) {
				//check for border style/width
				if (value.equals("thin")) {
					borderWidth = "1px";
					borderStyle = "solid";
				} else if (value.equals("thick")) {
					borderStyle = "solid";
					borderWidth = "3px";
				} else {
					// Any other border value turns the border off but leaves borderWidth as it
					// was.
					borderStyle = "none";
				}
			}

			if (name.equals("borderColor")) {
				//check for border color
				borderColor = value;
			}
			
			if (name.equals("backgroundColor")) {
				//check for background color
				backgroundColor = value;
			}
		}
		
		//correct for border width
		if (borderStyle.equals("solid")) {
			// For a solid border the width and height shrink by twice the border width, e.g. 100px
			// with a thick border becomes 100 - 2*3 = 94px.
			width = String.valueOf(Integer.valueOf(width.split("p")[0]) - 2 * Integer.valueOf(borderWidth.split("p")[0])) + "px";
			height = String.valueOf(Integer.valueOf(height.split("p")[0]) - 2 * Integer.valueOf(borderWidth.split("p")[0])) + "px";
		}
	}
	
	private void setSectionElements(ArrayList<String> elementsNames, ArrayList<ArrayList<String>> elementsAttributeNames, ArrayList<ArrayList<String>> elementsAttributeValues) {
		String element = null;
		ArrayList<String> names = null;
		ArrayList<String> values = null;
		
		//get an iterator for names, attribute names, attribute values
		Iterator<String> nameIt = elementsNames.iterator();
		Iterator<ArrayList<String>> valuesIt = elementsAttributeValues.iterator();
		Iterator<ArrayList<String>> namesIt = elementsAttributeNames.iterator();

		//go through element list and append elements in correct order
		while (namesIt.hasNext()) {
			element = nameIt.next();
			names = namesIt.next();
			values = valuesIt.next();
			
			//add the correct element for the name chosen
			if ("ArchiveViewerDataSelector".equals(element)) {
				Web2cArchiveViewerDataSelector component = new Web2cArchiveViewerDataSelector(hostURL, referenceId, names, values, fromTime, toTime);
				sectionsElements.add(component);
				sectionsElementsHTML.add(component.getHTML());
				sectionsElementsJavaScript.add(component.getJavaScript());
			}
			if ("ArchiveViewerDataPlot".equals(element)) {
				Web2cArchiveViewerDataPlot component = new Web2cArchiveViewerDataPlot(referenceId, names, values, caa);
				sectionsElements.add(component);
				sectionsElementsHTML.add(component.getHTML());
				sectionsElementsJavaScript.add(component.getJavaScript());
			}
		}
	}

}
