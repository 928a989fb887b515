package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.util.ArrayList;

/**
 * This class defines a Chat component for the Web2c-Toolkit: the conversation of the page's chat
 * channel (one per page file, shared by every session on it) and a text field whose entry is
 * appended under the user's name, in real and in simulated mode. The prompt attribute is the
 * kind of entry handed to the channel: "message" entries carry a time stamp and are listed
 * newest first, the default "chat" entries are listed oldest first.
 * The page sends the text escaped like Web2cASCIICharacterEscaper.encodeString, so that it cannot
 * break the tags of the action request.
 */
public class Web2cChat extends Web2cComponent
{
	private String userName = null;

	public Web2cChat(String refId, String home, int lang, double x, double y, ArrayList<String> names, ArrayList<String> values, boolean simulatedData, String privilege, Web2cCommonDeviceAccess cda, Web2cCommonVideoConnector cvc, Web2cChatChannel ch, String user)
	{
		super(refId, home, lang, x, y, names, values, simulatedData, privilege, cda, cvc, ch);
		userName = user;
		//no data necessary from a device other than style, sound or blinking updates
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
	 * One absolutely positioned sub-element, sizes as fractions of the component.
	 */
	private String getSubElementStyle(double left, double top, double subWidth, double subHeight)
	{
		int componentWidth = Integer.valueOf(width.split("p")[0]);
		int componentHeight = Integer.valueOf(height.split("p")[0]);
		return "position:absolute; left:" + (int)(left * componentWidth) + "px; top:" + (int)(top * componentHeight) + "px; width:"
				+ (int)(subWidth * componentWidth) + "px; height:" + (int)(subHeight * componentHeight) + "px; color:" + color
				+ "; font-size:" + fontSize + "; font-weight:" + fontThickness;
	}

	@Override
	public ArrayList<String> getHTML()
	{
		ArrayList<String> componentHTML = new ArrayList<String>();
		String sendCaption = caption.isEmpty() ? "send" : caption.get(0);

		if (userPrivilege.equals("layman") && expertComponent.equals("yes"))
		{
			componentHTML.add("");
			return (componentHTML);
		}
		componentHTML.add("\t\t\t<div id=\"" + id + "\" title=\"" + toolTipText + "\" style=\"position:absolute; left:" + marginLeft + "; top:" + marginTop
				+ "; width:" + width + "; height:" + height + "; color:" + color + "; background-color:" + backgroundColor
				+ "; border-style:" + borderStyle + "; border-width:" + borderWidth + "; border-color:" + borderColor + "\">");
		componentHTML.add("\t\t\t\t<textarea id=\"" + id + "_text\" rows=\"1\" cols=\"1\" readonly=\"readonly\" style=\"" + getSubElementStyle(0.02, 0.02, 0.96, 0.74)
				+ "; background-color:" + backgroundColor + "; overflow:" + (scrollBarEnabled ? "scroll" : "auto") + "; text-align:" + textAlignment + "\"></textarea>");
		componentHTML.add("\t\t\t\t<input type=\"text\" id=\"" + id + "_input\" onkeydown=\"if (event.keyCode == 13) " + id + "_send()\" style=\"" + getSubElementStyle(0.02, 0.8, 0.7, 0.18) + "\">");
		componentHTML.add("\t\t\t\t<input type=\"button\" id=\"" + id + "_send\" value=\"" + sendCaption + "\" onclick=\"" + id + "_send()\" style=\""
				+ getSubElementStyle(0.74, 0.8, 0.24, 0.18) + "; border-style:outset; background-color:gray; text-align:center\">");
		componentHTML.add("\t\t\t</div>");
		return (componentHTML);
	}

	@Override
	public ArrayList<String> getJavaScript()
	{
		ArrayList<String> componentJavaScript = new ArrayList<String>();

		if (userPrivilege.equals("layman") && expertComponent.equals("yes"))
		{
			componentJavaScript.add("");
			return (componentJavaScript);
		}
		componentJavaScript.add("\t//Chat: " + id);
		componentJavaScript.add("\tfunction " + id + "_send() {");
		componentJavaScript.add("\t\tvar xhraction;");
		componentJavaScript.add("\t\ttry {");
		componentJavaScript.add("\t\t\txhraction = new ActiveXObject(\"Msxml2.XMLHTTP\");");
		componentJavaScript.add("\t\t} catch (event1) {");
		componentJavaScript.add("\t\t\ttry {");
		componentJavaScript.add("\t\t\t\txhraction = new ActiveXObject(\"Microsoft.XMLHTTP\");");
		componentJavaScript.add("\t\t\t} catch (event2) {");
		componentJavaScript.add("\t\t\t\txhraction = false;");
		componentJavaScript.add("\t\t\t}");
		componentJavaScript.add("\t\t}");
		componentJavaScript.add("\t\tif (!xhraction && typeof XMLHttpRequest !=\"undefined\") {");
		componentJavaScript.add("\t\t\txhraction = new XMLHttpRequest();");
		componentJavaScript.add("\t\t}");
		componentJavaScript.add("\t\tvar now = new Date();");
		componentJavaScript.add("\t\tvar input = document.getElementById(\"" + id + "_input\");");
		// Every character becomes "%" plus its hex code, as the server-side escaper writes it;
		// encodeURIComponent then keeps the "%" intact in the query.
		componentJavaScript.add("\t\tvar escapedText = \"\";");
		componentJavaScript.add("\t\tfor (var i = 0; i < input.value.length; i++) {");
		componentJavaScript.add("\t\t\tescapedText += \"%\" + input.value.charCodeAt(i).toString(16);");
		componentJavaScript.add("\t\t}");
		componentJavaScript.add("\t\tinput.value = \"\";");
		componentJavaScript.add("\t\txhraction.open(\"post\", \"/web2cToolkit/Web2c?param=<action><sessionId>\" + sessionId + \"</sessionId><value>\" + encodeURIComponent(escapedText) + \"</value><id>\" + \"" + id + "\" + \"</id><timeStamp>\" + String(now.getTime()) + \"</timeStamp></action>\", true);");
		componentJavaScript.add("\t\txhraction.onreadystatechange = function() {};");
		componentJavaScript.add("\t\txhraction.send(null);");
		componentJavaScript.add("\t}");
		return (componentJavaScript);
	}

	/**
	 * The conversation as one escaped text, one entry per line.
	 */
	private String getConversationUpdate()
	{
		String conversation = "";

		// The channel is shared with the sessions of every other user of the page.
		synchronized (chatChannel)
		{
			conversation = String.join("\n", chatChannel.getChat());
		}
		return ("<update><id>" + id + "_text</id><value>" + characterEscaper.encodeString(conversation) + "</value></update>");
	}

	@Override
	public String getSimulatedData()
	{
		return (getConversationUpdate());
	}

	@Override
	public String getRealData()
	{
		return ("<update><id>" + id + "</id><value></value>" + getStyleUpdate() + getBlinking(0) + "</update>" + getConversationUpdate());
	}

	@Override
	public void doSimulatedAction(String text)
	{
		appendEntry(text);
	}

	@Override
	public void doRealAction(String text)
	{
		appendEntry(text);
	}

	/**
	 * Appends the entry under the user's name; empty entries and text not escaped as the page
	 * sends it are ignored.
	 */
	private void appendEntry(String text)
	{
		String entry = null;

		if (!text.startsWith("%"))
		{
			return;
		}
		try
		{
			entry = characterEscaper.decodeString(text);
		}
		catch (NumberFormatException e)
		{
			return;
		}
		synchronized (chatChannel)
		{
			chatChannel.appendChat(userName, entry, prompt);
		}
	}
}
