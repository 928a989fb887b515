/*
 * Keeps a fixed number of samples for each configured trace and renders them as a JFreeChart line,
 * area, bar or time-series chart. The constructor calls initComponent, which reads the sample
 * range from the first property, sizes the shared dataIndices and dataValues arrays, and settles
 * the x range. getSimulatedData or getRealData then refill those arrays with random numbers or
 * with comma-separated monitor or extension data, optionally transformed, and return an XML
 * update. getHTML emits an img tag whose src asks Web2c for this plot by session and id, and
 * getChart builds the image from whatever the last update left in the arrays, so an update call
 * must come before a chart carries data or a title.
 */
package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class Web2cHisto extends Web2cComponent
{
	/**
	 * Source of the simulated sample values, each in 0..99.
	 */
	private Random randomGenerator = null;
	private String web2cSession = null;
	/**
	 * Sample values indexed [trace][sample]; the transforms in getRealData and the log clamping in
	 * the dataset builders modify them in place.
	 */
	private float[][] dataValues = null;
	/**
	 * X coordinates indexed [trace][sample]: plain numbers for linePlot, areaPlot and barPlot,
	 * epoch milliseconds for the time plot types.
	 */
	private double[][] dataIndices = null;
	/**
	 * Samples per trace, derived from the "(from;to)" range in the first property.
	 */
	private int numberOfDataPoints = 0;
	private int numberOfDataTraces = 0;
	/**
	 * Per-trace label: the monitor address, "TraceN" for extension data, or "Simulated Data N".
	 */
	private String[] dataAddressName = null;
	private String title = null;
	/**
	 * Loop bound for every per-sample loop; each update resets it to numberOfDataPoints.
	 */
	private int dataArrayCompletionLength = 0;
	
	public Web2cHisto(String refId, String home, int lang, double x, double y, ArrayList<String> names, ArrayList<String> values, boolean simulatedData,
			String privilege, Web2cCommonDeviceAccess cda, Web2cCommonVideoConnector cvc, Web2cChatChannel ch, String session)
	{
		super(refId, home, lang, x, y, names, values, simulatedData, privilege, cda, cvc, ch);
		
		// Without an extension manifest, the update buffer in getRealData gets one slot per
		// property, one per trace.
		if (extensionManifest.equals("")) //That means the arrays data, ... have not been initialized by extensionFramework
		{
			componentDataSize = property.size();
		}
		
		//These In/Out-properties should not be included in any registered monitor...
		registerMonitors(false);
		
		initSoundAndBlinking(1);
		
		this.web2cSession = session;

		randomGenerator = new Random();
		
		// initComponent reads property, plotType, xmin and xmax, none of which this constructor
		// sets, so it must run after super(...).
		initComponent();
	}

	public void initComponent()
	{
		int i = 0;
		int j = 0;
		int from = 0;
		int to = 0;
		String parameters = null;
		
		// Takes the text between the first "(" and the first ")" of the first property, e.g.
		// "addr(0;99)" gives "0;99"; an empty property list or a missing bracket throws here.
		parameters = ((String) property.toArray()[0]).substring(((String) property.toArray()[0]).indexOf("(") + 1, ((String) property.toArray()[0]).indexOf(")"));
		
		from = Integer.valueOf(parameters.split(";")[0]);
		to = Integer.valueOf(parameters.split(";")[1]);
		// Example: from 0 and to 99 give 100 samples per trace; from 5 and to 5 give one.
		numberOfDataPoints = (to - from) + 1; //Matlab-like range declaration

		dataArrayCompletionLength = numberOfDataPoints;
		
		if ((plotType.equals("linePlot")) || (plotType.equals("areaPlot")) || plotType.equals("barPlot"))
		{
			// Equal bounds mean no explicit range, so the x axis becomes sample numbers; with 100
			// samples xmin is "0" and xmax "99".
			if (xmin.equals(xmax))
			{
				xmin = "0";
				xmax = String.valueOf(dataArrayCompletionLength - 1);
			}
		}
		else
		{
			if (xmin.equals(xmax))
			{
				// Time plots without a range default to the 24 hours ending now, stored as epoch
				// milliseconds in the string fields.
				Calendar calendar = Calendar.getInstance();

				xmax = String.valueOf(calendar.getTimeInMillis());
				xmin = String.valueOf(Long.valueOf(xmax) - (24L*60*60*1000));
			}
			else //Constructor parameters xmin/xmax are String objects like: yyyy-MM-dd HH:mm:ss
			{
				Calendar calendar = Calendar.getInstance();
				
				// The month is parsed from the date part and reduced by one because Calendar
				// months start at zero.
				int year = Integer.valueOf(xmax.split(" ")[0].split("-")[0]);
				int month = Integer.valueOf(xmax.split(" ")[0].split("-")[1]) - 1; //January is zero-indexed...
				int day = Integer.valueOf(xmax.split(" ")[0].split("-")[2]);
				int hour = Integer.valueOf(xmax.split(" ")[1].split(":")[0]);
				int minute = Integer.valueOf(xmax.split(" ")[1].split(":")[1]);
				int second = Integer.valueOf(xmax.split(" ")[1].split(":")[2]);
				
				calendar.set(year, month, day, hour, minute, second);
				xmax = String.valueOf(calendar.getTimeInMillis());
				
				// The same Calendar is reused for xmin, so every field set by the earlier call is
				// overwritten here.
				year = Integer.valueOf(xmin.split(" ")[0].split("-")[0]);
				month = Integer.valueOf(xmin.split(" ")[0].split("-")[1]) - 1; //January is zero-indexed...
				day = Integer.valueOf(xmin.split(" ")[0].split("-")[2]);
				hour = Integer.valueOf(xmin.split(" ")[1].split(":")[0]);
				minute = Integer.valueOf(xmin.split(" ")[1].split(":")[1]);
				second = Integer.valueOf(xmin.split(" ")[1].split(":")[2]);
				
				calendar.set(year, month, day, hour, minute, second);
				xmin = String.valueOf(calendar.getTimeInMillis());
			}
		}
		
		// One trace per property; the three per-trace arrays below share this first dimension.
		numberOfDataTraces = property.size();
		dataAddressName = new String[numberOfDataTraces];
		dataIndices = new double[numberOfDataTraces][dataArrayCompletionLength];
		dataValues = new float[numberOfDataTraces][dataArrayCompletionLength];
		
		for (j=0;j<numberOfDataTraces;j++)
		{
			for (i=0;i<dataArrayCompletionLength;i++)
			{
				// Step is (xmax - xmin)/N and sample i sits at xmin + (i+1)*step. With xmin 0,
				// xmax 99 and N 100 the step is 0.99, so the first sample sits at 0.99 and the
				// last at 99: the points end on xmax, not on xmin.
				dataIndices[j][i] = Double.valueOf(xmin) + ((i+1) * ((Double.valueOf(xmax) - Double.valueOf(xmin))/dataArrayCompletionLength));
				dataValues[j][i] = 0;
			}
			dataAddressName[j] = "";
		}
		
		// Stays empty until an update method copies the caption into it.
		this.title = "";
	}
	
	@Override
	public ArrayList<String> getHTML()
	{
		ArrayList<String> componentHTML = new ArrayList<String>();
		
		Calendar calendar = null;
		
		String nowTime = "";
		int now = 0;
		
		calendar = Calendar.getInstance();
		// Seconds since the epoch, truncated to int; embedding it makes the image URL differ from
		// one second to the next.
		now = (int)(calendar.getTimeInMillis()/1000.0);
		nowTime = String.valueOf(now);
		
		if ((userPrivilege.equals("layman")) && (expertComponent.equals("yes")))
		{
			componentHTML.add("");
		}
		else if (propertyLinksEstablished)
		{
			componentHTML.add("\t\t\t<img id=\"" + id + "\" src=\"Web2c?param=<plot><sessionId>" + web2cSession + "</sessionId><id>" + id + "</id><timeStamp>" + nowTime + "</timeStamp></plot>\" title=\"" + toolTipText + "\" alt=\"Image temporarily unavailable\" style=\"position:absolute; left:" + marginLeft + "; top:" + marginTop + "; width:" + width + "; height:" + height + "\">");
		}
		else
		{
			componentHTML.add("");
		}
		
		return componentHTML;
	}

	@Override
	public ArrayList<String> getJavaScript()
	{
		ArrayList<String> componentJavaScript = new ArrayList<String>();
		
		if ((userPrivilege.equals("layman")) && (expertComponent.equals("yes")))
		{
			componentJavaScript.add("");
		}
		else if (propertyLinksEstablished)
		{
			componentJavaScript.add("\t//Histo: " + id);
		}
		else
		{
			componentJavaScript.add("");
		}
		
		return componentJavaScript;
	}

	@Override
	public String getSimulatedData()
	{
		String str = "";
		String identifier = "";
		String value = "";
		String plot = "";
		
		Calendar calendar = null;
		String nowTime = "";
		int now = 0;
		
		int i = 0;
		int j = 0;
		
		calendar = Calendar.getInstance();
		now = (int)(calendar.getTimeInMillis()/1000.0);
		nowTime = String.valueOf(now);
		
		// getChart uses this title.
		title = caption.get(0);
		plot = "<plot><sessionId>" + web2cSession + "</sessionId><id>" + id + "</id><timeStamp>" + nowTime + "</timeStamp></plot>";
		
		dataArrayCompletionLength = numberOfDataPoints;
		
		for (j=0;j<numberOfDataTraces;j++)
		{
			for (i=0;i<dataArrayCompletionLength;i++)
			{
				if ((plotType.equals("linePlot")) || (plotType.equals("areaPlot")) || (plotType.equals("barPlot")))
				{
					dataIndices[j][i] = Double.valueOf(xmin) + ((i+1) * ((Double.valueOf(xmax) - Double.valueOf(xmin))/dataArrayCompletionLength));
				}
				else
				{
					// Time plots slide the configured window so it ends at the current second:
					// index = now*1000 - (xmax - xmin) + (i+1)*step. For a 24-hour window and 24
					// samples the step is 3600000 ms and the last sample lands exactly on
					// now*1000.
					dataIndices[j][i] = (now*1000.0) - Double.valueOf(xmax) + Double.valueOf(xmin) + ((i+1) * ((Double.valueOf(xmax) - Double.valueOf(xmin))/dataArrayCompletionLength));
				}
				dataValues[j][i] = randomGenerator.nextInt(100);
			}
			dataAddressName[j] = "Simulated Data " + String.valueOf(j);
		}
		
		identifier = "<id>" + id + "</id>";
		value = "<value>" + plot + "</value>";
		str = "<update>" + identifier + value + "</update>";
		
		return str;
	}
	
	@Override
	public String getRealData()
	{
		String str = "";
		String identifier = "";
		String value = "";
		String plot = "";
		String style = "";
		
		// One raw string per trace, sized by componentDataSize.
		String[] ret = new String[componentDataSize];
		String[] retData = null;
		String[] act = null;
		
		Calendar calendar = null;
		String nowTime = "";
		int now = 0;
		
		int i = 0;
		int j = 0;
		
		calendar = Calendar.getInstance();
		now = (int)(calendar.getTimeInMillis()/1000.0);
		nowTime = String.valueOf(now);
		
		title = caption.get(0);
		plot = "<plot><sessionId>" + web2cSession + "</sessionId><id>" + id + "</id><timeStamp>" + nowTime + "</timeStamp></plot>";
		
		//Extension defined for this component
		if (!extensionManifest.equals(""))
		{
			//Execute extension framework code and set data/acts
			if (extensionPropertyLinksEstablished)
			{
				// The extension code must run before getData so that the values read below belong
				// to this call.
				extensionExecutor.executeExtensionCode("live");
				
				for (i=0;i<ret.length;i++)
				{
					ret[i] = (String) extensionExecutor.getData()[i];
					// Keeps the text between the first ">" and the following "<", e.g.
					// "<v>1,2,3</v>" gives "1,2,3".
					ret[i] = ret[i].split(">")[1].split("<")[0];
					dataAddressName[i] = "Trace" + String.valueOf(i);
				}
			}

			//Sending acts to the devices...
			if (!userPrivilege.equals("layman"))
			{
				// Extension actions go to the devices for any non-layman user, whether or not the
				// extension links are established.
				if (extensionExecutor.getActions() != null)
				{
					act = extensionExecutor.getActions();
					
					for (i=0;i<act.length;i++)
					{
						commonDeviceAccess.execute(act[i], true);
					}
				}
			}
		}
		else if (propertyLinksEstablished)
		{
			for (i=0;i<ret.length;i++)
			{
				String address = property.get(i); //This is derived from the component properties!
				
				// Same extraction as for extension data: the payload between the first tag's ">"
				// and the next "<".
				ret[i] = commonDeviceAccess.getMonitorData(address).split(">")[1].split("<")[0];
				dataAddressName[i] = address;
			}
		}
		
		// The link flag that gates processing depends on whether an extension is configured.
		if (extensionManifest.equals("") ? propertyLinksEstablished : extensionPropertyLinksEstablished)
		{
			// Keeps the configured parameter: the blank-to-default assignments below change the
			// field, and the last step restores it.
			String parameter = functionParameter;
			dataArrayCompletionLength = numberOfDataPoints;
			
			for (j=0;j<numberOfDataTraces;j++)
			{
				// Each trace needs at least N comma-separated entries; extra entries are ignored.
				retData = ret[j].split(",");
				
				for (i=0;i<dataArrayCompletionLength;i++)
				{
					if ((plotType.equals("linePlot")) || (plotType.equals("areaPlot")) || (plotType.equals("barPlot")))
					{
						dataIndices[j][i] = Double.valueOf(xmin) + ((i+1) * ((Double.valueOf(xmax) - Double.valueOf(xmin))/dataArrayCompletionLength));
					}
					else
					{
						dataIndices[j][i] = (now*1000.0) - Double.valueOf(xmax) + Double.valueOf(xmin) + ((i+1) * ((Double.valueOf(xmax) - Double.valueOf(xmin))/dataArrayCompletionLength));
					}
					dataValues[j][i] = Float.valueOf(characterEscaper.decodeString(retData[i]));
					// Power, factor and offset are applied in that order with one shared
					// parameter; with "power,factor" and parameter 2, a raw 3 becomes 9 and then
					// 18.
					if (functionType.contains("power"))
					{
						if ((functionParameter.equals("")) || (functionParameter.equals(" ")))
						{
							// A blank parameter is overwritten in the field itself for the rest
							// of this call; offset checks the configured value.
							functionParameter = "1.0";
						}
						dataValues[j][i] = (float) Math.pow(dataValues[j][i], Double.valueOf(functionParameter));
					}
					
					if (functionType.contains("factor"))
					{
						if ((functionParameter.equals("")) || (functionParameter.equals(" ")))
						{
							functionParameter = "1.0";
						}
						dataValues[j][i] = dataValues[j][i] * Float.valueOf(functionParameter);
					}
					
					// Offset reads the saved parameter, so a blank configuration means no offset
					// instead of the 1.0 default the other transforms fall back to.
					if (functionType.contains("offset"))
					{
						if (!(parameter.equals("")) && !(parameter.equals(" ")))
						{
							dataValues[j][i] = dataValues[j][i] + Float.valueOf(parameter);
						}
					}
				}
			}
			
			if (functionType.contains("norm"))
			{
				//Parameter: 1-based index of the normalization trace
				if ((functionParameter.equals("")) || (functionParameter.equals(" ")))
				{
					functionParameter = "1";
				}

				// Other traces are divided by the reference trace first, and only afterwards is
				// the reference set to 100; reversing the order would divide by 100. Example:
				// reference 4 and value 3 give 75.
				for (j=0;j<numberOfDataTraces;j++)
				{
					if (j != Integer.valueOf(functionParameter) - 1)
					{
						for (i=0;i<dataArrayCompletionLength;i++)
						{
							dataValues[j][i] = (dataValues[j][i]/dataValues[Integer.valueOf(functionParameter) - 1][i]) * 100;
						}
					}
				}

				//Bring the 100% value to: 100!
				for (i=0;i<dataArrayCompletionLength;i++)
				{
					dataValues[Integer.valueOf(functionParameter) - 1][i] = 100;
				}
			}
			
			if (functionType.contains("ref"))
			{
				//Parameter: 1-based index of the reference trace
				if ((functionParameter.equals("")) || (functionParameter.equals(" ")))
				{
					functionParameter = "1";
				}

				// Same ordering as norm: subtract the reference from the other traces, then zero
				// it. Example: 5 minus reference 3 gives 2.
				for (j=0;j<numberOfDataTraces;j++)
				{
					if (j != Integer.valueOf(functionParameter) - 1)
					{
						for (i=0;i<dataArrayCompletionLength;i++)
						{
							dataValues[j][i] = (dataValues[j][i] - dataValues[Integer.valueOf(functionParameter) - 1][i]);
						}
					}
				}

				//Bring the reference line to value zero...
				for (i=0;i<dataArrayCompletionLength;i++)
				{
					dataValues[Integer.valueOf(functionParameter) - 1][i] = 0;
				}
			}
			
			if (functionType.contains("log"))
			{
				if ((functionParameter.equals("")) || (functionParameter.equals(" ")))
				{
					functionParameter = "1.0";
				}
				for (j=0;j<numberOfDataTraces;j++)
				{
					for (i=0;i<dataArrayCompletionLength;i++)
					{
						// Values are forced positive so the logarithmic axis, which disallows
						// negatives in getChart, can show them; they are then scaled by the
						// parameter, 1.0 by default.
						if (dataValues[j][i] <= 0)
						{
							//Data value can be zero or negative -> avoid log(0)!!!
							dataValues[j][i] = 1;
						}
						
						dataValues[j][i] = dataValues[j][i] * Float.valueOf(functionParameter);
					}
				}
			}
			// Restores the configured parameter so defaults written during this call do not
			// persist into the next one.
			functionParameter = parameter;
			
			identifier = "<id>" + id + "</id>";
			value = "<value>" + plot + "</value>";
			// Only real-data updates carry the style part.
			style = getStyleUpdate();
			str = "<update>" + identifier + value + style + "</update>";
			
			return str;
		}
		
		return str;
	}
	
	public int getChartWidth()
	{
		// Strips a two-character unit, e.g. "300px" gives 300.
		return Integer.valueOf(width.substring(0, width.length() - 2));
	}
	
	public int getChartHeight()
	{
		return Integer.valueOf(height.substring(0, height.length() - 2));
	}
	
	public JFreeChart getChart()
	{
		int i = 0;
		JFreeChart chart = null;
		
		try
		{
			if (plotType.equals("linePlot"))
			{
				chart = ChartFactory.createXYLineChart(title, xLabel, "", null, PlotOrientation.VERTICAL, true, true, false);
			}
			else if (plotType.equals("areaPlot"))
			{
				chart = ChartFactory.createXYAreaChart(title, xLabel, "", null, PlotOrientation.VERTICAL, true, true, false);
			}
			else if (plotType.equals("barPlot"))
			{
				chart = ChartFactory.createXYAreaChart(title, xLabel, "", null, PlotOrientation.VERTICAL, true, true, false);
			}
			else
			{
				// Every plot type other than linePlot, areaPlot and barPlot gets a time-series
				// chart with a date domain axis.
				chart = ChartFactory.createTimeSeriesChart(title, xLabel, "", null, true, true, false);
			}

			//Object.setTickLabelPaint (affects only the labels) and/or Object.setLabelPaint (affects the descriptive label) 

			XYPlot plot = chart.getXYPlot();
			plot.setForegroundAlpha(1.0f); //AlphaComposite value ... :-)

			ValueAxis domainAxis = plot.getDomainAxis();

			// Only numeric plots pin the domain to xmin..xmax; time plots keep the automatic date
			// range.
			if ((plotType.equals("linePlot")) || (plotType.equals("areaPlot")) || (plotType.equals("barPlot")))
				{domainAxis.setRange(Double.valueOf(xmin), Double.valueOf(xmax));}
			// fontSize carries a two-character unit, e.g. "12px" gives a 12-point font.
			domainAxis.setLabelFont(new Font("SansSerif", Font.BOLD, Integer.valueOf(fontSize.substring(0, fontSize.length() - 2))));
			domainAxis.setTickLabelFont(new Font("SansSerif", Font.BOLD, Integer.valueOf(fontSize.substring(0, fontSize.length() - 2))));
			// Zero margins make the axis end exactly at the outermost samples.
			domainAxis.setLowerMargin(0.0);
			domainAxis.setUpperMargin(0.0);
			plot.setDomainAxis(domainAxis);

			// "multi" gives each trace its own range axis at index i, labelled with its legend
			// entry and coloured like its series.
			if (plotAxis.equals("multi"))
			{
				for (i=0;((i<numberOfDataTraces)&&(i<10));i++)
				{
					//Ten (10) distinguishable colors are defined for the HTML UI!
					
					if (functionType.contains("log"))
					{
						LogarithmicAxis axis = new LogarithmicAxis((String) legend.toArray()[i]);
						axis.setLog10TickLabelsFlag(true);
						axis.setAllowNegativesFlag(false);
						// Only the first yMin/yMax pair decides between a fixed and an automatic
						// range; when fixed, each axis uses its own pair i.
						if (!((Double) yMin.toArray()[0]).equals((Double) yMax.toArray()[0]))
						{
							axis.setAutoRange(false);
							axis.setRange((Double) yMin.toArray()[i], (Double) yMax.toArray()[i]);
						}
						else
						{
							axis.setAutoRange(true);
						}
						axis.setLabelPaint(plotColor[i]);
						axis.setTickLabelPaint(plotColor[i]);
						axis.setLabelFont(new Font("SansSerif", Font.BOLD, Integer.valueOf(fontSize.substring(0, fontSize.length() - 2))));
						axis.setTickLabelFont(new Font("SansSerif", Font.BOLD, Integer.valueOf(fontSize.substring(0, fontSize.length() - 2))));
						plot.setRangeAxis(i, axis);
						plot.setRangeAxisLocation(i, AxisLocation.BOTTOM_OR_LEFT);
					}
					else
					{
						NumberAxis axis = new NumberAxis((String) legend.toArray()[i]);
						if (!((Double) yMin.toArray()[0]).equals((Double) yMax.toArray()[0]))
						{
							axis.setAutoRange(false);
							axis.setRange((Double) yMin.toArray()[i], (Double) yMax.toArray()[i]);
						}
						else
						{
							axis.setAutoRange(true);
						}
						axis.setLabelPaint(plotColor[i]);
						axis.setTickLabelPaint(plotColor[i]);
						axis.setLabelFont(new Font("SansSerif", Font.BOLD, Integer.valueOf(fontSize.substring(0, fontSize.length() - 2))));
						axis.setTickLabelFont(new Font("SansSerif", Font.BOLD, Integer.valueOf(fontSize.substring(0, fontSize.length() - 2))));
						plot.setRangeAxis(i, axis);
						plot.setRangeAxisLocation(i, AxisLocation.BOTTOM_OR_LEFT);
					}
					
					// Each dataset holds a single series at index 0, so series paint 0 colours the
					// whole trace i.
					if (plotType.equals("linePlot"))
					{
						XYDataset dataset = createXYLineDataset(i);
						plot.setDataset(i, dataset);
						// Binds dataset i to range axis i so each trace is scaled by its own axis.
						plot.mapDatasetToRangeAxis(i, i);
						
						StandardXYItemRenderer renderer = new StandardXYItemRenderer();
						renderer.setSeriesPaint(0, plotColor[i]);
						plot.setRenderer(i, renderer);
					}
					else if (plotType.equals("areaPlot"))
					{
						XYDataset dataset = createXYLineDataset(i);
						plot.setDataset(i, dataset);
						plot.mapDatasetToRangeAxis(i, i);
						
						XYAreaRenderer renderer = new XYAreaRenderer();
						renderer.setSeriesPaint(0, plotColor[i]);
						plot.setRenderer(i, renderer);
					}
					else if (plotType.equals("barPlot"))
					{
						XYDataset dataset = createXYLineDataset(i);
						plot.setDataset(i, dataset);
						plot.mapDatasetToRangeAxis(i, i);
						
						XYBarRenderer renderer = new XYBarRenderer();
						renderer.setSeriesPaint(0, plotColor[i]);
						plot.setRenderer(i, renderer);
					}
					else
					{
						XYDataset dataset = createXYTimeDataset(i);
						plot.setDataset(i, dataset);
						plot.mapDatasetToRangeAxis(i, i);
						
						if (plotType.equals("lineTimePlot"))
						{
							StandardXYItemRenderer renderer = new StandardXYItemRenderer();
							renderer.setSeriesPaint(0, plotColor[i]);
							plot.setRenderer(i, renderer);
						}
						else if (plotType.equals("areaTimePlot"))
						{
							XYAreaRenderer renderer = new XYAreaRenderer();
							renderer.setSeriesPaint(0, plotColor[i]);
							plot.setRenderer(i, renderer);
						}
						else if (plotType.equals("barTimePlot"))
						{
							XYBarRenderer renderer = new XYBarRenderer();
							renderer.setSeriesPaint(0, plotColor[i]);
							plot.setRenderer(i, renderer);
						}
					}
				}
			}
			else if (plotAxis.equals("single"))
			{
				if (functionType.contains("log"))
				{
					LogarithmicAxis axis = new LogarithmicAxis("");
					axis.setLog10TickLabelsFlag(true);
					axis.setAllowNegativesFlag(false);
					if (!((Double) yMin.toArray()[0]).equals((Double) yMax.toArray()[0]))
					{
						axis.setAutoRange(false);
						axis.setRange((Double) yMin.toArray()[0], (Double) yMax.toArray()[0]);
					}
					else
					{
						axis.setAutoRange(true);
					}
					axis.setLabelPaint(Color.BLACK);
					axis.setTickLabelPaint(Color.BLACK);
					axis.setLabelFont(new Font("SansSerif", Font.BOLD, Integer.valueOf(fontSize.substring(0, fontSize.length() - 2))));
					axis.setTickLabelFont(new Font("SansSerif", Font.BOLD, Integer.valueOf(fontSize.substring(0, fontSize.length() - 2))));
					plot.setRangeAxis(0, axis);
					plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
				}
				else
				{
					NumberAxis axis = new NumberAxis("");
					if (!((Double) yMin.toArray()[0]).equals((Double) yMax.toArray()[0]))
					{
						axis.setAutoRange(false);
						axis.setRange((Double) yMin.toArray()[0], (Double) yMax.toArray()[0]);
					}
					else
					{
						axis.setAutoRange(true);
					}
					axis.setLabelPaint(Color.BLACK);
					axis.setTickLabelPaint(Color.BLACK);
					axis.setLabelFont(new Font("SansSerif", Font.BOLD, Integer.valueOf(fontSize.substring(0, fontSize.length() - 2))));
					axis.setTickLabelFont(new Font("SansSerif", Font.BOLD, Integer.valueOf(fontSize.substring(0, fontSize.length() - 2))));
					plot.setRangeAxis(0, axis);
					plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
				}
				
				for (i=0;((i<numberOfDataTraces)&&(i<10));i++)
				{
					//Ten (10) distinguishable colors are defined for the HTML UI!

					if (plotType.equals("linePlot"))
					{
						XYDataset dataset = createXYLineDataset(i);
						plot.setDataset(i, dataset);
						
						StandardXYItemRenderer renderer = new StandardXYItemRenderer();
						renderer.setSeriesPaint(0, plotColor[i]);
						plot.setRenderer(i, renderer);
					}
					else if (plotType.equals("areaPlot"))
					{
						XYDataset dataset = createXYLineDataset(i);
						plot.setDataset(i, dataset);
						
						XYAreaRenderer renderer = new XYAreaRenderer();
						renderer.setSeriesPaint(0, plotColor[i]);
						plot.setRenderer(i, renderer);
					}
					else if (plotType.equals("barPlot"))
					{
						XYDataset dataset = createXYLineDataset(i);
						plot.setDataset(i, dataset);
						
						XYBarRenderer renderer = new XYBarRenderer();
						renderer.setSeriesPaint(0, plotColor[i]);
						plot.setRenderer(i, renderer);
					}
					else
					{
						XYDataset dataset = createXYTimeDataset(i);
						plot.setDataset(i, dataset);
						
						if (plotType.equals("lineTimePlot"))
						{
							StandardXYItemRenderer renderer = new StandardXYItemRenderer();
							renderer.setSeriesPaint(0, plotColor[i]);
							plot.setRenderer(i, renderer);
						}
						// These are separate ifs, but plotType matches at most one, so only one
						// renderer is set per trace.
						if (plotType.equals("areaTimePlot"))
						{
							XYAreaRenderer renderer = new XYAreaRenderer();
							renderer.setSeriesPaint(0, plotColor[i]);
							plot.setRenderer(i, renderer);
						}
						if (plotType.equals("barTimePlot"))
						{
							XYBarRenderer renderer = new XYBarRenderer();
							renderer.setSeriesPaint(0, plotColor[i]);
							plot.setRenderer(i, renderer);
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			System.out.println(ex.toString());
			ex.printStackTrace();
			System.out.println("Error generating chart!");
		}
		
		return chart;
	}
	
	private XYDataset createXYLineDataset(int i)
	{
		int j = 0;
		final XYSeries series = new XYSeries((String) legend.toArray()[i]);
		
		if (plotOrder.equals("normal"))
		{
			for (j=0;j<dataArrayCompletionLength;j++)
			{
				// The log clamp is repeated here because this writes back into dataValues,
				// covering data that did not pass through getRealData's log step.
				if (functionType.contains("log"))
				{
					if (dataValues[i][j] <= 0)
					{
						//Data value can be zero or negative -> avoid log(0)!!!
						dataValues[i][j] = 1;
					}
				}
				// addOrUpdate replaces the y value when an x value repeats, so equal indices leave
				// one point.
				series.addOrUpdate(dataIndices[i][j], dataValues[i][j]);
			}
		}
		else if (plotOrder.equals("invert"))
		{
			for (j=0;j<dataArrayCompletionLength;j++)
			{
				if (functionType.contains("log"))
				{
					if (dataValues[i][dataArrayCompletionLength - j - 1] <= 0)
					{
						//Data value can be zero or negative -> avoid log(0)!!!
						dataValues[i][dataArrayCompletionLength - j - 1] = 1;
					}
				}
				series.addOrUpdate(dataIndices[i][j], dataValues[i][dataArrayCompletionLength - j - 1]);
			}
		}

        final XYSeriesCollection dataset = new XYSeriesCollection();          
        dataset.addSeries(series);       

		return dataset;
	}
	
	private XYDataset createXYTimeDataset(int i)
	{
		int j = 0;
		Calendar calendar = null;
		final TimeSeries series = new TimeSeries((String) legend.toArray()[i], Millisecond.class);
		
		calendar = Calendar.getInstance();
		
		if (plotOrder.equals("normal"))
		{
			for (j=0;j<dataArrayCompletionLength;j++)
			{
				// The cast drops any fractional millisecond left by the step division.
				calendar.setTimeInMillis((long) dataIndices[i][j]);
				if (functionType.contains("log"))
				{
					if (dataValues[i][j] <= 0)
					{
						//Data value can be zero or negative -> avoid log(0)!!!
						dataValues[i][j] = 1;
					}
				}
				//Duplicate time periods are possible -> use addOrUpdate!
				series.addOrUpdate(new Millisecond(calendar.getTime()), dataValues[i][j]);
			}
		}
		else if (plotOrder.equals("invert"))
		{
			for (j=0;j<dataArrayCompletionLength;j++)
			{
				calendar.setTimeInMillis((long) dataIndices[i][j]);
				if (functionType.contains("log"))
				{
					if (dataValues[i][dataArrayCompletionLength - j - 1] <= 0)
					{
						//Data value can be zero or negative -> avoid log(0)!!!
						dataValues[i][dataArrayCompletionLength - j - 1] = 1;
					}
				}
				//Duplicate time periods are possible -> use addOrUpdate!
				series.addOrUpdate(new Millisecond(calendar.getTime()), dataValues[i][dataArrayCompletionLength - j - 1]);
			}
		}

        final TimeSeriesCollection dataset = new TimeSeriesCollection();          
        dataset.addSeries(series);       

		return dataset;
	}
}
