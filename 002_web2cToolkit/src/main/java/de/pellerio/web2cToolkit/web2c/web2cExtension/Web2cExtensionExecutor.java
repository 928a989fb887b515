package de.pellerio.web2cToolkit.web2c.web2cExtension;

import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cExtensionManifestReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Executor class for a web2cExtension component
 *
 */
public class Web2cExtensionExecutor implements IWeb2cConstants {

	private int dataSize = 0;
	private String componentType = "";
	private String className = "";

	private ArrayList<String> monitorURI = new ArrayList<String>();
	private String[] monitorURIArray = null;
	private String[] monitorData = null;

	private ArrayList<String>receiverURI = new ArrayList<String>();
	private String[] receiverURIArray = null;
	private ByteArrayOutputStream[] receiverData = null;
	private Object[] data = null;

	private ArrayList<String> remoteCommandURI = null;
	private String[] remoteCommandURIArray = null;

	private ArrayList<String> actionURI = null;
	private String[] actionURIArray = null;
	private String[] actionData = null;

	private Web2cCommonDeviceAccess commonDeviceAccess = null;
	private Web2cCommonVideoConnector commonVideoConnector = null;



	/**
	 * Constructor
	 */
	public Web2cExtensionExecutor(File manifest, Web2cCommonDeviceAccess cda, Web2cCommonVideoConnector cvc) {

		//Copy pointers to common video connector and device access
		commonDeviceAccess = cda;
		commonVideoConnector = cvc;

		//Read config file
		Web2cExtensionManifestReader reader = new Web2cExtensionManifestReader(manifest);

		//Get component information
		//Size, component type, class name
		dataSize = reader.getComponentSize();
		componentType = reader.getComponentType();
		className = reader.getClassName();

		//Get remote commands
		remoteCommandURI = reader.getRemoteCommands();

		//Get action names from config file
		actionURI = reader.getActions();

		//Get monitor URIs (numeric monitors)
		monitorURI = reader.getMonitors();

		//Get video stream URIs
		receiverURI = reader.getReceivers();

		//Initialize data array
		if (!remoteCommandURI.isEmpty()) {
			// Remote commands size the data array, then dataSize, then a single slot. Every array
			// below is therefore non-null, which the getClass() calls in executeExtensionCode
			// need.
			data = new Object[remoteCommandURI.size()];
			remoteCommandURIArray = new String[remoteCommandURI.size()];
			for (int i = 0; i < remoteCommandURI.size(); ++i) {
				// Copies the URIs in manifest order, so index i matches the i-th remote command.
				remoteCommandURIArray[i] = (String) remoteCommandURI.toArray()[i];
			}
		}
		else if (dataSize != 0) {
			data = new Object[dataSize];
			remoteCommandURIArray = new String[1];
		}
		else {
			data = new Object[1];
			remoteCommandURIArray = new String[1];
		}

		//Initialize action array
		if (!actionURI.isEmpty()) {
			actionData = new String[actionURI.size()];
			actionURIArray = new String[actionURI.size()];
			for (int i = 0; i < actionURI.size(); ++i) {
				actionURIArray[i] = (String) actionURI.toArray()[i];
			}
		}
		else {
			actionData = new String[1];
			actionURIArray = new String[1];
		}

		//Initialize monitor data array
		if (!monitorURI.isEmpty()) {
			monitorData = new String[monitorURI.size()];
			monitorURIArray = new String[monitorURI.size()];
			for (int i = 0; i < monitorURI.size(); ++i) {
				monitorURIArray[i] = (String) monitorURI.toArray()[i];
			}
		}
		else {
			monitorData = new String[1];
			monitorURIArray = new String[1];
		}

		//Initialize receiver data array
		if (!receiverURI.isEmpty()) {
			receiverData = new ByteArrayOutputStream[receiverURI.size()];
			receiverURIArray = new String[receiverURI.size()];
			for (int i = 0; i < receiverURI.size(); ++i) {
				receiverURIArray[i] = (String) receiverURI.toArray()[i];
				receiverData[i] = new ByteArrayOutputStream();
			}
		}
		else {
			receiverData = new ByteArrayOutputStream[1];
			receiverURIArray = new String[1];
		}
	}



	/**
	 * Get component's data array
	 */
	public Object[] getData() {
		// Returns null when the component has neither a size nor remote commands, so the
		// placeholder slot is never exposed.
		Object[] componentData = null;

		//Return data array
		System.out.println();
		if ( (dataSize != 0) || (!remoteCommandURI.isEmpty()) ) {
			componentData = data;
		}
		return componentData;
	}



	/**
	 * Get component's action array
	 */
	public String[] getActions() {
		// Returns null without actions; the one-element placeholder stays internal.
		String[] componentActions = null;

		//Return action array
		if (! actionURI.isEmpty()) {
			componentActions = actionData;
		}
		return componentActions;
	}


