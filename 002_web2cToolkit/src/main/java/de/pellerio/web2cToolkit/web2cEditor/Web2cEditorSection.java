package de.pellerio.web2cToolkit.web2cEditor;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This is the class for the web version of the java swing Section
 *
 */
public class Web2cEditorSection implements IWeb2cConstants {

    /**
	 * The ArrayList of the Section elements
	 */
	private ArrayList<Object> sectionsElements = new ArrayList<Object>();

    /**
	 * The ArrayList<ArrayList<String>> with the HTML representation of the elements
	 */
	private ArrayList<ArrayList<String>> sectionsElementsHTML = new ArrayList<ArrayList<String>>();

    /**
	 * The ArrayList<ArrayList<String>> with the JavaScript representation of the elements
	 */
	private ArrayList<ArrayList<String>> sectionsElementsJavaScript = new ArrayList<ArrayList<String>>();

    /**
	 * The string with the URL of the Host
	 */
    private String hostURL = null;
    
    /**
	 * The id of reference to which this component belongs
	 */
	private String referenceId = null;

    /** The Editor Section referencePoint**/
    private String referencePoint = null;
    
    /**
	 * The unique identifier for this component
	 */
	private String id = null;

    /**
	 * The width of the component (in pixels)
	 */
	private String width = null;

    /**
	 * The height of the component (in pixels)
	 */
	private String height = null;

    /**
	 * The left margin of the component (in pixels)
	 */
	private String marginLeft = null;

    /**
	 * The top margin of the component (in pixels)
	 */
	private String marginTop = null;
        
    /**
	 * The style of the border
	 */
	private String borderStyle = null;

    /**
	 * The width of the border (in pixels)
	 */
	private String borderWidth = null;

    /**
	 * The color of the border
	 */
	private String borderColor = null;

    /**
	 * The background color of the component
	 */
	private String backgroundColor = null;

    /** The privilege level for the user currently using the Editor Section**/
    private String userPrivilege = null;
        
	/**
	 * Complex Web2cEditorSection Constructor
	 * 
     * @param url String with the URL of the Editor Host
     * @param refId String with the Editor Component (session) reference id
     * @param refPoint String with the Editor Section referencePoint
     * @param attributeNames ArrayList<String> with the section attribute names
     * @param attributeValues ArrayList<String> with the section attribute values
     * @param elementsNames ArrayList<String> with the SectionElement names
     * @param elementsAttributeNames ArrayList<ArrayList<String>> with the SectionElement attribute names
     * @param elementsAttributeValues ArrayList<ArrayList<String> with the SectionElement attribute values
     * @param privilege String with the privilege level for the user currently using the Editor Section
	 */
    public Web2cEditorSection(String url,String refId,String refPoint,ArrayList<String> attributeNames,ArrayList<String> attributeValues,ArrayList<String> elementsNames,ArrayList<ArrayList<String>> elementsAttributeNames,ArrayList<ArrayList<String>> elementsAttributeValues,String privilege) {
        hostURL = url;
        referenceId = refId;
        referencePoint = refPoint;
        userPrivilege = "layman";
        
        if (privilege == null) {
            userPrivilege = "layman";
        } else {
            userPrivilege = privilege;
        }

        decodeAttributes(attributeNames,attributeValues);
        setSectionElements(elementsNames,elementsAttributeNames,elementsAttributeValues);
    }

    /**
	 * return ArrayList<Object> with the Section objects that have been created
	 * 
     * @return ArrayList<Object> with the Section objects that have been created
	 */
    public ArrayList<Object> getComponents() {
        ArrayList<Object> list = new ArrayList<Object>();
        Iterator<Object> it = sectionsElements.iterator();

        while (it.hasNext()) {
            list.add(it.next());
        }

		//return result
		return list;
	}

