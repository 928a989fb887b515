package de.pellerio.web2cToolkit.web2c.web2cDeviceAccess;

import de.pellerio.tine.client.TCallback;
import de.pellerio.tine.client.TLink;
import de.pellerio.tine.dataUtils.TDataType;
import de.pellerio.tine.definitions.TFormat;
import de.pellerio.tine.queryUtils.TPropertyQuery;
import de.pellerio.tine.queryUtils.TQuery;
import de.pellerio.tine.types.NAME16;
import de.pellerio.tine.types.NAME16I;
import de.pellerio.tine.types.NAME32;
import de.pellerio.tine.types.NAME32I;
import de.pellerio.tine.types.NAME48;
import de.pellerio.tine.types.NAME48I;
import de.pellerio.tine.types.NAME64;
import de.pellerio.tine.types.NAME64I;
import de.pellerio.tine.types.NAME8;
import de.pellerio.tine.types.TCompoundDataObject;
import de.pellerio.web2cToolkit.web2cUtil.web2cEscape.Web2cASCIICharacterEscaper;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cDeviceAccess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

/**
 * The definition of the TINE device access implementation of the middleware
 * layer according to the web2c toolkit.
 */
public class Web2cTINEDeviceAccess implements IWeb2cDeviceAccess, IWeb2cConstants {
	// //////////////////////////////////////////////////////////////////
	// fields //
	// //////////////////////////////////////////////////////////////////
	// Monitor Lists
	private ArrayList<String> monitorPropertyList = null;
	/**
	 * The six monitor lists, from monitorPropertyList to historyDataList, are parallel: position i
	 * in each belongs to the same monitored property. Every add or remove has to be applied to all
	 * six, or their indexes drift apart.
	 */
	private ArrayList<String> monitorPropertyDescriptionList = null;
	private ArrayList<TLink> linkList = null;
	private ArrayList<Monitor> monitorList = null;
	private ArrayList<long[][]> historyTimeStampList = null;
	private ArrayList<Object[][]> historyDataList = null;
	// Cache
	private ArrayList<TPropertyQuery[]> propertyInformationCache = null;
	/**
	 * Cache keys are the rebuilt "/context/server/device/property" names and are kept parallel to
	 * propertyInformationCache.
	 */
	private ArrayList<String> propertyCache = null;
	// Error Handling
	private String error = null;

	/**
	 * This holds the last status reported by any monitor callback. It is empty until the first
	 * callback arrives.
	 */
	private String activityStatus = "";

	// standard poll interval
	private int pollInterval = 1000;

	// maximum cache length
	private int maxCacheLength = 1000;

	// character escaper
	private Web2cASCIICharacterEscaper characterEscaper = null;

	// //////////////////////////////////////////////////////////////////
	// constructors //
	// //////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 * 
	 * @param protocol
	 *            name of the DeviceAccess protocol
	 */
	public Web2cTINEDeviceAccess(String protocol) {
		monitorPropertyList = new ArrayList<String>();
		monitorPropertyDescriptionList = new ArrayList<String>();
		linkList = new ArrayList<TLink>();
		monitorList = new ArrayList<Monitor>();
		historyTimeStampList = new ArrayList<long[][]>();
		historyDataList = new ArrayList<Object[][]>();
		propertyInformationCache = new ArrayList<TPropertyQuery[]>();
		propertyCache = new ArrayList<String>();
		error = "";
		characterEscaper = new Web2cASCIICharacterEscaper();
	}

	// //////////////////////////////////////////////////////////////////
	// methods //
	// //////////////////////////////////////////////////////////////////
	/**
	 * Gets the error string cleared
	 * 
	 * @return current error string
	 */
	@Override
	public String getError() {
		// The error is read and cleared in one call, so each message is returned only once.
		String lastError = error;
		// clear error message
		error = "";
		return lastError;
	}