	/**
	 * Public method to execute component extension code
	 */
	public int executeExtensionCode(String dataFlag) {
		int status = 0;

		//Prepare input array
		Object[] parameterArray = new Object[9];

		//Prepare parameter class array
		Class<?>[] parameterTypeArray = new Class[9];

		//Fill input array with the extension class parameters
		parameterArray[0] = componentType;
		parameterArray[1] = remoteCommandURIArray;
		parameterArray[2] = data;
		parameterArray[3] = monitorURIArray;
		parameterArray[4] = monitorData;
		parameterArray[5] = receiverURIArray;
		parameterArray[6] = receiverData;
		parameterArray[7] = actionURIArray;
		parameterArray[8] = actionData;
		// Parameter types come from the runtime classes. The extension class must declare
		// executeExtensionCode with exactly these nine types in this order, or getMethod throws
		// NoSuchMethodException.
		parameterTypeArray[0] = componentType.getClass();
		parameterTypeArray[1] = remoteCommandURIArray.getClass();
		parameterTypeArray[2] = data.getClass();
		parameterTypeArray[3] = monitorURIArray.getClass();
		parameterTypeArray[4] = monitorData.getClass();
		parameterTypeArray[5] = receiverURIArray.getClass();
		parameterTypeArray[6] = receiverData.getClass();
		parameterTypeArray[7] = actionURIArray.getClass();
		parameterTypeArray[8] = actionData.getClass();

		//Obtain component's monitor data array
		if ( (!monitorURI.isEmpty()) && (commonDeviceAccess != null) ) {
			for (int j = 0; j < monitorURI.size(); ++j) {
				// Any dataFlag other than "live" or "history" fetches nothing and invokes nothing,
				// so status stays 0.
				if (dataFlag.equals("live")) {
					monitorData[j] = commonDeviceAccess.getMonitorData(monitorURI.get(j));
				}
				if (dataFlag.equals("history")) {
					monitorData[j] = commonDeviceAccess.getHistory(monitorURI.get(j));
				}
			}
		}

		//Obtain component's video receiver data array
		if ( (!receiverURI.isEmpty()) && (commonVideoConnector != null) ) {
			for (int j = 0; j < receiverURI.size(); ++j) {
				commonVideoConnector.getVideo(receiverData[j], receiverURI.get(j));
			}
		}

		//Execute class method
		try {
			//Obtain extension class instance
			Class<?> extensionClass = Class.forName(className);
			// A fresh extension instance is created on every call, so no extension state survives
			// between calls.
			Object extensionClassInstance = extensionClass.newInstance();
			Method executeExtensionCode = extensionClass.cast(extensionClassInstance).getClass().getMethod("executeExtensionCode",parameterTypeArray);

			if (dataFlag.equals("live")) {
				//Execute extension class method
				status = (Integer) executeExtensionCode.invoke(extensionClass.cast(extensionClassInstance), parameterArray);
			}
			if (dataFlag.equals("history")) {
				// History mode assumes at least 120 "</timeStamp>" segments per monitor. Fewer
				// raise ArrayIndexOutOfBoundsException, which none of the catches below handle.
				int numberOfPoints = Integer.valueOf("120");
				String[][] dataValues = new String[numberOfPoints][monitorURI.size()];
				String[][] timeStamp = new String[numberOfPoints][monitorURI.size()];
				String[][] pointData = new String[numberOfPoints][dataSize];

				//Call executeExtensionCode for each time point
				for (int j = 0; j < numberOfPoints; ++j) {
					//Split timestamps and data values into arrays
					for (int i = 0; i < monitorURI.size(); ++i) {
						// For segment "<value>1.5</value><timeStamp>12:00", split(">") gives
						// ["<value", "1.5</value", "<timeStamp", "12:00"]. The value is "1.5" and
						// the time stamp is "12:00".
						dataValues[j][i] = monitorData[i].split("</timeStamp>")[j].split(">")[1].split("<")[0];
						timeStamp[j][i] = monitorData[i].split("</timeStamp>")[j].split(">")[3];
					}
					parameterArray[4] = dataValues[j];

					//Execute extension class method
					status = (Integer) executeExtensionCode.invoke(extensionClass.cast(extensionClassInstance), parameterArray);
					pointData[j] = Arrays.copyOf(data, data.length, String[].class);
				}

				//Prepare XML output
				for (int j = 0; j < dataSize; ++j) {
					data[j] = "";
					for (int i = 0; i < numberOfPoints; ++i) {
						// Only the first monitor's time stamp is written for each point.
						data[j] = data[j] + "<value>" + pointData[i][j] + "</value>" + "<timeStamp>" + timeStamp[i][0] + "</timeStamp>";
					}
				}
			}

		} catch (InstantiationException e) {
			// Reflection failures are only logged. The method returns status as it stood, which is
			// 0 if the extension never returned.
			System.out.println("Error (" + e.toString() + ") executing extension code " + className + "!");
		} catch (IllegalAccessException e) {
			System.out.println("Error (" + e.toString() + ") executing extension code " + className + "!");
		} catch (ClassNotFoundException e) {
			System.out.println("Error (" + e.toString() + ") executing extension code " + className + "!");
		} catch (SecurityException e) {
			System.out.println("Error (" + e.toString() + ") executing extension code " + className);
		} catch (IllegalArgumentException e) {
			System.out.println("Error (" + e.toString() + ") executing extension code " + className + "!");
		} catch (InvocationTargetException e) {
			System.out.println("Error (" + e.toString() + ") executing extension code " + className + "!");
		} catch (NoSuchMethodException e) {
			System.out.println("Error (" + e.toString() + ") executing extension code " + className + "!");
		}

		return status;
	}

}
