package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cExtension.Web2cExtensionExecutor;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;
import de.pellerio.web2cToolkit.web2cUtil.web2cEscape.Web2cASCIICharacterEscaper;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * Generates the history web page and the history chart showing historical data,
 * implements the interface IWeb2cConstants which provides the trace colors of the chart
 */

public class Web2cHistory    implements IWeb2cConstants {	

	private String    					  width   				       = null;	
	private String    					  height  				       = null;	
	private String      				  property [] 				   = null;
	private String      				  legend [] 				   = null;
	private String						  timeIntervalInSeconds        = null;		
	private String						  fromInSeconds  		       = null;		
	private String						  toInSeconds				   = null;					
	private float						  dataValues       [][]        = null;	
	private long 	                      dataTimeStamps   [][]        = null;	
	private int  	                      numberOfDataTraces           = 0;	
	private String                        dataAddressName  []          = null;
	private String						  title						   = null;				
	private int   						  dataArrayCompletionLength[]  = null; 
	private Web2cCommonDeviceAccess cda    				           = null;	
	private Web2cCommonVideoConnector 	  cvc    				       = null;
	private String    					  web2cSession 			       = null;					
	private String                        extensionManifest   		   = "";													
	private boolean						  simulation 				   = true;						
	private Random						  randomGenerator 			   = null;		
	private String  					  error 		   			   = "";					
	private String    					  homeDir 			       	   = "";					
	private Web2cASCIICharacterEscaper    characterEscaper			   = null;					
		
	/** 
	 * This is the constructor of the history class. These are parameters received in the histogram request
	 * 
	 * @param session string specifying the session identification
	 * @param home java string specifying the path of the application home directory (....../web2c/..)
	 * @param interval string specifying the time interval in seconds that the history data should span
	 * @param histWidth string specifying the width in pixels of the histogram
	 * @param histHeight string specifying the height in pixels of the histogram
     * @param simulatedData boolean determining whether the system is running in simulation (true) or the device access via servers is properly set (false) 
	 */	

	public Web2cHistory(String 						  session, 
						String 						  home,
						String             	          interval, 
						String			   			  histWidth,
						String			   			  histHeight, 
						boolean						  simulatedData,
						Web2cCommonDeviceAccess 			  commonDeviceAccess,
						Web2cCommonVideoConnector commonVideoConnector) {
		
		this.web2cSession    		  = session;
		this.homeDir 			  = home;
		
		this.timeIntervalInSeconds    = interval;
		this.width                    = histWidth;
		this.height 				  = histHeight;
		this.simulation				  = simulatedData;		
	
		randomGenerator               = new Random();
		this.cda 			  = commonDeviceAccess;		
		this.cvc 		      = commonVideoConnector;		

		characterEscaper              = new Web2cASCIICharacterEscaper();
	}

	/** 
	 * This method returns the histogram page in array list of strings format usually written using a printWriter
	 * 
	 * @param manifest string containinging the java class name and location to be loaded (optional)
	 * @param propertyList string containinging the device/property names to plotted 
	 * @param legendList string containinging the device well names that will be shown in the legend 
	 * 
	 * @return page string array list containing the html page to be written
	 */	
	
	public ArrayList<String> getPage(String manifest, String propertyList, String legendList){
		Calendar  date       = null;		
		int 	  refreshTime= 0;		
		int       buttonWidth    = 30;
		int       buttonHeight   = 30;
		int       buttonXPos 	 = getChartWidth()+20;
		int       buttonYPos 	 = 0;
		
		ArrayList<String>				   page			     = new ArrayList<String>();
		
		date  = Calendar.getInstance();
		date.setTime(new java.util.Date());
		refreshTime = (int)date.getTimeInMillis();
		
		page.add("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");	
		page.add("<html>");							
		page.add("\t<head>");       		
		page.add("\t\t<meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\">");					
		page.add("\t\t<meta http-equiv=\"pragma\" content=\"no-cache\">");
		page.add("\t\t<meta http-equiv=\"cache-control\" content=\"no-cache\">");
		page.add("      <meta http-equiv=\"content-script-type\" content=\"text/javascript\">");

		page.add("\t\t<title>History Plot</title>");					

		page.add("\t    <script type=\"text/javascript\">");
		page.add("\t\t\tfunction backButton_click() {");
		
		page.add("\t\t\t\tdocument.clear();");			
		page.add("\t\t\t\twindow.close();");			
		
		page.add("\t\t\t};");		
		page.add("\t    </script>");		

		page.add("\t</head>");				
		page.add("\t<body>");
		page.add("\t\t<img id=\"history\""+
							" width="+"\""+this.width+"\""+
		                    " height="+"\""+this.height+"\""+
		                  " alt=\"Image temporarily unavailable\""+
		                  " title="+"\""+"Dies ist ein History Chart"+"\""+
		                  " src=\"Web2c?param=<hplt><sessionId>"+web2cSession+"</sessionId><value>"+escapeHtmlAttribute(manifest)+"</value><value>"+escapeHtmlAttribute(propertyList)+"</value><value>"+escapeHtmlAttribute(legendList)+"</value><timeStamp>"+refreshTime+"</timeStamp></hplt>\">");	
		page.add("      <input type=\"button\" id=\"backButton\" value=\"X\" title=\"\""+ " onclick=\"backButton_click()\" style=\"position:absolute; left:"+String.valueOf(buttonXPos)+"px"
                                                                                                                     +"; top:"+String.valueOf(buttonYPos)+"px"
                                                                                                                     +"; width:"+String.valueOf(buttonWidth)+"px"
                                                                                                                     +"; height:"+String.valueOf(buttonHeight)+"px"
                                                                                                                     +"; border-style:outset; color:black; background-color:white; font-size:18px; font-weight:bold\">");
		page.add("\t</body>");		
		page.add("</html>");							
		
		return page;
	}

