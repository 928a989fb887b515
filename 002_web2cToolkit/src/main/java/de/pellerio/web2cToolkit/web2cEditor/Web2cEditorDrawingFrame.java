/*
 * Generates the markup and browser script for an editable drawing area made of an absolutely
 * positioned div with minimize and maximize buttons in its top-right corner. The constructor turns
 * parallel attribute name/value lists into CSS pixel strings, which getHTML and getJavaScript then
 * read, so construction must finish before either is called. The emitted script switches the frame
 * and the elements added to it between 1x and 2x scale, lets those elements be dragged or resized
 * with the mouse, and posts the selected element's id and bounds to the editor servlet. The script
 * expects page-level variables browser, xhr, sectionId, updateAttributeList and a
 * `<referenceId>_sessionId` value to exist, and it defines no variables of its own for them.
 */
package de.pellerio.web2cToolkit.web2cEditor;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.util.ArrayList;

public class Web2cEditorDrawingFrame implements IWeb2cConstants {

	/**
	 * Prefix joined to the id attribute to form the DOM id, and also used to name the page's
	 * session-id variable in the posted request.
	 */
	private String referenceId = null;
	private String id = null;
	/**
	 * Width and height hold strings such as "298px", with the border already subtracted; getHTML
	 * strips the last two characters to do arithmetic, so they must always end in a two-letter
	 * unit.
	 */
	private String width = null;
	private String height = null;
	/**
	 * Left and top offsets of the frame, taken unchanged from the first two bounds numbers.
	 */
	private String marginLeft = null;
	private String marginTop = null;
	private String backgroundColor = null;
	private String toolTipText = null;
	private String borderStyle = null;
	private String borderWidth = null;
	private String borderColor = null;
	
	/**
	 * Without a "bounds" entry in the lists, width stays null and getHTML throws when it computes
	 * the button positions.
	 */
	public Web2cEditorDrawingFrame(String refId, ArrayList<String> names, ArrayList<String> values) {
		
		// Must be assigned before decodeAttributes, which reads referenceId to build the prefixed
		// id.
		referenceId = refId;
		
		decodeAttributes(names, values);
	       
    }
	
	/**
	 * Returns four lines: the opening frame div, the two buttons and the closing tag, so the
	 * buttons are the frame's first children.
	 */
	public ArrayList<String> getHTML() {
        
		ArrayList<String> sectionHTML = new ArrayList<String>();
		
		// Fixed styling shared by both buttons; only their left offsets and ids differ.
		String fontSize = "18px";
		String fontColor = "black";
		String fontStyle = "normal";
		// Each button is 25x25 pixels, and the left offsets below are measured in multiples of
		// this width.
		int buttonWidth = 25;
		int buttonHeight = 25;
		String minButtonLeft = "";
		String maxButtonLeft = "";
		String buttonTop = "";
				    	
		    	// place the minimize and maximize buttons in the upper right corner of the frame
		    	minButtonLeft = new StringBuilder(String.valueOf((Integer.valueOf(width.substring(0, width.length() - 2))) - (2 * buttonWidth))).append("px").toString();
		    	// The numeric width minus one or two button widths puts the buttons flush with the
		    	// right edge: a corrected width of "298px" gives 298 - 50 = "248px" for minimize
		    	// and 298 - 25 = "273px" for maximize.
		    	maxButtonLeft = new StringBuilder(String.valueOf((Integer.valueOf(width.substring(0, width.length() - 2))) - (1 * buttonWidth))).append("px").toString();
		    	buttonTop = "0px";
		    	
		        // Every style value comes from the decoded fields, so the inline style of the div
		        // mirrors the bounds and border defaults set in decodeAttributes.
		        sectionHTML.add(new StringBuilder("			<div id=\"").append(id).append("\" title=\"").append(toolTipText).append("\" style=\"position:absolute; left:").append(marginLeft).append("; top:").append(marginTop).append("; width:").append(width).append("; height:").append(height).append("; background-color:").append(backgroundColor).append("; border-style:").append(borderStyle).append("; border-width:").append(borderWidth).append("; border-color:").append(borderColor).append(";\">").toString());
		        // The "_min" suffix on the id must match the lookup in initializeDrawingFrame, and
		        // the onclick name must match the function the script emits.
		        sectionHTML.add(new StringBuilder("				<input type=\"button\" id=\"").append(this.id).append("_min\" value=\"").append("<").append("\" title=\"").append("Minimizes Drawing Frame").append("\" onclick=\"minimizeFrame()\" style=\"position:absolute; left:").append(minButtonLeft).append("; top:").append(buttonTop).append("; width:").append(String.valueOf(buttonWidth)).append("px").append("; height:").append(String.valueOf(buttonHeight)).append("px").append("; color:").append(fontColor).append("; background-color:").append("gray").append("; font-size:").append(fontSize).append("; font-weight:").append(fontStyle).append(";\">").toString());
		        // Same as the minimize button, with the "_max" suffix and maximizeFrame as its
		        // handler.
		        sectionHTML.add(new StringBuilder("				<input type=\"button\" id=\"").append(this.id).append("_max\" value=\"").append(">").append("\" title=\"").append("Maximizes Drawing Frame").append("\" onclick=\"maximizeFrame()\" style=\"position:absolute; left:").append(maxButtonLeft).append("; top:").append(buttonTop).append("; width:").append(String.valueOf(buttonWidth)).append("px").append("; height:").append(String.valueOf(buttonHeight)).append("px").append("; color:").append(fontColor).append("; background-color:").append("gray").append("; font-size:").append(fontSize).append("; font-weight:").append(fontStyle).append(";\">").toString());
		        // Anything added to the frame later is appended after these nodes, which is why
		        // the script uses childOffset to skip them when scaling.
		        sectionHTML.add("			</div>");
			
		return sectionHTML;
	}
    
