package de.pellerio.web2cToolkit.web2cArchive.web2cArchiveViewerComponents;

import de.pellerio.web2cToolkit.web2cArchive.web2cArchiveAccess.Web2cCommonArchiveAccess;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYDotRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/******************************************************************************
 * Realizes the data plot component of the archive viewer. This component can 
 * either be placed inline or outside the visible section. It plots 
 * timestamped data in various plotting modes. One or more datasets can be 
 * plotted at the time with a timeline on the x-axis and y-axes depending on 
 * the chosen plotting mode (multiple or single y-axis). In multiple y-axis 
 * mode every dataset's y-axis has its own scaling and its own color.
 * The component provides the generated plot as byte stream and the table as 
 * string lines via dedicated get-calls.
 * In addition, it offers buttons to scroll/ zoom the plot.
 *
 *****************************************************************************/
public class Web2cArchiveViewerDataPlot implements IWeb2cConstants, Observer {

	// declare all fields wether they are generic or archive plot-specific
	// generic 
	private String referenceId = null;
	private String id = null;
	private String width = null;
	private String height = null;
	private String marginLeft = null;
	private String marginTop = null;
	private String backgroundColor = null;
	private String borderStyle = null;
	private String borderWidth = null;
	private String borderColor = null;
	private String toolTipText = null;
	// archive plot-specific
	private String axis = null;
	private String type = null;
	private String min = null;
	private String max = null;
	private String line = "";
	private String axisName = "";
	private boolean inline = false;
	/**
	 * Per-trace arrays indexed [trace][sample] and filled by getArchiveData. Each row is padded to
	 * dataArrayCompletionLength, and only the first dataArrayLength[trace] entries are read.
	 */
	private double[][] dataValues = null;
	private String[][] dataValuesAsText = null;
	/**
	 * Time stamps are whole seconds in an int. Readers multiply by 1000.0 so the product is a
	 * double: 1,700,000,000 s times 1000 would exceed the int maximum of 2,147,483,647.
	 */
	private int[][] dataTimeStampsInSeconds = null;
	private int dataArrayCompletionLength = 0;
	private int[] dataArrayLength = null;
	private int numberOfDataTraces = 0;
	private Web2cCommonArchiveAccess caa = null;
	/**
	 * Data-area origin and size in pixels of the last rendered plot. They are served by doAction
	 * and stay zero until a plot has been rendered.
	 */
	private int tStart = 0;
	private int tWidth = 0;
	private int yStart = 0;
	private int yWidth = 0;
	private boolean archiveDataPlottable = false;
	/**
	 * Handshake state shared with the generator thread. "oldData" means the next request starts a
	 * generator, "readingData" means one is running, and "newData" means update() has stored a
	 * result that the next request picks up.
	 */
	private String plotDataStatus = "oldData";
	private ByteArrayOutputStream dataPlot = null;
	private String tableDataStatus = "oldData";
	private String[] dataTable = null;
	private PlotGenerator plotGenerator = null;
	private TableGenerator tableGenerator = null;
	/**
	 * Counts loading pages served while a table is being read. With one reload per second, a limit
	 * of 30 gives about half a minute before the timeout page.
	 */
	private int tableReloadCounter = 0;
	private int tableMaxReloadCounter = 30;
	// guards the shared archive data arrays while a generator reads and uses them
	private final Object archiveDataLock = new Object();


	/***************************************************************************
	 * Caches the reference id and the archive access and decodes the 
	 * attributes specifying the component's borders, appearance and plotting 
	 * mode.
	 * 
	 * @param refId - reference id used as prefix for the component's ids
	 * @param names - list of attribute names
	 * @param values - list of attribute values
	 * @param commonArchiveAccess - archive access used to read the data
	 *
	 **************************************************************************/	
	public Web2cArchiveViewerDataPlot(String refId, ArrayList<String> names, ArrayList<String> values, Web2cCommonArchiveAccess commonArchiveAccess) {
		referenceId = refId;
		caa = commonArchiveAccess;
		// Must follow the referenceId assignment, because the id attribute is prefixed with it.
		decodeAttributes(names, values);
	}


	/**
	 * Returns the referenceId-prefixed id, or null when no id attribute was given.
	 */
	public String getId() {
		return id;
	}

	/***************************************************************************
	 * Returns HTML instruction set as appropriate for data plot component 
	 * for final web page rendering.
	 *
	 * @return componentHTML - contains array of string lines realizing HTML 
	 *                         instructions of data plot component
	 *
	 **************************************************************************/	
	public ArrayList<String> getHTML() {
		// The element ids built here (id, id_plot, the id_...Button ids and referenceId_Status)
		// are the ones the script from getJavaScript looks up, so both methods must change
		// together.
		ArrayList<String> componentHTML = new ArrayList<String>();
		// component's container frame
		// plot drawing area
		componentHTML.add("                <div " +
				"id=\"" + id + "\" " +
				"title=\"" + toolTipText + "\" " +
				"style=\"" +
					"position:absolute; " +
					"left:" + marginLeft + "; " +
					"top:" + marginTop + "; " +
					"width:" + width + "; " +
					"height:" + height + "; " +
					"background-color:" + backgroundColor + "; " +
					"border-style:" + borderStyle + "; " +
					"border-width:" + borderWidth + "; " +
					"border-color:" + borderColor +
				"\">");
		// if plot is not inline
		if (inline == false) {
			// backward zoom selection button
			componentHTML.add("					   <input " + 
					"type=\"button\" " +
					"id=\"" + id + "_backwardButton\" " +
					"value=\"backward\" " +
					"onclick=\"" + id + "_backward()\" " +
					"style=\"position:absolute; " +
						"left:" + "20px" + "; " +
						"top:" + "155px" + "; " +
						"width:" + "100px" + "; " +
						"height:" + "25px" + "; " +
						"color:" + "black" + "; " +
						"background-color:" + "lightgrey" + "; " +
						"font-size:" + "18px" + "; " +
						"font-weight:" + "normal" + "; " +
						"text-align:" + "center" +
					"\"" +
					">");
			// forward zoom selection button
			componentHTML.add("                    <input " + 
					"type=\"button\" " +
					"id=\"" + id + "_forwardButton\" " +
					"value=\"forward\" " +
					"onclick=\"" + id + "_forward()\" " +
					"style=\"position:absolute; " +
						"left:" + "1130px" + "; " +
						"top:" + "155px" + "; " +
						"width:" + "100px" + "; " +
						"height:" + "25px" + "; " +
						"color:" + "black" + "; " +
						"background-color:" + "lightgrey" + "; " +
						"font-size:" + "18px" + "; " +
						"font-weight:" + "normal" + "; " +
						"text-align:" + "center" +
					"\"" +
					">");
			// zoom left half selection button
			componentHTML.add("                    <input " + 
					"type=\"button\" " +
					"id=\"" + id + "_zoomLeftButton\" " +
					"value=\"left half\" " +
					"onclick=\"" + id + "_zoomLeft()\" " +
					"style=\"position:absolute; " +
						"left:" + "150px" + "; " +
						"top:" + "330px" + "; " +
						"width:" + "200px" + "; " +
						"height:" + "25px" + "; " +
						"color:" + "black" + "; " +
						"background-color:" + "lightgrey" + "; " +
						"font-size:" + "18px" + "; " +
						"font-weight:" + "normal" + "; " +
						"text-align:" + "center" +
					"\"" +
					">");
			// zoom reset selection button
			componentHTML.add("                    <input " + 
					"type=\"button\" " +
					"id=\"" + id + "_zoomResetButton\" " +
					"value=\"reset zoom / shift\" " +
					"onclick=\"" + id + "_resetZoom()\" " +
					"style=\"position:absolute; " +
						"left:" + "515px" + "; " +
						"top:" + "330px" + "; " +
						"width:" + "200px" + "; " +
						"height:" + "25px" + "; " +
						"color:" + "black" + "; " +
						"background-color:" + "lightgrey" + "; " +
						"font-size:" + "18px" + "; " +
						"font-weight:" + "normal" + "; " +
						"text-align:" + "center" +
					"\"" +
					">");
			// zoom right half selection button
			componentHTML.add("                    <input " + 
					"type=\"button\" " +
					"id=\"" + id + "_zoomRightButton\" " +
					"value=\"right half\" " +
					"onclick=\"" + id + "_zoomRight()\" " +
					"style=\"position:absolute; " +
						"left:" + "880px" + "; " +
						"top:" + "330px" + "; " +
						"width:" + "200px" + "; " +
						"height:" + "25px" + "; " +
						"color:" + "black" + "; " +
						"background-color:" + "lightgrey" + "; " +
						"font-size:" + "18px" + "; " +
						"font-weight:" + "normal" + "; " +
						"text-align:" + "center" +
					"\"" +
					">");
			// image frame for plot
			componentHTML.add("                    <img " +
					"id=\"" + id + "_plot\" " +
					"src=\"\" " +
					"title=\"To zoom, press mouse down and drag over area of interest (from left-upper to right-lower corner)\" " +
					"alt=\"No data to plot\" " +
					"style=\"position:absolute; " +
					"left:" + "140px" + "; " +
					"top:" + "10px" + "; " +
					"width:" + "970px" + "; " +
					"height:" + "295px" + "; " +
					"color:" + "black" + "; " + 
					"background-color:" + "white" + "; " +
					"font-size:" + "18px" + "; " +
					"font-weight:" + "normal" + "; " +
					"text-align:" + "center" +
					"\"" +
					">");
			// status message
			componentHTML.add("                    <div " +
					"id=\"" + referenceId + "_Status\" " +
					"style=\"position:absolute; " +
					"left:" + "922px" + "; " +
					"top:" + "14px" + "; " +
					"width:" + "180px" + "; " +
					"height:" + "20px" + "; " +
					"color:" + "black" + "; " +
					"background-color:" + "white" + "; " +
					"border-style:" + "none" + "; " +
					"border-width:" + "1px" + "; " +
					"border-color:" + borderColor + ";  " + 
					"font-size:" + "18px" + "; " +
					"font-weight:" + "normal" + "; " +
					"text-align:" + "center" +
					"\"" +
					">" + "no data to display" + "</div>");
		}
		// if plot is inline
		else {
			// backward zoom selection button
			componentHTML.add("					   <input " + 
					"type=\"button\" " +
					"id=\"" + id + "_backwardButton\" " +
					"value=\"shift backward (24h)\" " +
					"onclick=\"" + id + "_backward()\" " +
					"style=\"position:absolute; " +
						"left:" + "1010px" + "; " +
						"top:" + "120px" + "; " +
						"width:" + "200px" + "; " +
						"height:" + "25px" + "; " +
						"color:" + "black" + "; " +
						"background-color:" + "lightgrey" + "; " +
						"font-size:" + "18px" + "; " +
						"font-weight:" + "normal" + "; " +
						"text-align:" + "center" +
					"\"" +
					">");
			// forward zoom selection button
			componentHTML.add("                    <input " + 
					"type=\"button\" " +
					"id=\"" + id + "_forwardButton\" " +
					"value=\"shift forward (24h)\" " +
					"onclick=\"" + id + "_forward()\" " +
					"style=\"position:absolute; " +
						"left:" + "1010px" + "; " +
						"top:" + "155px" + "; " +
						"width:" + "200px" + "; " +
						"height:" + "25px" + "; " +
						"color:" + "black" + "; " +
						"background-color:" + "lightgrey" + "; " +
						"font-size:" + "18px" + "; " +
						"font-weight:" + "normal" + "; " +
						"text-align:" + "center" +
					"\"" +
					">");
			// zoom reset selection button
			componentHTML.add("                    <input " + 
					"type=\"button\" " +
					"id=\"" + id + "_zoomResetButton\" " +
					"value=\"reset zoom / shift\" " +
					"onclick=\"" + id + "_resetZoom()\" " +
					"style=\"position:absolute; " +
						"left:" + "1010px" + "; " +
						"top:" + "190px" + "; " +
						"width:" + "200px" + "; " +
						"height:" + "25px" + "; " +
						"color:" + "black" + "; " +
						"background-color:" + "lightgrey" + "; " +
						"font-size:" + "18px" + "; " +
						"font-weight:" + "normal" + "; " +
						"text-align:" + "center" +
					"\"" +
					">");
			// image frame for plot
			componentHTML.add("                    <img " +
					"id=\"" + id + "_plot\" " +
					"src=\"\" " +
					"title=\"To zoom, press mouse down and drag over area of interest (from left-upper to right-lower corner)\" " +
					"alt=\"No data to plot\" " +
					"style=\"position:absolute; " +
					"left:" + "20px" + "; " +
					"top:" + "10px" + "; " +
					"width:" + "970px" + "; " +
					"height:" + "295px" + "; " +
					"color:" + "black" + "; " + 
					"background-color:" + "white" + "; " +
					"font-size:" + "18px" + "; " +
					"font-weight:" + "normal" + "; " +
					"text-align:" + "center" +
					"\"" +
					">");
			// status message
			componentHTML.add("                    <div " +
					"id=\"" + referenceId + "_Status\" " +
					"style=\"position:absolute; " +
					"left:" + "802px" + "; " +
					"top:" + "14px" + "; " +
					"width:" + "180px" + "; " +
					"height:" + "20px" + "; " +
					"color:" + "black" + "; " +
					"background-color:" + "white" + "; " +
					"border-style:" + "none" + "; " +
					"border-width:" + "1px" + "; " +
					"border-color:" + borderColor + ";  " + 
					"font-size:" + "18px" + "; " +
					"font-weight:" + "normal" + "; " +
					"text-align:" + "center" +
					"\"" +
					">" + "no data to display" + "</div>");
		}
		// close component's container frame
		componentHTML.add("                </div>");
		return componentHTML;
	}


