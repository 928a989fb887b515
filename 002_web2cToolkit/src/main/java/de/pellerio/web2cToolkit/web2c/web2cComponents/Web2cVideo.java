package de.pellerio.web2cToolkit.web2c.web2cComponents;

import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatChannel;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.imageio.ImageIO;

/**
 * This class defines a Video component for the Web2c-Toolkit: an image whose source is the
 * servlet's <vimg> request, so the browser fetches the current frame of the video source named by
 * the first uri (tine:///Context/Server/Device/Property or rtp://ip/port) on every update. In
 * simulation no source is connected and the frames are generated pictures.
 */
public class Web2cVideo extends Web2cComponent
{
	private String web2cSession = null;

	public Web2cVideo(String refId, String home, int lang, double x, double y, ArrayList<String> names, ArrayList<String> values, boolean simulatedData, String privilege, Web2cCommonDeviceAccess cda, Web2cCommonVideoConnector cvc, Web2cChatChannel ch, String session)
	{
		super(refId, home, lang, x, y, names, values, simulatedData, privilege, cda, cvc, ch);
		web2cSession = session;
		componentDataSize = 0;
		//connects to the video source (real data only) and registers the condition monitors
		if (!property.isEmpty())
		{
			registerReceivers();
			if (!simulation)
			{
				error = error + commonVideoConnector.getError(property.get(0));
			}
		}
		else
		{
			error = error + "[Video] Missing video source uri;";
		}
		initSoundAndBlinking(1);
	}

	/**
	 * The image request for the current frame; the time stamp makes every request a new URL.
	 */
	private String getVideoRequest()
	{
		return "<vimg>" + "<sessionId>" + web2cSession + "</sessionId>" + "<id>" + id + "</id>"
				+ "<timeStamp>" + Calendar.getInstance().getTimeInMillis() + "</timeStamp>" + "</vimg>";
	}

	@Override
	public ArrayList<String> getHTML()
	{
		ArrayList<String> componentHTML = new ArrayList<String>();

		if ((userPrivilege.equals("layman") && expertComponent.equals("yes")) || property.isEmpty())
		{
			componentHTML.add("");
		}
		else
		{
			componentHTML.add("\t\t\t<img " + "id=\"" + id + "\" " + "src=\"" + "Web2c?param=" + getVideoRequest() + "\" "
					+ "title=\"" + toolTipText + "\" " + "alt=\"Image temporarily unavailable\" "
					+ "style=\"position:absolute; left:" + marginLeft + "; top:" + marginTop + "; width:" + width + "; height:" + height
					+ "; border-style:" + borderStyle + "; border-width:" + borderWidth + "; border-color:" + borderColor + "\">");
		}
		return (componentHTML);
	}

	@Override
	public ArrayList<String> getJavaScript()
	{
		ArrayList<String> componentJavaScript = new ArrayList<String>();

		if ((userPrivilege.equals("layman") && expertComponent.equals("yes")) || property.isEmpty())
		{
			componentJavaScript.add("");
		}
		else
		{
			componentJavaScript.add("\t//Video: " + id);
		}
		return (componentJavaScript);
	}

	@Override
	public String getSimulatedData()
	{
		return "<update><id>" + id + "</id><value>" + getVideoRequest() + "</value></update>";
	}

	@Override
	public String getRealData()
	{
		return "<update><id>" + id + "</id><value>" + getVideoRequest() + "</value>" + getStyleUpdate() + getBlinking(0) + "</update>";
	}

	/**
	 * Writes the current frame: in real mode the frame of the video connector (JPEG), in
	 * simulation a generated picture (PNG) of a bar moving with the time. Nothing is written when
	 * the video source could not be connected.
	 * @param imageBytes stream that receives the frame
	 */
	public void getVideoFrame(ByteArrayOutputStream imageBytes)
	{
		if (imageBytes == null || property.isEmpty())
		{
			return;
		}
		if (!simulation)
		{
			if (commonVideoConnector.getError(property.get(0)).equals(""))
			{
				commonVideoConnector.getVideo(imageBytes, property.get(0));
			}
			return;
		}

		int frameWidth = Integer.valueOf(width.split("p")[0]);
		int frameHeight = Integer.valueOf(height.split("p")[0]);
		long now = System.currentTimeMillis();
		BufferedImage frame = new BufferedImage(frameWidth, frameHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = frame.createGraphics();
		graphics.setColor(Color.darkGray);
		graphics.fillRect(0, 0, frameWidth, frameHeight);
		graphics.setColor(Color.green);
		graphics.fillRect((int) ((now / 100) % frameWidth), 0, frameWidth / 10 + 1, frameHeight);
		graphics.setColor(Color.white);
		graphics.drawString("simulated video " + Calendar.getInstance().getTime(), 5, frameHeight / 2);
		graphics.dispose();
		try
		{
			synchronized (imageBytes)
			{
				ImageIO.write(frame, "png", imageBytes);
			}
		}
		catch (IOException e)
		{
			error = error + "[Video] Error generating simulated frame;";
		}
	}
}
