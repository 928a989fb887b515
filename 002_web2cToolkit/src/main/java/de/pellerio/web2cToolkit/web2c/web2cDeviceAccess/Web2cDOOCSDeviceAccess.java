package de.pellerio.web2cToolkit.web2c.web2cDeviceAccess;

import de.pellerio.web2cToolkit.web2cUtil.web2cEscape.Web2cASCIICharacterEscaper;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cDeviceAccess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqCallback;
import ttf.doocs.clnt.EqData;

/**
 * Each monitored channel occupies the same index in the six lists below, so every add and remove
 * must touch all of them together. Public methods synchronize on this instance.
 */
public class Web2cDOOCSDeviceAccess implements IWeb2cDeviceAccess, IWeb2cConstants {

	/**
	 * Stores the bare property (the text before '('), not the full address, so lookups must use
	 * getLinkAddress output.
	 */
	private ArrayList<String> monitorPropertyList = null;
	private ArrayList<EqCall> callList = null;
	private ArrayList<EqAdr> addressList = null;
	private ArrayList<Monitor> monitorList = null;
	private ArrayList<long[][]> historyTimeStampList = null;
	private ArrayList<Object[][]> historyDataList = null;
	/**
	 * Holds ';'-terminated messages appended by registerMonitor until getError drains them; it is
	 * null until the first failure or the first getError call.
	 */
	private String error = null;
	/**
	 * Overwritten by whichever Monitor received a callback most recently.
	 */
	private String activityStatus = "";
	private final Object activityStatusLock = new Object();
	private String protocolId = "";
	/**
	 * Milliseconds; it sets the requested monitor rate and the spacing of the pre-filled history
	 * timestamps.
	 */
	private int pollInterval = 1000;
	private Web2cASCIICharacterEscaper characterEscaper = null;

	/**
	 * Any protocol value other than "tango" or "epics" passes property names to EqAdr unchanged.
	 */
	public Web2cDOOCSDeviceAccess(String protocol) {
		protocolId = protocol;
		monitorPropertyList = new ArrayList<String>();
		callList = new ArrayList<EqCall>();
		addressList = new ArrayList<EqAdr>();
		monitorList = new ArrayList<Monitor>();
		historyTimeStampList = new ArrayList<long[][]>();
		historyDataList = new ArrayList<Object[][]>();
		characterEscaper = new Web2cASCIICharacterEscaper();
	}

	/**
	 * Read-and-clear: a second call returns "" unless new errors were appended in between.
	 */
	public synchronized String getError() {
		String lastError = error;
		error = "";
		return lastError;
	}

	/**
	 * The argument is compared against the stored bare property names. A full "prop(...)" address,
	 * or one never registered, gives index -1 and makes get throw.
	 */
	public synchronized void closeMonitorLink(String address) {
		int index = 0;
		EqCall call = null;
		EqAdr adr = null;
		int ret;

		index = monitorPropertyList.indexOf(address);
		call = callList.get(index);
		adr = addressList.get(index);
		ret = call.clear_monitor(adr);
		if (ret != 0) {
			if (protocolId.equals("tango")) {
				System.out
						.println("Could not cancel DOOCS->TANGO monitor mink: "
								+ address);
			} else if (protocolId.equals("epics")) {
				System.out
						.println("Could not cancel DOOCS->EPICS monitor mink: "
								+ address);
			} else {
				System.out.println("Could not cancel DOOCS monitor mink: "
						+ address);
			}
		} else {
			if (protocolId.equals("tango")) {

			} else if (protocolId.equals("epics")) {

			}
		}
		// The same index is removed from all six lists so later entries stay aligned.
		monitorPropertyList.remove(index);
		callList.remove(index);
		addressList.remove(index);
		monitorList.remove(index);
		historyTimeStampList.remove(index);
		historyDataList.remove(index);
	}