	/***************************************************************************
	 * Returns JavaScript instruction set including global variables, defines 
	 * zoom/shift/reset buttons and their handlers, zoom handling via mouse move/
	 * drag operations, for final web page rendering.
	 * 
	 * @return componentJavaScript - contains array of string lines realizing 
	 *                               JavaScript instructions of data plot 
	 *                               component
	 *
	 **************************************************************************/	
	public ArrayList<String> getJavaScript() {
		ArrayList<String> componentJavaScript = new ArrayList<String>();

		// global variables 
		componentJavaScript.add("            //ArchiveViewerDataPlot: " + id);
		// Variables prefixed with referenceId are shared page-wide under that reference; the
		// others are scoped by the component id.
		componentJavaScript.add("                var " + referenceId + "_dataPlotId = " + "\"" + id + "\";");
		componentJavaScript.add("                var " + referenceId + "_dataStatusId = " + "\"" + referenceId + "_Status\";");
		componentJavaScript.add("                var " + id + "_shift;");
		componentJavaScript.add("	             var " + id + "_plotLeft;");
		componentJavaScript.add("	             var " + id + "_plotTop;");
		componentJavaScript.add("		         var " + id + "_plotWidth;");
		componentJavaScript.add("		         var " + id + "_plotHeight;");
		componentJavaScript.add("	             var " + id + "_dragStartTop;");
		componentJavaScript.add("	             var " + id + "_dragStartLeft;");
		componentJavaScript.add("	             var " + id + "_dragStopTop;");
		componentJavaScript.add("	             var " + id + "_dragStopLeft;");
		componentJavaScript.add("	             var " + id + "_dragging = false;");
		// handler methods 
		// zoom half buttons only exist if plot is not inline
		if (inline == false) {
			// The half-zoom handlers exist only in the non-inline layout, matching the buttons
			// getHTML emits there.
			componentJavaScript.add("                function " + id + "_zoomLeft(){");
			componentJavaScript.add("		            var now = new Date();");
			// yMin/yMax are percentages of the configured axis span; 0 and 100 restore the full
			// span.
			componentJavaScript.add("                \t" + referenceId + "_yMin = 0;");
			componentJavaScript.add("                \t" + referenceId + "_yMax = 100;");
			componentJavaScript.add("                \t" + id + "_shift = (" + referenceId + "_selectedToInMillis - " + referenceId + "_selectedFromInMillis) / 2;");
			componentJavaScript.add("                \t" + referenceId + "_selectedToInMillis = " + referenceId + "_selectedToInMillis - " + id + "_shift;");
			componentJavaScript.add("        \t\t\t" + referenceId + "_plotReloadCounter = 0;");
			componentJavaScript.add("			        " + referenceId + "_getPlotData();");
			componentJavaScript.add("\t    \t\t\thandleAll(" + referenceId + "_selectedFromInMillis, " + referenceId + "_selectedToInMillis, " + "\"" + referenceId + "\"" + ");");
			componentJavaScript.add("                }");
			componentJavaScript.add("                function " + id + "_zoomRight(){");
			componentJavaScript.add("		            var now = new Date();");
			componentJavaScript.add("                \t" + referenceId + "_yMin = 0;");
			componentJavaScript.add("                \t" + referenceId + "_yMax = 100;");
			componentJavaScript.add("                \t" + id + "_shift = (" + referenceId + "_selectedToInMillis - " + referenceId + "_selectedFromInMillis) / 2;");
			// Moves the start to the window's midpoint so that the right half remains: a 24 h
			// window starting at 0 ms now starts at 43,200,000 ms.
			componentJavaScript.add("                \t" + referenceId + "_selectedFromInMillis = " + referenceId + "_selectedFromInMillis + " + id + "_shift;");
			componentJavaScript.add("        \t\t\t" + referenceId + "_plotReloadCounter = 0;");
			componentJavaScript.add("			        " + referenceId + "_getPlotData();");
			componentJavaScript.add("\t    \t\t\thandleAll(" + referenceId + "_selectedFromInMillis, " + referenceId + "_selectedToInMillis, " + "\"" + referenceId + "\"" + ");");
			componentJavaScript.add("                }");
		}
		componentJavaScript.add("                function " + id + "_backward(){");
		componentJavaScript.add("		            var now = new Date();");
		componentJavaScript.add("                \t" + referenceId + "_yMin = 0;");
		componentJavaScript.add("                \t" + referenceId + "_yMax = 100;");
		// The shift equals the current window width; for a one-day window it is 86,400,000 ms.
		componentJavaScript.add("                \t" + id + "_shift = " + referenceId + "_selectedToInMillis - " + referenceId + "_selectedFromInMillis;");
		componentJavaScript.add("                \t" + referenceId + "_selectedFromInMillis = " + referenceId + "_selectedFromInMillis - " + id + "_shift;");
		componentJavaScript.add("                \t" + referenceId + "_selectedToInMillis = " + referenceId + "_selectedToInMillis - " + id + "_shift;");
		componentJavaScript.add("        \t\t\t" + referenceId + "_plotReloadCounter = 0;");
		componentJavaScript.add("			        " + referenceId + "_getPlotData();");
		componentJavaScript.add("\t    \t\t\thandleAll(" + referenceId + "_selectedFromInMillis, " + referenceId + "_selectedToInMillis, " + "\"" + referenceId + "\"" + ");");
		componentJavaScript.add("                }");
		componentJavaScript.add("                function " + id + "_forward(){");
		componentJavaScript.add("		            var now = new Date();");
		componentJavaScript.add("                \t" + referenceId + "_yMin = 0;");
		componentJavaScript.add("                \t" + referenceId + "_yMax = 100;");
		componentJavaScript.add("                \t" + id + "_shift = " + referenceId + "_selectedToInMillis - " + referenceId + "_selectedFromInMillis;");
		componentJavaScript.add("                \t" + referenceId + "_selectedFromInMillis = " + referenceId + "_selectedFromInMillis + " + id + "_shift;");
		componentJavaScript.add("                \t" + referenceId + "_selectedToInMillis = " + referenceId + "_selectedToInMillis + " + id + "_shift;");
		componentJavaScript.add("        \t\t\t" + referenceId + "_plotReloadCounter = 0;");
		componentJavaScript.add("			        " + referenceId + "_getPlotData();");
		componentJavaScript.add("\t    \t\t\thandleAll(" + referenceId + "_selectedFromInMillis, " + referenceId + "_selectedToInMillis, " + "\"" + referenceId + "\"" + ");");
		componentJavaScript.add("                }");
		componentJavaScript.add("                function " + id + "_resetZoom(){");
		componentJavaScript.add("		            var now = new Date();");
		componentJavaScript.add("                \t" + referenceId + "_yMin = 0;");
		componentJavaScript.add("                \t" + referenceId + "_yMax = 100;");
		// Restores the window saved in the ...Old variables, undoing every zoom and shift.
		componentJavaScript.add("                \t" + referenceId + "_selectedFromInMillis = " + referenceId + "_selectedFromInMillisOld;");
		componentJavaScript.add("                \t" + referenceId + "_selectedToInMillis = " + referenceId + "_selectedToInMillisOld;");
		componentJavaScript.add("        \t\t\t" + referenceId + "_plotReloadCounter = 0;");
		componentJavaScript.add("			        " + referenceId + "_getPlotData();");
		componentJavaScript.add("\t    \t\t\thandleAll(" + referenceId + "_selectedFromInMillis, " + referenceId + "_selectedToInMillis, " + "\"" + referenceId + "\"" + ");");
		componentJavaScript.add("                }");
		// Draws only while a drag is in progress, i.e. after a mouse-down set _plotZoomClick. y
		// includes the page scroll offset so it is measured in page coordinates like the start
		// corner.
		componentJavaScript.add("	             function " + referenceId + "_plotMouseMove(event) {");
		componentJavaScript.add("	             	var dragX;");
		componentJavaScript.add("	             	var dragY;");
		componentJavaScript.add("					if (" + referenceId + "_plotZoomClick == true) {");
		componentJavaScript.add("						var element = document.getElementById(" + referenceId + "_zoomFrameId);");
		componentJavaScript.add("						element.style.visibility = " + "\"visible\";");
		// In MSIE the event comes from window.event and the default action is cancelled through
		// returnValue; other browsers use preventDefault.
		componentJavaScript.add("						if (" + referenceId + "_browser == " + "\"MSIE\") {");
		componentJavaScript.add("							if (!event) event = window.event;");
		componentJavaScript.add("							event.returnValue = false;");
		componentJavaScript.add("		                	dragX = event.clientX;");
		componentJavaScript.add("		                	dragY = document.body.scrollTop + event.clientY;");
		componentJavaScript.add("						}");
		componentJavaScript.add("						else {");
		componentJavaScript.add("							event.preventDefault();");
		componentJavaScript.add("		                	dragX = event.clientX;");
		componentJavaScript.add("		                	dragY = window.pageYOffset + event.clientY;");
		componentJavaScript.add("						}");
		componentJavaScript.add("						element.style.left = " + id + "_dragStartLeft;");
		componentJavaScript.add("						element.style.top = " + id + "_dragStartTop;");
		componentJavaScript.add("						element.style.width = dragX - " + id + "_dragStartLeft;");
		componentJavaScript.add("						element.style.height = dragY - " + id + "_dragStartTop;");
		componentJavaScript.add("					}");
		componentJavaScript.add("			     }");
		componentJavaScript.add("	             function " + referenceId + "_plotMouseDown(event) {");
		componentJavaScript.add("	             	var dragX;");
		componentJavaScript.add("	             	var dragY;");
		componentJavaScript.add("					var element = document.getElementById(" + referenceId + "_zoomFrameId);");
		componentJavaScript.add("					element.style.visibility = " + "\"visible\";");
		componentJavaScript.add("					if (" + referenceId + "_browser == " + "\"MSIE\") {");
		componentJavaScript.add("						if (!event) event = window.event;");
		componentJavaScript.add("						event.returnValue = false;");
		componentJavaScript.add("		                dragX = event.clientX;");
		componentJavaScript.add("		                dragY = document.body.scrollTop + event.clientY;");
		componentJavaScript.add("					}");
		componentJavaScript.add("					else {");
		componentJavaScript.add("						event.preventDefault();");
		componentJavaScript.add("		                dragX = event.clientX;");
		componentJavaScript.add("		                dragY = window.pageYOffset + event.clientY;");
		componentJavaScript.add("					}");
		// Only the first mouse-down of a drag records the start corner.
		componentJavaScript.add("					if (" + referenceId + "_plotZoomClick == false) {");
		componentJavaScript.add("						" +id + "_dragStartLeft = dragX;");
		componentJavaScript.add("						" + id + "_dragStartTop = dragY;");
		componentJavaScript.add("					}");
		componentJavaScript.add("					" + referenceId + "_plotZoomClick = true;");
		componentJavaScript.add("					element.style.left = " +id + "_dragStartLeft;");
		componentJavaScript.add("					element.style.top = " + id + "_dragStartTop;");
		componentJavaScript.add("					element.style.width = dragX - " +id + "_dragStartLeft;");
		componentJavaScript.add("					element.style.height = dragY - " + id + "_dragStartTop;");
		componentJavaScript.add("			     }");
		componentJavaScript.add("	             function " + referenceId + "_plotMouseUp(event) {");
		componentJavaScript.add("		            var sectionLeft;");
		componentJavaScript.add("		            var sectionTop;");
		componentJavaScript.add("		            var dataPlotLeft;");
		componentJavaScript.add("		            var dataPlotTop;");
		componentJavaScript.add("		            var millisPerPx = 0;");
		componentJavaScript.add("		            var dyPerPx = 0;");
		componentJavaScript.add("					var element = document.getElementById(" + referenceId + "_zoomFrameId);");
		// Clearing the flag ends the drag, so further mouse moves no longer resize the frame.
		componentJavaScript.add("					" + referenceId + "_plotZoomClick = false;");
		componentJavaScript.add("					if (" + referenceId + "_browser == " + "\"MSIE\") {");
		componentJavaScript.add("						if (!event) event = window.event;");
		componentJavaScript.add("						event.returnValue = false;");
		componentJavaScript.add("		                " + id + "_dragStopLeft = event.clientX;");
		componentJavaScript.add("		                " + id + "_dragStopTop = document.body.scrollTop + event.clientY;");
		componentJavaScript.add("					}");
		componentJavaScript.add("					else {");
		componentJavaScript.add("						event.preventDefault();");
		componentJavaScript.add("		                " + id + "_dragStopLeft = event.clientX;");
		componentJavaScript.add("		                " + id + "_dragStopTop = window.pageYOffset + event.clientY;");
		componentJavaScript.add("					}");
		// The frame is collapsed to 1 by 1 and hidden before the new range is computed.
		componentJavaScript.add("					element.style.left = 0;");
		componentJavaScript.add("					element.style.top = 0;");
		componentJavaScript.add("					element.style.width = 1;");
		componentJavaScript.add("					element.style.height = 1;");
		componentJavaScript.add("					element.style.visibility = " + "\"hidden\";");
		componentJavaScript.add("		            sectionLeft = document.getElementById(" + referenceId + "_sectionId).style.left.replace(" + "\"px\", " + "\"\");");
		componentJavaScript.add("		            sectionTop = document.getElementById(" + referenceId + "_sectionId).style.top.replace(" + "\"px\", " + "\"\");");
		componentJavaScript.add("		            dataPlotLeft = document.getElementById(" + referenceId + "_dataPlotId).style.left.replace(" + "\"px\", " + "\"\");");
		componentJavaScript.add("		            dataPlotTop = document.getElementById(" + referenceId + "_dataPlotId).style.top.replace(" + "\"px\", " + "\"\");");
		componentJavaScript.add("		            " + id + "_plotLeft = document.getElementById(" + referenceId + "_dataPlotId + " + "\"" + "_plot" + "\").style.left.replace(" + "\"px\", " + "\"\");");
		componentJavaScript.add("		            " + id + "_plotWidth = " + referenceId + "_tWidth;");
		componentJavaScript.add("		            " + id + "_plotTop = document.getElementById(" + referenceId + "_dataPlotId + " + "\"" + "_plot" + "\").style.top.replace(" + "\"px\", " + "\"\");");
		componentJavaScript.add("		            " + id + "_plotHeight = " + referenceId + "_yWidth;");
		// Absolute left edge of the data area = image left + component left + section left +
		// data-area offset tStart. Style values are read as strings with "px" removed, hence
		// Number().
		componentJavaScript.add("		            " + id + "_plotLeft = String(Number(" + id + "_plotLeft) + Number(dataPlotLeft) + Number(sectionLeft) + Number(" + referenceId + "_tStart));");
		componentJavaScript.add("		            " + id + "_plotTop = String(Number(" + id + "_plotTop) + Number(dataPlotTop) + Number(sectionTop) + Number(" + referenceId + "_yStart));");
		// Example: a 24 h window (86,400,000 ms) over an 800 px data area gives 108,000 ms per
		// pixel.
		componentJavaScript.add("		            millisPerPx = (" + referenceId + "_selectedToInMillis - " + referenceId + "_selectedFromInMillis) / Number(" + id + "_plotWidth);");
		componentJavaScript.add("		            dyPerPx = (" + referenceId + "_yMax - " + referenceId + "_yMin) / Number(" + id + "_plotHeight);");
		// Order matters here. The new end is computed from the start that was just updated, so the
		// end equals the start plus the dragged width. At 108,000 ms per px, a drag beginning 100
		// px into the data area and 200 px wide moves the start by 10,800,000 ms and puts the end
		// 21,600,000 ms after it.
		componentJavaScript.add("		            " + referenceId + "_selectedFromInMillis = parseInt(" + referenceId + "_selectedFromInMillis + (millisPerPx * (Number(" + id + "_dragStartLeft) - Number(" + id + "_plotLeft))));");
		componentJavaScript.add("		            " + referenceId + "_selectedToInMillis = parseInt(" + referenceId + "_selectedFromInMillis + (millisPerPx * (Number(" + id + "_dragStopLeft) - Number(" + id + "_dragStartLeft))));");
		// y follows the same order. Screen y grows downward, so the top of the drag sets the new
		// yMax, and yMin is derived from that updated yMax. With yMin 0, yMax 100 and a 200 px
		// data area (0.5 per px), a drag from 40 px to 120 px below the top gives yMax 80 and yMin
		// 40.
		componentJavaScript.add("		            " + referenceId + "_yMax = parseInt(" + referenceId + "_yMax - (dyPerPx * (Number(" + id + "_dragStartTop) - Number(" + id + "_plotTop))));");
		componentJavaScript.add("		            " + referenceId + "_yMin = parseInt(" + referenceId + "_yMax - (dyPerPx * (Number(" + id + "_dragStopTop) - Number(" + id + "_dragStartTop))));");
		componentJavaScript.add("        \t\t\t" + referenceId + "_plotReloadCounter = 0;");
		componentJavaScript.add("			        " + referenceId + "_getPlotData();");
		componentJavaScript.add("\t    \t\t\thandleAll(" + referenceId + "_selectedFromInMillis, " + referenceId + "_selectedToInMillis, " + "\"" + referenceId + "\"" + ");");
		componentJavaScript.add("			     }");
		return componentJavaScript;
	}


