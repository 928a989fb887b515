/*
 * Renders one numeric readout as an absolutely positioned HTML div and builds XML-like update
 * strings that set its shown value, text colour, extra styles and sound/blinking state. The
 * constructor fixes the data size at one and resizes the box for its border. getHTML and
 * getJavaScript then emit content only when property links are established and the user is not a
 * layman viewing an expert component. getRealData takes a value from extension code or from the
 * first monitored property. It reduces comma-separated samples and applies the configured
 * functions, then checks the result against the alarm threshold and the min/max range.
 * getSimulatedData builds the same kind of update from a random integer.
 */
package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Random;

public class Web2cValue extends Web2cComponent
{
	/**
	 * Used only by getSimulatedData; it is created in the constructor before initComponent runs.
	 */
	private Random randomGenerator=null;

	public Web2cValue( String refId, 
					   String home,
					   int lang,
			   		   double x, double y,
			   		   ArrayList<String> names,
			   		   ArrayList<String> values,
			   		   boolean simulatedData,
			   		   String privilege,
			   		   Web2cCommonDeviceAccess cda,
					   Web2cCommonVideoConnector cvc,
					   Web2cChatChannel ch )
	{
		super(refId, home, lang, x, y, names, values, simulatedData, privilege, cda, cvc, ch);
		
		// getRealData sizes its ret array from this, so only ret[0] is ever filled.
		componentDataSize  = 1;
		registerMonitors(false);
		initSoundAndBlinking(1);
		initLegendList();
		randomGenerator= new Random();
		// Runs after the superclass constructor, because it reads width, height, borderStyle and
		// borderWidth.
		initComponent();
	}
	
	public void initComponent()
	{
		// A solid border is drawn outside the box, so both sizes shrink by twice the border width.
		// For example, width "100px" with border "2px" becomes "96px". split("p")[0] keeps the
		// text before "px", so the values must be whole-pixel strings.
		if( borderStyle.equals("solid") )
		{
			width= Integer.valueOf(width.split("p")[0])-2*Integer.valueOf(borderWidth.split("p")[0])+"px";
			height=Integer.valueOf(height.split("p")[0])-2*Integer.valueOf(borderWidth.split("p")[0])+"px";
		}
	}

	@Override
	public ArrayList<String> getHTML()
	{
		ArrayList<String> componentHTML=new ArrayList<String>();
		String html=null;
		
		// Hidden components still return a list with one empty string, so callers always get
		// exactly one entry.
		if( (userPrivilege.equals("layman")) && expertComponent.equals("yes") )
		{
			componentHTML.add("");
		}
		else
		{	
			if( propertyLinksEstablished )
			{
				// The div id equals the id written into the <id> element of every update string.
				html="\t\t\t<div id=\""+id+"\" title=\""+toolTipText+"\"";
				// A click hands the manifest, property list and legend list to the page function
				// localHistory.
				html+=   " onclick=\"localHistory('"+extensionManifest+"','"+propertyList+"','"+legendList+"')\"";
				html+=   " style=\"position:absolute; left:"+marginLeft+"; top:"+marginTop+"; width:"+width+"; height:"+height+";"
						+ " color:black; background-color:"+backgroundColor+";"
						+ " border-style:"+borderStyle+"; border-width:"+borderWidth+"; border-color:"+borderColor+";"
						+ " font-size:"+fontSize+"; font-weight:"+fontThickness+"; text-align:"+textAlignment+"\">xxx</div>";
				componentHTML.add(html);
			}
			else
			{
				componentHTML.add("");
			}
		}
		return(componentHTML);
	}
	
	@Override
	public ArrayList<String> getJavaScript()
	{
		ArrayList<String> componentJavaScript=new ArrayList<String>();
		
		if( (userPrivilege.equals("layman")) && expertComponent.equals("yes") )
		{
			componentJavaScript.add("");
		}
		else
		{	
			if( propertyLinksEstablished )
			{
				// Only a marker comment naming the component is emitted; there is no script for
				// it.
				componentJavaScript.add("\t//Value: "+id);
			}
			else
			{
				componentJavaScript.add("");
			}
		}
		return(componentJavaScript);
	}
	
