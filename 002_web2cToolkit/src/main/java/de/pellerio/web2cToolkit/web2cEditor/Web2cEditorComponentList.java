package de.pellerio.web2cToolkit.web2cEditor;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This is the class for the web version of the java swing ComponentList
 *
 */
public class Web2cEditorComponentList implements IWeb2cConstants {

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
	 * The strings that will appear in the component
	 */
	private ArrayList<String> caption = null;

    /**
	 * The font color of the text in this component
	 */
	private String color = null;

    /**
	 * The background color of this component
	 */
	private String backgroundColor = null;

    /**
	 * The tool tip text of this component
	 */
	private String toolTipText = null;

    /**
	 * The number of rows this ComponentList will display
	 */
	private String rows = null;

    /**
	 * Complex Web2cEditor Component Constructor
	 *
     * @param refId String with the Editor Component (session) reference id
     * @param names ArrayList<String> with the names of the component attributes
     * @param values ArrayList<String> with the values of the component attributes
	 */
    public Web2cEditorComponentList(String refId,ArrayList<String> names,ArrayList<String> values) {
		referenceId = refId;
        decodeAttributes(names,values);
    }

    /**
	 * Main Data Method: returns an ArrayList<String> with the HTML necessary for
     * the representation of the Web2cEditorComponentList
     *
     * @return ArrayList<String> with the Component HTML
	 */
    public ArrayList<String> getHTML() {
        ArrayList<String> componentHTML = new ArrayList<String>();
        int i = 0;
        String str = null;

        componentHTML.add("\t\t\t<select id=\""+escapeHtml(id)+"\" title=\""+escapeHtml(toolTipText)+"\" size=\""+escapeHtml(rows)+"\" style=\"position:absolute; left:"+marginLeft+"; top:"+marginTop+"; width:"+width+"; height:"+height+"; color:"+color+"; background-color:"+backgroundColor+"; border-style:"+borderStyle+"; border-width:"+borderWidth+"; border-color:"+borderColor+";  font-size:"+fontSize+"; font-weight:"+fontThickness+"; text-align:"+textAlignment+";\">");
        final Iterator<String> it = caption.iterator();
        while (it.hasNext()) {
            str = it.next();
            if (i == 0) {
                componentHTML.add("\t\t\t\t<option selected id=\""+escapeHtml(id+"_option"+i)+"\" value=\""+escapeHtml(str)+"\">"+escapeHtml(str)+"</option>");
            } else {
                componentHTML.add("\t\t\t\t<option id=\""+escapeHtml(id+"_option"+i)+"\" value=\""+escapeHtml(str)+"\">"+escapeHtml(str)+"</option>");
            }
            i++;
        }
        componentHTML.add("\t\t\t</select>");

		//return result
		return componentHTML;
	}

    /**
	 * Main Data Method: returns an ArrayList<String> with the JavaScript necessary for
     * the run-time functionality of the Web2cEditorComponentList
     *
     * @return ArrayList<String> with the Component JavaScipt
	 */
    public ArrayList<String> getJavaScript() {
        ArrayList<String> componentJavaScript = new ArrayList<String>();

        componentJavaScript.add("\t//EditorComponentList: "+escapeJs(id));
        componentJavaScript.add("\tvar componentListId = \""+escapeJs(id)+"\";");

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
        caption = new ArrayList<String>();
        fontSize = "18px";
        fontThickness = "normal";
        textAlignment = "left";
        color = "black";
        backgroundColor = "white";
        borderStyle = "solid";
        borderWidth = "1px";
        borderColor = "black";
        rows = "4";

        //read in the incoming parameter attributeValues pairs
        for (int i=0; i<attributeNames.toArray().length; i++) {
            name = attributeNames.get(i);
            value = attributeValues.get(i);

            //translate incoming Editor Component attributes to HTML equivalent attributes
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
            if (name.equals("caption")) {
                caption.add(value);
            }
            if (name.equals("tooltipText")) {
                toolTipText = value;
            }
            if (name.equals("rows")) {
                rows = value;
            }
        }

        //If appliable; adjust width and height for the border. [WEB ONLY] Borders are not inlcuded in the sizing
        if (borderStyle.equals("solid")) {
            width = new String(String.valueOf((Integer.valueOf(width.split("p")[0])).intValue()-2*((Integer.valueOf(borderWidth.split("p")[0])).intValue())))+"px";
            height = new String(String.valueOf((Integer.valueOf(height.split("p")[0])).intValue()-2*((Integer.valueOf(borderWidth.split("p")[0])).intValue())))+"px";
        }
    }
}