	/**
	 * Closes the monitor link
	 * 
	 * @param address
	 *            control systems address of the property
	 */
	@Override
	public void closeMonitorLink(String address) {
		int index = 0;
		TLink link = null;

		// Every method that touches the six monitor lists takes their locks in this same fixed
		// order. A method that took them in another order could deadlock against this one, so keep
		// the order when adding a lock.
		synchronized (monitorPropertyList) {
			synchronized (monitorPropertyDescriptionList) {
				synchronized (linkList) {
					synchronized (monitorList) {
						synchronized (historyTimeStampList) {
							synchronized (historyDataList) {
								// The address has to be registered. Otherwise indexOf gives -1 and
								// get(-1) throws before anything is closed or removed. The link is
								// closed before its entries are dropped, so the callback stops
								// writing into history arrays that are about to be removed.
								index = monitorPropertyList.indexOf(address);
								link = linkList.get(index);

								link.close();

								monitorPropertyList.remove(index);
								monitorPropertyDescriptionList.remove(index);
								linkList.remove(index);
								monitorList.remove(index);
								historyTimeStampList.remove(index);
								historyDataList.remove(index);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Executes a set request
	 * 
	 * @param address
	 *            control systems address of the property
	 * @param messageEnabled
	 *            message flag of the request
	 */
	@Override
	public void execute(String address, boolean messageEnabled) {
		int err = 0;
		TLink tLink = null;
		TPropertyQuery[] propertyInformation = null;
		TDataType tData = null;

		String parameter = null;
		String property = null;

		String context = null;
		String server = null;
		String device = null;
		String proper = null;
		String devName = null;
		String devProperty = null;

		short format = -1;
		int size = -1;
		int timeOut = 1000;

		boolean isCDIServer = false;

		int status = 0;

		// get the links, parameter etc from address string
		property = getLinkAddress(address);
		parameter = getLinkParameters(address);

		// The property has the form "/context/server/device/property". For "/ctx/srv/dev/prop",
		// context is "ctx" and server is "srv". The device is everything between the third slash
		// and the last one, so it may itself contain slashes.
		context = property.substring(1).split("/")[0];
		server = property.substring(1).split("/")[1];
		// The offset skips the three slashes around context and server. For "/ctx/srv/dev/prop"
		// that is 3 + 3 + 3 = 9, and substring(9, 12) gives "dev".
		device = property.substring(context.length() + server.length() + 3, property.lastIndexOf("/"));
		proper = property.substring(property.lastIndexOf("/") + 1);
		devName = "/" + context + "/" + server + "/" + device;
		devProperty = proper;

		// All TINE calls wrapped inside a try block with general exception
		// catching to ensure that every method will definitely return on
		// time and will not freeze
		try {

			// get the property description via the associated CDI server
			status = 0;

			// TINE server type check
			try {
				char[] data = new char[32];
				tLink = null;
				tLink = new TLink(devName + "/" + "CDIVERSION", new TDataType(data), null, (short) 1);
			} catch (Exception ex) {
				// exception while creating a link mostly means wrong address data
				status++;
			}

			if (status == 0) {
				err = tLink.execute(timeOut, true);
				if ((err == 36) || (err == 113)) {
					// property doesn't exist e.g. for a CDI/NAME server
					isCDIServer = false;
				} else if (err == 45) {
					// property exists but not accessible
					status++;
				} else {
					// property exists
					isCDIServer = true;
				}
				// Each probe link is cancelled right after its single execute, so probes do not
				// stay registered with the client.
				tLink.cancel();
				// check for access permissions
				if (err != 45) {
					if (!(isCDIServer)) {
						// property exists but doesn't have property info
						// (NAME/TIBO server)
						try {
							// get property type information
							propertyInformation = getPropertyInfos(property);
							if (propertyInformation == null) {
								// error in getting the information
								format = -1;
								size = -1;
							} else {
								// no array size for 1:1 properties (NAME/TIBO)
								format = propertyInformation[0].prpFormatIn;
								// NAME/TIBO properties are written as single values, so size 0 is
								// kept here and only the input format matters.
								size = 0;
							}
						} catch (Exception ex) {
							format = -1;
							size = -1;
							status++;
						}
					} else {
						// property exists and has properties (CDI server)
						int[] sizeData = new int[1];
						try {
							tLink = null;
							tLink = new TLink(devName + "/" + "DISPLAYSIZE", new TDataType(sizeData), null,
									(short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
						if (tLink != null) {
							err = tLink.execute(timeOut, true);
							size = sizeData[0];

							// A display size of 0 means the CDI server gives no size, so the
							// property query's input size is used instead.
							if (size == 0) {
								try {
									// get default value for NAME/TIBO
									// properties
									propertyInformation = getPropertyInfos(property);
									// error in getting the information
									if (propertyInformation == null) {
										size = -1;
									} else {
										// no display array size for 1:1
										// properties (NAME/TIBO)
										size = propertyInformation[0].prpSizeIn;
									}
								} catch (Exception ex) {
									size = -1;
								}
							}

							// A write never carries more than 1000 elements, whatever size the
							// display reports.
							if (size > 1000) {
								size = 1000;
							}
							tLink.cancel();
						}

						int[] formatData = new int[1];
						try {
							tLink = null;
							tLink = new TLink(devName + "/" + "DISPLAYFORMAT", new TDataType(formatData), null,
									(short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
							format = -1;
						}
						if (status == 0) {
							err = tLink.execute(timeOut, true);
							format = Integer.valueOf(formatData[0]).shortValue();

							// A DISPLAYFORMAT that TFormat names "null" is treated as unknown, and
							// the property query's input format is used instead.
							if ((TFormat.toString(format)).equalsIgnoreCase("null")) {
								try {
									// get default value for NAME/TIBO
									// properties
									propertyInformation = getPropertyInfos(property);
									// error in getting the information
									if (propertyInformation == null) {
										format = -1;
									} else {
										// no array size for 1:1 properties
										// (NAME/TIBO)
										format = propertyInformation[0].prpFormatIn;
									}
								} catch (Exception ex) {
									format = -1;
								}
							}
							tLink.cancel();
						}
					}

					// The write is attempted only when both format and size are known and no step
					// failed. execute never sets the error string, so any failure stays silent.
					if ((status == 0) && (format != -1) && (size != -1)) {
						tData = null;

						// no parameters: send the command without data; an empty text is still written
						if ((parameter == null) || ((parameter.length() == 0) && !(TFormat.toString(format)).equalsIgnoreCase("char") && !(TFormat.toString(format)).contains("NAME"))) {
							try {
								tLink = null;
								tLink = new TLink(property, null, null, (short) 1);
							} catch (Exception ex) {
								// exception while creating a link mostly means
								// wrong address data
							}
							if (tLink != null) {
								err = tLink.execute(timeOut, true);
								tLink.cancel();
							}
						} else {
							// Parameters arrive escaped and are decoded before conversion. A
							// number that does not parse throws into the outer catch, and nothing
							// is sent.
							parameter = characterEscaper.decodeString(parameter);
							// create TDataType from parameters
							if ((TFormat.toString(format)).equalsIgnoreCase("char")) {
								// Strings have to be filled up with 0 at the
								// end if necessary. parameter has to be
								// converted into a char array.
								char[] inData = null;
								// On NAME/TIBO servers size is 0, so the text is sent at its own
								// length without padding.
								if (!(isCDIServer)) {
									// handle NAME/TIBO and general 1:1
									// properties
									inData = new char[parameter.length()];
									for (int i = 0; i < inData.length; i++) {
										inData[i] = parameter.charAt(i);
									}
								} else {
									// handle Strings
									int textLength = 0;
									// On a CDI server a string is written at exactly the display
									// size. It is truncated if longer and padded with the zero
									// chars of the new array if shorter. With size 8, "abc"
									// becomes a, b, c and five '\0'.
									inData = new char[size];
									if (size <= parameter.length()) {
										textLength = size;
									} else {
										textLength = parameter.length();
									}
									for (int i = 0; i < textLength; i++) {
										inData[i] = parameter.charAt(i);
									}
								}
								tData = new TDataType(inData);
							} else if ((TFormat.toString(format)).equalsIgnoreCase("byte")) {
								byte[] inData = new byte[1];
								inData[0] = Byte.valueOf(parameter);
								tData = new TDataType(inData);
							}
							else if ((TFormat.toString(format)).equalsIgnoreCase("NAME8")) {
								NAME8[] inData = new NAME8[1];
								inData[0] = new NAME8(parameter);
								tData = new TDataType((TCompoundDataObject[]) inData);
							}
							else if ((TFormat.toString(format)).equalsIgnoreCase("NAME16")) {
								NAME16[] inData = new NAME16[1];
								inData[0] = new NAME16(parameter);
								tData = new TDataType((TCompoundDataObject[]) inData);
							}
							else if ((TFormat.toString(format)).equalsIgnoreCase("NAME32")) {
								NAME32[] inData = new NAME32[1];
								inData[0] = new NAME32(parameter);
								tData = new TDataType((TCompoundDataObject[]) inData);
							}
							else if ((TFormat.toString(format)).equalsIgnoreCase("NAME48")) {
								NAME48[] inData = new NAME48[1];
								inData[0] = new NAME48(parameter);
								tData = new TDataType((TCompoundDataObject[]) inData);
							}
							else if ((TFormat.toString(format)).equalsIgnoreCase("NAME64")) {
								NAME64[] inData = new NAME64[1];
								inData[0] = new NAME64(parameter);
								tData = new TDataType((TCompoundDataObject[]) inData);
							}
							else if ((TFormat.toString(format)).equalsIgnoreCase("int16")) {
								short[] inData = new short[1];
								inData[0] = Short.valueOf(parameter);
								tData = new TDataType(inData);
							} else if ((TFormat.toString(format)).equalsIgnoreCase("int32")) {
								int[] inData = new int[1];
								inData[0] = Integer.valueOf(parameter);
								tData = new TDataType(inData);
							} else if ((TFormat.toString(format))
									.equalsIgnoreCase("float")) {
								float[] inData = new float[1];
								inData[0] = Float.valueOf(parameter);
								tData = new TDataType(inData);
							} else if ((TFormat.toString(format))
									.equalsIgnoreCase("double")) {
								double[] inData = new double[1];
								inData[0] = Double.valueOf(parameter);
								tData = new TDataType(inData);
							}

							// tData stays null for a format that matches none of the branches
							// above, and then no write happens.
							if (tData != null) {
								try {
									tLink = null;
									tLink = new TLink(property, null, tData, (short) 2);
								} catch (Exception ex) {
									// exception while creating a link mostly
									// means wrong address data
								}
								if (tLink != null) {
									err = tLink.execute(timeOut, true);
									tLink.close();
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Getter for the monitor history of a property
	 * 
	 * @param address
	 *            control systems address of the property
	 */
	@Override
	public synchronized String getHistory(String address) {
		String out = "";
		StringBuffer outBuf = null;
		String property = "";
		int pointer;
		int ind;

		int[] index = null;

		index = new int[2];

		// get address and range information
		property = getLinkAddress(address);
		// The parameters are either empty, a single element index "i", or "i;j". A part that is
		// not a number throws NumberFormatException out of the method.
		if (getLinkParameters(address).equals("")) {
			index[0] = 0;
			index[1] = index[0];
		} else {
			if (getLinkParameters(address).split(";").length == 1) {
				index[0] = Integer.valueOf(getLinkParameters(address).split(";")[0]);
				index[1] = index[0];
			} else {
				index[0] = Integer.valueOf(getLinkParameters(address).split(";")[0]);
				index[1] = Integer.valueOf(getLinkParameters(address).split(";")[1]);
			}
		}

		synchronized (monitorPropertyList) {
			synchronized (monitorPropertyDescriptionList) {
				synchronized (linkList) {
					synchronized (monitorList) {
						synchronized (historyTimeStampList) {
							synchronized (historyDataList) {
								if (monitorPropertyList.contains(property)) {
									outBuf = new StringBuffer("");
									long[][] hTimeStamp = null;
									Object[][] hData = null;
									Monitor monitor = null;

									ind = monitorPropertyList.indexOf(property);
									hTimeStamp = historyTimeStampList.get(ind);
									hData = historyDataList.get(ind);
									monitor = monitorList.get(ind);
									// All 120 slots of row index[0] are emitted once: the slots
									// from the pointer on first, then the slots before the
									// pointer, wrapping round the ring.
									pointer = monitor.getArchiveDataPointer();

									// get data until pointer
									for (int i = pointer; i < Integer.valueOf("120").intValue(); i++) {
										// An empty slot is filled in place with an encoded "0.0",
										// so the stored history changes on read as well as being
										// printed.
										if (hData[index[0]][i] == null) {
											hData[index[0]][i] = characterEscaper.encodeString("0.0");
										}
										outBuf.append("<value>" + hData[index[0]][i]
												+ "</value><timeStamp>" + hTimeStamp[index[0]][i]
												+ "</timeStamp>");
									}

									// get data from pointer
									for (int i = 0; i < pointer; i++) {
										if (hData[index[0]][i] == null) {
											hData[index[0]][i] = characterEscaper.encodeString("0.0");
										}
										outBuf.append("<value>" + hData[index[0]][i]
												+ "</value><timeStamp>" + hTimeStamp[index[0]][i]
												+ "</timeStamp>");
									}
									out = outBuf.toString();
								}
							}
						}
					}
				}
			}
		}

		return out;
	}

	/**
	 * Getter for the monitor data of the property
	 * 
	 * @param address
	 *            control systems address of the property
	 */
	@Override
	public synchronized String getMonitorData(String address) {
		String out = "";
		Monitor monitor = null;
		String property = "";
		int ind;
		String[] retData = null;
		String timeStamp = "";

		int[] index = null;

		int i = 0;

		index = new int[2];

		// get address and range information
		property = getLinkAddress(address);
		if (getLinkParameters(address).equals("")) {
			index[0] = 0;
			index[1] = index[0];
		} else {
			if (getLinkParameters(address).split(";").length == 1) {
				index[0] = Integer.valueOf(getLinkParameters(address).split(";")[0]);
				index[1] = index[0];
			} else {
				index[0] = Integer.valueOf(getLinkParameters(address).split(";")[0]);
				index[1] = Integer.valueOf(getLinkParameters(address).split(";")[1]);
			}
		}

		synchronized (monitorPropertyList) {
			synchronized (monitorPropertyDescriptionList) {
				synchronized (linkList) {
					synchronized (monitorList) {
						synchronized (historyTimeStampList) {
							synchronized (historyDataList) {
								// check wether monitor exists and data is
								// present
								if (monitorPropertyList.contains(property)) {
									timeStamp = "";

									StringBuffer dataBuf = new StringBuffer("");

									ind = monitorPropertyList.indexOf(property);
									monitor = monitorList.get(ind);

									dataBuf.append("<value>");

									try {
										// linkData has the form "v0<v1<...;timestamp". The
										// elements index[0] to index[1], both inclusive, are
										// joined with commas.
										retData = monitor.getData().split(";")[0].split("<");

										// An index past the last element throws. The catch then
										// leaves whatever was appended so far and an empty time
										// stamp, instead of failing the call.
										for (i = index[0]; i <= index[1]; i++) {
											dataBuf.append(retData[i] + ",");
										}

										timeStamp = monitor.getData().split(";")[1];
									} catch (Exception ex) {
									}

									String data = dataBuf.toString();
									// This drops the trailing comma. With parameters "(0;1)" and
									// data "1<2<3;42" the result is
									// "<value>1,2</value><timeStamp>42</timeStamp>".
									out = (data.endsWith(",") ? data.substring(0, data.length() - 1) : data) + "</value><timeStamp>" + timeStamp
											+ "</timeStamp>";
								}
							}
						}
					}
				}
			}
		}

		return out;
	}

	/**
	 * Registers a property for monitor access and handles the link establishing
	 * and initialization
	 * 
	 * @param address
	 *            control systems address of the property
	 * @return 0 in case of successful monitor access, the error count otherwise
	 */
	@Override
	public int registerMonitor(String address) {

		// Monitor objects
		Monitor monitor = null;
		TLink tLink = null;
		TDataType tData = null;

		// Monitor properties
		TPropertyQuery[] propertyInformation = null;
		short format = -1;
		int size = -1;
		String description = "";

		// Property strings
		String property = null;
		String context = null;
		String server = null;
		String device = null;
		String proper = null;
		String devName = null;
		String devProperty = null;
		String linkName = null;

		// Link arrays
		long[][] hTimeStamp = null;
		Object[][] hData = null;

		int status = 0;

		boolean isCDIServer = false;
		int err = 0;
		int timeOut = 1000;

		// get address data
		property = getLinkAddress(address);
		context = property.substring(1).split("/")[0];
		server = property.substring(1).split("/")[1];
		device = property.substring(context.length() + server.length() + 3, property.lastIndexOf("/"));
		proper = property.substring(property.lastIndexOf("/") + 1);
		devName = "/" + context + "/" + server + "/" + device;
		devProperty = proper;
		linkName = devName + "/" + devProperty;

		// All TINE calls wrapped inside a try block with genral exception
		// catching to ensure that every method will definitely return on
		// time and will not freeze
		try {

			status = 0;
			// Starting a registration discards any error text that getError has not yet collected.
			error = "";

			// get the property description via the associated CDI server
			// TINE server type check
			try {
				char[] data = new char[32];
				tLink = null;
				tLink = new TLink(devName + "/" + "CDIVERSION", new TDataType(data), null, (short) 1);
			} catch (Exception ex) {
				// exception while creating a link means mostly wrong address
				// data
				status++;
			}
			if ((status == 0) && (tLink != null)) {
				err = tLink.execute(timeOut, true);
				if ((err == 36) || (err == 113)) {
					// property doesn't exist e.g. for a CDI/NAME server
					isCDIServer = false;
				} else if (err == 45) {
					// property exists but not accessible
					status++;
				} else {
					// property exists
					isCDIServer = true;
				}
				tLink.cancel();
				// check for property access permissions
				if (err != 45) {
					if (!(isCDIServer)) {
						// property exists but doesn't have property info (NAME/TIBO
						// server)
						propertyInformation = getPropertyInfos(property);

						// error in getting the information
						if (propertyInformation == null) {
							format = -1;
							size = -1;
							description = "";
						} else {

							// get property type information
							format = propertyInformation[0].prpFormat;
							size = propertyInformation[0].prpSize;
							description = propertyInformation[0].prpDescription;
						}
						// The monitored array size is capped at 2048 elements. The history arrays
						// allocated later are size by 120.
						if (size > 2048) {
							size = 2048;
						}
					} else {
						// property exists and has properties (CDI server)
						int[] sizeData = new int[1];
						try {
							tLink = null;
							tLink = new TLink(devName + "/" + "DISPLAYSIZE", new TDataType(sizeData), null,
									(short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
						if ((status == 0) && (tLink != null)) {
							err = tLink.execute(timeOut, true);
							size = sizeData[0];

							if (size == 0) {
								try {
									// get default value for NAME, TIBO
									// properties
									propertyInformation = getPropertyInfos(property);
									// error in getting the information
									if (propertyInformation == null) {
										size = -1;
									} else {
										// no array size for 1:1 properties
										// (NAME/TIBO)
										size = propertyInformation[0].prpSize;
									}
								} catch (Exception ex) {
									size = -1;
								}
							}

							if (size > 2048) {
								size = 2048;
							}
							tLink.cancel();
						}

						int[] formatData = new int[1];
						try {
							tLink = null;
							tLink = new TLink(devName + "/" + "DISPLAYFORMAT", new TDataType(formatData), null,
									(short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
						if ((status == 0) && (tLink != null)) {
							err = tLink.execute(timeOut, true);
							format = Integer.valueOf(formatData[0]).shortValue();

							if ((TFormat.toString(format)).equalsIgnoreCase("null")) {
								try {
									// get default value for NAME/TIBO
									// properties
									propertyInformation = getPropertyInfos(property);
									// error in getting the information
									if (propertyInformation == null) {
										format = -1;
									} else {
										// no array size for 1:1 properties
										// (NAME/TIBO)
										format = propertyInformation[0].prpFormat;
									}
								} catch (Exception ex) {
									format = -1;
								}
							}
							tLink.cancel();
						}
					}

					// The device and property are checked against the server's own lists. If the
					// device list is null the check is skipped and registration goes on.
					String[] devices = TQuery.getDeviceNames(context, server);
					boolean serverHasDevice = false;
					if (devices != null) {
						for (int i = 0; i < devices.length; i++) {
							if (devices[i].equals(device)) {
								serverHasDevice = true;
							}
						}
						if (!serverHasDevice) {
							status++;
						} else {
							String[] properties = TQuery.getDeviceProperties(context, server, device, 1000);

							if (properties != null) {
								boolean deviceHasProperty = false;
								for (int i = 0; i < properties.length; i++) {
									if (properties[i].equals(proper)) {
										deviceHasProperty = true;
									}
								}
								if (!deviceHasProperty) {
									status++;
								}

							}
						}
					}
				}

				// A link is created only when format and size are both known; when either is not,
				// or the format has no branch below, the registration fails.
				if ((format != -1) && (size != -1) && (status == 0)) {
					// create the link via size and format
					if ((TFormat.toString(format)).equalsIgnoreCase("char")
							|| (TFormat.toString(format))
									.equalsIgnoreCase("text")) {
						// This runs after the 2048 cap and replaces it: on a CDI server, char and
						// text links always read 1000 characters.
						if (isCDIServer) {
							// display data length for strings is
							// practically not limited
							size = 1000;
						}
						try {
							tLink = null;
							tData = new TDataType(new char[size]);
							tLink = new TLink(devName, devProperty, tData, null, (short) 1);

						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
					} else if ((TFormat.toString(format)).equalsIgnoreCase("byte")) {
						try {
							tLink = null;
							tData = new TDataType(new byte[size]);
							tLink = new TLink(devName, devProperty, tData, null, (short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
					}
					else if ((TFormat.toString(format)).equalsIgnoreCase("NAME8")) {
						try {
							tLink = null;
							tData = new TDataType((TCompoundDataObject[]) new NAME8[size]);
							tLink = new TLink(devName, devProperty, tData, null, (short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
					} 
					else if ((TFormat.toString(format)).equalsIgnoreCase("NAME16")) {
						try {
							tLink = null;
							tData = new TDataType((TCompoundDataObject[]) new NAME16[size]);
							tLink = new TLink(devName, devProperty, tData, null, (short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
					} 
					else if ((TFormat.toString(format)).equalsIgnoreCase("NAME32")) {
						try {
							tLink = null;
							tData = new TDataType((TCompoundDataObject[]) new NAME32[size]);
							tLink = new TLink(devName, devProperty, tData, null, (short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
					} 
					else if ((TFormat.toString(format)).equalsIgnoreCase("NAME48")) {
						try {
							tLink = null;
							tData = new TDataType((TCompoundDataObject[]) new NAME48[size]);
							tLink = new TLink(devName, devProperty, tData, null, (short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
					} 
					else if ((TFormat.toString(format)).equalsIgnoreCase("NAME64")) {
						try {
							tLink = null;
							tData = new TDataType((TCompoundDataObject[]) new NAME64[size]);
							tLink = new TLink(devName, devProperty, tData, null, (short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
					} 
					else if ((TFormat.toString(format)).equalsIgnoreCase("NAME16I")) {
						try {
							tLink = null;
							tData = new TDataType((TCompoundDataObject[]) new NAME16I[size]);
							tLink = new TLink(devName, devProperty, tData, null, (short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
					} 
					else if ((TFormat.toString(format)).equalsIgnoreCase("NAME32I")) {
						try {
							tLink = null;
							tData = new TDataType((TCompoundDataObject[]) new NAME32I[size]);
							tLink = new TLink(devName, devProperty, tData, null, (short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
					} 
					else if ((TFormat.toString(format)).equalsIgnoreCase("NAME48I")) {
						try {
							tLink = null;
							tData = new TDataType((TCompoundDataObject[]) new NAME48I[size]);
							tLink = new TLink(devName, devProperty, tData, null, (short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
					} 
					else if ((TFormat.toString(format)).equalsIgnoreCase("NAME64I")) {
						try {
							tLink = null;
							tData = new TDataType((TCompoundDataObject[]) new NAME64I[size]);
							tLink = new TLink(devName, devProperty, tData, null, (short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
					} 
					else if ((TFormat.toString(format)).equalsIgnoreCase("int16")) {
						try {
							tLink = null;
							tData = new TDataType(new short[size]);
							tLink = new TLink(devName, devProperty, tData, null, (short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
					} else if ((TFormat.toString(format)).equalsIgnoreCase("int32")) {
						try {
							tLink = null;
							tData = new TDataType(new int[size]);
							tLink = new TLink(devName, devProperty, tData, null, (short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
					} else if ((TFormat.toString(format)).equalsIgnoreCase("float")) {
						try {
							tLink = null;
							tData = new TDataType(new float[size]);
							tLink = new TLink(devName, devProperty, tData, null, (short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
					} else if ((TFormat.toString(format)).equalsIgnoreCase("double")) {
						try {
							tLink = null;
							tData = new TDataType(new double[size]);
							tLink = new TLink(devName, devProperty, tData, null, (short) 1);
						} catch (Exception ex) {
							// exception while creating a link mostly means
							// wrong address data
							status++;
						}
					} else {
						status++;
					}

					synchronized (monitorPropertyList) {
					synchronized (monitorPropertyDescriptionList) {
					synchronized (linkList) {
					synchronized (monitorList) {
					synchronized (historyTimeStampList) {
					synchronized (historyDataList) {
					if ((status == 0) && (tLink != null)) {
						// add data to arrays
						// These arrays hold size rows by 120 slots. The same references are handed
						// to the Monitor, so its callback writes the history in place and
						// getHistory reads it through historyTimeStampList and historyDataList
						// without copying.
						hTimeStamp = new long[size][Integer.valueOf("120").intValue()];
						hData = new Object[size][Integer.valueOf("120").intValue()];
						monitor = new Monitor(tLink, property, format, size, hTimeStamp, hData);
						monitorPropertyList.add(property);
						monitorPropertyDescriptionList.add(description);
						historyTimeStampList.add(hTimeStamp);
						historyDataList.add(hData);
						linkList.add(tLink);
						monitorList.add(monitor);

						// attach the monitor callback to the link
						try {
							int ret = -1;
							// If the attach fails, returns a negative value, leaves a nonzero link
							// status or throws, the entries just added to all six lists are
							// removed again. A failed registration then leaves the lists the same
							// length and aligned.
							ret = tLink.attach(16387, monitor, pollInterval);
							if (ret < 0) {
								tLink.cancel();
								status++;
								monitorPropertyList.remove(monitorPropertyList.size() - 1);
								monitorPropertyDescriptionList.remove(monitorPropertyDescriptionList.size() - 1);
								historyTimeStampList.remove(hTimeStamp);
								historyDataList.remove(hData);
								linkList.remove(tLink);
								monitorList.remove(monitor);
							} else if (tLink.getLinkStatus() != 0) {
								// Link attach error
								tLink.cancel();
								status++;
								monitorPropertyList.remove(monitorPropertyList.size() - 1);
								monitorPropertyDescriptionList.remove(monitorPropertyDescriptionList.size() - 1);
								historyTimeStampList.remove(hTimeStamp);
								historyDataList.remove(hData);
								linkList.remove(tLink);
								monitorList.remove(monitor);
							}
						} catch (Exception ex) {
							// exception while establishing data exchange mostly
							// means that the communication partner is not
							// present
							tLink.cancel();
							status++;
							monitorPropertyList.remove(monitorPropertyList.size() - 1);
							monitorPropertyDescriptionList.remove(monitorPropertyDescriptionList.size() - 1);
							historyTimeStampList.remove(hTimeStamp);
							historyDataList.remove(hData);
							linkList.remove(tLink);
							monitorList.remove(monitor);
						}
					}
					}
					}
					}
					}
					}
					}
				} else {
					status++;
				}

				// Errors accumulate as "...;"-terminated entries until getError returns and clears
				// them.
				if (status != 0) {
					error = error + "[Control system] Error establishing monitor link " + linkName + ";";
				}
			} else {
				status++;
				error = error + "[Control system] Error establishing monitor link " + linkName + ";";
			}
		} catch (Exception ex) {
			status++;
			error = error + "[Control system] Error establishing monitor link " + linkName + ";";
		}

		// 0 means the monitor is registered. Any other value is the number of failed steps.
		return status;
	}

	/**
	 * Class to define the client monitor behavior. Inherits from the callback
	 * class.
	 */
	public class Monitor implements TCallback {

		// client device data
		TLink tLink = null;
		String monitorProperty = null;
		short linkFormat = 0;
		int linkSize = 0;
		long[][] hTimeStamp = null;
		Object[][] hData = null;

		// client data
		String linkData = "";

		// status
		int linkStatus = 0;

		// data
		long timeStamp = 0;
		int[] index = null;
		String errorData = "";
		StringBuffer errorDataBuf = new StringBuffer("");

		int archiveDataPointer = 0;

		Vector<Object> out = new Vector<Object>();

		// Constructor
		public Monitor(TLink link, String address, short format, int size, long[][] timeStamp, Object[][] data) {
			tLink = link;
			monitorProperty = address;
			linkFormat = format;
			linkSize = size;
			hTimeStamp = timeStamp;
			hData = data;

			// define empty dummy data
			if ((TFormat.toString(linkFormat)).equalsIgnoreCase("char")) {
				for (int i = 0; i < linkSize; i++) {
					errorDataBuf.append(characterEscaper.encodeString("?") + "<");
				}
			} else if ((TFormat.toString(linkFormat)).contains("NAME")) {
				for (int i = 0; i < linkSize; i++) {
					errorDataBuf.append(characterEscaper.encodeString("?") + "<");
				}
			} else {
				for (int i = 0; i < linkSize; i++) {
					errorDataBuf.append(characterEscaper.encodeString("0") + "<");
				}
			}
			// remove last "<"
			errorData = errorDataBuf.toString();
			// This requires linkSize >= 1. With no elements errorData is empty and substring(0,
			// -1) throws. The placeholder's time stamp is in milliseconds, as the callbacks' are.
			errorData = errorData.substring(0, errorData.length() - 1);
			// assign data
			linkData = errorData + ";" + String.valueOf(Calendar.getInstance().getTimeInMillis());

			// initialize archive arrays
			final long startTime = System.currentTimeMillis();
			// The history is seeded so that it reads as already full. Slot j is stamped (120 - j)
			// poll intervals before start. With pollInterval 1000, slot 0 is start - 120000 ms,
			// slot 119 is start - 1000 ms, and every value is an encoded "0.0".
			for (int i = 0; i < linkSize; i++) {
				for (int j = 0; j < Integer.valueOf("120").intValue(); j++) {
					hTimeStamp[i][j] = (startTime - (Integer.valueOf("120").intValue() - j)
							* pollInterval);
					hData[i][j] = characterEscaper.encodeString("0.0");
				}
			}
		}

		/**
		 * Callback method
		 * 
		 * @param tId
		 *            id of the TLink object
		 * @param tStatus
		 *            status code
		 */
		public void callback(int tId, int tStatus) {
			String outData = "";
			StringBuffer outDataBuf = new StringBuffer("");

			// get the data from the monitor property
			linkStatus = tStatus;

			// Callbacks for other link ids are ignored. Only the link this Monitor was created
			// with updates its data.
			if (tLink.linkId == tId) {

				// This is overwritten on every callback of this link, success or not, with the
				// status code and the current time in milliseconds. getActivityCounter returns it
				// unchanged.
				activityStatus = " [TINE] Error: " + linkStatus + " (" + Calendar.getInstance().getTimeInMillis() + ")";

				// On success the value string is rebuilt as escaped elements joined by "<", then
				// ";" and the link's time stamp. For example, three values give "1<2<3;42".
				// getMonitorData splits on the same two separators.
				if (linkStatus == 0) {
					// old data is outdated
					timeStamp = tLink.getLastTimeStamp();

					// error in dataobject
					out = tLink.getOutputDataObject().getVector();
					if (out.equals(null)) {
						if ((TFormat.toString(linkFormat)).equalsIgnoreCase("char")) {
							for (int i = 0; i < linkSize; i++) {
								outDataBuf.append(characterEscaper.encodeString("?") + "<");
							}
						} else if ((TFormat.toString(linkFormat)).contains("NAME")) {
							for (int i = 0; i < linkSize; i++) {
								outDataBuf.append(characterEscaper.encodeString("?") + "<");
							}
						} else {
							for (int i = 0; i < linkSize; i++) {
								outDataBuf.append(characterEscaper.encodeString("0") + "<");
							}
						}
						// remove last "<"
						outData = outDataBuf.toString();
						outData = outData.substring(0, outData.length() - 1);

						linkData = outData + ";" + String.valueOf(timeStamp);
					} else {
						if ((TFormat.toString(linkFormat)).equalsIgnoreCase("char")
								|| (TFormat.toString(linkFormat)).equalsIgnoreCase("text")) {
							// For char and text the whole output object becomes one escaped value,
							// with no "<" separators. A string property therefore always has
							// exactly one element.
							linkData = characterEscaper.encodeString(tLink.getOutputDataObject().toString()) + ";"
									+ String.valueOf(timeStamp);
						} else if ((TFormat.toString(linkFormat)).equalsIgnoreCase("NAME16I")
								|| (TFormat.toString(linkFormat)).equalsIgnoreCase("NAME32I")
								|| (TFormat.toString(linkFormat)).equalsIgnoreCase("NAME48I")
								|| (TFormat.toString(linkFormat)).equalsIgnoreCase("NAME64I")) {

							// convert data to escaped string
							Iterator<Object> it = out.iterator();
							// For the NAMExxI formats only each element's name field is kept. The
							// other fields of the compound are dropped.
							String name = "";
							
							while (it.hasNext()) {
								if ((TFormat.toString(linkFormat)).equalsIgnoreCase("NAME16I")) {
									NAME16I value = (NAME16I) it.next();
									name = value.name;
								}
								if ((TFormat.toString(linkFormat)).equalsIgnoreCase("NAME32I")) {
									NAME32I value = (NAME32I) it.next();
									name = value.name;
								}
								if ((TFormat.toString(linkFormat)).equalsIgnoreCase("NAME48I")) {
									NAME48I value = (NAME48I) it.next();
									name = value.name;
								}
								if ((TFormat.toString(linkFormat)).equalsIgnoreCase("NAME64I")) {
									NAME64I value = (NAME64I) it.next();
									name = value.name;
								}
								outDataBuf.append(characterEscaper.encodeString(name) + "<");
							}

							// remove last "<"
							outData = outDataBuf.toString();
							linkData = outData.substring(0, outData.length() - 1) + ";" + String.valueOf(timeStamp);
						} else {

							// convert data to escaped string
							Iterator<Object> it = out.iterator();
							while (it.hasNext()) {
								outDataBuf.append(characterEscaper.encodeString(String.valueOf(it.next())) + "<");
							}

							// remove last "<"
							outData = outDataBuf.toString();
							linkData = outData.substring(0, outData.length() - 1) + ";" + String.valueOf(timeStamp);
						}

						// get numerical data data for archiving
						if ((TFormat.toString(linkFormat)).equalsIgnoreCase("byte")
								|| (TFormat.toString(linkFormat)).equalsIgnoreCase("int16")
								|| (TFormat.toString(linkFormat)).equalsIgnoreCase("int32")
								|| (TFormat.toString(linkFormat)).equalsIgnoreCase("float")
								|| (TFormat.toString(linkFormat)).equalsIgnoreCase("double")) {

							// Only numeric formats are archived. Each element of the latest value
							// fills column archiveDataPointer of its own row, so row j is the
							// history of element j.
							String[] data = linkData.split(";")[0].split("<");
							for (int j = 0; j < data.length; j++) {
								hTimeStamp[j][archiveDataPointer] = timeStamp;
								hData[j][archiveDataPointer] = data[j];
							}

							// The history is a ring of 120 slots. After slot 119 the pointer wraps
							// to 0, so the pointer always names the next slot to overwrite.
							archiveDataPointer++;
							if (archiveDataPointer == Integer.valueOf("120").intValue()) {
								archiveDataPointer = 0;
							}
						}
					}
				} else {
					// error handling
					// old data is outdated
					if ((TFormat.toString(linkFormat)).equalsIgnoreCase("char")) {
						for (int i = 0; i < linkSize; i++) {
							outDataBuf.append(characterEscaper.encodeString("?") + "<");
						}
					} else if ((TFormat.toString(linkFormat)).contains("NAME")) {
						for (int i = 0; i < linkSize; i++) {
							outDataBuf.append(characterEscaper.encodeString("?") + "<");
						}
					} else {
						for (int i = 0; i < linkSize; i++) {
							outDataBuf.append(characterEscaper.encodeString("0") + "<");
						}
					}
					// remove last character
					outData = outDataBuf.toString();
					outData = outData.substring(0, outData.length() - 1);
					// assign data
					// use old time stamp!
					linkData = outData + ";" + String.valueOf(timeStamp);
				}
			}
		}

		public String getData() {
			return linkData;
		}

		public int getLinkStatus() {
			return linkStatus;
		}

		public int getArchiveDataPointer() {
			return archiveDataPointer;
		}
	}

	/**
	 * Splits the address string into the TINE property string
	 * 
	 * @param address
	 *            control systems address of the property
	 * @return property property string
	 */
	private String getLinkAddress(String address) {
		String property = null;

		// get property string
		property = address.substring(0, address.indexOf("("));

		return property;
	}

	/**
	 * Splits the address string into the TINE parameters
	 * 
	 * @param address
	 *            control systems address of the property
	 * @return parameters string (if existing)
	 */
	private String getLinkParameters(String address) {
		String parameters = "";

		// An empty pair "()" has length 2 and yields "". Otherwise the text between the brackets
		// is returned, so "prop(3;5)" gives "3;5".
		if ((address.substring(address.indexOf("("), address.indexOf(")") + 1)).length() != 2) {
			parameters = address.substring(address.indexOf("(") + 1, address.indexOf(")"));
		} else {
			parameters = "";
		}

		return parameters;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// utility methods //
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * Gets the activity string
	 * 
	 * @return current activity string
	 */
	@Override
	public String getActivityCounter() {
		return activityStatus;
	}

	/**
	 * Returns the property description
	 * 
	 * @param address
	 *            address of the wanted property
	 * @return property description data
	 */
	@Override
	public String getPropertyDescription(String address) {
		int index = 0;
		String property = null;
		TPropertyQuery[] propertyInformations = null;
		String description = "";

		synchronized (monitorPropertyList) {
			synchronized (monitorPropertyDescriptionList) {
				synchronized (linkList) {
					synchronized (monitorList) {
						synchronized (historyTimeStampList) {
							synchronized (historyDataList) {
								index = monitorPropertyDescriptionList.indexOf(address);

								// check cache
								if (index >= 0) {
									// read from cache
									description = monitorPropertyDescriptionList.get(index);
								} else {
									// read from control system
									// get address data
									property = getLinkAddress(address);

									propertyInformations = getPropertyInfos(property);
									// For an address that is not in the list, the property is
									// queried from the control system. A failed query gives an
									// empty description.
									if (propertyInformations == null) {
										description = "";
									} else {
										description = propertyInformations[0].prpDescription;
									}
								}
							}
						}
					}
				}
			}
		}
		return description;
	}

	/**
	 * Returns the property informations type and array size
	 * 
	 * @param property
	 *            name of the TINE property
	 * @return a TINE type TPropertyQuery that contains some property description
	 */
	private TPropertyQuery[] getPropertyInfos(String property) {
		TPropertyQuery[] propertyInformations = null;
		String context = property.substring(1).split("/")[0];
		String server = property.substring(1).split("/")[1];
		String device = property.substring(context.length() + server.length() + 3, property.lastIndexOf("/"));
		String proper = property.substring(property.lastIndexOf("/") + 1);
		String linkName = "/" + context + "/" + server + "/" + device + "/" + proper;

		synchronized (propertyCache) {
		// The cache is emptied in one go once it holds more than maxCacheLength entries, that is
		// at 1001 with the default. It is not evicted entry by entry.
		if (propertyCache.toArray().length > maxCacheLength) {
			propertyInformationCache.clear();
			propertyCache.clear();
		}

		// check wether propertyInformation has already been read
		if (propertyCache.contains(linkName)) {
			// propertyCache and propertyInformationCache are parallel. The key's position in the
			// first list is the position of its query result in the second.
			propertyInformations = (TPropertyQuery[]) propertyInformationCache.toArray()[propertyCache
					.indexOf(linkName)];
		} else {
			propertyInformations = TQuery.getPropertyInformation(context, server, device, proper, 1000);

			// A null result is not cached, so a property that failed is queried again on the next
			// call.
			if (propertyInformations != null) {
				propertyInformationCache.add(propertyInformations);
				propertyCache.add(linkName);
			}
		}
		}

		return propertyInformations;
	}

}