	/***************************************************************************
	 * Passes the incoming plot parameter list on to an extra thread 
	 * established by plotGenerator to produce a chart.
	 * 
	 * @param parameterList - tagged list containing instructions describing 
	 *                        the plot to be created
	 * @return plot - plot (if already generated, empty stream otherwise)
	 *
	 **************************************************************************/	
	public synchronized ByteArrayOutputStream getPlot(String parameterList) {
		// local fields
		ByteArrayOutputStream plot = new ByteArrayOutputStream();

		// The plot is fetched by polling. The first call only starts a generator and returns an
		// empty stream. While the status is "readingData", calls return an empty stream and start
		// no further thread. Once update() has set "newData", the next call hands the PNG out
		// exactly once and returns the status to "oldData", so the call after that starts a new
		// generator.
		if (plotDataStatus.equals("oldData")) {
			// status variables for plot implementation (multithreading)
			plotDataStatus = "readingData";
			// call of 'plotGenerator'
			plotGenerator = new PlotGenerator(parameterList);
			plotGenerator.addObserver(this);
			plotGenerator.generator.start();
		}
		else if (plotDataStatus.equals("newData")) {
			// transfer new data
			plot = dataPlot;
			// status variables for plot implementation (multithreading)
			plotDataStatus = "oldData";
		}
		return plot;
	}


