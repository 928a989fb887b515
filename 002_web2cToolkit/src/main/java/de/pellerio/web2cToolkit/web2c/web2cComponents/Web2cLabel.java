package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;

/**
 * This class defines a Label component for the Web2c-Toolkit: a static caption whose colours,
 * tooltip, font and blinking follow its conditions, like one cell of a Web2cLabelList.
 */
public class Web2cLabel extends Web2cComponent
{
	public Web2cLabel(String refId, String home, int lang, double x, double y, ArrayList<String> names, ArrayList<String> values, boolean simulatedData, String privilege, Web2cCommonDeviceAccess cda, Web2cCommonVideoConnector cvc, Web2cChatChannel ch)
	{
		super(refId, home, lang, x, y, names, values, simulatedData, privilege, cda, cvc, ch);
		//no data necessary from server other than style, sound or blinking updates
		componentDataSize = 0;
		registerMonitors(true);
		initSoundAndBlinking(1);
		initComponent();
	}

	/**
	 * Shrinks the box by the solid border so that the border fits inside the configured size.
	 */
	public void initComponent()
	{
		if (borderStyle.equals("solid"))
		{
			width = Integer.valueOf(width.split("p")[0]) - 2*Integer.valueOf(borderWidth.split("p")[0]) + "px";
			height = Integer.valueOf(height.split("p")[0]) - 2*Integer.valueOf(borderWidth.split("p")[0]) + "px";
		}
	}

	/**
	 * The caption of the page language, "" without a caption.
	 */
	private String getCaption()
	{
		if (caption.isEmpty())
		{
			return "";
		}
		return caption.get(0);
	}

	@Override
	public ArrayList<String> getHTML()
	{
		ArrayList<String> componentHTML = new ArrayList<String>();

		if (userPrivilege.equals("layman") && expertComponent.equals("yes"))
		{
			componentHTML.add("");
		}
		else
		{
			componentHTML.add("\t\t\t<div id=\"" + id + "\" title=\"" + toolTipText + "\" style=\"position:absolute; left:" + marginLeft + "; top:" + marginTop
					+ "; width:" + width + "; height:" + height + "; color:" + color + "; background-color:" + backgroundColor
					+ "; border-style:" + borderStyle + "; border-width:" + borderWidth + "; border-color:" + borderColor
					+ "; font-size:" + fontSize + "; font-weight:" + fontThickness + "; text-align:" + textAlignment + "\">" + getCaption() + "</div>");
		}
		return (componentHTML);
	}

	@Override
	public ArrayList<String> getJavaScript()
	{
		ArrayList<String> componentJavaScript = new ArrayList<String>();

		if (userPrivilege.equals("layman") && expertComponent.equals("yes"))
		{
			componentJavaScript.add("");
		}
		else
		{
			componentJavaScript.add("\t" + "//Label: " + id);
		}
		return (componentJavaScript);
	}

	@Override
	public String getSimulatedData()
	{
		return ("<update>" + "<id>" + id + "</id>" + "<value>" + getCaption() + "</value>" + "</update>");
	}

	@Override
	public String getRealData()
	{
		String[] scriptActions = null;

		// Extension script actions run only when a manifest is set and the user is not a layman.
		if ((!extensionManifest.equals("")) && (!userPrivilege.equals("layman")))
		{
			if (extensionExecutor.getActions() != null)
			{
				scriptActions = extensionExecutor.getActions();
				for (int i = 0; i < scriptActions.length; i++)
				{
					commonDeviceAccess.execute(scriptActions[i], true);
				}
			}
		}
		// The blinking background comes first, so that a background colour set by a condition is
		// the one the browser applies last.
		return ("<update>" + "<id>" + id + "</id>" + "<value>" + getCaption() + "</value>" + getBlinking(0) + getStyleUpdate() + "</update>");
	}
}
