package de.pellerio.web2cToolkit.web2c.web2cVideoUtilities;

import de.pellerio.acop.video.AcopVideo;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * This class cares about assembling the video frames from the TINE video source to a 
 * byte array stream type as to be sent via websocket to a client browser.<br>
 */
public class Web2cTINEVideoFrameGrabber {

	/** TINE video object */
	private AcopVideo acopVideo = null;
	
	/** Image holder */
	private Image image = null;
	
	/**
	 * Constructor.
	 * @param pAcop Video object to which a client is connected.
	 */
	public Web2cTINEVideoFrameGrabber (AcopVideo pAcop) {
		
		acopVideo = pAcop;
		// Taking a snapshot here lets width and height be read before the first assignFrame call.
		image = acopVideo.getImageDisplayer().getSnapshotImage();
	}
	
	/**
	 * Copies the video frame to a byte array stream.
	 * @param pFrame Target to which video frame is copied.
	 */
	public void assignFrame(ByteArrayOutputStream pFrame) {
		
		// The snapshot must be a BufferedImage for the cast. Only IOException is caught, so a
		// failed cast propagates. Each call also refreshes image, so width and height follow the
		// latest frame.
		try {
			/* Get snapshot of video frame */
			image = acopVideo.getImageDisplayer().getSnapshotImage();
			
			/* Copy image to external location */
			ImageIO.write((BufferedImage) image, "jpg", pFrame);
			
		} catch (IOException e) {
			System.out.println("Error converting video frame buffer to byte stream !");
		}
	}
	
	/**
	 * Gets the current frame height.
	 * @return Video frame height.
	 */
	public int getFrameHeight() {
		// Per java.awt.Image, -1 is returned while the height is not yet known.
		return image.getHeight(acopVideo);
	}
	
	/**
	 * Gets the current frame width.
	 * @return Video frame width.
	 */
	public int getFrameWidth() {
		return image.getWidth(acopVideo);
	}
}