	@Override
	public String getSimulatedData()
	{
		String update="";
		String identifier="";
		String text="";
		double d=0;
		String soundAndBlinking="";
		String style="";
				
		// The format uses n as its digit placeholder, so "n.nn" becomes "#.##". localSettings
		// decides the decimal separator.
		DecimalFormat df= new DecimalFormat(format.replace("n", "#"), new DecimalFormatSymbols(localSettings));

		//Get data
		alarmThreshold="5.0";
		
		// alarmThreshold was just forced to 5.0, so draws of 6 to 9 out of 0 to 9 raise the alarm.
		d=randomGenerator.nextInt(10);
		
		//Format update
		identifier="<id>"+this.id+"</id>";
		text="<value>"+characterEscaper.encodeString(df.format(d))+"</value>";
		style+="<style>background-color,"+backgroundColor+"</style>";
		
		// Above the threshold, the value gets the high colour and alarm sound/blinking. Otherwise
		// it gets the low colour, and a value outside min..max shows "n.a." in the high colour
		// without an alarm.
		if( d > Double.valueOf(alarmThreshold))
		{
			style="<style>color,"+highColor+"</style>";
			soundAndBlinking=getConditionedSoundAndBlinkingUpdate(true,0);
		}
		else
		{
			style="<style>color,"+lowColor+"</style>";
			soundAndBlinking=getConditionedSoundAndBlinkingUpdate(false,0);
			if( (d < Double.valueOf(min)) || (d > Double.valueOf(max) ) )
			{
				style="<style>color,"+highColor+"</style>";
				text="<value>n.a.</value>";
			}
		}
		
		//Add user defined styles
		String[] styleArray=getStyleUpdate().split("</style>");
		// split removes the closing tags, so each kept piece gets one added back. Pieces
		// mentioning "color" are dropped so the colour chosen above is kept.
		for( int ii=0; ii < styleArray.length; ii++ )
		{
			if( !styleArray[ii].equals("") && !styleArray[ii].contains("color") )
				style+=styleArray[ii]+"</style>";
		}
		
		update="<update>"+identifier+text+style+soundAndBlinking+"</update>";
		
		return(update);
	}