	/** 
	 * This method is used for generation of simulation data (test data), it is called by 
	 * getChart in case simulation is equal to true  
	 */	
	
	public void getSimulatedData() {
		Calendar  date                     = null;		
		int 	  timeStampNow 			   = 0;		
		int 	  timeStampFrom 		   = 0;		
		int       i					       = 0;					
		int 	  j						   = 0;					
		int 	  maxLength				   = 0;					
		
		date  = Calendar.getInstance();
		date.setTime(new java.util.Date());

		timeStampNow  = (int)(date.getTimeInMillis()/1000.0); // from milli secs to secs

		fromInSeconds = String.valueOf(timeStampNow  - Long.valueOf(timeIntervalInSeconds).longValue());
		toInSeconds   = String.valueOf(timeStampNow );
		timeStampFrom = Integer.valueOf(fromInSeconds);

		numberOfDataTraces = property.length;		
		dataArrayCompletionLength = new int[numberOfDataTraces];
		
		for (i=0;i<numberOfDataTraces;i++) {
		   dataArrayCompletionLength[i]=100;
		   if (dataArrayCompletionLength[i] > maxLength) {maxLength = dataArrayCompletionLength[i];}
		}
		dataAddressName   = new String [numberOfDataTraces];
		dataTimeStamps = new long    [numberOfDataTraces] [maxLength]; // first index is data index, second is data value index within archive object
		dataValues     = new float   [numberOfDataTraces] [maxLength]; // first index is data index, second is data value index within archive object

		for (j=0;j<numberOfDataTraces;j++) {
			for (i=0;i<dataArrayCompletionLength[j];i++) {dataTimeStamps[j][i] =(timeStampFrom+i)*1000L;}
			for (i=0;i<dataArrayCompletionLength[j];i++) {dataValues[j][i] = randomGenerator.nextInt(100*(j+1));}
			dataAddressName[j]="Simulated Data "+String.valueOf(j);
		}		
		title = "Simulation";		
	}	

	/** 
	 * This method is used for retrieval of the real history data, it is called by 
	 * getChart in case simulation is equal to false 
	 */	
	
	public void getRealData() {		
		Calendar  date                     = null;		
		int 	  timeStampNow 			   = 0;		
		int       i					       = 0;					
		int 	  j						   = 0;					
		String[]  ret      			       = null;						
		int 	  maxLength				   = 0;					
		
		date  = Calendar.getInstance();
		date.setTime(new java.util.Date());

		timeStampNow  = (int)(date.getTimeInMillis()/1000.0); // from milli secs to secs
		fromInSeconds = String.valueOf(timeStampNow  - Long.valueOf(timeIntervalInSeconds).longValue());
		toInSeconds   = String.valueOf(timeStampNow );
		if (extensionManifest.equals("")) {
		    ret = new String [property.length];
			for (i=0;i<property.length;i++){ret[i] = cda.getHistory(property[i]);}
		} else {
			File manifestFile = new File(homeDir+File.separator+extensionManifest);
			if (!isInsideHomeDir(manifestFile)) {
				error = error+"[History] Extension manifest outside home directory;";
				ret = new String [0];
			} else {
		   	    Web2cExtensionExecutor	extensionExecutor = new Web2cExtensionExecutor(manifestFile,cda,cvc);
		   	    extensionExecutor.executeExtensionCode("history");
		   	    Object[] extensionData = extensionExecutor.getData();
		   	    ret = Arrays.copyOf(extensionData, extensionData.length, String[].class);
			}
		}
		// decoding the history entries, each one terminated by </timeStamp>
		numberOfDataTraces = ret.length;		
		dataArrayCompletionLength = new int[numberOfDataTraces];
		
		for (i=0;i<numberOfDataTraces;i++) {
			dataArrayCompletionLength[i]=ret[i].split("</timeStamp>").length;
		    if (dataArrayCompletionLength[i] > maxLength) {maxLength = dataArrayCompletionLength[i];}
		}
		dataAddressName   = new String [numberOfDataTraces];
		dataTimeStamps = new long    [numberOfDataTraces] [maxLength]; // first index is data index, second is data value index within archive object
		dataValues     = new float   [numberOfDataTraces] [maxLength]; // first index is data index, second is data value index within archive object

		for (j=0;j<numberOfDataTraces;j++) {
			for (i=0;i<dataArrayCompletionLength[j];i++) {dataTimeStamps[j][i] = (Long.valueOf(ret[j].split("</timeStamp>")[i].split(">")[3]));}

			for (i=0;i<dataArrayCompletionLength[j];i++) {dataValues[j][i] = (Float.valueOf(characterEscaper.decodeString(ret[j].split("</timeStamp>")[i].split(">")[1].split("<")[0])));}
			
			dataAddressName[j]=legend[j];
		}		
		title = "History";		
	}	
	
