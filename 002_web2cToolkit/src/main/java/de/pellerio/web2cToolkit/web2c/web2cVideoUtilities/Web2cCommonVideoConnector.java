package de.pellerio.web2cToolkit.web2c.web2cVideoUtilities;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cGarbageCollection;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cVideoClient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Single connector to RTP or TINE video sources (video clients pool)
 */
public class Web2cCommonVideoConnector implements IWeb2cVideoClient, IWeb2cGarbageCollection {

	/**
	 * urlList and numberVideoClientRequesters are parallel: one index is one source and its
	 * requester count. Both must be added to and removed from together.
	 */
	private ArrayList<String> urlList = null;
	private Web2cTINEVideoConnector web2cTINE = null;
	private Web2cRTPVideoConnector web2cRTP = null;
	private ArrayList<Integer> numberVideoClientRequesters = new ArrayList<Integer>();



	/**
	 * Empty constructor
	 */
	public Web2cCommonVideoConnector() {

		//Initialize Web2cTINEVideoConnector instance
		web2cTINE = new Web2cTINEVideoConnector();

		//Initialize Web2cRTPVideoConnector instance
		web2cRTP = new Web2cRTPVideoConnector();

		//Initialize array
		urlList = new ArrayList<String>();
	}



    /**
	 * Check if client is already connected to source
	 */
	private synchronized boolean clientIsRegistered (String url) {

		// Exact string match, so differently spelled URLs for one source count as separate
		// sources.
		boolean isRegistered = false;

		if (!urlList.isEmpty()) {
			isRegistered = false;

			//Search list array for the client source URL
			Iterator<String> it = urlList.iterator();
			while(it.hasNext()) {
				String propertyString = it.next();
				if (url.equals(propertyString)) {

					//We have found a match
					isRegistered = true;
				}
			}
		}
		else {
			isRegistered = false;
		}
		return isRegistered;
	}



    /**
	 * Close connection to video host
	 */
	public void closeReceiver(String url) {

		//Split URL into protocol and address
		String protocol = url.split("://")[0];
		// The URL must contain "://", else split yields one element and [1] throws. Protocols
		// other than "tine" and "rtp" are ignored.
		String address = url.split("://")[1];

		//Close according to the protocol used
		if (protocol.equals("tine")) {
			web2cTINE.closeReceiver(address);
		}
		if (protocol.equals("rtp")) {
			web2cRTP.closeReceiver(address);
		}
	}



    /**
	 * Create new video client
	 */
	public synchronized void connectToVideoSource(String url) {

		// The first request opens the connection with count 1; later requests for the same URL
		// only raise the count.
		int numberRequesters = 0;

		//Check if we already have a connection to the URL given
		if (!clientIsRegistered(url)) {
			//Split URL into protocol and address
			String protocol = url.split("://")[0];
			String address = url.split("://")[1];

			//Connect according to the protocol used
			if (protocol.equals("tine")) {
				web2cTINE.connectToVideoSource(address);
			}
			if (protocol.equals("rtp")) {
				web2cRTP.connectToVideoSource(address);
			}

			//Register client in arrays
			urlList.add(url);
			// The URL is registered even when its protocol matched neither connector.
			numberVideoClientRequesters.add(1);
		}
		else {
			//Compute new number of requesters
			int index = urlList.indexOf(url);
			// Example: a count of 2 becomes 3.
			numberRequesters = numberVideoClientRequesters.get(index) + 1;
			numberVideoClientRequesters.set(index, numberRequesters);
		}
	}



    /**
	 * Get random stacked frame from video host
	 */
	public void getVideo(ByteArrayOutputStream frame, String url) {

		//Split URL into protocol and address
		String protocol = url.split("://")[0];
		String address = url.split("://")[1];

		//Read according to the protocol used
		if (protocol.equals("tine")) {
			web2cTINE.getVideo(frame, address);
		}
		if (protocol.equals("rtp")) {
			web2cRTP.getVideo(frame, address);
		}
	}



    /**
	 * Get error string from video client
	 */
	public String getError(String url) {

		// An unknown protocol yields "".
		String errorString = "";

		//Split URL into protocol and address
		String protocol = url.split("://")[0];
		String address = url.split("://")[1];

		//Query according to the protocol used
		if (protocol.equals("tine")) {
			errorString = web2cTINE.getError(address);
		}
		if (protocol.equals("rtp")) {
			errorString = web2cRTP.getError(address);
		}

		return errorString;
	}



    /**
	 * Get video parameters from video host
	 */
	public String getDescription(String url) {
		String description = "";

		//Split URL into protocol and address
		String protocol = url.split("://")[0];
		String address = url.split("://")[1];

		//Query according to the protocol used
		if (protocol.equals("tine")) {
			description = web2cTINE.getDescription(address);
		}
		if (protocol.equals("rtp")) {
			description = web2cRTP.getDescription(address);
		}

		return description;
	}



    /**
	 * Get number of requesters (resources pool)
	 */
	public synchronized int getNumberOfRequesters(String id) {

		int index = 0;
		int number = 0;

		index = urlList.indexOf(id);
		if (index >= 0) {
			number = numberVideoClientRequesters.get(urlList.indexOf(id));
		}
		else {
			// -1 marks a URL that is not registered.
			number = -1;
		}
		return number;
	}



    /**
	 * Remove one requester (resources pool)
	 */
	public synchronized void removeRequester(String id) {

		int index = 0;
		int number = 0;

		//Compute number of requesters
		index = urlList.indexOf(id);
		if (index >= 0) {
			// Synchronized methods on one object are reentrant, so this nested call does not
			// block.
			number = getNumberOfRequesters(id);
			numberVideoClientRequesters.set(urlList.indexOf(id), number - 1);
		}

		//Remove resource if there are no more requesters
		if (number - 1 <= 0) {
			removeResource(id);
		}
	}



    /**
	 * Remove video source completely (override resources pool)
	 */
	public synchronized void removeResource(String id) {

		int index = 0;

		index = urlList.indexOf(id);
		if (index >= 0) {
			// Closes first, then removes the same index from both lists to keep them aligned.
			closeReceiver(id);
			urlList.remove(index);
			numberVideoClientRequesters.remove(index);
		}
	}

}