	@Override
	public String getRealData()
	{
		String update="";
		String identifier="";
		String text="";
		String[] ret=new String[componentDataSize];
		String[] retData=null;
		String[] act=null;
		double d=0;
		String soundAndBlinking="";
		String style="";
				
		DecimalFormat df= new DecimalFormat(format.replace("n", "#"), new DecimalFormatSymbols(localSettings));

		//Get data
		if( !(extensionManifest.equals("")) )
		{
			if( extensionPropertyLinksEstablished )
			{
				extensionExecutor.executeExtensionCode("live");
				// Keeps the text between the first '>' and the next '<', so "<v>3.2</v>" yields
				// "3.2".
				ret[0]=((String) extensionExecutor.getData()[0]).split(">")[1].split("<")[0];
			}
			// Actions returned by the extension run only for non-layman users, whether or not the
			// extension links are established.
			if( !(userPrivilege.equals("layman")) )
			{
				if( extensionExecutor.getActions() != null )
				{
					act=extensionExecutor.getActions();
					for( int ii=0; ii < act.length; ii++)
					{
						commonDeviceAccess.execute(act[ii], true);
					}
				}
			}
		}
		else
		{
			// Without links ret[0] stays null; the check below then skips formatting.
			if( propertyLinksEstablished )
				ret[0]=commonDeviceAccess.getMonitorData(property.get(0)).split(">")[1].split("<")[0];
		}
			
		//Format update
		if( extensionManifest.equals("") ? propertyLinksEstablished : extensionPropertyLinksEstablished )
		{
			// Saves the configured parameter; offset reads this copy, and it is written back to
			// functionParameter after the log step.
			String parameter=functionParameter;
			// A comma-separated sample list is reduced to one number. functionType is tested with
			// contains, so several reducers can match, and the last one applied sets d. For
			// example, "max" on "1,4,2" gives 4.
			if( ret[0].contains(","))
			{	
				retData=ret[0].split(",");
				for(int ii=0; ii < retData.length; ii++)
				{
					retData[ii]=characterEscaper.decodeString(retData[ii]);
				}
			
				if( functionType.contains("rms") )
				{	
					d=0;
					// An empty default is written back into the shared functionParameter field.
					// Later checks in this call see "1.0"; offset checks the configured value, and
					// the field is restored afterwards.
					if( functionParameter.equals("") || functionParameter.equals(" ") )
						functionParameter="1.0";
					for(int ii=0; ii < retData.length; ii++)
					{
						d+=Math.pow(Double.valueOf(retData[ii]),2);
					}	
					// For example, samples 3 and 4 give sqrt((9+16)/2), about 3.536, times the
					// parameter.
					d=( Math.sqrt(d/retData.length) )  * Double.valueOf(functionParameter);
				}
			
				if( functionType.contains("ave") )
				{	
					d=0;
					if( functionParameter.equals("") || functionParameter.equals(" ") )
						functionParameter="1.0";
					for(int ii=0; ii < retData.length; ii++)
					{
						d+=Double.valueOf(retData[ii]);
					}	
					d=(d / retData.length) * Double.valueOf(functionParameter);
				}
			
				if( functionType.contains("std") )
				{	
					d=0;
					double ave=0;
					
					if( functionParameter.equals("") || functionParameter.equals(" ") )
						functionParameter="1.0";
					for(int ii=0; ii < retData.length; ii++)
					{
						ave+=Double.valueOf(retData[ii]);
					}	
					ave/=retData.length;
					
					for(int ii=0; ii < retData.length; ii++)
					{
						d+=Math.pow(Double.valueOf(retData[ii])-ave,2);
					}
					// Divides by the sample count, not count minus one. For example, 2 and 4 give
					// a mean of 3 and sqrt(2/2) = 1.
					d=(Math.sqrt(d/retData.length))  * Double.valueOf(functionParameter);
				}
			
				if( functionType.contains("min") )
				{	
					if( functionParameter.equals("") || functionParameter.equals(" ") )
						functionParameter="1.0";
					d=Double.valueOf(retData[0]);
					for(int ii=0; ii < retData.length; ii++)
					{
						if( Double.valueOf(retData[ii]) < d )
							d=Double.valueOf(retData[ii]);
					}	
					d*=Double.valueOf(functionParameter);
				}
			
				if( functionType.contains("max") )
				{	
					if( functionParameter.equals("") || functionParameter.equals(" ") )
						functionParameter="1.0";
					d=Double.valueOf(retData[0]);
					for(int ii=0; ii < retData.length; ii++)
					{
						if( Double.valueOf(retData[ii]) > d )
							d=Double.valueOf(retData[ii]);
					}	
					d*=Double.valueOf(functionParameter);
				}
			}
			else
				d=Double.valueOf(characterEscaper.decodeString(ret[0]));
	
			// These steps run in a fixed order on the single value: factor, offset, power, then
			// log.
			if( functionType.contains("factor") )
			{	
				if( functionParameter.equals("") || functionParameter.equals(" ") )
					functionParameter="1.0";
				d=d * Double.valueOf(functionParameter);
			}
			
			// Reads the saved copy, so an empty setting adds nothing instead of the 1.0 default.
			if( functionType.contains("offset") )
			{	
				if( !parameter.equals("") && !parameter.equals(" ") )
					d=d + Double.valueOf(parameter);
			}
			
			if( functionType.contains("power") )
			{	
				if( functionParameter.equals("") || functionParameter.equals(" ") )
					functionParameter="1.0";
				d=Math.pow(d, Double.valueOf(functionParameter));
			}			
		
			if( functionType.contains("log") )
			{	
				if( functionParameter.equals("") || functionParameter.equals(" ") )
					functionParameter="1.0";
				// Zero is replaced by 1 so the log step does not return negative infinity. With
				// the default parameter 1.0 this shows 0.
				if( d == 0 )
					d=1;
				d=(Math.log10(d *Double.valueOf(functionParameter)));
			}
			// Restores the configured parameter so the defaults written above do not stick between
			// calls.
			functionParameter=parameter;

			identifier="<id>"+this.id+"</id>";
			text="<value>"+characterEscaper.encodeString(df.format(d))+"</value>";
			style+="<style>background-color,"+backgroundColor+"</style>";
		
			// Uses the same colour, alarm and range rules as the simulated path, with the
			// configured alarmThreshold.
			if( d > Double.valueOf(alarmThreshold))
			{
				style="<style>color,"+highColor+"</style>";
				soundAndBlinking=getConditionedSoundAndBlinkingUpdate(true,0);
			}
			else
			{
				style="<style>color,"+lowColor+"</style>";
				soundAndBlinking=getConditionedSoundAndBlinkingUpdate(false,0);
				if( (d < Double.valueOf(min)) || (d > Double.valueOf(max) ) )
				{
					style="<style>color,"+highColor+"</style>";
					text="<value>n.a.</value>";
				}
			}
			
			//Add user defined styles
			String[] styleArray=getStyleUpdate().split("</style>");
			for( int ii=0; ii < styleArray.length; ii++ )
			{
				if( !styleArray[ii].equals("") && !styleArray[ii].contains("color") )
					style+=styleArray[ii]+"</style>";
			}
			
			update="<update>"+identifier+text+style+soundAndBlinking+"</update>";
		}
	
		// Still empty when the matching link flag is false.
		return(update);
	}
}