	/**
	 * The functions and variables are emitted as page globals without an id prefix, so the script
	 * keeps state for one drawing frame per page; only the frame id and session variable name are
	 * filled in from fields.
	 */
	public ArrayList<String> getJavaScript() {
        
		ArrayList<String> componentJavaScript = new ArrayList<String>();
				
		componentJavaScript.add(new StringBuilder("	//EditorDrawingFrame: ").append(id).toString());
		// The DOM id is baked in as a string literal, and each handler compares element ids
		// against it to tell the frame apart from its contents.
		componentJavaScript.add(new StringBuilder("	var drawingFrameId = \"").append(id).append("\";").toString());
		componentJavaScript.add("	var drawingFrame;");
		componentJavaScript.add("	var minButton;");
		componentJavaScript.add("	var maxButton;");
		componentJavaScript.add("	var minButtonTop;");
		componentJavaScript.add("	var maxButtonTop;");
		componentJavaScript.add("	var minButtonLeft;");
		componentJavaScript.add("	var maxButtonLeft;");
		componentJavaScript.add("	var drawingFrameTop;");
		componentJavaScript.add("	var drawingFrameLeft;");
		// Either 1 or 2; minimizeFrame only acts at 2 and maximizeFrame only at 1, so repeated
		// clicks on one button do nothing.
		componentJavaScript.add("	var magnification = 1;");
		componentJavaScript.add("	var selectedElement;");
		componentJavaScript.add("	var childs;");
		componentJavaScript.add("	var childOffset;");
		componentJavaScript.add("	var topStart;");
		componentJavaScript.add("	var leftStart;");
		componentJavaScript.add("	var widthStart;");
		componentJavaScript.add("	var heightStart;");
		componentJavaScript.add("	var elementLeft;");
		componentJavaScript.add("	var elementTop;");
		componentJavaScript.add("	var dragStartTop;");
		componentJavaScript.add("	var dragStartLeft;");
		// dragging and resizing are never both true; mousedown picks one mode, and mouseup clears
		// both.
		componentJavaScript.add("	var dragging = false;");
		componentJavaScript.add("	var resizing = false;");
		// Holds the element that the last mousedown started on, so mouseup can remove the listener
		// from it even when the pointer is released over another element.
		componentJavaScript.add("	var draggedElement = null;");
				
		// Must run after the markup is in the page, because it looks up the frame and both buttons
		// by id and caches their starting positions for minimizeFrame to restore.
		componentJavaScript.add("	function initializeDrawingFrame() {");		
		componentJavaScript.add("		drawingFrame = document.getElementById(drawingFrameId);");
		// Stacking order 98 < 99 < 100 keeps both buttons above the frame and therefore clickable.
		componentJavaScript.add("		drawingFrame.style.zIndex = 98;");
		componentJavaScript.add("		drawingFrameTop = drawingFrame.style.top;");
		componentJavaScript.add("		drawingFrameLeft = drawingFrame.style.left;");
		componentJavaScript.add(new StringBuilder("		minButton = document.getElementById(\"").append(id).append("_min\");").toString());
		componentJavaScript.add("		minButton.style.zIndex = 99;");
		componentJavaScript.add("		minButtonTop = minButton.style.top;");
		componentJavaScript.add("		minButtonLeft = minButton.style.left;");
		componentJavaScript.add(new StringBuilder("		maxButton = document.getElementById(\"").append(id).append("_max\");").toString());
		componentJavaScript.add("		maxButton.style.zIndex = 100;");
		componentJavaScript.add("		maxButtonTop = maxButton.style.top;");
		componentJavaScript.add("		maxButtonLeft = maxButton.style.left;");
		// Starting with the frame as the selection lets the first selectElement call reset a real
		// element's border style instead of reading a null.
		componentJavaScript.add("		selectedElement = drawingFrame");
		// Counts the nodes present before any content is added, including both buttons, so the
		// scale loops start after them and never resize the buttons.
		componentJavaScript.add("		childOffset = drawingFrame.childNodes.length;");		
		// The browser string chooses between the attachEvent model and the standard
		// addEventListener model; the same branching appears in every handler below.
		componentJavaScript.add("		if (browser == \"MSIE\") {");
		componentJavaScript.add("			drawingFrame.attachEvent(\"onclick\", selectedElementClick);");
		componentJavaScript.add("			drawingFrame.attachEvent(\"onmousedown\", selectedElementMouseDown);");
		componentJavaScript.add("			drawingFrame.attachEvent(\"onmouseup\", selectedElementMouseUp);");
		componentJavaScript.add("		}");
		componentJavaScript.add("		else {");
		componentJavaScript.add("			drawingFrame.addEventListener(\"click\", selectedElementClick, false);");
		componentJavaScript.add("			drawingFrame.addEventListener(\"mousedown\", selectedElementMouseDown, false);");
		componentJavaScript.add("			drawingFrame.addEventListener(\"mouseup\", selectedElementMouseUp, false);");
		componentJavaScript.add("		}");
		// Selecting the frame at start-up sends an initial selectElement request, so the server's
		// attribute list begins with the frame.
		componentJavaScript.add("	    selectElement(drawingFrame);");
		componentJavaScript.add("	}");		
		// Undoes maximizeFrame: the frame goes back to its cached top and left, border and size
		// are halved and rounded, e.g. a width of 596px becomes 298px, and the buttons return to
		// their cached positions.
		componentJavaScript.add("	function minimizeFrame() {");		
		componentJavaScript.add("		if (magnification == 2) {");
		componentJavaScript.add("			drawingFrame.style.top = drawingFrameTop;");
		componentJavaScript.add("			drawingFrame.style.left = drawingFrameLeft;");
		componentJavaScript.add("			drawingFrame.style.borderWidth = String(Math.round(parseInt(drawingFrame.style.borderWidth.substring(0, drawingFrame.style.borderWidth.length - 2)) / 2)) + \"px\";");
		componentJavaScript.add("			drawingFrame.style.width = String(Math.round(parseInt(drawingFrame.style.width.substring(0, drawingFrame.style.width.length - 2)) / 2)) + \"px\";");
		componentJavaScript.add("			drawingFrame.style.height = String(Math.round(parseInt(drawingFrame.style.height.substring(0, drawingFrame.style.height.length - 2)) / 2)) + \"px\";");
		componentJavaScript.add("			minButton.style.top = \"0px\";");
		componentJavaScript.add("			minButton.style.left = minButtonLeft;");
		componentJavaScript.add("			maxButton.style.top = \"0px\";");
		componentJavaScript.add("			maxButton.style.left = maxButtonLeft;");
		componentJavaScript.add("			magnification = 1;");
		// Children from childOffset onward get their position and size halved as well, and their
		// border is forced to 1px rather than scaled.
		componentJavaScript.add("			childs = drawingFrame.childNodes;");
		componentJavaScript.add("			for (var i = childOffset; i < childs.length; i++) {");		
		componentJavaScript.add("				childs[i].style.top = String(Math.round(parseInt(childs[i].style.top.substring(0, childs[i].style.top.length - 2)) / 2)) + \"px\";");
		componentJavaScript.add("				childs[i].style.left = String(Math.round(parseInt(childs[i].style.left.substring(0, childs[i].style.left.length - 2)) / 2)) + \"px\";");
		componentJavaScript.add("				childs[i].style.width = String(Math.round(parseInt(childs[i].style.width.substring(0, childs[i].style.width.length - 2)) / 2)) + \"px\";");
		componentJavaScript.add("				childs[i].style.height = String(Math.round(parseInt(childs[i].style.height.substring(0, childs[i].style.height.length - 2)) / 2)) + \"px\";");
		componentJavaScript.add("				childs[i].style.borderWidth = \"1px\";");
		componentJavaScript.add("			}");		
		componentJavaScript.add("		}");
		componentJavaScript.add("	}");		
		// Moves the frame to the origin and doubles its border, width and height, e.g. 298px
		// becomes 596px; the cached button positions only fit scale 1, so they are recomputed from
		// the new width.
		componentJavaScript.add("	function maximizeFrame() {");		
		componentJavaScript.add("		if (magnification == 1) {");
		componentJavaScript.add("			drawingFrame.style.top = \"0px\";");
		componentJavaScript.add("			drawingFrame.style.left = \"0px\";");
		componentJavaScript.add("			drawingFrame.style.borderWidth = String(Math.round(parseInt(drawingFrame.style.borderWidth.substring(0, drawingFrame.style.borderWidth.length - 2)) * 2)) + \"px\";");
		componentJavaScript.add("			drawingFrame.style.width = String(Math.round(parseInt(drawingFrame.style.width.substring(0, drawingFrame.style.width.length - 2)) * 2)) + \"px\";");
		componentJavaScript.add("			drawingFrame.style.height = String(Math.round(parseInt(drawingFrame.style.height.substring(0, drawingFrame.style.height.length - 2)) * 2)) + \"px\";");					
		componentJavaScript.add("			minButton.style.top = \"0px\";");
		componentJavaScript.add("			maxButton.style.top = \"0px\";");
		componentJavaScript.add("			magnification = 2;");
		componentJavaScript.add("			childs = drawingFrame.childNodes;");				
		componentJavaScript.add("			if (browser == \"MSIE\") {");
		// Under MSIE the frame border is also subtracted twice: with a 596px width, 25px buttons
		// and a 2px border, minimize lands at 596 - 50 - 4 = 542px and maximize at 567px.
		componentJavaScript.add("				minButton.style.left = String(Math.round(parseInt(drawingFrame.style.width.substring(0, drawingFrame.style.width.length - 2)) - (2 * parseInt(minButton.style.width.substring(0, minButton.style.width.length - 2))) - (2 * parseInt(drawingFrame.style.borderWidth.substring(0, drawingFrame.style.borderWidth.length - 2))))) + \"px\";");
		componentJavaScript.add("				maxButton.style.left = String(Math.round(parseInt(drawingFrame.style.width.substring(0, drawingFrame.style.width.length - 2)) - (1 * parseInt(minButton.style.width.substring(0, minButton.style.width.length - 2))) - (2 * parseInt(drawingFrame.style.borderWidth.substring(0, drawingFrame.style.borderWidth.length - 2))))) + \"px\";");
		componentJavaScript.add("			}");
		componentJavaScript.add("			else {");
		// Elsewhere only the button widths are subtracted, giving 546px and 571px for the same
		// 596px frame; maximize reuses the minimize button's width.
		componentJavaScript.add("				minButton.style.left = String(Math.round(parseInt(drawingFrame.style.width.substring(0, drawingFrame.style.width.length - 2)) - (2 * parseInt(minButton.style.width.substring(0, minButton.style.width.length - 2))))) + \"px\";");
		componentJavaScript.add("				maxButton.style.left = String(Math.round(parseInt(drawingFrame.style.width.substring(0, drawingFrame.style.width.length - 2)) - (1 * parseInt(minButton.style.width.substring(0, minButton.style.width.length - 2))))) + \"px\";");
		componentJavaScript.add("			}");
		// Children are doubled in position and size, and their border is forced to 2px.
		componentJavaScript.add("			for (var i = childOffset; i < childs.length; i++) {");
		componentJavaScript.add("				childs[i].style.top = String(Math.round(parseInt(childs[i].style.top.substring(0, childs[i].style.top.length - 2)) * 2)) + \"px\";");
		componentJavaScript.add("				childs[i].style.left = String(Math.round(parseInt(childs[i].style.left.substring(0, childs[i].style.left.length - 2)) * 2)) + \"px\";");
		componentJavaScript.add("				childs[i].style.width = String(Math.round(parseInt(childs[i].style.width.substring(0, childs[i].style.width.length - 2)) * 2)) + \"px\";");
		componentJavaScript.add("				childs[i].style.height = String(Math.round(parseInt(childs[i].style.height.substring(0, childs[i].style.height.length - 2)) * 2)) + \"px\";");
		componentJavaScript.add("				childs[i].style.borderWidth = \"2px\";");
		componentJavaScript.add("			}");		
		componentJavaScript.add("		}");
		componentJavaScript.add("	}");		
		// Marks the new selection with a dotted border after resetting the previous one to solid,
		// then reports it to the server; the frame itself is sent without bounds, so elementBounds
		// stays unset for it.
		componentJavaScript.add("	function selectElement(element) {");	
		componentJavaScript.add("		try {");		
		componentJavaScript.add("			var now = new Date();");
		componentJavaScript.add("			var elementBounds;");
		componentJavaScript.add("			var borderWidth;");		
		componentJavaScript.add("			if (selectedElement != null) {");
		componentJavaScript.add("				selectedElement.style.borderStyle = \"solid\";");
		componentJavaScript.add("			}");		
		componentJavaScript.add("			var elementId = element.id;");
		componentJavaScript.add("			element.style.borderStyle = \"dotted\";");
		componentJavaScript.add("			if (elementId != drawingFrameId) {");
		// Bounds are built as left, top, right and bottom from the inline style values.
		componentJavaScript.add("				borderWidth = parseInt(element.style.borderWidth.substring(0, element.style.borderWidth.length - 2));");
		componentJavaScript.add("				var x1 = parseInt(element.style.left.substring(0, element.style.left.length - 2));");
		componentJavaScript.add("				var y1 = parseInt(element.style.top.substring(0, element.style.top.length - 2));");				
		// Outside MSIE the style width excludes the border, so twice the border is added: left 10,
		// top 20, width 50, height 30 and border 1 give right 62 and bottom 52.
		componentJavaScript.add("				if (browser == \"MSIE\") {");
		componentJavaScript.add("					var x2 = x1 + parseInt(element.style.width.substring(0, element.style.width.length - 2));");
		componentJavaScript.add("					var y2 = y1 + parseInt(element.style.height.substring(0, element.style.height.length - 2));");
		componentJavaScript.add("				}");
		componentJavaScript.add("				else {");
		componentJavaScript.add("					var x2 = x1 + parseInt(element.style.width.substring(0, element.style.width.length - 2)) + (2 * borderWidth);");
		componentJavaScript.add("					var y2 = y1 + parseInt(element.style.height.substring(0, element.style.height.length - 2)) + (2 * borderWidth);");
		componentJavaScript.add("				}");				
		// At scale 1 the coordinates are doubled, so the server always receives them in 2x space;
		// the example above is sent as "20,40,124,104".
		componentJavaScript.add("				if (magnification == 1) {");		
		componentJavaScript.add("					x1 = Math.round(x1 * 2);");
		componentJavaScript.add("					y1 = Math.round(y1 * 2);");
		componentJavaScript.add("					x2 = Math.round(x2 * 2);");
		componentJavaScript.add("					y2 = Math.round(y2 * 2);");
		componentJavaScript.add("				}");		
		componentJavaScript.add("				elementBounds = String(x1) + \",\" + String(y1) + \",\" + String(x2) + \",\" + String(y2);");
		componentJavaScript.add("			}");		
		// Updated before the request is sent, so the next call resets this element's border even
		// if the request fails.
		componentJavaScript.add("			selectedElement = element;");		
					
		// The whole action travels as an XML-like string in the query parameter: session id,
		// command, element id, bounds and a millisecond timestamp; the request is asynchronous.
		componentJavaScript.add(new StringBuilder("			xhr.open(\"post\", \"/web2cToolkit/Web2cEditor?param=<action><sessionId>\" + ").append(referenceId).append("_sessionId + \"</sessionId><command>\" + \"selectElement\" + \"</command><value>\" + elementId + \"</value><value>\" + elementBounds + \"</value><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);").toString());
		// updateAttributeList handles the server's reply.
		componentJavaScript.add("			xhr.onreadystatechange = updateAttributeList;");
		componentJavaScript.add("			xhr.send(null);");					
		// Any exception in lookup, parsing or sending ends in the same alert, so the cause is not
		// shown to the user.
		componentJavaScript.add("		} catch (e) {");
		componentJavaScript.add("			window.alert(\"Error selecting Web2cComponent\");");
		componentJavaScript.add("		}");
		componentJavaScript.add("	}");		
		// Stops the default action and bubbling so only this handler reacts, and ignores clicks on
		// either button so they are never selected or sent to the server.
		componentJavaScript.add("	function selectedElementClick(event) {");
		componentJavaScript.add("		try {");		
		componentJavaScript.add("			var element;");
		componentJavaScript.add("			if (browser == \"MSIE\") {");
		componentJavaScript.add("				if (!event) event = window.event;");
		componentJavaScript.add("				event.returnValue = false;");
		componentJavaScript.add("				event.cancelBubble = true;");
		componentJavaScript.add("				element = event.srcElement;");
		componentJavaScript.add("			}");
		componentJavaScript.add("			else {");
		componentJavaScript.add("				event.preventDefault();");
		componentJavaScript.add("				event.stopPropagation();");
		componentJavaScript.add("				element = event.target;");
		componentJavaScript.add("			}");		
		componentJavaScript.add("			if ((element != minButton) && (element != maxButton)) {");
		componentJavaScript.add("				selectElement(element);");
		componentJavaScript.add("			}");
		componentJavaScript.add("		} catch (e) {");
		componentJavaScript.add("			window.alert(\"Error selecting Web2cComponent\");");
		componentJavaScript.add("		}");
		componentJavaScript.add("	}");
		// Starts a drag or a resize on a pressed child element; pressing on the frame itself only
		// resets both modes and the cursor.
		componentJavaScript.add("	function selectedElementMouseDown(event) {");
		componentJavaScript.add("		var element;");
		componentJavaScript.add("		var elementWidth;");
		componentJavaScript.add("		var elementHeight;");
		componentJavaScript.add("		var borderWidth;");
		componentJavaScript.add("		var sectionLeft;");
		componentJavaScript.add("		var drawingFrameLeft;");
		componentJavaScript.add("		var sectionTop;");
		componentJavaScript.add("		var drawingFrameTop;");
		componentJavaScript.add("		var drawingFrameBorderWidth;");
		componentJavaScript.add("		var leftPos;");
		componentJavaScript.add("		var topPos;");		
		componentJavaScript.add("		if (browser == \"MSIE\") {");
		componentJavaScript.add("			if (!event) event = window.event;");
		componentJavaScript.add("			event.returnValue = false;");
		componentJavaScript.add("			element = event.srcElement;");
		componentJavaScript.add("		}");
		componentJavaScript.add("		else {");
		componentJavaScript.add("			event.preventDefault();");
		componentJavaScript.add("			event.stopPropagation();");
		componentJavaScript.add("			element = event.target;");
		componentJavaScript.add("		}");
		// Both modes are cleared first so a press that does not hit a child leaves no stale mode
		// from an earlier gesture.
		componentJavaScript.add("		resizing = false;");
		componentJavaScript.add("		dragging = false;");
		componentJavaScript.add("		element.style.cursor = \"default\";");		
		componentJavaScript.add("		if (String(element.id) != String(drawingFrameId)) {");
		componentJavaScript.add("		   draggedElement = element;");
		componentJavaScript.add("		   dragStartLeft = event.clientX;");
		componentJavaScript.add("		   dragStartTop = event.clientY;");
		componentJavaScript.add("		   borderWidth = parseInt(element.style.borderWidth.substring(0, element.style.borderWidth.length - 2));");
		// The starting size and offsets are stored in the shared globals that
		// selectedElementMouseMove adds pointer deltas to.
		componentJavaScript.add("		   widthStart = parseInt(element.style.width.substring(0, element.style.width.length - 2));");
		componentJavaScript.add("		   heightStart = parseInt(element.style.height.substring(0, element.style.height.length - 2));");
		// The page position of the element is summed from the enclosing section's offset, the
		// frame's offset and border, and the element's own offset, so it can be compared with
		// clientX and clientY.
		componentJavaScript.add("		   leftPos = document.getElementById(sectionId).style.left;");
		componentJavaScript.add("		   sectionLeft = parseInt(leftPos.substring(0, leftPos.length - 2));");
		componentJavaScript.add("		   leftPos = document.getElementById(drawingFrameId).style.left;");
		componentJavaScript.add("		   drawingFrameLeft = parseInt(leftPos.substring(0, leftPos.length - 2));");
		componentJavaScript.add("		   topPos = document.getElementById(sectionId).style.top;");
		componentJavaScript.add("		   sectionTop = parseInt(topPos.substring(0, topPos.length - 2));");
		componentJavaScript.add("		   topPos = document.getElementById(drawingFrameId).style.top;");
		componentJavaScript.add("		   drawingFrameTop = parseInt(topPos.substring(0, topPos.length - 2));");
		componentJavaScript.add("		   leftPos = document.getElementById(drawingFrameId).style.borderWidth;");
		componentJavaScript.add("		   drawingFrameBorderWidth = parseInt(leftPos.substring(0, leftPos.length - 2));");
		// Under MSIE the style size is treated as including the border, so twice the border is
		// taken off to get the inner size used below.
		componentJavaScript.add("		   if (browser == \"MSIE\") {");
		componentJavaScript.add("			   elementWidth = widthStart - (2 * borderWidth);");
		componentJavaScript.add("			   elementHeight = heightStart - (2 * borderWidth);");
		componentJavaScript.add("		   }");
		componentJavaScript.add("		   else {");
		componentJavaScript.add("			   elementWidth = widthStart;");
		componentJavaScript.add("			   elementHeight = heightStart;");
		componentJavaScript.add("		   }");
		componentJavaScript.add("		   leftStart = parseInt(element.style.left.substring(0, element.style.left.length - 2));");
		componentJavaScript.add("		   topStart = parseInt(element.style.top.substring(0, element.style.top.length - 2));");
		componentJavaScript.add("		   elementLeft = sectionLeft + drawingFrameLeft + drawingFrameBorderWidth + leftStart;");
		componentJavaScript.add("		   elementTop = sectionTop + drawingFrameTop + drawingFrameBorderWidth + topStart;");
		// A press from 20px inside the right edge up to 100px past it, or the same band at the
		// bottom, starts a resize: with elementLeft 100, border 1 and width 50, clientX from 131
		// to 251 resizes, and anything else moves.
		componentJavaScript.add("		   if (((dragStartLeft >= (elementLeft + borderWidth + elementWidth - 20)) && (dragStartLeft < (elementLeft + borderWidth + elementWidth + borderWidth + 100))) || ((dragStartTop >= (elementTop + borderWidth + elementHeight - 20)) && (dragStartTop < (elementTop + borderWidth + elementHeight + borderWidth + 100)))) {");
		componentJavaScript.add("			   resizing = true;");
		componentJavaScript.add("			   dragging = false;");
		componentJavaScript.add("			   element.style.cursor = \"nw-resize\";");
		componentJavaScript.add("		   }");
		componentJavaScript.add("		   else {");
		componentJavaScript.add("			   dragging = true;");
		componentJavaScript.add("			   resizing = false;");
		componentJavaScript.add("			   element.style.cursor = \"move\";");
		componentJavaScript.add("		   }");		
		// The move handler goes on both the element and the frame so moving continues when the
		// pointer leaves the element while still over the frame.
		componentJavaScript.add("		   if (browser == \"MSIE\") {");
		componentJavaScript.add("			   element.attachEvent(\"onmousemove\", selectedElementMouseMove);");
		componentJavaScript.add("			   drawingFrame.attachEvent(\"onmousemove\", selectedElementMouseMove);");
		componentJavaScript.add("		   }");
		componentJavaScript.add("		   else {");
		componentJavaScript.add("			   element.addEventListener(\"mousemove\", selectedElementMouseMove, false);");
		componentJavaScript.add("			   drawingFrame.addEventListener(\"mousemove\", selectedElementMouseMove, false);");
		componentJavaScript.add("		   }");
		componentJavaScript.add("		}");
		componentJavaScript.add("	}");
		// The new value is the starting value plus the pointer delta since mousedown, e.g.
		// leftStart 40 with a 15px move right gives left 55px; the frame itself never moves or
		// resizes here.
		componentJavaScript.add("	function selectedElementMouseMove(event) {");
		componentJavaScript.add("		var element;");
		componentJavaScript.add("		if (browser == \"MSIE\") {");
		componentJavaScript.add("			if (!event) event = window.event;");
		componentJavaScript.add("			event.returnValue = false;");
		componentJavaScript.add("			element = event.srcElement;");
		componentJavaScript.add("		}");
		componentJavaScript.add("		else {");
		componentJavaScript.add("			event.preventDefault();");
		componentJavaScript.add("			event.stopPropagation();");
		componentJavaScript.add("			element = event.target;");
		componentJavaScript.add("		}");		
		componentJavaScript.add("		if (String(element.id) != String(drawingFrameId)) {");		
		componentJavaScript.add("			if (dragging == true) {");
		componentJavaScript.add("				element.style.left = String(leftStart + (event.clientX - dragStartLeft)) + \"px\";");
		componentJavaScript.add("				element.style.top = String(topStart + (event.clientY - dragStartTop)) + \"px\";");
		componentJavaScript.add("			}");
		componentJavaScript.add("			else {");
		// Resizing changes width and height together from the same delta, so a diagonal drag grows
		// both, and a move along one axis still rewrites the other.
		componentJavaScript.add("				if (resizing == true) {");
		componentJavaScript.add("					element.style.width = String(widthStart + (event.clientX - dragStartLeft)) + \"px\";");
		componentJavaScript.add("					element.style.height = String(heightStart + (event.clientY - dragStartTop)) + \"px\";");
		componentJavaScript.add("				}");
		componentJavaScript.add("			}");
		componentJavaScript.add("		}");
		componentJavaScript.add("	}");
		// Ends the gesture by removing both move listeners; using draggedElement makes sure the
		// listener comes off the element that received it at mousedown.
		componentJavaScript.add("	function selectedElementMouseUp(event) {");
		componentJavaScript.add("		var element;");
		componentJavaScript.add("		if (browser == \"MSIE\") {");
		componentJavaScript.add("			if (!event) event = window.event;");
		componentJavaScript.add("			event.returnValue = false;");
		componentJavaScript.add("			element = event.srcElement;");
		componentJavaScript.add("			if (draggedElement != null) element = draggedElement;");
		componentJavaScript.add("			element.detachEvent(\"onmousemove\", selectedElementMouseMove);");
		componentJavaScript.add("			drawingFrame.detachEvent(\"onmousemove\", selectedElementMouseMove);");
		componentJavaScript.add("		}");
		componentJavaScript.add("		else {");
		componentJavaScript.add("			event.preventDefault();");
		componentJavaScript.add("			event.stopPropagation();");
		componentJavaScript.add("			element = event.target;");
		componentJavaScript.add("			if (draggedElement != null) element = draggedElement;");
		componentJavaScript.add("			element.removeEventListener(\"mousemove\", selectedElementMouseMove, false);");
		componentJavaScript.add("			drawingFrame.removeEventListener(\"mousemove\", selectedElementMouseMove, false);");
		componentJavaScript.add("		}");		
		// State is only cleared when the resolved element is not the frame.
		componentJavaScript.add("		if (String(element.id) != String(drawingFrameId)) {");
		componentJavaScript.add("		    dragging = false;");
		componentJavaScript.add("		    resizing = false;");
		componentJavaScript.add("		    element.style.cursor = \"default\";");
		componentJavaScript.add("		    draggedElement = null;");
		componentJavaScript.add("		}");
		componentJavaScript.add("	}");
		
        return componentJavaScript;
	}
	
