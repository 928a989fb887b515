/*
 * Builds one action button of a browser-based page editor as two pieces of generated text: an HTML
 * input element and a JavaScript function that the button's onclick calls. The constructor stores
 * the host URL, a reference id and a privilege level, then decodeAttributes turns parallel
 * name/value lists into the button's fields. getHTML and getJavaScript read those fields and both
 * pick the action from the text after "://" in the uri attribute, so the two outputs always agree
 * on which function is emitted and called. The script sends XML-like commands to the editor
 * servlet through a page-level xhr object. It also uses selectedElement, drawingFrameId,
 * childOffset and other page-level names that it does not declare itself.
 */
package de.pellerio.web2cToolkit.web2cEditor;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.util.ArrayList;

/**
 * One instance renders one button; the same instance can be asked for its HTML and its JavaScript
 * in either order, because neither method changes any field.
 */
public class Web2cEditorActionButton implements IWeb2cConstants {

	/**
	 * Only used by the showPreview script, which derives the preview URL from it.
	 */
	private String  hostURL             = null;
	/**
	 * Prefixes the button's HTML id and also names the page's session variable: with referenceId
	 * "p1" the generated requests read the JavaScript variable p1_sessionId.
	 */
	private String  referenceId         = null;

	/**
	 * Becomes referenceId + "_" + the id attribute; it stays null if no id attribute is given, and
	 * string concatenation then writes the text "null".
	 */
	private String  id            		= null;
	/**
	 * width, height, marginLeft and marginTop are CSS pixel strings such as "100px", derived from
	 * the bounds attribute; without bounds they stay null.
	 */
	private String  width               = null;
	private String  height              = null;
	private String  marginLeft          = null;
	private String  marginTop           = null;
    private String  caption             = null;
    private String  color               = null;
    private String 	fontSize            = null;
    private String 	fontThickness       = null;
    private String  backgroundColor     = null;
    private String  toolTipText    		= null;
    private String  uri                 = null;
    /**
     * Either "layman" or a caller-supplied value; the saveToFile button is shown only when this is
     * not "layman" and its function is generated only when it equals "expert".
     */
    private String  userPrivilege       = null;
	
    
    /**
     * attributeNames and attributeValues are parallel lists: entry i of one pairs with entry i of
     * the other, so the values list must be at least as long as the names list.
     */
    public Web2cEditorActionButton (String url, 
    		                        String refId,
    		                        ArrayList<String> attributeNames,
    		                        ArrayList<String> attributeValues,
                                    String privilege) {
        
    	hostURL = url;
    	// Must be set before decodeAttributes runs, because the id attribute is prefixed with this
    	// value.
    	referenceId = refId;

        userPrivilege = "layman";
        
        // A null privilege falls back to "layman", which hides the saveToFile button and
        // suppresses its script.
        if (privilege == null) {
            userPrivilege = "layman";
        } else {
            userPrivilege = privilege;
        }
        

        // decode attributes
        decodeAttributes(attributeNames, attributeValues);
    }

    
    /**
     * Returns a one-element list holding a single input tag, indented with three tabs to fit the
     * page the editor assembles. Example: referenceId "p1", id "save", caption "Save", bounds
     * "10,20,109,49" give id="p1_save" value="Save" and style left 10px, top 20px, width 100px,
     * height 30px.
     */
    public ArrayList <String> getHTML () {
        
        String html = null;           
        ArrayList <String> componentHTML = new ArrayList <String> ();
        
    	// id, caption and tooltip are escaped because they sit inside double-quoted attributes; a
    	// caption Say "Hi" becomes Say &quot;Hi&quot;.
    	html = "\t\t\t" + "<input type=\"button\" id=\"" + escapeAttribute(id) + "\" value=\"" + escapeAttribute(caption) +
    		   "\" title=\"" + escapeAttribute(toolTipText) + "\"";

    	if (uri.split(":")[1].substring(2).equals("addComponent")) {
    		html = html + " onclick=\"addComponent()\"";
    	} else if (uri.split(":")[1].substring(2).equals("removeComponent")) {
    		html = html + " onclick=\"removeComponent()\"";
    	} else if (uri.split(":")[1].substring(2).equals("showPreview")) {
    		html = html + " onclick=\"showPreview()\"";
       	} else if (uri.split(":")[1].substring(2).equals("saveToFile")) {
    		html = html + " onclick=\"saveToFile()\"";
    	} else if (uri.split(":")[1].substring(2).equals("readFromFile")) {
    		html = html + " onclick=\"readFromFile()\"";
    	} else if (uri.split(":")[1].substring(2).equals("confirmAttributeChanges")) {
    		html = html + " onclick=\"confirmAttributeChanges()\"";
    	} else if (uri.split(":")[1].substring(2).equals("resetPage")) {
    		html = html + " onclick=\"resetPage()\"";
    	} else if (uri.split(":")[1].substring(2).equals("nextComponent")) {
    		html = html + " onclick=\"nextComponent()\"";
    	}
    	
    	// Position and colours come straight from the decoded fields; colour, background, font
    	// size and weight default to black, white, 18px and normal in decodeAttributes.
    	html = html + " style=\"position:absolute; left:" + marginLeft +
    	              "; top:" + marginTop + "; width:" + width + "; height:" + height +
    	              "; color:" + color + "; background-color:" + backgroundColor +
		              "; font-size:" + fontSize + "; font-weight:" + fontThickness + ";\">";
    	
    	// For a layman the saveToFile button is replaced by an empty string after it was built, so
    	// the returned list still has one element, just empty.
    	if (uri.split(":")[1].substring(2).equals("saveToFile")) {
    		if (userPrivilege.equals("layman")) {
    			html = "";
    		}
    	}
        
        componentHTML.add (html);
        
        return componentHTML;
        
    }
    
    
    /**
     * Returns the script lines for this button. The resetAll helper is emitted for every action,
     * then exactly one function matching the uri action is appended; an unknown action yields only
     * the helper, and saveToFile yields nothing more unless the privilege is "expert".
     */
    public ArrayList <String> getJavaScript () {
        
        ArrayList <String> componentJavaScript = new ArrayList <String> ();

        // A JavaScript comment naming the button, so each button's block can be found in the
        // generated page.
        componentJavaScript.add ("\t" + "//EditorActionButton: " + id);
        
    	// Shared by resetPage, which stores the interval handle here so resetAll can stop itself.
    	componentJavaScript.add ("\t" + "var resetTimer;");
    	// Each call removes the last drawn component through removeComponent; once only the first
    	// childOffset nodes remain, it clears the interval. With three components beyond the
    	// offset, three ticks remove them and the fourth stops the timer.
    	componentJavaScript.add ("\tfunction resetAll() {");
        componentJavaScript.add ("\t    var parentElement = document.getElementById(drawingFrameId);");
        componentJavaScript.add ("\t\tvar childElements = parentElement.childNodes;");
        // childOffset counts fixed child nodes of the drawing frame that are not components and
        // must never be removed.
        componentJavaScript.add ("\t    if (childElements.length > childOffset) {");
        componentJavaScript.add ("\t\t    selectedElement = childElements[childElements.length - 1];");
        componentJavaScript.add ("\t\t\tremoveComponent();");
        componentJavaScript.add ("\t    } else {");
        componentJavaScript.add ("\t        clearInterval(resetTimer);");
        componentJavaScript.add ("\t    }");
        componentJavaScript.add ("\t}");
    	
    	
    	// addComponent draws a placeholder image at the frame's top-left, makes it the selected
    	// element and tells the server to create a component of the type chosen in the component
    	// list.
    	if (uri.split(":")[1].substring(2).equals("addComponent")) {
    		
    		componentJavaScript.add ("\tfunction addComponent() {");
    		componentJavaScript.add ("\t\ttry {");
    		componentJavaScript.add ("\t\t\tvar now = new Date();");
    		componentJavaScript.add ("\t\t\tvar elementId;");
		    componentJavaScript.add ("\t\t\tvar elementType;");
    		componentJavaScript.add ("\t\t\tif (selectedElement != null) {");
    		componentJavaScript.add ("\t\t\t\tselectedElement.style.borderStyle = \"solid\";");
    		componentJavaScript.add ("\t\t\t}");
    		componentJavaScript.add ("\t\t\tvar componentList = document.getElementById(componentListId);");
    		componentJavaScript.add ("\t\t\tvar parentElement = document.getElementById(drawingFrameId);");
    		// An img element serves as a placeholder rectangle; its size and position are set
    		// through style.
    		componentJavaScript.add ("\t\t\tvar childElement = document.createElement(\"img\");");
    		// The current time in milliseconds becomes the element id, so two adds within the same
    		// millisecond would produce the same id.
    		componentJavaScript.add ("\t\t\tchildElement.id = String(now.getTime());");
            componentJavaScript.add ("\t\t\tchildElement.style.borderWidth = \"1px\";");
            componentJavaScript.add ("\t\t\tchildElement.style.borderStyle = \"solid\";");
            componentJavaScript.add ("\t\t\tchildElement.style.borderColor = \"black\";");
    		componentJavaScript.add ("\t\t\tchildElement.style.position = \"absolute\";");
    		componentJavaScript.add ("\t\t\tchildElement.style.left = \"0px\";");
    		componentJavaScript.add ("\t\t\tchildElement.style.top = \"0px\";");
            componentJavaScript.add ("\t\t\tchildElement.style.minWidth = \"1px\";");
            componentJavaScript.add ("\t\t\tchildElement.style.minHeight = \"1px\";");
    		// Under MSIE the width is set to the full 50px; elsewhere the border is subtracted so
    		// the outer box is still 50px.
    		componentJavaScript.add ("\t\t\tif (browser == \"MSIE\") {");
    		componentJavaScript.add ("\t\t\t\tchildElement.style.width = \"50px\";");
    		componentJavaScript.add ("\t\t\t\tchildElement.style.height = \"50px\";");
    		componentJavaScript.add ("\t\t\t}");
    		componentJavaScript.add ("\t\t\telse {");
    		// borderWidth is "1px"; dropping the last two characters leaves "1", so the width is
    		// 50 - 2 * 1 = 48px plus two 1px borders.
    		componentJavaScript.add ("\t\t\t\tchildElement.style.width = String(50 - (2 * parseInt(childElement.style.borderWidth.substring(0, childElement.style.borderWidth.length - 2)))) + \"px\";");
    		componentJavaScript.add ("\t\t\t\tchildElement.style.height = String(50 -(2 * parseInt(childElement.style.borderWidth.substring(0, childElement.style.borderWidth.length - 2)))) + \"px\";");
    		componentJavaScript.add ("\t\t\t}");
    		componentJavaScript.add ("\t\t\tparentElement.appendChild(childElement);");
    		componentJavaScript.add ("\t\t\telementId = childElement.id;");
    		// Each check copies the selected option's value only if it is one of the listed types;
    		// any other value leaves elementType undefined, and that text is sent to the server.
    		componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"Section\") {elementType = \"Section\";}");
    		componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"EmbeddedPage\") {elementType = \"EmbeddedPage\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"Label\") {elementType = \"Label\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"LabelList\") {elementType = \"LabelList\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"Text\") {elementType = \"Text\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"TextList\") {elementType = \"TextList\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"Value\") {elementType = \"Value\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"ValueList\") {elementType = \"ValueList\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"Indicator\") {elementType = \"Indicator\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"IndicatorList\") {elementType = \"IndicatorList\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"Image\") {elementType = \"Image\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"AnimatedImage\") {elementType = \"AnimatedImage\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"Button\") {elementType = \"Button\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"Slider\") {elementType = \"Slider\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"WheelSwitch\") {elementType = \"WheelSwitch\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"Input\") {elementType = \"Input\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"Ticker\") {elementType = \"Ticker\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"Time\") {elementType = \"Time\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"Trend\") {elementType = \"Trend\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"Histo\") {elementType = \"Histo\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"Video\") {elementType = \"Video\";}");
			componentJavaScript.add ("\t\t\tif (componentList.options[componentList.options.selectedIndex].value == \"Chat\") {elementType = \"Chat\";}");
    		// The previously selected element loses its highlight before the new element takes
    		// over the selection.
    		componentJavaScript.add ("\t\t\tif (selectedElement != null) {");
    		componentJavaScript.add ("\t\t\t\tselectedElement.style.backgroundColor = \"white\";");
    		componentJavaScript.add ("\t\t\t}");
    		// A dotted border marks the current selection; other scripts here set solid borders to
    		// unmark it.
    		componentJavaScript.add ("\t\t\tselectedElement = childElement;");
    		componentJavaScript.add ("\t\t\tselectedElement.style.borderStyle = \"dotted\";");
    		componentJavaScript.add ("\t\t\tparentElement.style.borderStyle = \"solid\";");
    		// MSIE gets attachEvent with "on"-prefixed names; other browsers get addEventListener.
    		// Both wire the same click and drag handlers that the page defines.
    		componentJavaScript.add ("\t\t\tif (browser == \"MSIE\") {");
    		componentJavaScript.add ("\t\t\t\tselectedElement.attachEvent(\"onclick\", selectedElementClick);");
    		componentJavaScript.add ("\t\t\t\tselectedElement.attachEvent(\"onmousedown\", selectedElementMouseDown);");
    		componentJavaScript.add ("\t\t\t\tselectedElement.attachEvent(\"onmouseup\", selectedElementMouseUp);");
    		componentJavaScript.add ("\t\t\t}");
    		componentJavaScript.add ("\t\t\telse {");
    		componentJavaScript.add ("\t\t\t\tselectedElement.addEventListener(\"click\", selectedElementClick, false);");
    		componentJavaScript.add ("\t\t\t\tselectedElement.addEventListener(\"mousedown\", selectedElementMouseDown, false);");
    		componentJavaScript.add ("\t\t\t\tselectedElement.addEventListener(\"mouseup\", selectedElementMouseUp, false);");
    		componentJavaScript.add ("\t\t\t}");
    		// The request packs the session id, command, two values and a timestamp into one param
    		// string. referenceId is written outside the quotes, so it becomes part of a variable
    		// name in the generated script. The timestamp reuses the same Date that produced the
    		// element id.
    		componentJavaScript.add ("\t\t\txhr.open(\"post\", \"" + "/web2cToolkit/Web2cEditor?param=<action><sessionId>\" + " +
                                     referenceId + "_sessionId + \"</sessionId><command>\" + \"addComponent\" + \"</command><value>\" + elementId + \"</value><value>\" + elementType + \"</value><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);" );
    	    componentJavaScript.add ("\t\t\txhr.onreadystatechange = updateAttributeList;");
    		componentJavaScript.add ("\t\t\txhr.send(null);");
    		componentJavaScript.add ("\t\t} catch (e) {");
    		componentJavaScript.add ("\t\t\t" + "window.alert(\"Error adding Web2cComponent\");");
    		componentJavaScript.add ("\t\t}");
    		componentJavaScript.add ("\t}");
    		
    	} else if (uri.split(":")[1].substring(2).equals("removeComponent")) {

    		// removeComponent deletes the selected element from the frame, reports it to the
    		// server, and once the reply arrives selects either the frame itself or the last
    		// remaining component.
    		componentJavaScript.add ("\tfunction removeComponent() {");
    		componentJavaScript.add ("\t\ttry {");
    		componentJavaScript.add ("\t\t\tvar now = new Date();");
		    // The server protocol always carries two value fields; a single space fills the unused
		    // second one.
		    componentJavaScript.add ("\t\t\tvar elementType = \" \";");
    		componentJavaScript.add ("\t\t\tvar parentElement = document.getElementById(drawingFrameId);");
    		componentJavaScript.add ("\t\t\tvar childElement = selectedElement;");
    		// elementId is not declared with var here, so the script assigns a page-level variable
    		// of that name.
    		componentJavaScript.add ("\t\t\telementId = childElement.id;");
    		componentJavaScript.add ("\t\t\tif (parentElement.childNodes.length >= childOffset) {");
    		componentJavaScript.add ("\t\t\t\tparentElement.removeChild(childElement);");
    		componentJavaScript.add ("\t\t\t}");
    		// The server receives the removed element's id; the reply's content is not read, only
    		// its completion.
    		componentJavaScript.add ("\t\t\txhr.open(\"post\", \"" + "/web2cToolkit/Web2cEditor?param=<action><sessionId>\" + " +
                                     referenceId + "_sessionId + \"</sessionId><command>\" + \"removeComponent\" + \"</command><value>\" + elementId + \"</value><value>\" + elementType + \"</value><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);" );
    		// Selection is moved only after readyState 4 (done), so the next selection reflects
    		// the frame after the removal.
    		componentJavaScript.add ("\t\t\txhr.onreadystatechange = function() {");
    		componentJavaScript.add ("\t\t\t\tif (xhr.readyState == 4) {");
		    // When only the fixed childOffset nodes are left, the frame itself becomes the
		    // selection.
		    componentJavaScript.add ("\t\t\t\t\tif (parentElement.childNodes.length == childOffset) {");
		    componentJavaScript.add ("\t\t\t\t\t\tselectElement(parentElement);");
		    componentJavaScript.add ("\t\t\t\t\t}");
		    componentJavaScript.add ("\t\t\t\t\telse {");
		    componentJavaScript.add ("\t\t\t\t\t\tselectElement(parentElement.childNodes[parentElement.childNodes.length - 1]);");
		    componentJavaScript.add ("\t\t\t\t\t}");
    		componentJavaScript.add ("\t\t\t\t}");
 			componentJavaScript.add ("\t\t\t}");
    		componentJavaScript.add ("\t\t\txhr.send(null);");
    		componentJavaScript.add ("\t\t} catch (e) {");
    		componentJavaScript.add ("\t\t\t" + "window.alert(\"Error removing Web2cComponent\");");
    		componentJavaScript.add ("\t\t}");
    		componentJavaScript.add ("\t}");

    	} else if (uri.split(":")[1].substring(2).equals("showPreview")) {

    		// showPreview opens a new window that renders the configuration file named in the text
    		// input.
    		componentJavaScript.add ("\t" + "function showPreview() {");
    		componentJavaScript.add ("\t\t" + "configFileName = document.getElementById(textInputId).value;");
    		// replace removes every "Web2cEditor" in hostURL, so a host URL ending in
    		// "/web2cToolkit/Web2cEditor" leads to "/web2cToolkit/Web2c?param=(file)" followed by
    		// the file name.
    		componentJavaScript.add ("\t\t" + "newWindow = window.open(\"" + hostURL.replace("Web2cEditor", "") + "Web2c?param=(file)\" + configFileName);");
    		componentJavaScript.add ("\t" + "}");

    	} else if (uri.split(":")[1].substring(2).equals("saveToFile")) {
    		
    		// Only the exact string "expert" gets the save script; other values still pass
    		// getHTML's "layman" check and keep their button.
    		if (userPrivilege.equals("expert")) {
    		  	
    			// Saving takes two requests on the same xhr object: first checkFile asks whether
    			// the file exists, then saveToFile writes it, with an overwrite prompt in between
    			// if it exists.
    			componentJavaScript.add ("\t" + "function saveToFile() {");
    			componentJavaScript.add ("\t\t" + "var overWrite;");
        		componentJavaScript.add ("\t\t" + "try {");
        		componentJavaScript.add ("\t\t\t" + "var now = new Date();");
        		componentJavaScript.add ("\t\t\t" + "var param = \" \";");
        		// The file name is read from the text input at click time, not when the page was
        		// generated.
        		componentJavaScript.add ("\t\t\t" + "configFileName = document.getElementById(textInputId).value;");
        		// The first request only asks the server whether configFileName exists; nothing is
        		// written yet.
        		componentJavaScript.add ("\t\t\t" + "xhr.open(\"post\", \"" + "/web2cToolkit/Web2cEditor?param=<action><sessionId>\" + " +
                        referenceId + "_sessionId + \"</sessionId><command>\" + \"checkFile\" + \"</command><value>\" + configFileName + \"</value><value>\" + param + \"</value><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);" );
			    componentJavaScript.add ("           xhr.onreadystatechange = function() {");
			    componentJavaScript.add ("               " + "if (xhr.readyState == 4) {");
			    // substring(7, length - 8) strips a 7-character prefix and an 8-character suffix,
			    // the lengths of "<value>" and "</value>", leaving the bare status word.
			    componentJavaScript.add ("                   " + "if (xhr.responseText.substring(7, xhr.responseText.length - 8) == \"fileExists\") {");
	            componentJavaScript.add ("                   \t" + "overWrite = window.confirm(configFileName + \" already exists! Overwrite?\");");
	            // Declining the overwrite prompt sends no further request, so the existing file is
	            // left as it is.
	            componentJavaScript.add ("                    " + "\tif (overWrite == true) {");
				componentJavaScript.add ("\t\t\t\t\t\t\t" + "now = new Date();");
			    // A fresh Date gives the save request its own timestamp, and open is called again
			    // on xhr before its new handler is set.
			    componentJavaScript.add ("\t\t\t\t\t\t\t" + "xhr.open(\"post\", \"" + "/web2cToolkit/Web2cEditor?param=<action><sessionId>\" + " +
	                                    referenceId + "_sessionId + \"</sessionId><command>\" + \"saveToFile\" + \"</command><value>\" + configFileName + \"</value><value>\" + param + \"</value><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);" );
                componentJavaScript.add ("                " + "\t\t\txhr.onreadystatechange = function() {");
                componentJavaScript.add ("               " + "\t\t\t\t" + "if (xhr.readyState == 4) {");
                // Only the "fileNotSaved" reply triggers an alert; any other reply is passed over
                // without a message.
                componentJavaScript.add ("                   " + "\t\t\t\t" + "if (xhr.responseText.substring(7, xhr.responseText.length - 8) == \"fileNotSaved\") {");
		        componentJavaScript.add ("\t\t\t\t\t\t\t\t\t\t" + "window.alert(\"File not saved! Component hierarchy inconsistent or attribute values incomplete! Please, enter/complete attribute values and confirm changes!\");");
                componentJavaScript.add ("                    " + "\t\t\t\t}");
                componentJavaScript.add ("                    " + "\t\t\t}");
                componentJavaScript.add ("                    " + "\t\t}");
				componentJavaScript.add ("\t\t\t\t\t\t\t" + "xhr.send(null);");
	            componentJavaScript.add ("                    " + "\t}");
	            componentJavaScript.add ("                   " + "}");
				// Any reply other than "fileExists" counts as a new file and is saved without
				// asking.
				componentJavaScript.add ("                   " + "else {");
				componentJavaScript.add ("\t\t\t\t\t\t" + "now = new Date();");
			    // Same save request as in the overwrite branch, sent without a prompt.
			    componentJavaScript.add ("\t\t\t\t\t\t" + "xhr.open(\"post\", \"" + "/web2cToolkit/Web2cEditor?param=<action><sessionId>\" + " +
	                                    referenceId + "_sessionId + \"</sessionId><command>\" + \"saveToFile\" + \"</command><value>\" + configFileName + \"</value><value>\" + param + \"</value><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);" );
                componentJavaScript.add ("                " + "\t\txhr.onreadystatechange = function() {");
                componentJavaScript.add ("               " + "\t\t\tif (xhr.readyState == 4) {");
                componentJavaScript.add ("                   " + "\t\t\tif (xhr.responseText.substring(7, xhr.responseText.length - 8) == \"fileNotSaved\") {");
		        componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "window.alert(\"File not saved! Component hierarchy inconsistent or attribute values incomplete! Please, enter/complete attribute values and confirm changes!\");");
                componentJavaScript.add ("                    " + "\t\t\t}");
                componentJavaScript.add ("                    " + "\t\t}");
                componentJavaScript.add ("                    " + "\t}");
				componentJavaScript.add ("\t\t\t\t\t\t" + "xhr.send(null);");
	            componentJavaScript.add ("                   " + "}");
			    componentJavaScript.add ("               " + "}");
       	        componentJavaScript.add ("           " + "}");
                // This send starts the checkFile request opened above; the save requests are only
                // opened inside its handler.
                componentJavaScript.add ("\t\t\t" + "xhr.send(null);");
        	    componentJavaScript.add ("\t\t" + "} catch (e) {");
        		componentJavaScript.add ("\t\t\t" + "window.alert(\"Error saving to file\");");
       		    componentJavaScript.add ("\t\t" + "}");
        	    componentJavaScript.add ("\t" + "}");
    		}

    	} else if (uri.split(":")[1].substring(2).equals("readFromFile")) {

    		// readFromFile loads a configuration file from the server, redraws one placeholder per
    		// component that has bounds, and fills the attribute list with each entry's
    		// attributes.
    		componentJavaScript.add ("\t" + "function readFromFile() {");
    		componentJavaScript.add ("\t\t" + "try {");
    		componentJavaScript.add ("\t\t\t" + "var param = \" \";");
    		componentJavaScript.add ("\t\t\t" + "var now = new Date();");
    		componentJavaScript.add ("\t\t\t" + "var elementId;");
    		componentJavaScript.add ("\t\t\t" + "var response1;");
    		componentJavaScript.add ("\t\t\t" + "var response2;");
    		componentJavaScript.add ("\t\t\t" + "var i;");
    		componentJavaScript.add ("\t\t\t" + "var j;");
    		componentJavaScript.add ("\t\t\t" + "var k;");
    		componentJavaScript.add ("\t\t\t" + "var bounds;");
    		componentJavaScript.add ("\t\t\t" + "var x1;");
    		componentJavaScript.add ("\t\t\t" + "var x2;");
    		componentJavaScript.add ("\t\t\t" + "var y1;");
    		componentJavaScript.add ("\t\t\t" + "var y2;");
    		componentJavaScript.add ("\t\t\t" + "var width;");
    		componentJavaScript.add ("\t\t\t" + "var height;");
    		componentJavaScript.add ("\t\t\t" + "var element1;");
    		componentJavaScript.add ("\t\t\t" + "var element2;");
    		componentJavaScript.add ("\t\t\t" + "if (selectedElement != null) {");
    		componentJavaScript.add ("\t\t\t\t" + "selectedElement.style.borderStyle = \"solid\";");
    		componentJavaScript.add ("\t\t\t" + "}");
    		// The file name comes from the same text input used by saveToFile and showPreview.
    		componentJavaScript.add ("\t\t\t" + "configFileName = document.getElementById(textInputId).value;");
    		componentJavaScript.add ("\t\t\t" + "var componentList = document.getElementById(componentListId);");
    		componentJavaScript.add ("\t\t\t" + "var parentElement = document.getElementById(drawingFrameId);");
    		componentJavaScript.add ("\t\t\t" + "xhr.open(\"post\", \"" + "/web2cToolkit/Web2cEditor?param=<action><sessionId>\" + " +
                                     referenceId + "_sessionId + \"</sessionId><command>\" + \"readFromFile\" + \"</command><value>\" + configFileName + \"</value><value>\" + param + \"</value><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);" );
    		// All redrawing happens in this handler after readyState 4, when the full response
    		// text is available.
    		componentJavaScript.add ("\t\t\t" + "xhr.onreadystatechange = function() {");
    		componentJavaScript.add ("\t\t\t\t" + "if (xhr.readyState == 4) {");
			componentJavaScript.add ("\t\t\t\t\t" + "try {");
	        // The last 8 characters, one "</value>", are dropped before splitting so no empty
	        // trailing entry appears: "<value>A</value><value>B</value>" yields "<value>A" and
	        // "<value>B".
	        componentJavaScript.add ("\t\t\t\t\t\t" + "response1 = xhr.responseText.substring(0, xhr.responseText.length - 8).split(\"</value>\");");
    		// Each pass handles one component; because the attribute list is cleared and refilled
    		// every pass, it shows the last component's attributes when the loop ends.
    		componentJavaScript.add ("\t\t\t\t\t\t" + "for (i = 0; i < response1.length; i++) {");
    		// The regex has no g flag, so only the first "<value>" is removed. "&#044;" is the
    		// HTML numeric reference for a comma and separates the fields of one entry. Each field
    		// looks like "[name]value": name lies between the first "[" and the last "]", and
    		// value is the text after the first "]". For example, "[type]Label" gives attribute
    		// "type" and value "Label".
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "response2 = response1[i].replace(/<value>/, \"\").split(\"&#044;\");");
	        // Field 0 carries the component's id; its value is kept in elementId for the image
	        // created below.
	        componentJavaScript.add ("\t\t\t\t\t\t\t" + "var attribute = response2[0].substring(response2[0].indexOf(\"[\") + 1," +
                                                          "response2[0].lastIndexOf(\"]\"));");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "var serverData = response2[0].split(\"]\");");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "var value = serverData[1];");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "elementId = value;");
    		// The type and sectionId rows are reset first; type is an HTML cell, so innerHTML is
    		// set, while sectionId is an input, so value is set.
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element1 = document.getElementById(attributeListId + \"_typeAttribute\");");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element1.innerHTML = \"type\";");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element2= document.getElementById(attributeListId + \"_typeValue\");");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element2.innerHTML = \" \";");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element1 = document.getElementById(attributeListId + \"_sectionIdAttribute\");");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element1.innerHTML = \"sectionId\";");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element2= document.getElementById(attributeListId + \"_sectionIdValue\");");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element2.value = \" \";");
			// attributeListRows general rows are blanked so values from the previous entry do not
			// remain in rows this entry does not fill.
			componentJavaScript.add ("\t\t\t\t\t\t\t" + "for (k = 0; k < attributeListRows; k++) {");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t" + "element1 = document.getElementById(attributeListId + \"_cellAttribute\" + String(k));");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t" + "element1.innerHTML = \" \";");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t" + "element2 = document.getElementById(attributeListId + \"_cellValue\" + String(k));");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t" + "element2.value = \" \";");
			componentJavaScript.add ("\t\t\t\t\t\t\t" + "}");
    		// Field 1 fills the type row with its own name and value, replacing the placeholder
    		// label set above.
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "attribute = response2[1].substring(response2[1].indexOf(\"[\") + 1," +
                                                          "response2[1].lastIndexOf(\"]\"));");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "serverData = response2[1].split(\"]\");");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "value = serverData[1];");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element1 = document.getElementById(attributeListId + \"_typeAttribute\");");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element1.innerHTML = attribute;");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element2= document.getElementById(attributeListId + \"_typeValue\");");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element2.innerHTML = value;");
    		// Field 2 fills the sectionId row the same way.
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "attribute = response2[2].substring(response2[2].indexOf(\"[\") + 1," +
                                                          "response2[2].lastIndexOf(\"]\"));");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "serverData = response2[2].split(\"]\");");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "value = serverData[1];");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element1 = document.getElementById(attributeListId + \"_sectionIdAttribute\");");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element1.innerHTML = attribute;");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element2 = document.getElementById(attributeListId + \"_sectionIdValue\");");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "element2.value = value;");
    		// Fields from index 3 on go into general rows 0, 1, 2 and so on, in file order; more
    		// fields than attributeListRows would look up rows that do not exist.
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "for (j = 3; j < response2.length; j++) {");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t" + "attribute = response2[j].substring(response2[j].indexOf(\"[\") + 1," +
                                                              "response2[j].lastIndexOf(\"]\"));");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t" + "serverData = response2[j].split(\"]\");");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t" + "value = serverData[1];");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t" + "element1 = document.getElementById(attributeListId + \"_cellAttribute\" + String(j-3));");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t" + "element1.innerHTML = attribute;");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t" + "element2 = document.getElementById(attributeListId + \"_cellValue\" + String(j-3));");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t" + "element2.value = value;");
    		// Only entries with a bounds attribute get a placeholder image in the drawing frame.
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t" + "if (attribute == \"bounds\") {");
  	        componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "bounds = value.split(\",\");");
  	        // Each coordinate is halved and rounded, so the editor draws components at half the
  	        // size stored in the file. Bounds "100,40,300,140" give x1 50, y1 20, x2 150, y2 70.
  	        componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "x1 = Math.round(bounds[0] / 2);");
     	    componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "y1 = Math.round(bounds[1] / 2);");
     	    componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "x2 = Math.round(bounds[2] / 2);");
     	    componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "y2 = Math.round(bounds[3] / 2);");
  		    // Width and height are plain differences of the halved corners, 100 by 50 in the
  		    // example above; this does not add 1 as decodeAttributes does.
  		    componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "width = parseInt(x2 - x1);");
  		    componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "height = parseInt(y2 - y1);");
  	        componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "var childElement = document.createElement(\"img\");");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "childElement.id = elementId;");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "childElement.style.borderWidth = \"1px\";");
            componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "childElement.style.borderStyle = \"solid\";");
            componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "childElement.style.borderColor = \"black\";");
            componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "childElement.style.backgroundColor = \"white\";");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "childElement.style.position = \"absolute\";");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "childElement.style.left = x1 + \"px\";");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "childElement.style.top = y1 + \"px\";");
            componentJavaScript.add ("\t\t\t                        childElement.style.minWidth = \"1px\";");
            componentJavaScript.add ("\t\t\t                        childElement.style.minHeight = \"1px\";");
            componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "if (browser == \"MSIE\") {");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t\t" + "childElement.style.width = String(width) + \"px\";");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t\t" + "childElement.style.height = String(height) + \"px\";");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "}");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "else {");
    		// As in addComponent, browsers other than MSIE subtract the two 1px borders, so the
    		// 100 by 50 example gets a 98 by 48 content box.
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t\t" + "childElement.style.width = String(width - (2 * parseInt(childElement.style.borderWidth.substring(0, childElement.style.borderWidth.length - 2)))) + \"px\";");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t\t" + "childElement.style.height = String(height - (2 * parseInt(childElement.style.borderWidth.substring(0, childElement.style.borderWidth.length - 2)))) + \"px\";");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "}");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "parentElement.appendChild(childElement);");
    		// Here handlers are attached only when browser equals one of these exact strings; a
    		// browser value matching none of them leaves the image without click and drag
    		// handlers.
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "if (browser == \"Microsoft Internet Explorer\") {");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t\t" + "childElement.attachEvent(\"onclick\", selectedElementClick);");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t\t" + "childElement.attachEvent(\"onmousedown\", selectedElementMouseDown);");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t\t" + "childElement.attachEvent(\"onmouseup\", selectedElementMouseUp);");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "}");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "if ((browser == \"Netscape\") || (browser == \"Opera\")) {");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t\t" + "childElement.addEventListener(\"click\", selectedElementClick, false);");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t\t" + "childElement.addEventListener(\"mousedown\", selectedElementMouseDown, false);");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t\t" + "childElement.addEventListener(\"mouseup\", selectedElementMouseUp, false);");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t\t" + "}");
    		componentJavaScript.add ("\t\t\t\t\t\t\t\t" + "}");
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "}");
    		// Called once per entry, on childElement, which is the last image created so far
    		// because var makes it visible across loop passes.
    		componentJavaScript.add ("\t\t\t\t\t\t\t" + "updateIcons(childElement);");
    		componentJavaScript.add ("\t\t\t\t\t\t" + "}");
    		// After the loop, the last image drawn becomes the selection and is marked with a
    		// dotted border.
    		componentJavaScript.add ("\t\t\t\t\t\t" + "selectElement(childElement);");
    		componentJavaScript.add ("\t\t\t\t\t\t" + "selectedElement.style.borderStyle = \"dotted\";");
    		componentJavaScript.add ("\t\t\t\t\t\t" + "parentElement.style.borderStyle = \"solid\";");
    		componentJavaScript.add ("\t\t\t\t\t" + "} catch (e) {");
    		componentJavaScript.add ("\t\t\t\t\t\t" + "window.alert(\"Error reading from file\");");
    		componentJavaScript.add ("\t\t\t\t\t" + "}");    		
    		componentJavaScript.add ("\t\t\t\t" + "}");
    		componentJavaScript.add ("\t\t\t" + "}");
    		componentJavaScript.add ("\t\t\t" + "xhr.send(null);");
    		componentJavaScript.add ("\t\t" + "} catch (e) {");
    		componentJavaScript.add ("\t\t\t" + "window.alert(\"Error reading from file\");");
    		componentJavaScript.add ("\t\t" + "}");
    		componentJavaScript.add ("\t" + "}");

    	} else if (uri.split(":")[1].substring(2).equals("confirmAttributeChanges")) {

    		// confirmAttributeChanges sends the edited attribute list of the selected element to
    		// the server, unless the list still holds an unfilled placeholder.
    		componentJavaScript.add ("\t" + "function confirmAttributeChanges() {");
    		componentJavaScript.add ("\t\t" + "try {");
    		componentJavaScript.add ("\t\t\t" + "var param = \" \";");
    		componentJavaScript.add ("\t\t\t" + "var notconfirmed = 0;");
    		componentJavaScript.add ("\t\t\t" + "var now = new Date();");
    		// Requires a selected element; with none, reading id throws and the catch shows the
    		// error alert.
    		componentJavaScript.add ("\t\t\t" + "var elementId = selectedElement.id;");
    		componentJavaScript.add ("\t\t\t" + "updateIcons(selectedElement);");
    		// postAttributeList returns the attribute list as one string, which is sent below as
    		// the second value.
    		componentJavaScript.add ("\t\t\t" + "var list = postAttributeList();");
    		// "enter Id" and "enter sectionId" are placeholder texts; finding either means a
    		// required field is still empty.
    		componentJavaScript.add ("\t\t\t" + "if (list.indexOf(\"enter Id\") != -1) {");
    		componentJavaScript.add ("\t\t\t\t" + "window.alert(\"Changes not confirmed! Please, enter Id!\")");
    		componentJavaScript.add ("\t\t\t\t" + "notconfirmed = 1;");
    		componentJavaScript.add ("\t\t\t" + "}");
    		// Both checks run, so a list missing both fields shows two alerts and notconfirmed
    		// becomes 2.
    		componentJavaScript.add ("\t\t\t" + "if (list.indexOf(\"enter sectionId\") != -1) {");
    		componentJavaScript.add ("\t\t\t\t" + "window.alert(\"Changes not confirmed! Please, enter sectionId!\")");
    		componentJavaScript.add ("\t\t\t\t" + "notconfirmed = notconfirmed + 1;");
    		componentJavaScript.add ("\t\t\t" + "}");
    		// The request goes out only when neither placeholder was found.
    		componentJavaScript.add ("\t\t\t" + "if (notconfirmed == 0) {");
    		componentJavaScript.add ("\t\t\t\t" + "xhr.open(\"post\", \"" + "/web2cToolkit/Web2cEditor?param=<action><sessionId>\" + " +
                                     referenceId + "_sessionId + \"</sessionId><command>\" + \"confirmAttributeChanges\" + \"</command><value>\" + elementId + \"</value><value>\" + list + \"</value><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);" );
    		// An empty handler: the server's reply to a confirmation is not used.
    		componentJavaScript.add ("\t\t\t\t" + "xhr.onreadystatechange = function() {};");
    		componentJavaScript.add ("\t\t\t\t" + "xhr.send(null);");
    		componentJavaScript.add ("\t\t\t" + "}");
    		componentJavaScript.add ("\t\t" + "} catch (e) {");
    		componentJavaScript.add ("\t\t\t" + "window.alert(\"Error conforming attribute changes\");");
    		componentJavaScript.add ("\t\t" + "}");
    		componentJavaScript.add ("\t" + "}");
    		
    	} else if (uri.split(":")[1].substring(2).equals("resetPage")) {

    		// resetPage clears the drawing by starting resetAll every 200ms; each tick removes one
    		// component, so n components take about n + 1 ticks.
    		componentJavaScript.add ("\t" + "function resetPage() {");
    		componentJavaScript.add ("\t\t" + "try {");
    		// The interval handle is stored in the shared resetTimer so resetAll can clear it when
    		// nothing is left to remove.
    		componentJavaScript.add ("\t\t\t" + "resetTimer = setInterval(resetAll, 200);");
    		componentJavaScript.add ("\t\t" + "} catch (e) {");
    		componentJavaScript.add ("\t\t\t" + "window.alert(\"Error resetting page\");");
    		componentJavaScript.add ("\t\t" + "}");
    		componentJavaScript.add ("\t" + "}");

    	} else if (uri.split(":")[1].substring(2).equals("nextComponent")) {

    		// nextComponent moves the selection to the component after the selected one, wrapping
    		// from the last component to the first.
    		componentJavaScript.add ("\t" + "function nextComponent() {");
    		componentJavaScript.add ("\t\t" + "try {");
    		componentJavaScript.add ("\t\t\t" + "var index;");
    		componentJavaScript.add ("\t\t\t" + "var nextElement;");
    		componentJavaScript.add ("\t\t\t" + "var parentElement = document.getElementById(drawingFrameId);");
    		componentJavaScript.add ("\t\t\t" + "var childElements = parentElement.childNodes;");
    		componentJavaScript.add ("\t\t\t" + "var element = selectedElement;");
    		// Searching starts at childOffset, so the fixed nodes of the frame are never selected
    		// this way.
    		componentJavaScript.add ("\t\t\t" + "for (var i = childOffset; i < childElements.length; i++) {");
    		componentJavaScript.add ("\t\t\t\t" + "if (element == childElements[i]) {;");
    		componentJavaScript.add ("\t\t\t\t\t" + "index = i;");
    		componentJavaScript.add ("\t\t\t\t" + "}");
    		componentJavaScript.add ("\t\t\t" + "}");
    		// If the selected element is not the last child, the next sibling is selected.
    		componentJavaScript.add ("\t\t\t" + "if (index != (childElements.length - 1)) {");
    		componentJavaScript.add ("\t\t\t\t" + "selectElement(childElements[index + 1]);");
    		componentJavaScript.add ("\t\t\t" + "}");
    		// From the last child the selection wraps to childOffset, the first component.
    		componentJavaScript.add ("\t\t\t" + "else {");
    		componentJavaScript.add ("\t\t\t\t" + "selectElement(childElements[childOffset]);");
    		componentJavaScript.add ("\t\t\t" + "}");
    		componentJavaScript.add ("\t\t" + "} catch (e) {");
    		componentJavaScript.add ("\t\t\t" + "window.alert(\"Error selecting next component\");");
    		componentJavaScript.add ("\t\t" + "}");
    		componentJavaScript.add ("\t" + "}");

    	}
    		
        
        // The caller receives the lines in order and must emit them one per line in a script
        // block.
        return componentJavaScript;
        
    }
    

    /**
     * Escapes the characters that would end or break a quoted HTML attribute; a null input returns
     * null, which concatenation then writes as "null".
     */
    private static String escapeAttribute (String text) {
        if (text == null) {
            return null;
        }
        // Double quote, single quote, less-than and greater-than become entity references.
        return text.replace("\"", "&quot;").replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
    }


    /**
     * Resets every display field to a default, then overwrites fields from the names it
     * recognises; unknown names are ignored. A repeated name overwrites the earlier value, so the
     * last occurrence wins.
     */
    private void decodeAttributes (ArrayList <String> attributeNames, ArrayList <String> attributeValues) {

        int xLeft = 0;
        int yTop = 0;
        int xRight = 0;
        int yBottom = 0;

    	// These defaults apply when an attribute is absent; uri defaults to "", which getHTML and
    	// getJavaScript cannot split into an action.
    	caption = "";
    	color = "black";
        backgroundColor = "white";
        fontSize = "18px";
        fontThickness = "normal";
    	toolTipText = "";
    	uri = "";
    	
    	// Iterates over the names list; the values list must hold at least as many entries, or
    	// get(i) throws IndexOutOfBoundsException.
    	for (int i = 0; i < attributeNames.toArray().length; i++) {
    		
    		String name = attributeNames.get(i);
    		String value = attributeValues.get(i);
    		
    		// Uses referenceId, so the constructor sets it before this method is called.
    		if (name.equals("id")) { id = referenceId + "_" + value; }
    		// bounds is "left,top,right,bottom" in pixels with inclusive right and bottom edges.
    		if (name.equals("bounds")) {
    			// Each part must be a plain integer; spaces or fewer than four parts make
    			// Integer.valueOf or the array index throw.
    			xLeft = Integer.valueOf(value.split(",")[0]);
    			yTop = Integer.valueOf(value.split(",")[1]);
    			xRight = Integer.valueOf(value.split(",")[2]);
    			yBottom = Integer.valueOf(value.split(",")[3]);
                marginLeft = Integer.valueOf(xLeft).toString() + "px";
                marginTop = Integer.valueOf(yTop).toString() + "px";
                // Edges are inclusive, so 1 is added: "10,20,109,49" gives width 100px and height
                // 30px.
                width = Integer.valueOf(xRight - xLeft + 1).toString() + "px";
                height = Integer.valueOf(yBottom - yTop + 1).toString() + "px";
    		}
        	// tooltipText is matched with a lowercase t in "tip"; the other recognised names are
        	// id, bounds, caption and uri.
        	if (name.equals("caption")) { caption = value; }
        	if (name.equals("tooltipText")) { toolTipText = value; }
        	if (name.equals("uri")) { uri = value; }
    		
    	}

    }
    
}