	public synchronized void execute(String address, boolean messageEnabled) {
		EqCall dCall = null;
		EqAdr dAddress = null;
		EqData dDataOut = null;
		EqData dDataIn = null;
		String parameter = null;
		String property = null;
		String format = "";

		// The value to write is the first ';'-separated parameter. For "A/B/C(2.5;x)", property is
		// "A/B/C" and parameter is "2.5".
		property = getLinkAddress(address);
		parameter = getLinkParameters(address).split(";")[0];

		if (protocolId.equals("tango")) {
			dAddress = new EqAdr("tango://" + property);
		} else if (protocolId.equals("epics")) {
			dAddress = new EqAdr("epics://" + property);
		} else {
			dAddress = new EqAdr(property);
		}

		dCall = new EqCall();
		dDataOut = new EqData();
		dDataIn = new EqData();
		// A read is done first only to learn the channel's type string, which decides how the
		// parameter is converted below.
		dDataOut = dCall.get(dAddress, dDataIn);
		format = dDataOut.type_string();

		if (dDataOut.error() != 0) {
			if (protocolId.equals("tango")) {
				System.out
						.println("Could not execute synchronous DOOCS->TANGO call: "
								+ dAddress + ", Data Type: " + format);
			} else if (protocolId.equals("epics")) {
				System.out
						.println("Could not execute synchronous DOOCS->EPICS call: "
								+ dAddress + ", Data Type: " + format);
			} else {
				System.out.println("Could not execute synchronous DOOCS call: "
						+ dAddress + ", Data Type: " + format);
			}
		} else {
			// Conversions can throw NumberFormatException, for example "abc" on an INT channel,
			// and that exception reaches the caller. A type not listed leaves dDataIn unset before
			// the write.
			parameter = characterEscaper.decodeString(parameter);

			if (format.equals("INT")) {
				dDataIn.set(Integer.valueOf(parameter).intValue());
			} else if (format.equals("FLOAT")) {
				dDataIn.set(Float.valueOf(parameter).floatValue());
			} else if (format.equals("DOUBLE")) {
				dDataIn.set(Double.valueOf(parameter).doubleValue());
			} else if (format.equals("STRING")) {
				dDataIn.set(parameter);
			} else if (format.equals("BOOL")) {
				// Any text other than exactly "true", including "TRUE" or "1", writes 0.
				if (parameter.equals("true")) {
					dDataIn.set_bool(1);
				} else {
					dDataIn.set_bool(0);
				}
			}

			dDataOut = dCall.set(dAddress, dDataIn);

			if (dDataOut.error() != 0) {
				if (protocolId.equals("tango")) {
					System.out
							.println("Could not execute synchronous DOOCS->TANGO call: "
									+ dAddress
									+ ", Data Type: "
									+ format
									+ ", Error: " + dDataOut.error());
				} else if (protocolId.equals("epics")) {
					System.out
							.println("Could not execute synchronous DOOCS->EPICS call: "
									+ dAddress
									+ ", Data Type: "
									+ format
									+ ", Error: " + dDataOut.error());
				} else {
					System.out
							.println("Could not execute synchronous DOOCS call: "
									+ dAddress
									+ ", Data Type: "
									+ format
									+ ", Error: " + dDataOut.error());
				}
			}
		}
	}

