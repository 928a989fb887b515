package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class Web2cTrend extends Web2cComponent {

	// private attributes
	private Random randomGenerator = null;

	// attributes for trend display
	private String web2cSession = null;
	private float[][] dataValues = null;
	private int[][] dataTimeStamps = null;
	private int numberOfDataPoints = 0;
	private int numberOfDataTraces = 0;
	private String[] dataAddressName = null;
	private String title = null;
	private int dataArrayCompletionLength = 0;
	private String fromInSeconds = null;
	private String toInSeconds = null;

	// constructor
	public Web2cTrend(String refId, String home, int lang, double x, double y,
			ArrayList<String> names, ArrayList<String> values,
			boolean simulatedData, String privilege,
			Web2cCommonDeviceAccess cda, Web2cCommonVideoConnector cvc,
			Web2cChatChannel ch, String session) {
		// parents constructor
		super(refId, home, lang, x, y, names, values, simulatedData, privilege,
				cda, cvc, ch);
		// determine the initial componentDataSize
		if (extensionManifest.equals("")) {
			// Without an extension manifest, one data slot is kept per configured property.
			componentDataSize = property.size();
		}

		// register at the monitor
		registerMonitors(false);

		// initialize sound and blinking data arrays
		initSoundAndBlinking(componentDataSize);

		// member values
		web2cSession = session;

		// create the random generator in case simulatedData is true
		randomGenerator = new Random();

		// initialize the trend component
		initComponent();
	}

	// initialization method
	public void initComponent() {
		// local declarations
		int i = 0;
		int j = 0;
		// time values
		int now = 0;
		int from = 0;
		int to = 0;
		Calendar calendar = null;

		// prepare the time values
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Milliseconds are truncated to whole seconds and stored as int.
		now = (int) ((double) calendar.getTimeInMillis() / 1000.);
		fromInSeconds = String.valueOf(now
				- Integer.valueOf(timeIntervalInSeconds));
		toInSeconds = String.valueOf(now);
		from = Integer.valueOf(fromInSeconds);
		to = Integer.valueOf(toInSeconds);

		// determine the number of data points
		numberOfDataPoints = to - from + 1;

		// determine the size of time series to be displayed
		dataArrayCompletionLength = numberOfDataPoints;

		// determine the number of traces to be displayed
		numberOfDataTraces = property.size();

		// create the data arrays
		dataAddressName = new String[numberOfDataTraces];
		dataTimeStamps = new int[numberOfDataTraces][dataArrayCompletionLength];
		dataValues = new float[numberOfDataTraces][dataArrayCompletionLength];

		// initialize the data arrays
		for (j = 0; j < numberOfDataTraces; j++) {
			// Timestamps start non-zero, so createDataset plots these zero values from the first
			// update on.
			for (i = 0; i < dataArrayCompletionLength; i++) {
				// set from - to in seconds
				dataTimeStamps[j][i] = i + from;
				// display nothing at startup
				dataValues[j][i] = 0;
			}
			dataAddressName[j] = "";
		}
		title = "";
	}

	// implementation of the getHTML abstract method
	public ArrayList<String> getHTML() {
		// declare and create a local ArrayList object
		ArrayList<String> componentHTML = new ArrayList<String>();

		// A layman viewing an expert component gets an empty entry instead of the image.
		if (userPrivilege.equals("layman") && expertComponent.equals("yes")) {
			componentHTML.add(""); // this is the empty trend component for
									// laymen
		} else {
			// The image source embeds toInSeconds, so the URL differs from one second to the next.
			if (propertyLinksEstablished)
				componentHTML.add("\t\t\t<img " + "id=\"" + id + "\" "
						+ "src=\"" + "Web2c?param="
						+ "<plot>" + "<sessionId>" + web2cSession + "</sessionId>" + "<id>" + id + "</id>"
						+ "<timeStamp>" + toInSeconds + "</timeStamp>"
						+ "</plot>" + "\" " + "title=\"" + toolTipText + "\" "
						+ "alt=\"Image temporarily unavailable\" "
						+ "style=\"position:absolute" + "; " + "left:"
						+ marginLeft + "; " + "top:" + marginTop + "; "
						+ "width:" + width + "; " + "height:" + height + "\">");
			else
				componentHTML.add("");
		}

		// return the ArrayList containing the HTML
		return componentHTML;
	}

	// implementation of the getJavaScript abstract method
	public ArrayList<String> getJavaScript() {
		// declare and create a local ArrayList object
		ArrayList<String> componentJavaScript = new ArrayList<String>();

		if (userPrivilege.equals("layman") && expertComponent.equals("yes")) {
			componentJavaScript.add(""); // this is the empty trend component
											// for laymen
		} else {
			if (propertyLinksEstablished)
				componentJavaScript.add("\t//Trend: " + id);
			else
				componentJavaScript.add("");
		}

		// return the ArrayList
		return componentJavaScript;
	}

	// implementation of the getSimulatedData abstract method
	public String getSimulatedData() {
		// declare a local string
		String str = "";

		// local declarations
		String identifier = "";
		String value = "";
		String plot = "";
		Calendar calendar = null;
		int now = 0;
		int from = 0;
		int to = 0;
		int i = 0, j = 0;

		// prepare the time values
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		now = (int) ((double) calendar.getTimeInMillis() / 1000.);
		fromInSeconds = String.valueOf(now
				- Long.valueOf(timeIntervalInSeconds));
		toInSeconds = String.valueOf(now);
		from = Integer.valueOf(fromInSeconds);
		to = Integer.valueOf(toInSeconds);

		// determine the number of data points
		numberOfDataPoints = to - from + 1; // number of data points

		// set the title
		title = caption.get(0);

		// create the plot query
		plot = "<plot>" + "<sessionId>" + web2cSession + "</sessionId>" + "<id>" + id + "</id>"
				+ "<timeStamp>" + toInSeconds + "</timeStamp>" + "</plot>";

		// initialize new data points
		dataArrayCompletionLength = numberOfDataPoints;
		// Each call is a sliding window. Timestamps are re-based to from..to, all values move one
		// slot left, and the new sample lands in the last slot. The newest value therefore always
		// belongs to the current second, whatever the call rate.
		for (j = 0; j < numberOfDataTraces; j++) {
			for (i = 0; i < dataArrayCompletionLength; i++) {
				dataTimeStamps[j][i] = i + from;
			}
			for (i = 0; i < dataArrayCompletionLength - 1; i++) {
				dataValues[j][i] = dataValues[j][i + 1];
			}
			// nextInt(100) gives a whole number from 0 to 99.
			dataValues[j][dataArrayCompletionLength - 1] = randomGenerator
					.nextInt(100); // new random number to be displayed
			dataAddressName[j] = "Simulated Data "
					+ String.valueOf(j);
		}

		// create the update tag
		identifier = "<id>" + id + "</id>";
		value = "<value>" + plot + "</value>";
		str = "<update>" + identifier + value + "</update>";

		// return the string
		return str;
	}

	// implementation of the getRealData method
	public String getRealData() {
		// declare a local string
		String str = "";

		// local declarations
		String identifier = "";
		String value = "";
		String style = "";
		String plot = "";

		// Sized by componentDataSize, but read below for each of numberOfDataTraces traces, so it
		// must hold at least that many entries.
		String[] ret = new String[componentDataSize];
		String[] act = null;
		Calendar calendar = null;
		int now = 0;
		int from = 0;
		int to = 0;
		int i = 0, j = 0;

		// prepare the time values
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		now = (int) ((double) calendar.getTimeInMillis() / 1000.);
		fromInSeconds = String.valueOf(now
				- Long.valueOf(timeIntervalInSeconds));
		toInSeconds = String.valueOf(now);
		from = Integer.valueOf(fromInSeconds);
		to = Integer.valueOf(toInSeconds);

		// determine the number of data points
		numberOfDataPoints = to - from + 1; // number of data points

		// set the title
		title = caption.get(0);

		// create the plot query
		plot = "<plot>" + "<sessionId>" + web2cSession + "</sessionId>" + "<id>" + id + "</id>"
				+ "<timeStamp>" + toInSeconds + "</timeStamp>" + "</plot>";

		// determine real data, i.e. get the data for the component(s)
		if (!extensionManifest.equals("")) {
			// try to connect and obtain data from the extension (only if property links are established)
			if (extensionPropertyLinksEstablished) {
				extensionExecutor.executeExtensionCode("live");
				for (i = 0; i < ret.length; i++) {
					ret[i] = (String) extensionExecutor.getData()[i];
					// Keeps the text between the first '>' and the next '<'; "<v>3.5</v>" becomes
					// "3.5". A reply without a '>' throws ArrayIndexOutOfBoundsException.
					ret[i] = ret[i].split(">")[1].split("<")[0];
					dataAddressName[i] = "Trace"+i;
				}
			}
			// execute action commands (only if privilege is not layman and actions returned by extension are not null)
			if(!userPrivilege.equals("layman") && extensionExecutor.getActions()!=null) {
				act = extensionExecutor.getActions();
				for (i = 0; i < act.length; i++) {
					commonDeviceAccess.execute(act[i], true);
				}
			}
		} else {
			// try to connect and obtain data from property (only if property links are established)
			if (propertyLinksEstablished) {
				for (i = 0; i < ret.length; i++) {
					String address = property.get(i);
					ret[i] = commonDeviceAccess.getMonitorData(address);
					// Same extraction as for the extension data. The trace is labelled with its
					// device address.
					ret[i] = ret[i].split(">")[1].split("<")[0];
					dataAddressName[i] = address;
				}
			}
		}

		// Without the link the data is read from, no update tag is built and an empty string is returned.
		if (extensionManifest.equals("") ? propertyLinksEstablished : extensionPropertyLinksEstablished) {
			String parameter = functionParameter;
			// initialize new data points
			dataArrayCompletionLength = numberOfDataPoints;
			for (j = 0; j < numberOfDataTraces; j++) {
				// shift by the seconds elapsed since the previous call
				int shift = Math.max(0, from - dataTimeStamps[j][0]);
				for (i = 0; i < dataArrayCompletionLength; i++) {
					dataTimeStamps[j][i] = i + from;
				}
				for (i = 0; i < dataArrayCompletionLength - 1; i++) {
					dataValues[j][i] = (i + shift < dataArrayCompletionLength) ? dataValues[j][i
							+ shift]
							: dataValues[j][dataArrayCompletionLength - 1];
				}
				// characterEscaper decodes the extracted text first. Text that is not a number
				// makes Float.valueOf throw NumberFormatException.
				dataValues[j][dataArrayCompletionLength - 1] = Float
						.valueOf(characterEscaper.decodeString(ret[j])); // new data
				// method tags
				for (i = dataArrayCompletionLength - 1; i < dataArrayCompletionLength; i++) {
					// handling of power method
					if (functionType.contains("power")) {
						// An empty or single-space parameter becomes 1.0, so power leaves values
						// unchanged. The default is written back into functionParameter for the
						// rest of this call; offset checks the configured value.
						if (functionParameter.equals("")
								|| functionParameter.equals(" "))
							functionParameter = "1.0";
						dataValues[j][i] = (float) Math
								.pow(dataValues[j][i], Double
										.valueOf(functionParameter));
					}
					// handling of factor method
					if (functionType.contains("factor")) {
						if (functionParameter.equals("")
								|| functionParameter.equals(" "))
							functionParameter = "1.0";
						dataValues[j][i] = dataValues[j][i]
								* Float.valueOf(functionParameter);
					}
					// handling of offset method
					if (functionType.contains("offset")) {
						if (!parameter.equals("") && !parameter.equals(" "))
							dataValues[j][i] = dataValues[j][i]
									+ Float.valueOf(parameter);
					}
					// handling of log method
					if (functionType.contains("log")) {
						if (functionParameter.equals("")
								|| functionParameter.equals(" "))
							functionParameter = "1.0";
						// Zero becomes 1 before scaling, so the log axis never gets a zero from
						// this trace.
						if (dataValues[j][i] == 0)
							dataValues[j][i] = 1; // prevent log zero!
						dataValues[j][i] = dataValues[j][i]
								* Float.valueOf(functionParameter);
					}
				}
			}
			// handling of norm method
			if (functionType.contains("norm")) {
				// functionParameter is the 1-based number of the reference trace: "2" selects
				// trace index 1. The default "1" selects the first trace.
				if (functionParameter.equals("") || functionParameter.equals(" "))
					functionParameter = "1";
				for (j = 0; j < numberOfDataTraces; j++) {
					if (j != (Integer.valueOf(functionParameter) - 1)) {
						for (i = dataArrayCompletionLength - 1; i < dataArrayCompletionLength; i++) {
							// Each trace becomes a percentage of the reference at the same slot. A
							// value of 50 against a reference of 200 gives 25.
							dataValues[j][i] = dataValues[j][i]
									/ dataValues[Integer
											.valueOf(functionParameter) - 1][i]
									* 100.0F;
						}
					}
				}
				// The reference is set to 100 only after the other traces are divided, because
				// they still need its raw values.
				for (i = dataArrayCompletionLength - 1; i < dataArrayCompletionLength; i++) {
					dataValues[Integer.valueOf(functionParameter) - 1][i] = 100.0F;
				}
			}
			// handling of ref method
			if (functionType.contains("ref")) {
				if (functionParameter.equals("") || functionParameter.equals(" "))
					functionParameter = "1";
				for (j = 0; j < numberOfDataTraces; j++) {
					if (j != (Integer.valueOf(functionParameter) - 1)) {
						for (i = dataArrayCompletionLength - 1; i < dataArrayCompletionLength; i++) {
							// Each trace becomes its difference from the reference trace at the
							// same slot.
							dataValues[j][i] = dataValues[j][i]
									- dataValues[Integer
											.valueOf(functionParameter) - 1][i];
						}
					}
				}
				// The reference is zeroed last, for the same reason as in norm.
				for (i = dataArrayCompletionLength - 1; i < dataArrayCompletionLength; i++) {
					dataValues[Integer.valueOf(functionParameter) - 1][i] = 0.0F;
				}
			}
			functionParameter = parameter;

			// create the update tag
			identifier = "<id>" + id + "</id>";
			value = "<value>" + plot + "</value>";
			style = getStyleUpdate();
			str = "<update>" + identifier + value + style + "</update>";
		}

		// return the string
		return str;
	}

	// method to obtain the chart width
	public int getChartWidth() {
		// Drops the last two characters, the unit: "300px" becomes 300.
		return (Integer.valueOf(width.substring(0, width.length() - 2)));
	}

	// method to obtain the chart height
	public int getChartHeight() {
		return (Integer.valueOf(height.substring(0, height.length() - 2)));
	}

	public JFreeChart getChart() {
		// line and axis counter
		int i = 0;
		// declare and initialize a JFreeChart
		JFreeChart chart = null;

		// Any failure while building is printed and swallowed, so the caller may get null or a
		// partly configured chart.
		try {
			// create a line chart with time series and legend
			chart = ChartFactory.createTimeSeriesChart(title, "Date", "", null,
					true, true, false);

			XYPlot plot = chart.getXYPlot();

			// modify domain axis
			ValueAxis domainAxis = plot.getDomainAxis();
			// fontSize carries a two-character unit suffix, stripped the same way as width.
			domainAxis
					.setLabelFont(new Font("SansSerif", Font.BOLD,
							Integer.valueOf(fontSize.substring(0, fontSize
									.length() - 2))));
			domainAxis.setTickLabelFont(new Font("SansSerif", Font.BOLD,
					Integer.valueOf(fontSize.substring(0,
							fontSize.length() - 2))));
			plot.setDomainAxis(domainAxis);
			plot.setForegroundAlpha(1.0F);

			// check for single or multiple axis and react accordingly
			// multiple axis display
			if (plotAxis.equals("multi")) {
				// At most 10 traces are drawn. Each trace gets its own range axis, coloured like
				// its line.
				for (i = 0; i < numberOfDataTraces && i < 10; i++) {
					// determine range axis
					if (functionType.contains("log")) {
						LogarithmicAxis axis = new LogarithmicAxis(
								(String) legend.toArray()[i]);
						axis.setLog10TickLabelsFlag(true);
						// Negative values are allowed on the logarithmic axis instead of making it
						// throw.
						axis.setAllowNegativesFlag(true);
						// Only the first yMin/yMax pair decides between fixed and automatic range.
						// If they are equal, every axis auto-ranges. Otherwise trace i uses its
						// own pair i.
						if (!((Double) yMin.toArray()[0])
								.equals((Double) yMax.toArray()[0])) {
							axis.setAutoRange(false);
							axis.setRange((Double) yMin.toArray()[i],
									(Double) yMax.toArray()[i]);
						} else {
							axis.setAutoRange(true);
						}
						axis.setLabelPaint(plotColor[i]);
						axis.setTickLabelPaint(plotColor[i]);
						axis.setLabelFont(new Font("SansSerif", Font.BOLD,
								Integer.valueOf(fontSize.substring(0, fontSize
										.length() - 2))));
						axis.setTickLabelFont(new Font("SansSerif", Font.BOLD,
								Integer.valueOf(fontSize.substring(0, fontSize
										.length() - 2))));
						plot.setRangeAxis(i, axis);
						plot.setRangeAxisLocation(i,
								AxisLocation.BOTTOM_OR_LEFT);
					} else {
						NumberAxis axis = new NumberAxis(
								(String) legend.toArray()[i]);
						if (!((Double) yMin.toArray()[0])
								.equals((Double) yMax.toArray()[0])) {
							axis.setAutoRange(false);
							axis.setRange((Double) yMin.toArray()[i],
									(Double) yMax.toArray()[i]);
						} else {
							axis.setAutoRange(true);
						}
						axis.setLabelPaint(plotColor[i]);
						axis.setTickLabelPaint(plotColor[i]);
						axis.setLabelFont(new Font("SansSerif", Font.BOLD,
								Integer.valueOf(fontSize.substring(0, fontSize
										.length() - 2))));
						axis.setTickLabelFont(new Font("SansSerif", Font.BOLD,
								Integer.valueOf(fontSize.substring(0, fontSize
										.length() - 2))));
						plot.setRangeAxis(i, axis);
						plot.setRangeAxisLocation(i,
								AxisLocation.BOTTOM_OR_LEFT);
					}

					// create the dataset
					XYDataset dataset = createDataset(i);
					// add the dataset
					plot.setDataset(i, dataset);
					// Dataset i is bound to axis i, so each trace is scaled on its own axis.
					plot.mapDatasetToRangeAxis(i, i);

					// set entity color and plot type (linePlot or areaPlot)
					if (plotType.equals("linePlot")) {
						StandardXYItemRenderer renderer = new StandardXYItemRenderer();
						renderer.setSeriesPaint(0, plotColor[i]);
						plot.setRenderer(i, renderer);
					} else if (plotType.equals("areaPlot")) {
						XYAreaRenderer renderer = new XYAreaRenderer();
						renderer.setSeriesPaint(0, plotColor[i]);
						plot.setRenderer(i, renderer);
					}
				}

				// single axis display
			} else if (plotAxis.equals("single")) {
				// determine range axis
				if (functionType.contains("log")) {
					LogarithmicAxis axis = new LogarithmicAxis("");
					axis.setLog10TickLabelsFlag(true);
					axis.setAllowNegativesFlag(true);
					// In single mode only the first yMin/yMax pair is used, and the axis is black.
					if (!((Double) yMin.toArray()[0])
							.equals((Double) yMax.toArray()[0])) {
						axis.setAutoRange(false);
						axis.setRange((Double) yMin.toArray()[0],
								(Double) yMax.toArray()[0]);
					} else {
						axis.setAutoRange(true);
					}
					axis.setLabelPaint(Color.BLACK);
					axis.setTickLabelPaint(Color.BLACK);
					axis.setLabelFont(new Font("SansSerif", Font.BOLD,
							Integer.valueOf(fontSize.substring(0, fontSize
									.length() - 2))));
					axis.setTickLabelFont(new Font("SansSerif", Font.BOLD,
							Integer.valueOf(fontSize.substring(0, fontSize
									.length() - 2))));
					plot.setRangeAxis(0, axis);
					plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
				} else {
					NumberAxis axis = new NumberAxis("");
					if (!((Double) yMin.toArray()[0])
							.equals((Double) yMax.toArray()[0])) {
						axis.setAutoRange(false);
						axis.setRange((Double) yMin.toArray()[0],
								(Double) yMax.toArray()[0]);
					} else {
						axis.setAutoRange(true);
					}
					axis.setLabelPaint(Color.BLACK);
					axis.setTickLabelPaint(Color.BLACK);
					axis.setLabelFont(new Font("SansSerif", Font.BOLD,
							Integer.valueOf(fontSize.substring(0, fontSize
									.length() - 2))));
					axis.setTickLabelFont(new Font("SansSerif", Font.BOLD,
							Integer.valueOf(fontSize.substring(0, fontSize
									.length() - 2))));
					plot.setRangeAxis(0, axis);
					plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
				}
				// No axis mapping is set here, so all datasets use the default range axis 0.
				for (i = 0; i < numberOfDataTraces && i < 10; i++) {
					// create the dataset
					XYDataset dataset = createDataset(i);
					// add the dataset
					plot.setDataset(i, dataset);

					// set entity color and plot type (linePlot or areaPlot)
					if (plotType.equals("linePlot")) {
						StandardXYItemRenderer renderer = new StandardXYItemRenderer();
						renderer.setSeriesPaint(0, plotColor[i]);
						plot.setRenderer(i, renderer);
					} else if (plotType.equals("areaPlot")) {
						XYAreaRenderer renderer = new XYAreaRenderer();
						renderer.setSeriesPaint(0, plotColor[i]);
						plot.setRenderer(i, renderer);
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			System.out.println("Error generating chart!");
		}

		// return the chart
		return chart;
	}

	// method to create the data set
	private XYDataset createDataset(int i) {
		// local declarations
		int j = 0;
		Calendar calendar = null;

		// Create a time series for each dataset
		TimeSeries series = new TimeSeries((String) legend.toArray()[i],
				Millisecond.class);

		// create date
		calendar = Calendar.getInstance();

		// add the data
		for (j = 0; j < dataArrayCompletionLength; j++) {
			// A timestamp of 0 marks a slot that is not filled, and it is skipped.
			if (dataTimeStamps[i][j] != 0) {// do not display not initialized
											// data
				// set the correct date
				calendar
						.setTimeInMillis((long) (dataTimeStamps[i][j] * 1000.));
				// if functionType is log, make sure that no zero value is
				// displayed!!!
				if (functionType.contains("log") && dataValues[i][j] <= 0)
					dataValues[i][j] = 1;
				// create and add the value/time pair
				series
						.addOrUpdate(new Millisecond(calendar.getTime()),
								dataValues[i][j]);
			}
		}

		// Create the time series collection for all time series
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		dataset.addSeries(series);

		return dataset;
	}
}