	/***************************************************************************
	 * Implements server-side plot part of Web2cArchiveViewerDataPlot. A new 
	 * thread is started which generates a plot from archive data and produces 
	 * an error image in case of inconsistency. The thread transfers the newly 
	 * generated plot to the calling instance.
	 *
	 **************************************************************************/	
	public class PlotGenerator extends Observable implements Runnable {

		// local fields
		private Thread generator = null;
		private String parameterList = "";


		/***********************************************************************
		 * Caches parameter list sent by calling instance and launches a 
		 * thread.
		 * 
		 * @param list - parameterList to be decoded in this module
		 *
		 **********************************************************************/	
		public PlotGenerator(String list) {
			// plot parameters
			parameterList = list;
			// creating thread
			if (generator == null) {
				// Every PlotGenerator runs on a new thread, started by getPlot once it observes the
				// generator, and the result arrives through notifyObservers.
				generator = new Thread(this);
			}
		}


		/***********************************************************************
		 * The thread which generates a plot. Errors will be handled by giving 
		 * back a picture consisting of an error message.
		 *
		 **********************************************************************/	
		public void run() {
			// loops
			int i = 0;
			int j = 0;
			// fields for drawing a plot in a byte array
			ByteArrayOutputStream plotOut = null;
			String[] dataChannel = null;
			String[] uri = null;
			String[] name = null;
			String[] plotType = null;
			String[] plotMin = null;
			String[] plotMax = null;
			Calendar calendar = null;
			long from = 0;
			long to = 0;
			int yMin = 0;
			int yMax = 0;
			int lineOrLogPlot = 0;
			int statePlot = 0;
			int bitPlot = 0;
			String fromDate = "";
			String toDate = "";
			JFreeChart chart = null;
			String plotTitle = "";
			ChartPanel chartPanel = null;
			BufferedImage bf = null;
			Rectangle2D dataArea = null;
			Rectangle2D plotArea = null;
			int plotWidth = 0;
			int plotHeight = 0;
			int error = 0;
		
			// getting current timestamp in milliseconds
			calendar = Calendar.getInstance();
			long now = calendar.getTimeInMillis();
			// getting plot parameters
			// replace translated hash character back to simple character " #"
			// to get it into string correctly
			parameterList = parameterList.replaceAll("%23", "#");
			plotOut = new ByteArrayOutputStream();
			// if parameter list is incomplete, produce error image
			if (parameterList.contains("NaN") ||
					parameterList.contains("undefined") ||
					parameterList.contains("<value></value>") ||
					parameterList.contains("!DOCTYPE")) {
				// These markers flag an incomplete parameter list: JavaScript NaN or undefined, an
				// empty value, or an HTML page in place of the list. Such a request yields the
				// error image.
				error++;
			}
			// if a plot should be generated
			else {
				// getting plot parameters
				dataChannel = parameterList.split("</value>")[0].replace("<trace>", "").split("</trace>");
				uri = new String[dataChannel.length];
				name = new String[dataChannel.length];
				plotType = new String[dataChannel.length];
				plotMin = new String[dataChannel.length];
				plotMax = new String[dataChannel.length];
				for (i = 0; i < dataChannel.length; i++) {
					uri[i] = dataChannel[i].split("</uri>")[0].replace("<uri>", "");
					name[i] = dataChannel[i].split("</uri>")[1].split("</name>")[0].replace("<name>", "");
					plotType[i] = dataChannel[i].split("</uri>")[1].split("</name>")[1].split("</plotType>")[0].replace("<plotType>", "");
					plotMin[i] = dataChannel[i].split("</uri>")[1].split("</name>")[1].split("</plotType>")[1].split("</plotMin>")[0].replace("<plotMin>", "");
					plotMax[i] = dataChannel[i].split("</uri>")[1].split("</name>")[1].split("</plotType>")[1].split("</plotMin>")[1].replace("<plotMax>", "").replace("</plotMax>", "");
				}
				// from and to may arrive as fractional milliseconds, hence the rounding. yMin and
				// yMax below must be integer strings.
				from = Math.round(Double.valueOf(parameterList.split("</value>")[1].replace("<value>", "")));
				// if requested 'from' is larger than current date, set
				// 'from' to current date minus one day
				if (from >= now) {
					// 86,400,000 ms is one day. A window starting in the future is replaced by the
					// last day.
					from = now - 86400000;
				}
				to = Math.round(Double.valueOf(parameterList.split("</value>")[2].replace("<value>", "")));
				// if requested 'to' is larger than current date, set
				// 'to' to current date
				if (to >= now) {
					to = now;
				}
				// if 'from' is larger than 'to', set 'from'
				// to 'to' minus one day
				if (from >= to) {
					// After these three clamps from is always below to. For example, from = to =
					// now becomes from = now minus 86,400,000, so getArchiveData always reads
					// here.
					from = to - 86400000;
				}
				// getting date strings
				calendar.setTimeInMillis(from);
				fromDate = calendar.getTime().toString();
				calendar.setTimeInMillis(to);
				toDate = calendar.getTime().toString();
				yMin = Integer.valueOf(parameterList.split("</value>")[3].replace("<value>", ""));
				yMax = Integer.valueOf(parameterList.split("</value>")[4].replace("<value>", ""));
				// if left boundary value is larger than right boundary 
				// value, change them
				if (yMin > yMax) {
					// yMin and yMax are percentages of the configured axis span, not data values.
					// They are swapped so that yMin does not exceed yMax, e.g. 80 and 20 become 20
					// and 80.
					int valMin = yMin;
					int valMax = yMax;
					yMin = valMax;
					yMax = valMin;
				}
				// get archive data from data source; a reply that cannot be read gives the error image
				synchronized (archiveDataLock) {
				try {
					getArchiveData(uri, from, to, plotType);
				}
				catch (Exception e) {
					archiveDataPlottable = false;
				}
				// continue if no logarithmic plot with y-data less or equal zero
				if (archiveDataPlottable == false) {
					// archiveDataPlottable is false when any log or logstep trace holds a value of
					// zero or below, or when a reply could not be read; such data yields the error
					// image instead of a chart.
					error++;
				}
				else {
					// Only the first ten traces are classified and plotted. The classification
					// picks one chart kind for all traces: any state trace gives a Gantt chart of
					// states, otherwise any bit trace gives a Gantt chart of bits, otherwise a
					// time series chart.
					try {
						// check mode of traces
						for (i = 0; i < numberOfDataTraces && i < 10; i++) {
							// for a state plot
							if (plotType[i].equals("state")) {
								statePlot++;
							}
							// or a bit plot
							else if (plotType[i].contains("bit")) {
								bitPlot++;
							}
							// for a line plot or a log plot
							else {
								lineOrLogPlot++;
							}
						}
						// state plot
						if (statePlot > 0) {
							// create plots' dataset
							IntervalCategoryDataset dataset = createIntervalCategoryDataset(name);
							// create chart
							chart = ChartFactory.createGanttChart(plotTitle + fromDate + " - " + toDate, 
									name[0], "Date", dataset, false, true, false);
							// configure renderer and category axis
					        CategoryPlot plot = chart.getCategoryPlot();
							GanttRenderer renderer = (GanttRenderer)plot.getRenderer();
							renderer.setMaximumBarWidth(0.1);
							CategoryAxis categoryAxis = plot.getDomainAxis();
							categoryAxis.setMaximumCategoryLabelWidthRatio(10.0f);
							// instruct the range axis (value axis) to start 
							// and end its range at plot boundaries
							ValueAxis rangeAxis = plot.getRangeAxis();
					        // Zero margins make the time axis end exactly at from and to, given in
					        // epoch milliseconds.
					        rangeAxis.setLowerMargin(.0);  
					        rangeAxis.setUpperMargin(.0);  
					        plot.setRangeAxis(rangeAxis);  
					        rangeAxis.setAutoRange(false);
					        rangeAxis.setRange(from, to);
					        // if plot is inline
							if (inline == true) {
						        // reserve fixed axis space
						        AxisSpace space = new AxisSpace();
						        // A fixed axis width keeps the data area at the same horizontal
						        // offset whatever the label lengths.
						        space.setLeft(200);
						        space.setRight( 10);
								plot.setFixedDomainAxisSpace(space);
							}
						}
						// or bit plot
						else if (bitPlot > 0) {
							// map data array to binary expression
							for (i = 0; i < name.length; i++) {
								for (j = 0; j < dataArrayLength[i]; j++) {
									// A zero value becomes "Null", for which no bar is drawn.
									// Otherwise plotType "bit(n)" selects bit n of the integer
									// part: value 5 becomes the trace name with bit(0) or bit(2)
									// and "Null" with bit(1). Text that does not parse as a number
									// ends in the catch block.
									if (Double.valueOf(dataValuesAsText[i][j]) == 0) {
										dataValuesAsText[i][j] = "Null";
									}
									else {
										// extract the requested bit of the value
										int value = Float.valueOf(dataValuesAsText[i][j]).intValue();
										int bit = Integer.valueOf(plotType[i].replace("bit(", "").replace(")", ""));
										int bitValue = (value >>> bit) & 1;
										if (bitValue == 1) {
											dataValuesAsText[i][j] = name[i];
										}
										else {
											dataValuesAsText[i][j] = "Null";
										}
									}
								}
							}
							// create plots' dataset
							IntervalCategoryDataset dataset = createIntervalCategoryDataset(name);
							// create chart
							chart = ChartFactory.createGanttChart(plotTitle + fromDate + " - " + toDate, 
									name[0], "Date", dataset, false, true, false);
							// configure renderer and category axis
					        CategoryPlot plot = chart.getCategoryPlot();
							GanttRenderer renderer = (GanttRenderer)plot.getRenderer();
							for (i = 0; i < name.length; i++) {
								// All bars share one green.
								renderer.setSeriesPaint(i, new Color(0, 128, 0));
							}
							renderer.setMaximumBarWidth(0.1);
							CategoryAxis categoryAxis = plot.getDomainAxis();
							categoryAxis.setMaximumCategoryLabelWidthRatio(10.0f);
							// instruct the range axis (value axis) to start 
							// and end its range at plot boundaries
							ValueAxis rangeAxis = plot.getRangeAxis();
					        rangeAxis.setLowerMargin(.0);  
					        rangeAxis.setUpperMargin(.0);  
					        plot.setRangeAxis(rangeAxis);  
					        rangeAxis.setAutoRange(false);
					        rangeAxis.setRange(from, to);
					        // if plot is inline
							if (inline == true) {
						        // reserve fixed axis space
						        AxisSpace space = new AxisSpace();
						        space.setLeft(200);
						        space.setRight( 10);
								plot.setFixedDomainAxisSpace(space);
							}
						}
						// or line plot or log plot
						else if (lineOrLogPlot > 0) {
							// create plots' dataset
							XYDataset dataset = createXYDataset(0, plotTitle);
							// create chart
							chart = ChartFactory.createTimeSeriesChart(plotTitle + fromDate + " - " + toDate, 
									"Date", name[0], dataset, true, true, false);
					        // set x-axis appropriately for plot area 
							XYPlot plot = chart.getXYPlot();
					        // Zero margins and a fixed range pin the time axis to from..to in
					        // epoch milliseconds. The data area then maps linearly to the
					        // requested window, which the client's pixel-to-time conversion
					        // assumes.
					        ValueAxis domainAxis = plot.getDomainAxis();
					        domainAxis.setLowerMargin(.0);  
					        domainAxis.setUpperMargin(.0);  
					        plot.setDomainAxis(domainAxis);
					        domainAxis.setAutoRange(false);
					        domainAxis.setRange(from, to);
					        // if plot is inline
							if (inline == true) {
						        // reserve fixed axis space
						        AxisSpace space = new AxisSpace();
						        space.setLeft(200);
						        space.setRight( 10);
								plot.setFixedRangeAxisSpace(space);
							}
							// if single y-axis chosen
							if (axis.equals("single")) {
								// if linear or stepped plot is requested
								if (type.equals("lin") || 
										type.equals("step")) {
									// In single mode one axis, index 0, serves all traces. It is
									// built from the component-level type, min, max and axisName.
									NumberAxis axis = new NumberAxis(axisName);
									// min equal to max ("0" and "0" by default) means no bounds
									// are configured, so the axis ranges automatically and
									// yMin/yMax have no effect.
									if (!min.equals(max)) {
										axis.setAutoRange(false);
										// if requested axis boundaries given,
										// scale range by span between boundaries
										double maxValue = Double.valueOf(max);
										double minValue = Double.valueOf(min);
										// The percent window is applied linearly to the configured
										// span: min 0, max 200, yMin 25 and yMax 75 give an axis
										// from 50 to 150.
										axis.setRange(minValue + (maxValue - minValue)*(yMin / 100.0), minValue + (maxValue - minValue)*(yMax / 100.0));
									}
									else {
										axis.setAutoRange(true);
									}
									axis.setLabelPaint(Color.BLACK);
									axis.setTickLabelPaint(Color.BLACK);
									plot.setRangeAxis(0, axis);
									plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
								}
								// if logarithmic or logarithmic stepped plot 
								// is requested
								if (type.equals("log") || 
										type.equals("logstep")) {
									LogarithmicAxis axis = new LogarithmicAxis(axisName);
									axis.setLog10TickLabelsFlag(true);
									axis.setAllowNegativesFlag(false);
									if (!min.equals(max)) {
										axis.setAutoRange(false);
										// if requested axis boundaries given,
										// scale range by span between boundaries
										double maxValue = Double.valueOf(max);
										double maxLogValue = Math.log10(maxValue);
										double minValue = Double.valueOf(min);
										double minLogValue = Math.log10(minValue);
										// On a log axis the percent window is spread over decades:
										// min 1, max 1000, yMin 0 and yMax 50 give 1 to 10^1.5,
										// about 31.6. Math.log10 yields a finite value only for
										// positive min and max.
										axis.setRange(minValue * Math.pow(10, (maxLogValue - minLogValue)*(yMin / 100.0)), minValue * Math.pow(10, (maxLogValue - minLogValue)*(yMax / 100.0)));
									}
									else {
										axis.setAutoRange(true);
									}
									axis.setLabelPaint(Color.BLACK);
									axis.setTickLabelPaint(Color.BLACK);
									plot.setRangeAxis(0, axis);
									plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
								}
								// apply configured plot type to all traces
								for (i = 0; i < numberOfDataTraces && i < 10; i++) {
									// From here on, single mode ignores each trace's own plotType
									// and renders every trace with the component-level type.
									plotType[i] = type;
								}
							}
							// generate plot for all traces
							for (i = 0; i < numberOfDataTraces && i < 10; i++) {
								// Each trace gets its own dataset index, so dataset i, range axis
								// i and renderer i belong together. Index 0 replaces the dataset
								// the chart was created with.
								dataset = createXYDataset(i, name[i]);
								plot.setDataset(i, dataset);
								// if normal multiple y-axes 
								// should be created
								if (axis.equals("multi")) {
									// if linear or stepped plot is requested
									if (plotType[i].equals("lin") || 
											plotType[i].equals("step")) {
										NumberAxis axis = new NumberAxis(name[i]);
										// Axis labels take the trace's color so each axis can be
										// matched to its trace.
										axis.setLabelPaint(traceColor[i]);
										axis.setTickLabelPaint(traceColor[i]);
										if (!plotMin[i].equals(plotMax[i])) {
											axis.setAutoRange(false);
											// if requested axis boundaries given,
											// scale range by span between boundaries
											double maxValue = Double.valueOf(plotMax[i]);
											double minValue = Double.valueOf(plotMin[i]);
											axis.setRange(minValue + (maxValue - minValue)*(yMin / 100.0), minValue + (maxValue - minValue)*(yMax / 100.0));
										}
										else {
											axis.setAutoRange(true);
										}
										plot.setRangeAxis(i, axis);
										plot.setRangeAxisLocation(i, AxisLocation.BOTTOM_OR_LEFT);
										// Binds dataset i to range axis i; an unmapped dataset
										// would be plotted against axis 0.
										plot.mapDatasetToRangeAxis(i, i);
									}
									// if logarithmic or logarithmic stepped plot 
									// is requested
									if (plotType[i].equals("log") || 
											plotType[i].equals("logstep")) {
										LogarithmicAxis axis = new LogarithmicAxis(name[i]);
										axis.setLabelPaint(traceColor[i]);
										axis.setTickLabelPaint(traceColor[i]);
										axis.setLog10TickLabelsFlag(true);
										axis.setAllowNegativesFlag(false);
										if (!plotMin[i].equals(plotMax[i])) {
											axis.setAutoRange(false);
											// if requested axis boundaries given,
											// scale range by span between boundaries
											double maxValue = Double.valueOf(plotMax[i]);
											double maxLogValue = Math.log10(maxValue);
											double minValue = Double.valueOf(plotMin[i]);
											double minLogValue = Math.log10(minValue);
											axis.setRange(minValue * Math.pow(10, (maxLogValue - minLogValue)*(yMin / 100.0)), minValue * Math.pow(10, (maxLogValue - minLogValue)*(yMax / 100.0)));
										}
										else {
											// if no axis boundaries given, auto-range 
											// to the next powers of ten
											axis.setAutoRange(true);
											axis.setAutoRangeNextLogFlag(true);
										}
										plot.setRangeAxis(i, axis);
										plot.setRangeAxisLocation(i, AxisLocation.BOTTOM_OR_LEFT);
										plot.mapDatasetToRangeAxis(i, i);
									}
								}
								// create plot
								if (plotType[i].equals("lin") || 
										plotType[i].equals("log")) {
									// choose plot type
									if (line.equals("dot")) {
										// lin and log traces are drawn according to lineType: dot,
										// line or linedot. Each dataset holds a single series,
										// hence series index 0.
										XYDotRenderer renderer = new XYDotRenderer();
										renderer.setDotHeight(3);
										renderer.setDotWidth(3);
										renderer.setSeriesPaint(0, traceColor[i]);
										plot.setRenderer(i, renderer);
									}
									else if (line.equals("line")) {
										StandardXYItemRenderer renderer = new StandardXYItemRenderer();
										renderer.setSeriesPaint(0, traceColor[i]);
										plot.setRenderer(i, renderer);
									}
									else if (line.equals("linedot")) {
										XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
										renderer.setLinesVisible(true);
										renderer.setShapesVisible(true);
										renderer.setShapesFilled(false);
										renderer.setSeriesPaint(0, traceColor[i]);
										plot.setRenderer(i, renderer);
									}
								}
								else if (plotType[i].equals("step") || 
										plotType[i].equals("logstep")) {
									// step and logstep traces ignore lineType.
									XYStepRenderer renderer = new XYStepRenderer();
									renderer.setSeriesPaint(0, traceColor[i]);
									plot.setRenderer(i, renderer);
								}
							}
						}
						else {
							System.out.println("Error generating chart!");
						}
						// render chart once to obtain the data area's dimensions
						plotWidth = Integer.valueOf("970px".substring(0, "970px".length() - 2));
						plotHeight = Integer.valueOf("295px".substring(0, "295px".length() - 2));
						chartPanel = new ChartPanel(chart);
						chartPanel.setSize(plotWidth, plotHeight);
						bf = new BufferedImage(plotWidth, plotHeight, BufferedImage.TYPE_INT_RGB);
						// Painting once into an offscreen image fills ChartRenderingInfo. The data
						// area's position and size are not known before this.
						chartPanel.paint(bf.getGraphics());
						dataArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
						plotArea = chartPanel.getChartRenderingInfo().getPlotInfo().getPlotArea();
						double chartWidth = chartPanel.getBounds().width  / chartPanel.getScaleX();
						double chartHeight = chartPanel.getBounds().height / chartPanel.getScaleY();
						int dataAreaWidth = dataArea.getBounds().width;
						int dataAreaHeight = dataArea.getBounds().height;
						// Converts the data-area size from panel drawing units to pixels of the
						// final image: the margins around the data area stay, and the data area
						// takes the rest. Drawn unscaled at 970 px with an 800 px data area, the
						// factor is (970 - 170) / 800 = 1.
						double scalingFactorX = (plotWidth - (chartWidth - dataAreaWidth)) / dataAreaWidth;
						double scalingFactorY = (plotHeight - (chartHeight - dataAreaHeight)) / dataAreaHeight;
						// obtain data area's boundaries to pass them to client later
						tStart = dataArea.getBounds().x;
						tWidth = (int)(dataArea.getBounds().width * scalingFactorX);
						yStart = dataArea.getBounds().y;
						yWidth = (int)(dataArea.getBounds().height * scalingFactorY);
						// pass chart to byte array in PNG format
						ChartUtilities.writeChartAsPNG(plotOut, chart, plotWidth, plotHeight);
					}
					catch (Exception e) {
						// Any failure while building or rendering the chart, including unparsable
						// numbers in the request or in the data, ends in the error image.
						error++;
						System.out.println(e.toString());
						e.printStackTrace();
						System.out.println("Error generating chart!");
					}
				}
				}
			}
			if (error > 0) {
				// generate message image with same dimensions as plot
				plotWidth = Integer.valueOf("970px".substring(0, "970px".length() - 2));
				plotHeight = Integer.valueOf("295px".substring(0, "295px".length() - 2));
				// ARGB leaves the background transparent; only the message is drawn.
				bf = new BufferedImage(plotWidth, plotHeight, BufferedImage.TYPE_INT_ARGB);
				Graphics2D gr2D = bf.createGraphics();
		        // set font
				Font font = new Font("TimesRoman", Font.BOLD, 20);
				gr2D.setFont(font);
				String message = "Error generating chart!";
				FontMetrics fontMetrics = gr2D.getFontMetrics();
				int stringWidth = fontMetrics.stringWidth(message);
				int stringHeight = fontMetrics.getAscent();
				// draw message 
				gr2D.setPaint(Color.black);
				// The message is centered horizontally, with its baseline a quarter of the ascent
				// below the middle; an ascent of 20 puts it at y = 152.
				gr2D.drawString(message, (plotWidth - stringWidth) / 2, plotHeight / 2 + stringHeight / 4);
				try {
					ImageIO.write(bf, "PNG", plotOut);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// notify observer about new data plot
			setChanged();
			// Delivers the PNG, chart or error image, to update() on this thread. getPlot hands it
			// out on its next call.
			notifyObservers(plotOut);
			// interrupt thread
			generator.interrupt();
		}
	}


	/***************************************************************************
	 * Passes the incoming table parameter list on to an extra thread 
	 * established by tableGenerator to produce a table. While the table is 
	 * being generated, a self-reloading page is served.
	 * 
	 * @param parameterList - tagged list containing instructions describing 
	 *                        the table to be created
	 * @return table - table (if already generated, loading page otherwise)
	 *
	 **************************************************************************/	
	public synchronized String[] getTable(String parameterList) {
		// local fields
		String[] table = null;
		// composition of table to display on client while reloading
		ArrayList<String> list = new ArrayList<String>();
		// The loading page reloads every 1000 ms, and every reload is one more getTable call.
		list.add("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		list.add("<html>");
		list.add("   <head>");
		list.add("		<meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\">");
		list.add("		<meta http-equiv=\"pragma\" content=\"no-cache\">");
		list.add("		<meta http-equiv=\"cache-control\" content=\"no-cache\">");
		list.add("		<title>Table loading...</title>");
		list.add("		<link rel=\"shortcut icon\" type=\"image/x-icon\" href=\"favicon.ico\">");
		list.add("      <script type=\"text/javascript\">");
		list.add("         function initPage() {");
		list.add("       		setTimeout(\"reloadTable()\", 1000);");
		list.add("         }");
		list.add("       	function reloadTable() {");
		list.add("       		var bool = true;");
		list.add("         		location.reload(bool);");
		list.add("         }");
		list.add("      </script>");
		list.add("	 </head>");
		// add sequence due to tableReloadCounter
		if (tableReloadCounter <= tableMaxReloadCounter) {
			// As long as the counter is at most tableMaxReloadCounter, the page reloads itself.
			// After that the body has no onload, so reloading stops and the timeout message stays
			// until the table arrives.
			list.add("	 <body onload=\"initPage()\">");
			list.add("		<div>Table loading...</div>");
			list.add("	 </body>");
		}
		else {
			list.add("	 <body>");
			list.add("		<div>Timeout! Error generating table.</div>");
			list.add("	 </body>");
		}
		list.add("</html>");
		
		// start reading data when 'oldData' status flag set
		if (tableDataStatus.equals("oldData")) {
			// call of 'tableGenerator'
			tableGenerator = new TableGenerator(parameterList);
			tableGenerator.addObserver(this);
			// compose table displayed during loading
			table = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				table[i] = list.get(i);
			}
			// status variables for table implementation (multithreading)
			tableDataStatus = "readingData";
			tableReloadCounter = 0;
			tableGenerator.generator.start();
			return table;
		}
		// serve 'loading' page when 'readingData' status flag is set
		else if (tableDataStatus.equals("readingData")) {
			// compose table displayed during loading
			table = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				table[i] = list.get(i);
			}
			// status variables for table implementation (multithreading)
			tableDataStatus = "readingData";
			tableReloadCounter++;
			return table;
		}
		// deliver data when 'newData' status flag set
		else if (tableDataStatus.equals("newData")) {
			// transfer new data
			table = dataTable;
			// status variables for table implementation (multithreading)
			tableDataStatus = "oldData";	
			tableReloadCounter = 0;
		}
		return table;
	}


