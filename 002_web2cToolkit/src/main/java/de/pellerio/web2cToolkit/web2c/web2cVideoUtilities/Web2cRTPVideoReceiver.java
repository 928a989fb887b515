package de.pellerio.web2cToolkit.web2c.web2cVideoUtilities;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cVideoClient;

import java.io.ByteArrayOutputStream;

import javax.media.ConfigureCompleteEvent;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaError;
import javax.media.MediaLocator;
import javax.media.PrefetchCompleteEvent;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.control.TrackControl;
import javax.media.format.VideoFormat;

/**
 * Single RTP video client
 */
public class Web2cRTPVideoReceiver implements ControllerListener, IWeb2cVideoClient{

	private Processor processor = null;
	private Web2cRTPVideoFrameGrabber[] frameGrabber = null;
	private Object waitSync = new Object();
	private boolean stateTransitionOK = true;
	private String errorString;



	/**
	 * Empty constructor
	 */
	public Web2cRTPVideoReceiver() {
		errorString = "";
	}



	/**
	 * Close connection to video host
	 */
	public void closeReceiver(String address) {

		//Close connection to video source
		if (processor != null) processor.close();
	}



    /**
	 * Create new video client
	 */
	public void connectToVideoSource(String address) {

		int error = 0;
		MediaLocator mediaLocator = null;
		TrackControl trackControl[] = null;
		TrackControl videoTrackControl = null;
		boolean status = false;

		//Split address into ip and port
		String ip = address.split("/")[0];
		String port = address.split("/")[1];

		//Update address adding protocol string (rtp://)
		address = "rtp://"+ip+":"+port+"/video";

		try {

			//Create a MediaLocator for the address passed as parameter
			mediaLocator = new MediaLocator(address);

			//Create from the media locator a JMF processor, add our controller listener to it
			processor = Manager.createProcessor(Manager.createDataSource(mediaLocator));
			processor.addControllerListener(this);

	    	//Put the Processor into configured state so we can set some processing options on the processor
			processor.configure();
			status = waitForState(Processor.Configured);
			if (!status) {
				// Errors are counted, not returned. Later steps still run, and an exception they
				// raise is caught below and counted too.
				error++;
			}
			processor.setContentDescriptor(null);

			//Obtain the track controls
			trackControl = processor.getTrackControls();
			if (trackControl == null) {
				error++;
			}

			//Search through the track controls for a video track
			for (int i = 0; i < trackControl.length; i++) {
				// If several video tracks exist, the last one found is used.
				if (trackControl[i].getFormat() instanceof VideoFormat) {
					videoTrackControl = trackControl[i];
				}
			}
			if (videoTrackControl == null) {
				error++;
			}

			//Create and set the custom codec to the processor
			frameGrabber = new Web2cRTPVideoFrameGrabber[1];
			frameGrabber[0] = new Web2cRTPVideoFrameGrabber();
			// The grabber is the only codec in the chain, so it sees every frame and keeps the
			// latest for getVideo.
			videoTrackControl.setCodecChain(frameGrabber);

			//We are done with configuring the processor, bring it to prefetched state
			processor.prefetch();
			status = waitForState(Controller.Prefetched);
			if (!status) {
				error++;
			}

			//Start the processing
			processor.start();

		} catch (Exception | MediaError e) {
			// MediaError: a processor that never reached the configured state (no stream within
			// the time out) refuses setContentDescriptor with NotConfiguredError.
			System.err.println(e.toString());
			e.printStackTrace();
			error++;
		}

		//Report connection result
		if (error == 0) {
			System.out.println("Connected to video source " + address + " (" + videoTrackControl.getFormat() + ").");
		}
		else {
			System.out.println("Failed to connect to video source " + address + "!");
			// Error texts accumulate and are never cleared.
			errorString = errorString + "[Video] Error establishing video connection " + address + ";";
		}
	}



    /**
	 * Get random stacked frame from video host
	 */
	public void getVideo(ByteArrayOutputStream frame, String address) {

		// Before connectToVideoSource has built frameGrabber, nothing is written.
		if (frameGrabber != null) frameGrabber[0].assignFrame(frame);
	}



    /**
	 * Get error string from video client
	 */
	public String getError(String address) {

		return errorString;
	}



    /**
	 * Get video parameters from video host
	 */
	public String getDescription(String address) {

		return "";
	}



	//Synchronization part

	/**
	 * Function for synchronous waiting of specific state
	 */
	boolean waitForState(int state) {

		// Timeout in ms. With 1000 ms waits, a timeout is noticed within about 11 s. The result
		// is true only if no ResourceUnavailableEvent arrived and the state was reached.
		int timeOut = 10000;
		long startTime = 0;
		long actualTime = 0;
		startTime = System.currentTimeMillis();
		actualTime = startTime;

		synchronized (waitSync) {
			try {
				while (processor.getState() != state && stateTransitionOK) {
					actualTime = System.currentTimeMillis();
					if (actualTime > startTime + timeOut) {
						System.out.println("RTPClient: Wait-for-State-Transition Timeout!");
						break;
					}
					// The bounded wait re-checks state and timeout even when no event notifies.
					waitSync.wait(1000);
				}
			} catch (Exception e) {
			}
		}
		return stateTransitionOK && processor.getState() == state;
	}



	/**
	 * Controller update function
	 */
	public void controllerUpdate(ControllerEvent evt) {

		if (evt instanceof ConfigureCompleteEvent || evt instanceof RealizeCompleteEvent || evt instanceof PrefetchCompleteEvent) {
			synchronized (waitSync) {
				// A completion event resets the flag, so one failed transition does not fail later
				// ones.
				stateTransitionOK = true;
				waitSync.notifyAll();
			}
		} else if (evt instanceof ResourceUnavailableEvent) {
			synchronized (waitSync) {
				stateTransitionOK = false;
				waitSync.notifyAll();
			}
		} else if (evt instanceof EndOfMediaEvent) {
			// End of media closes the processor; a later closeReceiver closes it again.
			processor.close();
		}
	}

}