	/**
	 * Returns the whole 120-slot ring buffer of one array element, oldest first, as repeated
	 * value/timeStamp pairs. The result is "" when the property is not monitored.
	 */
	public synchronized String getHistory(String address) {
		String out = "";
		StringBuffer outBuf = null;
		String property = "";
		int[] index = null;
		int pointer;

		index = new int[2];

		property = getLinkAddress(address);

		// Only the first index is used here. An empty "()" selects element 0, and an index at or
		// beyond the channel size throws ArrayIndexOutOfBoundsException.
		if (getLinkParameters(address).equals("")) {
			index[0] = 0;
			index[1] = index[0];
		} else {
			if (getLinkParameters(address).split(";").length == 1) {
				index[0] = Integer
						.valueOf(getLinkParameters(address).split(";")[0])
						.intValue();
				index[1] = index[0];
			} else {
				index[0] = Integer
						.valueOf(getLinkParameters(address).split(";")[0])
						.intValue();
				index[1] = Integer
						.valueOf(getLinkParameters(address).split(";")[1])
						.intValue();
			}
		}

		outBuf = new StringBuffer("");
		// All four iterators advance once per loop, which relies on the lists having equal length
		// and matching order.
		synchronized (monitorList) {
			synchronized (historyTimeStampList) {
				synchronized (historyDataList) {
					String prop;
					long[][] hTimeStamp;
					Object[][] hData;
					Iterator<Monitor> monitorIterator = monitorList.iterator();
					Iterator<Object[][]> historyDataIterator = historyDataList
							.iterator();
					Iterator<long[][]> historyTimeStampIterator = historyTimeStampList
							.iterator();
					Iterator<String> propertyIterator = monitorPropertyList
							.iterator();

					while (propertyIterator.hasNext()) {
						prop = propertyIterator.next();
						hTimeStamp = historyTimeStampIterator.next();
						hData = historyDataIterator.next();
						Monitor monitor = monitorIterator.next();

						// Locking the monitor blocks dataCallback, which is also synchronized on
						// it, so the pointer and the slots are read as one consistent snapshot.
						synchronized (monitor) {
						// The pointer names the next slot to be overwritten, which is also the
						// oldest. With pointer 5 the output is slots 5..119 followed by 0..4, 120
						// entries in time order.
						pointer = monitor.getArchiveDataPointer();

						if (prop.equals(property)) {
							// Ring buffer: oldest entries from the pointer first, then from the start
							for (int i = pointer; i < Integer.valueOf(
									"120").intValue(); i++) {
								// Slots are pre-filled by the Monitor constructor; this check
								// substitutes the same encoded "0.0" if one is still null.
								if (hData[index[0]][i] == null) {
									hData[index[0]][i] = characterEscaper
											.encodeString("0.0");
								}
								outBuf.append("<value>" + hData[index[0]][i]
										+ "</value><timeStamp>"
										+ hTimeStamp[index[0]][i]
										+ "</timeStamp>");
							}
							for (int i = 0; i < pointer; i++) {
								if (hData[index[0]][i] == null) {
									hData[index[0]][i] = characterEscaper
											.encodeString("0.0");
								}
								outBuf.append("<value>" + hData[index[0]][i]
										+ "</value><timeStamp>"
										+ hTimeStamp[index[0]][i]
										+ "</timeStamp>");
							}
						}
						}
					}
				}
			}
		}
		out = outBuf.toString();

		return out;
	}

	/**
	 * Returns null when no monitored property matches. It reads the latest Monitor string rather
	 * than the history.
	 */
	public synchronized String getMonitorData(String address) {
		String out = null;
		String data = null;
		StringBuffer dataBuf = null;
		String property = "";
		String[] retData = null;
		String timeStamp = null;
		int[] index = null;
		int i = 0;

		index = new int[2];

		property = getLinkAddress(address);

		// The parameters select an inclusive element range: "(2)" means element 2 only, "(1;3)"
		// means elements 1 to 3, and "()" means element 0.
		if (getLinkParameters(address).equals("")) {
			index[0] = 0;
			index[1] = index[0];
		} else {
			if (getLinkParameters(address).split(";").length == 1) {
				index[0] = Integer
						.valueOf(getLinkParameters(address).split(";")[0])
						.intValue();
				index[1] = index[0];
			} else {
				index[0] = Integer
						.valueOf(getLinkParameters(address).split(";")[0])
						.intValue();
				index[1] = Integer
						.valueOf(getLinkParameters(address).split(";")[1])
						.intValue();
			}
		}

		dataBuf = new StringBuffer("");

		String prop;
		Monitor monitor;
		Iterator<Monitor> monitorIterator = monitorList.iterator();
		Iterator<String> propertyIterator = monitorPropertyList.iterator();

		while (propertyIterator.hasNext()) {
			prop = propertyIterator.next();
			monitor = monitorIterator.next();

			if (prop.equals(property)) {
				dataBuf.append("<value>");
				try {
					// Monitor data has the form "v0<v1<...;timestamp". With "1.0<2.0<3.0;500" and
					// range (0;1), the result is
					// "<value>1.0,2.0</value><timeStamp>500</timeStamp>".
					retData = monitor.getData().split(";")[0]
							.split("<");
					// An index past the array end throws inside the try. The elements appended so
					// far are kept, and timeStamp is not read from this monitor.
					for (i = index[0]; i <= index[1]; i++) {
						dataBuf.append(retData[i] + ",");
					}
					timeStamp = monitor.getData().split(";")[1];
				} catch (Exception e) {

				}
				data = dataBuf.toString();
				// Drops the trailing comma left by the loop; if nothing was appended, only
				// "<value>" remains before the closing tags.
				out = (data.endsWith(",") ? data.substring(0, data.length() - 1) : data)
						+ "</value><timeStamp>" + timeStamp + "</timeStamp>";
			}
		}
		return out;
	}

