package de.pellerio.web2cToolkit.web2c.web2cVideoUtilities;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cVideoClient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Single connector to RTP video sources (clients pool)
 */
public class Web2cRTPVideoConnector implements IWeb2cVideoClient {

	/**
	 * Parallel lists: the receiver at index i belongs to the address at idList index i.
	 */
	private ArrayList<Web2cRTPVideoReceiver> clientList = new ArrayList<Web2cRTPVideoReceiver>();
	private ArrayList<String> idList = new ArrayList<String>();



	/**
	 * Empty constructor
	 */
	public Web2cRTPVideoConnector() {

	}



	/**
	 * Close connection to video host
	 */
	public void closeReceiver(String address) {

		int index = 0;
		Web2cRTPVideoReceiver client = null;

		//Get index in id array
		index = idList.indexOf(address);

		//Use index to get client from client array
		client = clientList.get(index);

		//Call close receiver method
		client.closeReceiver(address);

		//Remove client and id from arrays
		clientList.remove(index);
		// The same index is removed from both lists to keep them aligned.
		idList.remove(index);
	}



    /**
	 * Create new video client
	 */
	public void connectToVideoSource(String address) {

		//Add client RTP instance to client array
		Web2cRTPVideoReceiver client = new Web2cRTPVideoReceiver();
		// The receiver is stored even when connecting fails, so its error string stays available
		// through getError. An address without port throws before anything is stored.
		client.connectToVideoSource(address);

		//Add address to id array
		idList.add(address);
		clientList.add(client);
	}



    /**
	 * Get random stacked frame from video host
	 */
	public void getVideo(ByteArrayOutputStream frame, String address) {

		int index = 0;
		Web2cRTPVideoReceiver client = null;

		//Get index in id array
		index = idList.indexOf(address);

		//Use index to get client from client array
		client = clientList.get(index);

		//Call get video method
		client.getVideo(frame, address);
	}



    /**
	 * Get error string from video client
	 */
	public String getError (String address) {

		int index = 0;
		Web2cRTPVideoReceiver client = null;
		String errorString = "";

		//Get index in id array
		index = idList.indexOf(address);

		//Use index to get client from client array
		client = clientList.get(index);

		//Call get error method
		errorString = client.getError(address);

		return errorString;
	}



    /**
	 * Get video parameters from video host
	 */
	public String getDescription (String address) {

		int index = 0;
		Web2cRTPVideoReceiver client = null;
		String description = "";

		//Get index in id array
		index = idList.indexOf(address);

		//Use index to get client from client array
		client = clientList.get(index);

		//Call get description method
		description = client.getDescription(address);

		return description;
	}

}