	/***************************************************************************
	 * Implements server-side table part of Web2cArchiveViewerDataPlot. A new 
	 * thread is started which reads archive data and composes a table of 
	 * comma separated lines. The thread transfers the newly generated table 
	 * to the calling instance.
	 *
	 **************************************************************************/	
	public class TableGenerator extends Observable implements Runnable {

		// local fields
		private Thread generator = null;
		private String parameterList = "";


		/***********************************************************************
		 * Caches parameter list sent by calling instance and launches a 
		 * thread.
		 * 
		 * @param list - parameterList to be decoded in this module
		 *
		 **********************************************************************/	
		public TableGenerator(String list) {
			// table parameters
			parameterList = list;
			// creating thread (getTable starts it once it observes the generator)
			if (generator == null) {
				generator = new Thread(this);
			}
		}


		/***********************************************************************
		 * The thread which generates a table. Errors will be handled by 
		 * giving back a table consisting of an error message.
		 *
		 **********************************************************************/	
		public void run() {
			// loops
			int i = 0;
			int n = 0;
			int j = 0;
			// fields for composing the table
			String[] dataChannel = null;
			String[] uri = null;
			String[] name = null;
			String[] plotType = null;
			String[] plotMin = null;
			String[] plotMax = null;
			long from = 0;
			long to = 0;
			Calendar calendar = null;
			String[] out = null;

			calendar = Calendar.getInstance();
			// replace translated hash character back to simple character " #"
			// to get it into string correctly
			parameterList = parameterList.replaceAll("%23", "#");
			// if parameter list is incomplete, produce error table
			if (parameterList.contains("NaN") ||
					parameterList.contains("undefined") ||
					parameterList.contains("<value></value>") ||
					parameterList.contains("!DOCTYPE")) {
				out = new String[1];
				out[0] = "Error generating table!";
			}
			// if a table should be generated
			else {
				// getting table parameters
				dataChannel = parameterList.split("</value>")[0].replace("<trace>", "").split("</trace>");
				uri = new String[dataChannel.length];
				name = new String[dataChannel.length];
				plotType = new String[dataChannel.length];
				plotMin = new String[dataChannel.length];
				plotMax = new String[dataChannel.length];
				for (i = 0; i < dataChannel.length; i++) {
					uri[i] = dataChannel[i].split("</uri>")[0].replace("<uri>", "");
					name[i] = dataChannel[i].split("</uri>")[1].split("</name>")[0].replace("<name>", "");
					plotType[i] = dataChannel[i].split("</uri>")[1].split("</name>")[1].split("</plotType>")[0].replace("<plotType>", "");
					plotMin[i] = dataChannel[i].split("</uri>")[1].split("</name>")[1].split("</plotType>")[1].split("</plotMin>")[0].replace("<plotMin>", "");
					plotMax[i] = dataChannel[i].split("</uri>")[1].split("</name>")[1].split("</plotType>")[1].split("</plotMin>")[1].replace("<plotMax>", "").replace("</plotMax>", "");
				}
				// Unlike the plot, from and to must be integer millisecond strings and are not
				// clamped. getArchiveData reads only when to is after from.
				from = Long.valueOf(parameterList.split("</value>")[1].replace("<value>", ""));
				to = Long.valueOf(parameterList.split("</value>")[2].replace("<value>", ""));
				// get archive data from data source; a reply that cannot be read gives the error table
				synchronized (archiveDataLock) {
				try {
					getArchiveData(uri, from, to, plotType);
				}
				catch (Exception e) {
					setChanged();
					notifyObservers(new String[] {"Error generating table!"});
					return;
				}
				// compose table with header line
				n = 0;
				// One header line plus a slot for every trace and sample, padded to the longest
				// trace: 2 traces with at most 50 samples give 101 lines. n advances for every
				// sample, so slots with a zero time stamp stay null.
				out = new String[numberOfDataTraces * dataArrayCompletionLength + 1];
				out[n] = "Description, Value, Time, Timestamp/ms";
				for (i = 0; i < numberOfDataTraces; i++) {
					for (j = 0; j < dataArrayLength[i]; j++) {
						n++;
						// A zero time stamp marks a slot that holds no sample, such as one left by
						// an empty archive reply.
						if (dataTimeStampsInSeconds[i][j] != 0) {
							calendar.setTimeInMillis((long)(dataTimeStampsInSeconds[i][j] * 1000.0));
							// Each line holds name, value, local time and epoch milliseconds.
							out[n] = name[i] + ", " + 
									Double.valueOf(dataValues[i][j]).toString() + ", " + 
									calendar.getTime().toString() + ", " + 
									calendar.getTimeInMillis();
						}
					}
				}
				}
			}
			// notify observer about new table
			setChanged();
			notifyObservers(out);
			// interrupt thread
			generator.interrupt();
		}
	}