	/**
	 * Returns 0 when the monitor link was opened and 1 on failure; on failure a message is also
	 * appended to the error field.
	 */
	public synchronized int registerMonitor(String address) {
		Monitor monitor = null;
		EqCall dCall = null;
		EqData dDataIn = null;
		EqData dDataOut = null;
		EqAdr dAddress = null;
		String format = "";
		int size = 0;
		String property = null;
		long[][] hTimeStamp = null;
		Object[][] hData = null;
		int status = 0;

		property = getLinkAddress(address);

		status = 0;
		try {
			dCall = new EqCall();
			dDataIn = new EqData();
			dDataOut = new EqData();

			if (protocolId.equals("tango")) {
				dAddress = new EqAdr("tango://" + property);
			} else if (protocolId.equals("epics")) {
				dAddress = new EqAdr("epics://" + property);
			} else {
				dAddress = new EqAdr(property);
			}

			// A synchronous read discovers the type and array length, which size the history
			// arrays and the Monitor's placeholder string.
			dDataOut = dCall.get(dAddress, dDataIn);
			format = dDataOut.type_string();
			size = dDataOut.array_length();

			// Scalars report length 0 and are treated as one element; longer arrays are capped at
			// 2048 elements. Monitor relies on a size of at least 1.
			if (size == 0) {
				size = 1;
			}
			if (size > 2048) {
				size = 2048;
			}

			if (dDataOut.error() == 0) {
				System.out.println(property);
				monitorPropertyList.add(property);

				// Each element gets 120 history slots. The same 120 appears in the Monitor
				// constructor, getHistory and dataCallback, and all of them must stay equal.
				hTimeStamp = new long[size][Integer.valueOf("120").intValue()];
				historyTimeStampList.add(hTimeStamp);
				hData = new Object[size][Integer.valueOf("120").intValue()];
				historyDataList.add(hData);
				// The Monitor keeps the full address, parameters included, while the property list
				// keeps only the bare name.
				monitor = new Monitor(address, format, size, hTimeStamp, hData);
				monitorList.add(monitor);

				callList.add(dCall);
				addressList.add(dAddress);

				// The full address is passed as the callback's user object, and dataCallback
				// ignores events whose object differs from its own address. With pollInterval 1000
				// the requested rate is 1000.0 / 1000 = 1.0.
				dCall.get_monitor(dAddress, dDataIn, dDataOut, 3,
						1000.0F / pollInterval, monitor, (Object) address);
				if (protocolId.equals("tango")) {
					System.out
							.println(Calendar.getInstance().getTime().toString()
									+ " DOOCS->TANGO monitor link opened: "
									+ dAddress.show_adr() + ", Data Type: "
									+ format + ", Data Size: " + size);
				} else if (protocolId.equals("epics")) {
					System.out
							.println(Calendar.getInstance().getTime().toString()
									+ " DOOCS->EPICS monitor link opened: "
									+ dAddress.show_adr() + ", Data Type: "
									+ format + ", Data Size: " + size);
				} else {
					System.out
							.println(Calendar.getInstance().getTime().toString()
									+ " DOOC monitor link opened: "
									+ dAddress.show_adr() + ", Data Type: "
									+ format + ", Data Size: " + size);
				}
			} else {
				status++;
				if (protocolId.equals("tango")) {
					System.out.println("Could not establish DOOCS->TANGO"
							+ " monitor link: " + dAddress.show_adr()
							+ ", Data Type: " + format + ", Error: "
							+ dDataOut.error());
				} else if (protocolId.equals("epics")) {
					System.out.println("Could not establish DOOCS->EPICS "
							+ "monitor link: " + dAddress.show_adr()
							+ ", Data Type: " + format + ", Error: "
							+ dDataOut.error());
				} else {
					System.out.println("Could not establish DOOCS monitor link: "
							+ dAddress.show_adr()
							+ ", Data Type: "
							+ format
							+ ", Error: " + dDataOut.error());
				}
				// Messages accumulate, each ending in ';', until getError clears them.
				error = (error == null ? "" : error) + "[Control system] Error establishing monitor link "
						+ dAddress.show_adr() + ";";
			}
		} catch (Exception e) {
			status++;
			error = (error == null ? "" : error) + "[Control system] Error establishing monitor link "
					+ dAddress.show_adr() + ";";
		}
		return status;
	}