	/**
	 * Defaults are set first, so any attribute that is not supplied keeps them; names and values
	 * are paired by index, unknown names are ignored, and a repeated name overwrites the earlier
	 * value.
	 */
	private void decodeAttributes(ArrayList<String> attributeNames, ArrayList<String> attributeValues) {
		
		String name;
		String value;
		int xLeft = 0;
		int yTop = 0;
		int xRight = 0;
		int yBottom = 0;
		
		backgroundColor = "white";
		toolTipText = "";
		borderStyle = "solid";
		borderWidth = "1px";
		borderColor = "black";
		        
        // The loop runs over the names list, so the values list must be at least as long.
        for (int i = 0; i < attributeNames.toArray().length; i++) {
        	name = attributeNames.get(i);
        	value = attributeValues.get(i);
        	// The id becomes referenceId, an underscore and the given value, which must match what
        	// the generated script looks up.
        	if (name.equals("id")) id = new StringBuilder(String.valueOf(referenceId)).append("_").append(value).toString();
        	// Bounds arrive as "xLeft,yTop,xRight,yBottom" with inclusive edges, so one is added
        	// to each span: "10,20,309,219" gives left 10px, top 20px, width 300px and height
        	// 200px.
        	if (name.equals("bounds")) {
        		xLeft = Integer.valueOf(value.split(",")[0]);
        		yTop = Integer.valueOf(value.split(",")[1]);
        		xRight = Integer.valueOf(value.split(",")[2]);
        		yBottom = Integer.valueOf(value.split(",")[3]);
        		marginLeft = new StringBuilder(String.valueOf(Integer.valueOf(xLeft).toString())).append("px").toString();
        		marginTop = new StringBuilder(String.valueOf(Integer.valueOf(yTop).toString())).append("px").toString();
        		width = new StringBuilder(String.valueOf(Integer.valueOf(xRight - xLeft + 1).toString())).append("px").toString();
        		height = new StringBuilder(String.valueOf(Integer.valueOf(yBottom - yTop + 1).toString())).append("px").toString();
        	}
        	// Only id, bounds and tooltipText are read here; the colour and border fields always
        	// keep their defaults.
        	if (name.equals("tooltipText")) toolTipText = value;        	
        }
        
        // correct bounds by border width
        // The width and height properties do not include borders, margins, or padding.
        if (borderStyle.equals("solid")) {
        	// Splitting on "p" drops the "px" suffix; with the 1px default border, a 300px width
        	// becomes 298px and a 200px height becomes 198px.
        	width = new StringBuilder(String.valueOf((Integer.valueOf(width.split("p")[0]).intValue() - (2 * Integer.valueOf(borderWidth.split("p")[0]).intValue())))).append("px").toString();
        	height = new StringBuilder(String.valueOf((Integer.valueOf(height.split("p")[0]).intValue() - (2 * Integer.valueOf(borderWidth.split("p")[0]).intValue())))).append("px").toString();
        }
	}

}