	/***************************************************************************
	 * Implements the observable/observer pattern releasing the transfer of a 
	 * recently generated table or plot.
	 *
	 * @param generator - table/ plot generator to be retrieved
	 * @param data - table/ plot bitstream to be transmitted
	 *
	 **************************************************************************/	
	public synchronized void update(Observable generator, Object data) {
		// if data was created by 'plotGenerator' transfer them 
		if (generator.equals(plotGenerator)) {
			// Runs on the generator's own thread. Results are matched by reference to the current
			// plotGenerator or tableGenerator, so a result from a generator that has since been
			// replaced by a newer one is dropped.
			dataPlot = (ByteArrayOutputStream)data;
			plotDataStatus = "newData";
		}
		// or when created by 'tableGenerator'
		if (generator.equals(tableGenerator)) {
			dataTable = (String[])data;
			tableDataStatus = "newData";
		}
	}


	/***************************************************************************
	 * Creates a state plot dataset based on archive data. For every trace the 
	 * same basic steps are applied: 	<br><br>
	 * 1. Collects every different state of the trace together with the time 
	 *    stamps of its first and last occurrence	<br>
	 * 2. Creates a task for every state (except "Null") spanning first to 
	 *    last occurrence					<br>
	 * 3. Adds a subtask for every contiguous run of that state
	 *
	 * @param name - names of the traces
	 * @return dataset - states timeline and corresponding label
	 *
	 **************************************************************************/
	private IntervalCategoryDataset createIntervalCategoryDataset(String[] name) {
		// loops
		int i = 0;
		int j = 0;
		int k = 0;
		// calendars needed for local time zone setting
		Calendar calendarFirst = null;
		Calendar calendarLast = null;
		// fields needed for state plot creation
		TaskSeries taskSeries = null;
		TaskSeriesCollection taskSeriesCollection = null;
		ArrayList<ArrayList<String>> states = null;
		ArrayList<ArrayList<Long>> firstOccurrences = null;
		ArrayList<ArrayList<Long>> lastOccurrences = null;

		// initialize local fields
		calendarFirst = Calendar.getInstance();
		calendarLast = Calendar.getInstance();
		// initialize state list variables
		states = new ArrayList<ArrayList<String>>();
		firstOccurrences = new ArrayList<ArrayList<Long>>();
		lastOccurrences = new ArrayList<ArrayList<Long>>();
		// get different states for all archive traces and their initial occurence
		for (i = 0; i < name.length; i++) {
			// close out local list variables for every trace and 
			// empty them during loop
			ArrayList<String> stateList = new ArrayList<String>();
			ArrayList<Long> firstOccurence = new ArrayList<Long>();
			ArrayList<Long> lastOccurence = new ArrayList<Long>();
			for (j = 0; j < dataArrayLength[i]; j++) {
				// Collects the distinct states in order of first appearance; null entries are
				// skipped.
				if (dataValuesAsText[i][j] != null && !stateList.contains(dataValuesAsText[i][j])) {
					stateList.add(dataValuesAsText[i][j]);
					firstOccurence.add((long)(dataTimeStampsInSeconds[i][j]*1000.0));
				}
			}
			// get occurences
			Iterator<String> it = stateList.iterator();
			while (it.hasNext()) {
				String state = it.next();
				int lastIndex = 0;
				if (state != null) {
					// calculate last occurence
					for (j = 0; j < dataArrayLength[i]; j++) {
						// Finds the last index where the state occurs; its time stamp ends the
						// main task.
						if (dataValuesAsText[i][j].equals(state)) {
							lastIndex = j;
						}
					}
					lastOccurence.add((long)(dataTimeStampsInSeconds[i][lastIndex]*1000.0));
				}
			}
			// populate state lists for current trace
			states.add(stateList);
			firstOccurrences.add(firstOccurence);
			lastOccurrences.add(lastOccurence);
		}
		// create timeseries for chart
		taskSeries = new TaskSeries("");
		taskSeriesCollection = new TaskSeriesCollection();
		// fill timeseries with data for all traces
		for (i = 0; i < name.length; i++) {
			// close out local list variables for every trace and 
			// assign sublists to them
			ArrayList<String> stateList = new ArrayList<String>();
			ArrayList<Long> firstOccurence = new ArrayList<Long>();
			ArrayList<Long> lastOccurence = new ArrayList<Long>();
			stateList = (ArrayList<String>)states.toArray()[i];
			firstOccurence = (ArrayList<Long>)firstOccurrences.toArray()[i];
			lastOccurence = (ArrayList<Long>)lastOccurrences.toArray()[i];
			// get table and create trace for every state type
			for (k = 0; k < stateList.toArray().length; k++) {
				// format current timestamps to string and set
				// corresponding values in series
				calendarFirst.setTimeInMillis((Long)firstOccurence.toArray()[k]);
				calendarLast.setTimeInMillis((Long)lastOccurence.toArray()[k]);
				Task mainTask = null;
				// "Null" (a zero value or an unset bit) gets no task, so no bar is drawn for it.
				if (!((String)stateList.toArray()[k]).equals("Null")) {
					// Calendar.getTime returns a new Date on each call, so reusing the two
					// calendars does not change tasks already created.
					mainTask = new Task((String)stateList.toArray()[k], calendarFirst.getTime(), calendarLast.getTime());
				}
				boolean lastState = false;
				boolean newState = false;
				int first = 0;
				int last = 0;
				// form corresponding chart dataset from table dataset
				for (j = 0; j < dataArrayLength[i]; j++) {
					if (dataValuesAsText[i][j].equals(stateList.toArray()[k])) {
						newState = true;
					}
					else {
						newState = false;
					}
					// A run begins at the first matching sample. It ends at the time stamp of the
					// first sample that no longer matches, so bars of consecutive states touch.
					// States A, A, B at 10 s, 20 s and 30 s give an A subtask from 10 s to 30 s.
					if (lastState == false && newState == true) {
						first = j;
						lastState = true;
					}
					else if (lastState == true && newState == false) {
						last = j;
						lastState = false;
						calendarFirst.setTimeInMillis((long)(dataTimeStampsInSeconds[i][first] * 1000.0));
						calendarLast.setTimeInMillis((long)(dataTimeStampsInSeconds[i][last] * 1000.0));
						if (!((String)stateList.toArray()[k]).equals("Null")) {
							mainTask.addSubtask(new Task((String)stateList.toArray()[k], calendarFirst.getTime(), calendarLast.getTime()));
						}
					}
					else if (lastState == true && newState == true && j == dataArrayLength[i] - 1) {
						last = j;
						lastState = false;
						calendarFirst.setTimeInMillis((long)(dataTimeStampsInSeconds[i][first] * 1000.0));
						calendarLast.setTimeInMillis((long)(dataTimeStampsInSeconds[i][last] * 1000.0));
						if (!((String)stateList.toArray()[k]).equals("Null")) {
							mainTask.addSubtask(new Task((String)stateList.toArray()[k], calendarFirst.getTime(), calendarLast.getTime()));
						}
					}
				}
				if (mainTask != null) {
					taskSeries.add(mainTask);
				}
			}
		}
		// The tasks of all traces go into one series.
		taskSeriesCollection.add(taskSeries);

		return taskSeriesCollection;
	}