	/** 
 	 * This method returns the width in pixels of the chart, no parameters required
 	 * 
 	 * @return integer value containing the chart width in pixels
 	 */	
	
	public int getChartWidth() {
		return Integer.valueOf(width.substring(0,width.length()-2));
	}

	/** 
 	 * This method returns the height in pixels of the chart, no parameters required
 	 * 
 	 * @return integer value containing the chart height in pixels  
 	 */	
	
	public int getChartHeight() {
		return Integer.valueOf(height.substring(0,height.length()-2));
	}
	
	/** 
 	 * This method returns the chart object ready to be converted from vectorial to raster format 
 	 * 
 	 * @param manifest string containinging the java class name and location to be loaded (optional)
	 * @param propertyList string containinging the device/property names to plotted 
	 * @param legendList string containinging the device well names that will be shown in the legend 
	 * 
 	 * @return chart the chart object, null if the chart could not be generated 
 	 */	
	
	public JFreeChart getChart(String manifest, String propertyList, String legendList) {
		
		int    			      i            = 0;
		JFreeChart            chart        = null;
				
		extensionManifest = manifest;
		property          = propertyList.split(",");
		legend            = legendList.split(",");
		if (simulation) {getSimulatedData();}
		else			{getRealData();}

		try {
			chart = ChartFactory.createTimeSeriesChart(title,
													   "Date",
													   "",
													   null,
													   true,
													   true,
													   false);
			XYPlot plot = chart.getXYPlot();
			plot.setForegroundAlpha(1.0f);

			//Domain Axis
			ValueAxis domainAxis= plot.getDomainAxis();
			domainAxis.setLabelFont(new Font("SansSerif", Font.BOLD, Integer.valueOf("12px".substring(0,"12px".length()-2))));
			domainAxis.setTickLabelFont(new Font("SansSerif", Font.BOLD, Integer.valueOf("12px".substring(0,"12px".length()-2))));
			plot.setDomainAxis(domainAxis);
			
			//Range Axis
			NumberAxis axis = new NumberAxis("");
			axis.setLabelPaint(Color.BLACK);
			axis.setTickLabelPaint(Color.BLACK);
			axis.setLabelFont(new Font("SansSerif", Font.BOLD, Integer.valueOf("12px".substring(0,"12px".length()-2))));
			axis.setTickLabelFont(new Font("SansSerif", Font.BOLD, Integer.valueOf("12px".substring(0,"12px".length()-2))));
			plot.setRangeAxis(0, axis);
			
			//Create multiple axes for multiple data series
			for (i=0;i<numberOfDataTraces && i<10;i++) {
				plot.setRangeAxisLocation(i, AxisLocation.BOTTOM_OR_LEFT);
      
				XYDataset    dataset = createDataset(i);
				plot.setDataset(i, dataset);
				StandardXYItemRenderer renderer = new StandardXYItemRenderer();
				renderer.setSeriesPaint(0, traceColor[i]);
				plot.setRenderer(i, renderer);				
			}		
		} catch (Exception Exp) {
			System.out.println("Error generating chart!");
		}
		return chart;
	}
	
	/** 
 	 * This method returns any error messages detected during the services execution 
 	 * 
 	 * @return error string containing the errors detected 
 	 */	
	
	public String getError() {
		return error;
	}

	private boolean isInsideHomeDir(File file) {
		try {
			String base = new File(homeDir+File.separator).getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base+File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private String escapeHtmlAttribute(String s) {
		if (s == null) {return null;}
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;")
		        .replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/** 
 	 * This method is used to set up the chart object prior to being renderedby the method getChart in 
 	 * this same class
 	 * 
 	 * @return dateset object 
 	 */	
	
	private XYDataset createDataset(int i) {
		int  	   		  j				= 0;									
		Calendar          date            = null;		
		
		TimeSeries series = new TimeSeries(legend[i], Millisecond.class);
		
		date  = Calendar.getInstance();

		for (j=0;j<dataArrayCompletionLength[i];j++) {
			if (dataTimeStamps[i][j] != 0) {
				date.setTimeInMillis(dataTimeStamps[i][j]);
				series.addOrUpdate(new Millisecond(date.getTime()), dataValues[i][j]);
			}
		}
		TimeSeriesCollection dataset = new TimeSeriesCollection(); 
		dataset.addSeries(series);
		return dataset;
	}	
}
