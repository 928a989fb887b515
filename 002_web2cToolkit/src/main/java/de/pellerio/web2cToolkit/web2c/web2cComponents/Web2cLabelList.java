/*
 * Renders a vertical list of text labels as absolutely positioned HTML divs, one per caption
 * entry, with an optional bold header row on top. The constructor relies on the base class for
 * captions and styling, sets the data size to the caption count when no extension manifest is
 * given, and then sets up monitors and sound/blinking. getHTML splits the pixel height into equal
 * bands and stacks the rows one band apart. getSimulatedData and getRealData emit update fragments
 * keyed by the same id_cellN ids as the HTML, and getRealData first runs any extension script
 * actions.
 */
package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;

/**
 * This class defines a Labellist component for the Web2c-Toolkit.
 */
public class Web2cLabelList extends Web2cComponent
{
    public Web2cLabelList(String refId, String home, int lang, double x, double y, ArrayList<String> names, ArrayList<String> values, boolean simulatedData, String privilege, Web2cCommonDeviceAccess cda, Web2cCommonVideoConnector cvc, Web2cChatChannel ch)
    {
        super(refId, home, lang, x, y, names, values, simulatedData, privilege, cda, cvc, ch);
        // A null header becomes empty so the equals checks in getHTML can run without a null
        // reference.
        if (headerCaption == null) headerCaption = "";
        if (this.extensionManifest.equals(""))
        {
        	// Without an extension manifest there is one data entry per caption. Otherwise the
        	// value left by the base constructor is kept.
        	componentDataSize = caption.size();
        }
        this.registerMonitors(true);
        // Must follow the size assignment above, because sound and blinking are sized from
        // componentDataSize.
        this.initSoundAndBlinking(componentDataSize);
    }


    public ArrayList<String> getHTML()
    {
        int i = 0;
        int xPos = 0;
        int yPos = 0;
        int cellHeight = 0;
        int cellWidth = 0;
        int headerCellHeight = 0;
        int headerCellWidth = 0;
        int yStep = 0;
        int rows = 0;

        ArrayList<String> componentHTML = new ArrayList<String>();

        // Splitting on "p" strips the "px" suffix, so "200px" becomes 199 and then "199px". The
        // field itself is overwritten, so every later read sees the reduced value.
        width = (String.valueOf((Integer.valueOf(width.split("p")[0])) - 1) + "px");
        height = (String.valueOf((Integer.valueOf(height.split("p")[0])) - 1) + "px");
        rows = caption.size();

        // calc cell-sizes, depending on choosen border
        if (borderStyle.equals("solid"))
        {
            cellWidth = (Integer.valueOf(width.split("p")[0])) - 2*(Integer.valueOf(borderWidth.split("p")[0]));
            if (headerCaption.equals("") || headerCaption.equals(" "))
            {
                // Integer division drops the remainder. With height 199px, 4 rows and a 2px
                // border, each band is 49px, cells are 47px high and rows step 49px apart.
                cellHeight = ((Integer.valueOf(height.split("p")[0])) / (rows)) - 1*(Integer.valueOf(borderWidth.split("p")[0]));
                yStep = ((Integer.valueOf(height.split("p")[0])) / (rows));
            }
            else
            {
                headerCellWidth = (Integer.valueOf(width.split("p")[0])) - 2*(Integer.valueOf(borderWidth.split("p")[0]));
                // With a header the height is split into rows + 1 bands. The header subtracts the
                // border twice and cells subtract it once, so 199px, 4 rows and a 2px border give
                // a 39px step, a 35px header and 37px cells.
                headerCellHeight = ((Integer.valueOf(height.split("p")[0])) / (rows + 1)) - 2*(Integer.valueOf(borderWidth.split("p")[0]));
                cellHeight = ((Integer.valueOf(height.split("p")[0])) / (rows + 1)) - 1*(Integer.valueOf(borderWidth.split("p")[0]));
                yStep = ((Integer.valueOf(height.split("p")[0])) / (rows + 1));
            }
        }
        else
        {
            // Without solid borders the cell takes the full width, but its height still subtracts
            // twice the border width.
            cellWidth  = Integer.valueOf(width.split("p")[0]);
            if (headerCaption.equals("") || headerCaption.equals(" "))
            {
                cellHeight = (1*(Integer.valueOf(height.split("p")[0])) / (rows)) - 2*(Integer.valueOf(borderWidth.split("p")[0]));
                yStep = ((Integer.valueOf(height.split("p")[0])) / (rows));
            }
            else
            {
                cellHeight = (1*(Integer.valueOf(height.split("p")[0])) / (rows + 1)) - 2*(Integer.valueOf(borderWidth.split("p")[0]));
                // Here the header takes exactly the same size as a data cell.
                headerCellWidth = cellWidth;
                headerCellHeight = cellHeight;
                yStep = ((Integer.valueOf(height.split("p")[0])) / (rows + 1));
            }
        }
        xPos = 0;
        yPos = 0;

        // Layman users get a single empty string instead of markup for components flagged as
        // expert.
        if (userPrivilege.equals("layman") && expertComponent.equals("yes"))
        {
            componentHTML.add("");
        }
        else
        {
            // add div
            componentHTML.add("\t\t\t" + "<div id=\"" + id + "\" style=\"position:absolute; left:" + marginLeft + "; top:" + marginTop + "; width:" + width + "; height:" + height + ";\">");

             // add header
            if (!headerCaption.equals("") && !headerCaption.equals(" "))
            {
                componentHTML.add("\t\t\t" + "<div id=\"" + id + "_header"  + "\" style=\"" + "position:absolute; " + "left:" + String.valueOf(xPos) + "px" + "; top:" + String.valueOf(yPos) + "px" + "; " + "width:" + String.valueOf(headerCellWidth) + "px" + "; height:" + String.valueOf(headerCellHeight) + "px" + "; color:" + headerColor + "; background-color:" + headerBackgroundColor + "; border-style:" + borderStyle + "; border-width:" + borderWidth + "; border-color:" + borderColor + "; font-size:" + fontSize + "; " + "font-weight:" + "bold; " + "text-align:" + "center" + "\">" + headerCaption + "</div>");
                // The header fills the first band, so the data cells start one step lower.
                yPos += yStep;
            }
            // add cells
            for (i = 0; i < rows; i++)
            {
                // Cell ids are id_cell0, id_cell1 and so on, in caption order. The update
                // fragments address the cells by these same ids.
                componentHTML.add("\t\t\t" + "<div id=\"" + id + "_cell" + String.valueOf(i) + "\" style=\"" + "position:absolute; " + "left:" + String.valueOf(xPos) + "px" + "; top:" + String.valueOf(yPos) + "px" + "; " + "width:" + String.valueOf(cellWidth) + "px" + "; height:" + String.valueOf(cellHeight) + "px" + "; color:" + color + "; background-color:" + backgroundColor + "; border-style:" + borderStyle + "; border-width:" + borderWidth + "; border-color:" + borderColor + "; font-size:" + fontSize + "; " + "font-weight:" + fontThickness + "; text-align:" + textAlignment + "\">" + caption.get(i) + "</div>");
                yPos += yStep;
            }
            // close div
            componentHTML.add("\t\t\t" + "</div>");
        }
        return (componentHTML);
    }