	/**
	 * Receives library callbacks for one channel. It keeps the latest formatted sample in linkData
	 * and writes numeric samples into the history arrays it shares with the outer lists.
	 */
	public class Monitor implements EqCallback {
		String monitorProperty = null;
		String linkFormat = "";
		int linkSize = 0;
		long[][] hTimeStamp = null;
		Object[][] hData = null;
		String linkData = "";
		long timeStamp = 0L;
		int[] index = null;
		String errorData = "";
		StringBuffer errorDataBuf = new StringBuffer("");
		int archiveDataPointer = 0;

		/**
		 * Both arrays are the same objects the outer class stores in its history lists, so writes
		 * here are visible to getHistory.
		 */
		public Monitor(String address, String format, int size,
				long[][] timeStamp, Object[][] data) {
			monitorProperty = address;
			linkFormat = format;
			linkSize = size;
			hTimeStamp = timeStamp;
			hData = data;

			// Until the first good callback, linkData holds linkSize placeholders: encoded "?" for
			// string types, encoded "0" otherwise.
			if ((linkFormat.equals("STRING")) || (linkFormat.equals("STRING16"))
					|| (linkFormat.equals("A_USTR"))) {
				for (int i = 0; i < linkSize; i++) {
					errorDataBuf.append(characterEscaper.encodeString("?")
							+ "<");
				}
			} else {
				for (int i = 0; i < linkSize; i++) {
					errorDataBuf.append(characterEscaper.encodeString("0")
							+ "<");
				}
			}
			errorData = errorDataBuf.toString();
			// Removes the final '<'. This needs linkSize of at least 1, or length - 1 is negative
			// and substring throws.
			errorData = errorData.substring(0, errorData.length() - 1);
			linkData = (errorData + ";" + String.valueOf(Calendar.getInstance()
					.getTimeInMillis()));

			long startTime = System.currentTimeMillis();

			// Back-fills timestamps at pollInterval steps before construction. With pollInterval
			// 1000, slot 0 is 120 s earlier and slot 119 is 1 s earlier, so a pointer of 0 already
			// yields ascending times.
			for (int i = 0; i < linkSize; i++) {
				for (int j = 0; j < Integer.valueOf("120").intValue(); j++) {
					hTimeStamp[i][j] = (startTime - (Integer.valueOf("120")
							.intValue() - j) * pollInterval);
					hData[i][j] = characterEscaper.encodeString("0.0");
				}
			}
		}