    /**
	 * Main Data Method: returns an ArrayList<String> with the HTML necessary for
     * the representation of the Web2cEditorSection
     * 
     * @return ArrayList<String> with the Section HTML
	 */
    public ArrayList<String> getHTML() {
        ArrayList<String> sectionHTML = new ArrayList<String>();

        sectionHTML.add("\t\t<div id=\""+escapeHtml(id)+"\" style=\"position:absolute; left:"+marginLeft+"; top:"+marginTop+"; width:"+width+"; height:"+height+"; background-color:"+escapeHtml(backgroundColor)+"; border-style:"+borderStyle+"; border-width:"+borderWidth+"; border-color:"+escapeHtml(borderColor)+";\">");

        //assemble the HTML for this Section
        Iterator<ArrayList<String>> listIt = sectionsElementsHTML.iterator();
        while (listIt.hasNext()) {
            Iterator<String> lineIt = (listIt.next()).iterator();
            while (lineIt.hasNext()) {
                sectionHTML.add(lineIt.next());
            }
        }

        sectionHTML.add("\t\t</div>");

		//return result
		return sectionHTML;
	}

    /**
	 * Main Data Method: returns an ArrayList<String> with the JavaScript necessary for
     * the run-time functionality of the Web2cEditorSection
     * 
     * @return ArrayList<String> with the Section JavaScript
	 */
    public ArrayList<String> getJavaScript() {
        ArrayList<String> sectionJavaScript = new ArrayList<String>();

        sectionJavaScript.add("\t//EditorSection: "+escapeJs(id));
        sectionJavaScript.add("\tvar sectionId = \""+escapeJs(id)+"\";");

        //assemble the JavaScript for this Section
        Iterator<ArrayList<String>> listIt = sectionsElementsJavaScript.iterator();
        while (listIt.hasNext()) {
            Iterator<String> lineIt = (listIt.next()).iterator();
            while (lineIt.hasNext()) {
                sectionJavaScript.add(lineIt.next());
            }
        }

		//return result
		return sectionJavaScript;
	}

