package de.pellerio.web2cToolkit.web2c.web2cVideoUtilities;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cVideoClient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * This class is used to make a connection to the TINE video source and gather 
 * TINE video data. Transport type can be of TINE type.
 */
public class Web2cTINEVideoConnector implements IWeb2cVideoClient {

	/** Tine video client objects */
	private ArrayList<Web2cTINEVideoReceiver> clientList = new ArrayList<Web2cTINEVideoReceiver>();
	
	/** Property addresses of the connected clients */
	private ArrayList<String> idList = new ArrayList<String>();
	
	/**
	 * Default constructor.
	 */
	public Web2cTINEVideoConnector () {
	}
	
	/**
	 * Stops the video client and closes the connection.
	 * @param pPropertyName Full address of the property.
	 */
	@Override
	public void closeReceiver(String pPropertyName) {
		int index = 0;
		Web2cTINEVideoReceiver client = null;
		
		// idList and clientList are parallel lists, so the client for an ID sits at the same
		// index. An ID that was never connected gives -1 here, and get(-1) throws.
		index = idList.indexOf(pPropertyName);
		client = clientList.get(index);
		client.closeReceiver(pPropertyName);
		
		// Both removals use the same index so that the two lists stay aligned.
		clientList.remove(index);
		idList.remove(index);
	}
	
	/**
	 * Connects to a TINE video source.
	 * @param pPropertyName Full address of the property.
	 */
	@Override
	public void connectToVideoSource(String pPropertyName) {
		
		// Connecting the same property twice adds a second pair, but lookups by ID always reach
		// the first one.
		Web2cTINEVideoReceiver client = new Web2cTINEVideoReceiver();
		client.connectToVideoSource(pPropertyName);
		// The ID is added only after the receiver parsed its address, which throws for an address
		// with too few parts, and the client at the same position as its ID.
		idList.add(pPropertyName);
		clientList.add(client);
	}
	
	/**
	 * Copies the current video frame of the given source to the stream.
	 * @param pFrame Target to which the video frame is copied.
	 * @param pPropertyName Full address of the property.
	 */
	@Override
	public void getVideo(ByteArrayOutputStream pFrame, String pPropertyName) {
		
		int index = 0;
		Web2cTINEVideoReceiver client = null;
		
		index = idList.indexOf(pPropertyName);
		client = clientList.get(index);
		client.getVideo(pFrame,pPropertyName);
	}
	
	/**
	 * Poll for error messages 
	 * @param pPropertyName Full address of the property.
	 * @return Error string.
	 */
	@Override
	public String getError(String pPropertyName) {
		
		int index = 0;
		Web2cTINEVideoReceiver client = null;
		String errorString = "";
		
		index = idList.indexOf(pPropertyName);
		client = clientList.get(index);
		errorString = client.getError(pPropertyName);
		
		return errorString;
	}
	
	/**
	 * Returns the property description
	 * @param pPropertyName Full address of the property.
	 * @return Property description
	 */
	@Override
	public String getDescription(String pPropertyName) {
		
		int index = 0;
		Web2cTINEVideoReceiver client = null;
		String description = "";
		
		index = idList.indexOf(pPropertyName);
		client = clientList.get(index);
		description = client.getDescription(pPropertyName);
		
		return description;
	}
}
