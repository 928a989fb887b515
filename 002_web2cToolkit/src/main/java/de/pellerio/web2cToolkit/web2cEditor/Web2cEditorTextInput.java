package de.pellerio.web2cToolkit.web2cEditor;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.util.ArrayList;

/**
 * This is the class for the web version of the java swing TextInput
 *
 */
public class Web2cEditorTextInput implements IWeb2cConstants {

    /**
	 * The id of reference to which this component belongs
	 */
	private String referenceId = null;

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
	 * The tool tip text of this component
	 */
	private String toolTipText = null;

    /**
	 * The background color of this component
	 */
	private String backgroundColor = null;

    /**
	 * The text components alignment within this component
	 */
	private String textAlignment = null;

    /**
	 * The font size of the text (in pixels)
	 */
	private String fontSize = null;

    /**
	 * The font thickness of the component
	 */
	private String fontThickness = null;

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
	 * Complex Web2cEditorTextInput constructor
	 *
     * @param refId String with the Editor Component (session) reference id
     * @param names ArrayList<String> with the names of the component attributes
     * @param values ArrayList<String> with the values of the component attributes
	 */
    public Web2cEditorTextInput(String refId,ArrayList<String> names,ArrayList<String> values) {
		referenceId = refId;
        decodeAttributes(names,values);
    }

    /**
	 * Main Data Method: returns an ArrayList<String> with the HTML necessary for
     * the representation of the Web2cEditorTextInput
     *
     * @return ArrayList<String> with the Component HTML
	 */
    public ArrayList<String> getHTML() {
        ArrayList<String> componentHTML = new ArrayList<String>();
        String html = null;

        html = "\t\t\t<input type=\"text\" id=\""+escapeHtml(id)+"\" value=\"Enter Configuration File Name\" title=\""+escapeHtml(toolTipText)+"\"";
        html = html+" style=\"position:absolute; left:"+marginLeft+"; top:"+marginTop+"; width:"+width+"; height:"+height+"; color:black; background-color:"+escapeHtml(backgroundColor)+"; border-style:"+borderStyle+"; border-width:"+borderWidth+"; border-color:"+escapeHtml(borderColor)+"; font-size:"+fontSize+"; font-weight:"+fontThickness+"; text-align:"+escapeHtml(textAlignment)+";\"";
        html = html+">";
        componentHTML.add(html);

		//return result
		return componentHTML;
	}

    /**
	 * Main Data Method: returns an ArrayList<String> with the JavaScript necessary for
     * the run-time functionality of the Web2cEditorTextInput
     *
     * @return ArrayList<String> with the Component JavaScipt
	 */
    public ArrayList<String> getJavaScript() {
        ArrayList<String> componentJavaScript = new ArrayList<String>();

        componentJavaScript.add("\t//EditorTextInput: "+escapeJs(id));
        componentJavaScript.add("\tvar textInputId = \""+escapeJs(id)+"\";");
        componentJavaScript.add("\tvar configFileName;");
        
		//return result
		return componentJavaScript;
	}

    private static String escapeHtml(String s) {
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
	 * return nothing: sets attribute-values after parsing the incoming strings into data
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
        String name;
        String value;

        //declare and initialize the variables to their default values
        toolTipText = "";
        backgroundColor = "white";
        textAlignment = "left";
        fontSize = "18px";
        fontThickness = "normal";
        borderStyle = "solid";
        borderWidth = "1px";
        borderColor = "black";

        //read in the incoming parameter attributeValues pairs
        for (int i=0; i<attributeNames.toArray().length; i++) {
            name = attributeNames.get(i);
            value = attributeValues.get(i);
            
            if (name.equals("id")) {
                id = referenceId+"_"+value;
            }
            if (name.equals("bounds")) {
                xLeft = (Integer.valueOf(value.split(",")[0])).intValue();
                yTop = (Integer.valueOf(value.split(",")[1])).intValue();
                xRight = (Integer.valueOf(value.split(",")[2])).intValue();
                yBottom = (Integer.valueOf(value.split(",")[3])).intValue();

                marginLeft = new String(Integer.valueOf(xLeft).toString())+"px";
                marginTop = new String(Integer.valueOf(yTop).toString())+"px";
                width = new String(Integer.valueOf(xRight-xLeft+1).toString())+"px";
                height = new String(Integer.valueOf(yBottom-yTop+1).toString())+"px";
            }
            if (name.equals("backgroundColor")) { backgroundColor = value; }
            if (name.equals("alignment")) { textAlignment = value; }
            if (name.equals("fontSize")) {
                if (value.equals("small")) { fontSize = "12px"; }
                else {
                    if (value.equals("medium")) { fontSize = "18px"; }
                    else { fontSize = "24px"; }
                }
            }
            if (name.equals("fontThickness")) {
                if (value.equals("normal")) { fontThickness = "normal"; }
                else { fontThickness = "bold"; }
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
            if (name.equals("tooltipText")) { toolTipText = value; }
        }

        //If appliable; adjust width and height for the border. [WEB ONLY] Borders are not inlcuded in the sizing
        if (borderStyle.equals("solid")) {
            width = new String(String.valueOf((Integer.valueOf(width.split("p")[0])).intValue()-2*((Integer.valueOf(borderWidth.split("p")[0])).intValue())))+"px";
            height = new String(String.valueOf((Integer.valueOf(height.split("p")[0])).intValue()-2*((Integer.valueOf(borderWidth.split("p")[0])).intValue())))+"px";
        }
    }
}