	/***************************************************************************
	 * Creates an XY time series dataset for one trace of the archive data. 
	 * Entries with a zero time stamp are skipped.
	 *
	 * @param i - index of the trace
	 * @param dataChannelName - name of the series to be generated
	 * @return dataset - plot dataset
	 *
	 **************************************************************************/
	private XYDataset createXYDataset(int i, String dataChannelName) {
		// loops
		int j = 0;
		// calendars needed for local time zone setting
		Calendar calendar = null;
		// fields needed for XY dataset creation
		TimeSeries series = null;
	
	    // Uses Millisecond periods. addOrUpdate replaces the value when two samples fall in the
	    // same millisecond, so a duplicate time stamp keeps the later value.
	    series =  new TimeSeries(dataChannelName, Millisecond.class);
		calendar = Calendar.getInstance();
		// fill series with data of the trace
		for (j = 0; j < dataArrayLength[i]; j++) {
			// format current timestamps to string and set
			// corresponding values in series
			if (dataTimeStampsInSeconds[i][j] != 0) { 
				// Skipping zero time stamps drops padded or empty slots.
				calendar.setTimeInMillis((long)(dataTimeStampsInSeconds[i][j]*1000.0));
				series.addOrUpdate(new Millisecond(calendar.getTime()), dataValues[i][j]);
			}
		}
		// create dataset
	    TimeSeriesCollection dataset = new TimeSeriesCollection();
	    dataset.addSeries(series);
	    return dataset;
	}