    static String escapeHtml(String s) {
        String text = String.valueOf(s);
        StringBuilder sb = new StringBuilder(text.length());
        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJs(String s) {
        String text = String.valueOf(s);
        StringBuilder sb = new StringBuilder(text.length());
        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': case '>': case '&':
                    sb.append(String.format("\\u%04x", (int) c)); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
	 * Set the attribute-values, after parsing the incoming strings into data
	 * 
     * @param attributeNames ArrayList<String> with the names of the component attributes
     * @param attributeValues ArrayList<String> with the values of the component attributes
	 */
    private void decodeAttributes(ArrayList<String> attributeNames,ArrayList<String> attributeValues) {
        //local variables
        int xLeft = 0;
        int yTop = 0;
        int xRight = 0;
        int yBottom = 0;
        int xRef = 0;
        int yRef = 0;
        String name;
        String value;

        //declare and initialize the variables to their default values
        borderStyle = "none";
        borderWidth = "1px";
        borderColor = "black";
        backgroundColor = "white";

        //read in the incoming parameter attributeValues pairs
        for (int i=0; i<attributeNames.toArray().length; i++) {
            name = attributeNames.get(i);
            value = attributeValues.get(i);

            //translate incoming Editor Component attributes to HTML equivalent attributes
            if (name.equals("id")) {
                id = referenceId+"_"+value;
            }
            if (name.equals("bounds")) {
                xRef =  Integer.valueOf(referencePoint.split(",")[0]);
                yRef =  Integer.valueOf(referencePoint.split(",")[1]);
                
                xLeft = (Integer.valueOf(value.split(",")[0])).intValue() + xRef;
                yTop = (Integer.valueOf(value.split(",")[1])).intValue() + yRef;
                xRight = (Integer.valueOf(value.split(",")[2])).intValue() + xRef;
                yBottom = (Integer.valueOf(value.split(",")[3])).intValue() + yRef;

                marginLeft = new String(Integer.valueOf(xLeft).toString())+"px";
                marginTop = new String(Integer.valueOf(yTop).toString())+"px";
                width = new String(Integer.valueOf(xRight-xLeft+1).toString())+"px";
                height = new String(Integer.valueOf(yBottom-yTop+1).toString())+"px";
            }
            if (name.equals("border")) {
                if (value.equals("thin")) { borderWidth = "1px"; borderStyle = "solid"; }
                else {
                    if (value.equals("thick")) { borderStyle = "solid"; borderWidth = "3px"; }
                    else { borderStyle = "none"; }
                }
            }
            if (name.equals("borderColor")) { borderColor = value; }
            if (name.equals("borderColor")) { borderColor = value; }
            if (name.equals("backgroundColor")) { backgroundColor = value; }
        }

        //If appliable; adjust width and height for the border. [WEB ONLY] Borders are not inlcuded in the sizing
        if (borderStyle.equals("solid")) {
            width = new String(String.valueOf(Integer.valueOf(width.split("p")[0]).intValue()-2*(Integer.valueOf(borderWidth.split("p")[0]).intValue())))+"px";
            height = new String(String.valueOf(Integer.valueOf(height.split("p")[0]).intValue()-2*(Integer.valueOf(borderWidth.split("p")[0]).intValue())))+"px";
        }
    }

    /**
	 * Store the SectionElement attribute-values, after parsing the incoming strings into data; return nothing
	 * 
     * @param elementsNames ArrayList<String> with the SectionElement names
     * @param elementsAttributeNames ArrayList<ArrayList<String>> with the SectionElement attribute names
     * @param elementsAttributeValues ArrayList<ArrayList<String> with the SectionElement attribute values
	 */
    private void setSectionElements(ArrayList<String> elementsNames,ArrayList<ArrayList<String>> elementsAttributeNames,ArrayList<ArrayList<String>> elementsAttributeValues) {
        Iterator<String> nameIt = elementsNames.iterator();
        Iterator<ArrayList<String>> valueListIt = elementsAttributeValues.iterator();
        Iterator<ArrayList<String>> nameListIt = elementsAttributeNames.iterator();
        while (nameListIt.hasNext()) {
            String element = nameIt.next();
            ArrayList<String> names = nameListIt.next();
            ArrayList<String> values = valueListIt.next();

            if ("EditorComponentList".equals(element)) {
                Web2cEditorComponentList component = new Web2cEditorComponentList(referenceId,names,values);
                sectionsElements.add(component);
                sectionsElementsHTML.add(component.getHTML());
                sectionsElementsJavaScript.add(component.getJavaScript());
            }
            if ("EditorTextInput".equals(element)) {
                Web2cEditorTextInput component = new Web2cEditorTextInput(referenceId,names,values);
                sectionsElements.add(component);
                sectionsElementsHTML.add(component.getHTML());
                sectionsElementsJavaScript.add(component.getJavaScript());
            }
            if ("EditorActionButton".equals(element)) {
                Web2cEditorActionButton component = new Web2cEditorActionButton(hostURL,referenceId,names,values,userPrivilege);
                sectionsElements.add(component);
                sectionsElementsHTML.add(component.getHTML());
                sectionsElementsJavaScript.add(component.getJavaScript());
            }
            if ("EditorAttributeList".equals(element)) {
                Web2cEditorAttributeList component = new Web2cEditorAttributeList(referenceId,names,values);
                sectionsElements.add(component);
                sectionsElementsHTML.add(component.getHTML());
                sectionsElementsJavaScript.add(component.getJavaScript());
            }
            if ("EditorDrawingFrame".equals(element)) {
                Web2cEditorDrawingFrame component = new Web2cEditorDrawingFrame(referenceId,names,values);
                sectionsElements.add(component);
                sectionsElementsHTML.add(component.getHTML());
                sectionsElementsJavaScript.add(component.getJavaScript());
            }
        }
    }
}