    public ArrayList<String> getJavaScript()
    {
        ArrayList<String> componentJavaScript = new ArrayList<String>();

        if (userPrivilege.equals("layman") && expertComponent.equals("yes"))
        {
            componentJavaScript.add("");        }
        else
        {
            // Only a JavaScript comment naming the component is emitted. No script behaviour is
            // added.
            componentJavaScript.add("\t" + "//LabelList: " + id);
        }
        return (componentJavaScript);
    }


    public String getSimulatedData()
    {
        String str = "";
        String value = "";
        String identifier = "";
        // Starts at -1 so that the first increment yields index 0, matching id_cell0.
        int i = -1;

        for (String elem : this.caption)
        {
            i++;
            identifier = "<id>" + id + "_cell" + String.valueOf(i) + "</id>";
            value = "<value>" + elem + "</value>";
            // For id "L1" and caption "On", the first entry is
            // <update><id>L1_cell0</id><value>On</value></update>.
            str = str + "<update>" + identifier + value + "</update>";
        }
        return (str);
    }


    public String getRealData()
    {
        String str = "";
        String value = "";
        String identifier = "";
        int i = -1;
        String style = "";
        String blinking = "";
        String[] scriptActions = null;

        // Extension actions run only when a manifest is set and the user is not a layman. Each
        // action is passed to the device access with true.
        if ((!extensionManifest.equals("")) && (!userPrivilege.equals("layman")))
        {
        	if (extensionExecutor.getActions() != null)
        	{
                // get scriptactions from extensionmanager and execute them
        		scriptActions = extensionExecutor.getActions();
        		for (int i1 = 0; i1 < scriptActions.length; i1++)
        		{
        			commonDeviceAccess.execute(scriptActions[i1], true);
        		}
        	}
        }

        for (String elem : this.caption)
        {
            i++;
            identifier = "<id>" + id + "_cell" + String.valueOf(i) + "</id>";
            value = "<value>" + elem + "</value>";
            // Every cell gets the same style update, while blinking is looked up by each cell's
            // index.
            style = this.getStyleUpdate();
            blinking = this.getBlinking(i);
            str = str + "<update>" + identifier + value + style + blinking + "</update>";
        }

        return (str);
    }

}