		/**
		 * Runs on the library's callback thread and shares this lock with getData and
		 * getArchiveDataPointer.
		 */
		public synchronized void dataCallback(EqData data, Object object) {
			int linkStatus = 0;
			String outData = "";
			StringBuffer outDataBuf = new StringBuffer("");

			// Callbacks carrying another channel's address are dropped.
			if (monitorProperty.equals((String) object)) {
				linkStatus = data.error();
				linkFormat = data.type_string();
				timeStamp = Calendar.getInstance().getTimeInMillis();
				// The status records the last error code and time even for failed samples; a
				// non-zero code leaves linkData and the history unchanged.
				synchronized (activityStatusLock) {
					if (protocolId.equals("tango")) {
						activityStatus = (" [DOOCS->TANGO] Error: "
								+ linkStatus + " (" + timeStamp + ")");
					} else if (protocolId.equals("epics")) {
						activityStatus = (" [DOOCS0->EPICS] Error: "
								+ linkStatus + " (" + timeStamp + ")");
					} else {
						activityStatus = (" [DOOCS] Error: " + linkStatus
								+ " (" + timeStamp + ")");
					}
				}
				if (linkStatus == 0) {
					// An empty sample is replaced by the same placeholders used at construction.
					if ((data.toString().equals(""))
							|| (data.equals(null))) {
						if ((linkFormat.equals("STRING"))
								|| (linkFormat.equals("STRING16"))
								|| (linkFormat.equals("A_USTR"))) {
							for (int i = 0; i < linkSize; i++) {
								outDataBuf.append(characterEscaper
										.encodeString("?")
										+ "<");
							}
						} else {
							for (int i = 0; i < linkSize; i++) {
								outDataBuf.append(characterEscaper
										.encodeString("0")
										+ "<");
							}
						}
					} else if ((linkFormat.equals("INT"))
							|| (linkFormat.equals("A_INT"))
							|| (linkFormat.equals("BOOL"))) {
						// Exactly linkSize elements are read per sample, the size found at
						// registration, even if the channel's length changes later.
						for (int i = 0; i < linkSize; i++) {
							outDataBuf.append(characterEscaper
									.encodeString(String.valueOf(data
											.get_int(i)))
									+ "<");
						}
					} else if ((linkFormat.equals("FLOAT"))
							|| (linkFormat.equals("A_FLOAT"))
							|| (linkFormat.equals("DOUBLE"))
							|| (linkFormat.equals("TDS"))
							|| (linkFormat.equals("A_TDS"))
							|| (linkFormat.equals("SPECTRUM"))) {
						for (int i = 0; i < linkSize; i++) {
							outDataBuf.append(characterEscaper
									.encodeString(String.valueOf(data
											.get_float(i)))
									+ "<");
						}
					} else if ((linkFormat.equals("STRING"))
							|| (linkFormat.equals("STRING16"))) {
						for (int i = 0; i < linkSize; i++) {
							outDataBuf.append(characterEscaper
									.encodeString(String.valueOf(data
											.get_string(i)).trim())
									+ "<");
						}
					} else if (linkFormat.equals("A_USTR")) {
						for (int i = 0; i < linkSize; i++) {
							String string = new String(data.get_ustr(i).str_data);
							outDataBuf.append(characterEscaper.encodeString(string
									.trim()) + "<");
						}
					} else if ((linkFormat.equals("A_BYTE"))
							|| (linkFormat.equals("BYTE"))) {
						for (int i = 0; i < linkSize; i++) {
							outDataBuf.append(characterEscaper
									.encodeString(String.valueOf(data
											.get_byte(i)))
									+ "<");
						}
					}
					// A format not handled above leaves the buffer empty. Math.max then keeps
					// substring from going negative, and linkData becomes just ";timestamp".
					outData = outDataBuf.toString();
					outData = outData.substring(0, Math.max(0, outData.length() - 1));
					linkData = (outData + ";" + String.valueOf(timeStamp));

					// Only numeric formats are recorded in the history ring buffer
					if ((linkFormat.equals("INT"))
							|| (linkFormat.equals("A_INT"))
							|| (linkFormat.equals("BOOL"))
							|| (linkFormat.equals("FLOAT"))
							|| (linkFormat.equals("A_FLOAT"))
							|| (linkFormat.equals("DOUBLE"))
							|| (linkFormat.equals("TDS"))
							|| (linkFormat.equals("A_TDS"))
							|| (linkFormat.equals("SPECTRUM"))
							|| (linkFormat.equals("BYTE"))) {
						// Splits the string just built, so the history stores the encoded element
						// texts. BYTE is included here but A_BYTE is not.
						String[] elementValues = linkData.split(";")[0]
								.split("<");
						for (int j = 0; j < linkSize; j++) {
							hTimeStamp[j][archiveDataPointer] = timeStamp;
							hData[j][archiveDataPointer] = elementValues[j];
						}
						// Advances and wraps the ring pointer, so slots 0..119 are overwritten in
						// order and the pointer always points at the oldest entry.
						archiveDataPointer += 1;
						if (archiveDataPointer == Integer.valueOf(
								"120").intValue()) {
							archiveDataPointer = 0;
						}
					}
				}
			}
		}

		public synchronized String getData() {
			return linkData;
		}

		public synchronized int getArchiveDataPointer() {
			return archiveDataPointer;
		}

	}

	/**
	 * The address must contain '('; without one, indexOf returns -1 and substring throws.
	 */
	private synchronized String getLinkAddress(String address) {
		String property = null;
		property = address.substring(0, address.indexOf("("));
		return property;
	}

	/**
	 * Returns the text between the first '(' and the first ')'. "A/B(3;5)" gives "3;5", and
	 * "A/B()" gives "" because the bracketed part is exactly two characters long.
	 */
	private synchronized String getLinkParameters(String address) {
		String parameters = "";
		if (address.substring(address.indexOf("("), address.indexOf(")") + 1)
				.length() != 2) {
			parameters = address.substring(address.indexOf("(") + 1, address
					.indexOf(")"));
		} else {
			parameters = "";
		}
		return parameters;
	}

	/**
	 * Reports the status string written by the most recent callback of any monitor; it is ""
	 * before the first callback.
	 */
	public synchronized String getActivityCounter() {
		synchronized (activityStatusLock) {
			return activityStatus;
		}
	}

	/**
	 * Always returns an empty description for every address.
	 */
	public String getPropertyDescription(String address) {
		return "";
	}
}