	/***************************************************************************
	 * Returns the data area boundaries of the last generated plot in an 
	 * XML-like composition to adjust the zoom frame.
	 * 
	 * @param action - not used
	 * @param parameter - not used
	 * @return str - zoom frame parameters
	 *
	 **************************************************************************/	
	public String doAction(String action, String parameter) {
		// handling adjustable zoom frame parameters and putting them in message
		String str = null;
		// Reports the most recent plot's values, which are all zero before the first plot.
		str = "<zoom>" +
				"<tstart>" + tStart + "</tstart>" +
				"<twidth>" + tWidth + "</twidth>" +
				"<ystart>" + yStart + "</ystart>" +
				"<ywidth>" + yWidth + "</ywidth>" +
				"</zoom>";

		return str;
	}


	/***************************************************************************
	 * Reads archive data to display via the Web2cCommonArchiveAccess 
	 * connector and decodes it into value and time stamp arrays.
	 *
	 * @param dataChannelNames - names of channel(s) whose data will be requested
	 * @param from - start date in milliseconds
	 * @param to - end date in milliseconds
	 * @param plotType - plot type of every channel
	 *
	 **************************************************************************/	
	private void getArchiveData(String[] dataChannelNames, long from, long to, String[] plotType) {
		// local fields
		int i, j;
		String[] data = null;

		// only for a valid time range
		if (to > from) {
			// prepare archive data in appropriate format 
			numberOfDataTraces = dataChannelNames.length;
			data = new String[numberOfDataTraces];
			// get maximum data array length of all traces
			dataArrayCompletionLength = 0;
			for (i = 0; i < numberOfDataTraces; i++) {
				// Strips an empty "()" so the request reads name(from;to). For example, "X()" with
				// from 1000 and to 2000 becomes "X(1000;2000)". The caller's array is changed in
				// place.
				dataChannelNames[i] = dataChannelNames[i].replace("()", "");
				data[i] = caa.getArchiveData(dataChannelNames[i] + "(" + from + ";" + to + ")");
				// The reply holds pairs "<value>v</value><timeStamp>t</timeStamp>". The longest
				// trace sets the row length of every array.
				if (data[i].split("</timeStamp>").length > dataArrayCompletionLength) {
					dataArrayCompletionLength = data[i].split("</timeStamp>").length;
				}
			}
			// initialise plottability of archive data to positive 
			// (no negative y-values)
			archiveDataPlottable = true;
			// initialise arrays
			dataValues = new double[numberOfDataTraces][dataArrayCompletionLength];
			dataValuesAsText = new String[numberOfDataTraces][dataArrayCompletionLength];
			dataTimeStampsInSeconds = new int[numberOfDataTraces][dataArrayCompletionLength];
			dataArrayLength = new int[numberOfDataTraces];
			// splitting incoming strings into value and time stamp arrays
			for (i = 0; i < numberOfDataTraces; i++) {
				String[] dataPairs = data[i].split("</timeStamp>");
				// An empty reply still splits into one empty element, so its length is 1. The
				// check below leaves that slot at its defaults with time stamp 0, which the
				// readers skip.
				dataArrayLength[i] = dataPairs.length;
				if (!data[i].equals("")) {
					for (j = 0; j < dataArrayLength[i]; j++) {
						// if state or bit plot
						if (plotType[i].equals("state") ||
								plotType[i].contains("bit")) {
							// State and bit traces keep their values as text and leave dataValues
							// at 0. Line and log traces fill only dataValues.
							dataValuesAsText[i][j] = dataPairs[j].split("</value><timeStamp>")[0].replace("<value>", "");
						}
						// if line or log plot
						else {
							if (plotType[i].equals("log") || 
									plotType[i].equals("logstep")) {
								// A single non-positive value in any log trace marks the whole
								// request unplottable.
								if (Double.valueOf(dataPairs[j].split("</value><timeStamp>")[0].replace("<value>", "")) <= 0) {
									archiveDataPlottable = false;
								}
							}
							dataValues[i][j] = Double.valueOf(dataPairs[j].split("</value><timeStamp>")[0].replace("<value>", ""));
						}
						// The time stamp must be an integer string in seconds.
						dataTimeStampsInSeconds[i][j] = Integer.valueOf(dataPairs[j].split("</value><timeStamp>")[1]);
					}
				}
			}
		}
	}


	/***************************************************************************
	 * Obtains Web2c attributes from list parameters passed to data plot 
	 * component and computes resulting display parameters.
	 *
	 * @param attributeNames - array of attribute names of data plot component 
	 *                         as originated from the GUI
	 * @param attributeValues - array of attribute values of data plot component 
	 *                          as originated from the GUI
	 *
	 **************************************************************************/	
	private void decodeAttributes(ArrayList<String> attributeNames, ArrayList<String> attributeValues) {
		// default values
		int xLeft = 0;
		int yTop = 0;
		int xRight = 0;
		int yBottom = 0;

		backgroundColor = "white";
		borderStyle = "none";
		borderWidth = "1px";
		borderColor = "black";
		toolTipText = "To zoom in, click left and right of region of interest.";
		axis = "multi";
		type = "lin";
		min = "0";
		max = "0";
		line = "dot";
		inline = false;
		axisName = "";

		// The default bounds are inclusive pixel corners, giving a width of 1261px and a height of
		// 361px.
		xLeft = 0;
		yTop = 470;
		xRight = 1260;
		yBottom = 830;
		marginLeft = Integer.valueOf(xLeft).toString() + "px";
		marginTop = Integer.valueOf(yTop).toString() + "px";
		width = Integer.valueOf(xRight - xLeft + 1).toString() + "px";
		height = Integer.valueOf(yBottom - yTop + 1).toString() + "px";
		// read all the attributes
		for (int i = 0; i < attributeNames.toArray().length; i++) {
			// get attribute name and corresponding value
			String name = attributeNames.get(i);
			// Names and values are paired by index.
			String value = attributeValues.get(i);

			if (name.equals("id")) {
				id = referenceId + "_" + value;
			}
			if (name.equals("bounds")) {
				if (!value.equals("")) {
					// bounds reads "xLeft,yTop,xRight,yBottom", with inclusive corners.
					xLeft = Integer.valueOf(value.split(",")[0]);
					yTop = Integer.valueOf(value.split(",")[1]);
					xRight = Integer.valueOf(value.split(",")[2]);
					yBottom = Integer.valueOf(value.split(",")[3]);
					marginLeft = Integer.valueOf(xLeft).toString() + "px";
					marginTop = Integer.valueOf(yTop).toString() + "px";
					width = Integer.valueOf(xRight - xLeft + 1).toString() + "px";
					height = Integer.valueOf(yBottom - yTop + 1).toString() + "px";
				}
			}
			if (name.equals("backgroundColor")) {
				backgroundColor = value;
			}
			if (name.equals("border")) {
				// Any value other than thin or thick removes the border but keeps the width.
				if (value.equals("thin")) {
					borderWidth = "1px";
					borderStyle = "solid";
				}
				else if (value.equals("thick")) {
					borderStyle = "solid";
					borderWidth = "3px";
				}
				else {
					borderStyle = "none";
				}
			}
			if (name.equals("borderColor")) {
				borderColor = value;
			}
			if (name.equals("tooltipText")) {
				// An empty or single-space value keeps the default.
				if (!value.equals("") && !value.equals(" ")) {
					toolTipText = value;
				}
			}
			if (name.equals("plotAxis")) {
				if (!value.equals("") && !value.equals(" ")) {
					axis = value;
				}
				else {
					// An empty value resets the axis mode to multi rather than keeping an earlier
					// value.
					axis = "multi";
				}
			}
			if (name.equals("plotType")) {
				if (!value.equals("") && !value.equals(" ")) {
					type = value;
				}
			}
			if (name.equals("yMin")) {
				if (!value.equals("") && !value.equals(" ")) {
					min = value;
				}
			}
			if (name.equals("yMax")) {
				if (!value.equals("") && !value.equals(" ")) {
					max = value;
				}
			}
			if (name.equals("lineType")) {
				if (!value.equals("") && !value.equals(" ")) {
					line = value;
				}
			}
			if (name.equals("inline")) {
				// Only "yes" makes the plot inline.
				if (value.equals("yes")) {
					inline = true;
				}
				else {
					inline = false;
				}
			}
			if (name.equals("axisName")) {
				if (!value.equals("") && !value.equals(" ")) {
					axisName = value;
				}
			}
		}
		// reduce given size by the border width on both sides 
		// for solid borders
		if (borderStyle.equals("solid")) {
			// Applied after the loop, so attribute order does not matter. The default 1261px with
			// a thick 3px border becomes 1255px. split("p") keeps the digits before "px".
			width = String.valueOf(Integer.valueOf(width.split("p")[0]) - 2 * Integer.valueOf(borderWidth.split("p")[0]))  + "px";
			height = String.valueOf(Integer.valueOf(height.split("p")[0]) - 2 * Integer.valueOf(borderWidth.split("p")[0]))  + "px";
		}
	}
}
