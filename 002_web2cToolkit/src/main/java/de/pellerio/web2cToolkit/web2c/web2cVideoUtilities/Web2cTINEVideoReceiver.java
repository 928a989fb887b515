package de.pellerio.web2cToolkit.web2c.web2cVideoUtilities;

import com.cosylab.util.CommonException;

import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.acop.video.AcopVideo;
import de.pellerio.tine.queryUtils.TPropertyQuery;
import de.pellerio.tine.queryUtils.TQuery;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cVideoClient;

import java.beans.PropertyVetoException;
import java.io.ByteArrayOutputStream;

/**
 * This class is used to make a connection to the TINE video source and gather 
 * TINE video data. Transport type TINE.
 */
public class Web2cTINEVideoReceiver implements IWeb2cVideoClient {

	/** TINE video object */
	private AcopVideo acopVideo = null;
	
	/** Frame grabber object */
	private Web2cTINEVideoFrameGrabber frameGrabber = null;
	
	/** Error string */
	private String errorString = "";
	
	/** Property description */
	private String description = "";
	
	/**
	 * Default constructor.
	 */
	public Web2cTINEVideoReceiver () {
	}
	
	/**
	 * Stops the video client and closes the connection.
	 * @param pPropertyName Full address of the property.
	 */
	@Override
	public void closeReceiver(String pPropertyName) {
		// The video is only stopped if a prior connectToVideoSource created it. The property name
		// is not used because each receiver holds one source.
		if (acopVideo != null) acopVideo.stop();
	}
	
	/**
	 * Connects to a TINE video source.
	 * @param pPropertyName Full address of the property.
	 */
	@Override
	public void connectToVideoSource(String pPropertyName) {
		
		int error = 0;
		
		// The address has the form "/context/server/device/property". For "/C/S/D1/D2/P" the
		// context is "C" and the server is "S". The device starts after three slashes at index 5
		// and runs to the last slash, giving "D1/D2". The property is "P".
		String context = pPropertyName.substring(1).split("/")[0];
		String server = pPropertyName.substring(1).split("/")[1];
		String device = pPropertyName.substring(context.length() + server.length() + 3, pPropertyName.lastIndexOf("/"));
		String proper = pPropertyName.substring(pPropertyName.lastIndexOf("/")+1);
		
		try {
			/* Use TINE query to get the property description related
			 * to the video source.
			 */
			TPropertyQuery[] propertyInformation = TQuery.getPropertyInformation(
					context, server, device, proper, 1000);
			
			// Only the first query result is used. An empty result throws and is counted as a
			// failed connection below.
			description = propertyInformation[0].prpDescription;
			
			/* Video connection */
			acopVideo = new AcopVideo();
			try {
				// Exceptions from setting the parameters are printed and rethrown, so start() is
				// skipped and the connect is reported as failed.
				acopVideo.setConnectionParameters(new ConnectionParameters(pPropertyName, AccessMode.POLL_CONNECT, 1000, -1));
			} catch (CommonException e) {
				e.printStackTrace();
				throw e;
			} catch (PropertyVetoException e) {
				e.printStackTrace();
				throw e;
			}
			// The video is started before the grabber is built, since the grabber constructor
			// takes a snapshot from this video object.
			acopVideo.start();
			
			/* Create frame grabber */
			frameGrabber = new Web2cTINEVideoFrameGrabber(acopVideo);
			
		} catch (Exception e1) {
			// getVideo needs frameGrabber, which is only set when every step above succeeded.
			error = error + 1;
		}
		
		/* Check error condition */
		if (error == 0) {
			System.out.println("Connected to video source tine://" + pPropertyName + " (JPEG/TINE,  "
					+ frameGrabber.getFrameWidth() + "x" + frameGrabber.getFrameHeight() + ").");
		}
		else {
			System.out.println("Failed to connect to video source tine://" + pPropertyName + "!");
			// Messages accumulate, each ending in ";". This class never clears errorString, so
			// getError returns all failures so far.
			errorString = errorString + "[Video] Error establishing video connection tine://" + pPropertyName+";";
		}
	}
	
	/**
	 * Copies the current video frame to the stream.
	 * @param pFrame Target to which the video frame is copied.
	 * @param pPropertyName Full address of the property.
	 */
	@Override
	public void getVideo(ByteArrayOutputStream pFrame, String pPropertyName) {
		
		if (frameGrabber != null) frameGrabber.assignFrame(pFrame);
	}
	
	/**
	 * Poll for error messages
	 * @param pPropertyName Full address of the property.
	 * @return Error string.
	 */
	@Override
	public String getError(String pPropertyName) {
		return errorString;
	}
	
	/**
	 * Returns the property description.
	 * @param pPropertyName Full address of the property.
	 * @return Property description
	 */
	@Override
	public String getDescription(String pPropertyName) {
		
		return description;
	}
}
