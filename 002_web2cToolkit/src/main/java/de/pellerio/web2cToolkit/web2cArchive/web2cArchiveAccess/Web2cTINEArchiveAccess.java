/*
 * Reads archived history for one property address of the form
 * "/context/server/device/property(from;to)" and returns it as a flat string of value/timestamp
 * tag pairs. getArchiveData splits the address with getLinkAddress and getLinkParameters, then
 * sizes a receive buffer from the requested time span. It asks getPropertyInfos for the property's
 * data format and calls the THistory overload that matches that format. getPropertyInfos keeps
 * per-instance property metadata in two parallel lists that share indexes, and clears both at once
 * when they grow past maxCacheLength.
 */
package de.pellerio.web2cToolkit.web2cArchive.web2cArchiveAccess;

import de.pellerio.tine.definitions.TFormat;
import de.pellerio.tine.histUtils.THistory;
import de.pellerio.tine.queryUtils.TPropertyQuery;
import de.pellerio.tine.queryUtils.TQuery;
import de.pellerio.tine.types.FLTINT;
import de.pellerio.tine.types.NAME16I;
import de.pellerio.tine.types.NAME32I;
import de.pellerio.tine.types.NAME64I;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cArchiveAccess;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.util.ArrayList;

public class Web2cTINEArchiveAccess implements IWeb2cArchiveAccess, IWeb2cConstants {

	// variables -------------------------------------------------------------
	private ArrayList<TPropertyQuery[]> propertyInformationCache = null;
	/**
	 * Holds link names in the same order as propertyInformationCache, so an index found here
	 * selects the matching metadata there; both lists must always be added to and cleared
	 * together.
	 */
	private ArrayList<String> propertyCache = null;
	private int maxCacheLength = 1000;

	// constructor -----------------------------------------------------------
	public Web2cTINEArchiveAccess () {
		propertyInformationCache = new ArrayList<TPropertyQuery[]>();
		propertyCache = new ArrayList<String>();
	}

	// public methods --------------------------------------------------------
	/**
	 * get the archived data to a given index/address location in the archive
	 * @param address address location/index where to get the archived data
	 * @return archived data for the given address
	 */
	@Override
	public String getArchiveData(String address) {
		int i = 0;
		int err = 0;
		int [] inData = null;
		NAME16I[] outDataNAME16 = null;
		NAME32I[] outDataNAME32 = null;
		NAME64I[] outDataNAME64 = null;
		FLTINT [] outDataFLT = null;
		FLTINT [] outDataINT = null;
		FLTINT [] outDataByte = null;
		String parameter = null;
		String property = null;
		int numberOfDataPoints = 60*60;
		int suppressionFactor = 1;
		int completionLength = 0;
		String result = null;
		StringBuffer strBuf = null;
		String context = "";
		String server = "";
		String device = "";
		String propertyName = "";
		int linkTimeOut = 15000;
		short format = -1;
		
		// make the link address
		property = getLinkAddress(address);
		parameter = getLinkParameters(address);
		// The device is whatever lies between the server and the last slash, so it may contain
		// slashes itself; the offset adds 3 for the three slashes before it, e.g.
		// "/ctx/srv/a/b/prop" gives context "ctx", server "srv", device "a/b" and property "prop".
		context = property.substring(1).split("/")[0];
		server = property.substring(1).split("/")[1];
		device = property.substring(context.length() + server.length() + 3, property.lastIndexOf("/"));
		propertyName = property.substring(property.lastIndexOf("/") + 1);
		
		// retrieve the number of values requested from the parameter String
		inData = new int[parameter.split(";").length];
		// Each ';'-separated parameter is divided by 1000 and truncated to an int, e.g.
		// "1000000;4600000" gives 1000 and 4600; only the first two are used, as start and end, so
		// at least two must be present.
		for (i = 0; i < inData.length; i++) {
			inData[i] = (int)(Double.valueOf(parameter.split(";")[i]).doubleValue() / 1000.0);
		}
		
		// reduce the data to a given page according to the time span selected
		numberOfDataPoints = (numberOfDataPoints + 1) / (1 * suppressionFactor) ;
		if ((inData[1] - inData[0] + 1) < (60 * 60 * 24 * 38)) {
			numberOfDataPoints = (inData[1] - inData[0] + 1) / (24 * 38 * suppressionFactor);
		}
		if ((inData[1] - inData[0] + 1) < (60 * 60 * 24 * 8)) {
			numberOfDataPoints = (inData[1] - inData[0] + 1) / (24 * 8 * suppressionFactor);
		}
		if ((inData[1] - inData[0] + 1) < (60 * 60 * 25)) {
			numberOfDataPoints = (inData[1] - inData[0] + 1) / (25 * suppressionFactor);
		}
		if ((inData[1] - inData[0] + 1) < (60 * 61)) {
			numberOfDataPoints = (inData[1] - inData[0] + 1) / (1 * suppressionFactor);
		}

		// get data
		err = 0;
		completionLength = 0;
		result = "";
		strBuf = new StringBuffer("");
		try {

			// get the property format
			TPropertyQuery [] propertyInformation = getPropertyInfos(property);
			if (propertyInformation != null)
				format = propertyInformation[0].prpFormat;
			
			// collect the output
			String formatName = TFormat.toString(format);
			// Each branch allocates the buffer type for the archived format; a positive return
			// from getArchivedData is taken as the count of filled entries, which are appended in
			// order with no enclosing element. A "char" property is read into the same NAME64I
			// buffer type as NAME64.
			if (formatName.equalsIgnoreCase("char")) {
				outDataNAME64 = new NAME64I[numberOfDataPoints];
				err = THistory.getArchivedData(context, null, propertyName, device, inData[0], inData[1], outDataNAME64, linkTimeOut);
				if (err > 0) {
					completionLength = err;
					for (i = 0; i < completionLength; i++) {
						strBuf.append("<value>" + outDataNAME64[i].name + "</value><timeStamp>" + outDataNAME64[i].ival + "</timeStamp>");
					}
				}
			} else if (formatName.equalsIgnoreCase("NAME16")) {
				outDataNAME16 = new NAME16I[numberOfDataPoints];
				err = THistory.getArchivedData(context, null, propertyName, device, inData[0], inData[1], outDataNAME16, linkTimeOut);
				if (err > 0) {
					completionLength = err;
					for (i = 0; i < completionLength; i++) {
						strBuf.append("<value>" + outDataNAME16[i].name + "</value><timeStamp>" + outDataNAME16[i].ival + "</timeStamp>");
					}
				}
			} else if (formatName.equalsIgnoreCase("NAME32")) {
				outDataNAME32 = new NAME32I[numberOfDataPoints];
				err = THistory.getArchivedData(context, null, propertyName, device, inData[0], inData[1], outDataNAME32, linkTimeOut);
				if (err > 0) {
					completionLength = err;
					for (i = 0; i < completionLength; i++) {
						strBuf.append("<value>" + outDataNAME32[i].name + "</value><timeStamp>" + outDataNAME32[i].ival + "</timeStamp>");
					}
				}
			} else if (formatName.equalsIgnoreCase("NAME64")) {
				outDataNAME64 = new NAME64I[numberOfDataPoints];
				err = THistory.getArchivedData(context, null, propertyName, device, inData[0], inData[1], outDataNAME64, linkTimeOut);
				if (err > 0) {
					completionLength = err;
					for (i = 0; i < completionLength; i++) {
						strBuf.append("<value>" + outDataNAME64[i].name + "</value><timeStamp>" + outDataNAME64[i].ival + "</timeStamp>");
					}
				}
			} else if (formatName.equalsIgnoreCase("float") || formatName.equalsIgnoreCase("double")) {
				// The numeric formats use the getArchivedData overload that takes an extra 0
				// argument, and each entry's value is read from fval with its timestamp in ival.
				outDataFLT = new FLTINT[numberOfDataPoints];
				err = THistory.getArchivedData(context, null, propertyName, device, 0, inData[0], inData[1], outDataFLT, linkTimeOut);
				if (err > 0) {
					completionLength = err;
					for (i = 0; i < completionLength; i++) {
						strBuf.append("<value>" + outDataFLT[i].fval + "</value><timeStamp>" + outDataFLT[i].ival + "</timeStamp>");
					}
				}
			} else if (formatName.equalsIgnoreCase("int32") || formatName.equalsIgnoreCase("int16")) {
				outDataINT = new FLTINT[numberOfDataPoints];
				err = THistory.getArchivedData(context, null, propertyName, device, 0, inData[0], inData[1], outDataINT, linkTimeOut);
				if (err > 0) {
					completionLength = err;
					for (i = 0; i < completionLength; i++) {
						strBuf.append("<value>" + outDataINT[i].fval + "</value><timeStamp>" + outDataINT[i].ival + "</timeStamp>");
					}
				}
			} else if (formatName.equalsIgnoreCase("byte")) {
				outDataByte = new FLTINT[numberOfDataPoints];
				err = THistory.getArchivedData(context, null, propertyName, device, 0, inData[0], inData[1], outDataByte, linkTimeOut);
				if (err > 0) {
					completionLength = err;
					for (i = 0; i < completionLength; i++) {
						strBuf.append("<value>" + outDataByte[i].fval + "</value><timeStamp>" + outDataByte[i].ival + "</timeStamp>");
					}
				}
			}
		} catch (Exception e) {
		}
		
		// return the data
		result = strBuf.toString();
		// Any exception in the try is swallowed, so the caller gets whatever entries were appended
		// before it, possibly an empty string.
		return result;
	}


	// private methods -------------------------------------------------------
	private String getLinkAddress(String address) {
		String property = null;
		// Takes everything before the first "("; an address without "(" makes indexOf return -1
		// and substring throw StringIndexOutOfBoundsException.
		property = address.substring(0, address.indexOf("("));
		return property;
	}
	
	private String getLinkParameters(String address) {
		String parameters = null;
		// The tested substring includes both parentheses, so a length of 2 means "()" and the
		// method returns null rather than an empty string.
		if (address.substring(address.indexOf("("), address.indexOf(")") + 1).length() != 2) {
			parameters = address.substring(address.indexOf("(") + 1, address.indexOf(")"));
		} else {
			parameters = null;
		}
		return parameters;
	}
	
	private TPropertyQuery[] getPropertyInfos(String property) {
		TPropertyQuery[] propertyInformations = null;
		String context = property.substring(1).split("/")[0];
		String server = property.substring(1).split("/")[1];
		String device = property.substring(context.length() + server.length() + 3, property.lastIndexOf("/"));
		String propertyName = property.substring(property.lastIndexOf("/") + 1);
		String linkName = "/" + context + "/" + server + "/" + device + "/" + propertyName;

		// The size check runs before the lookup, so the lists can hold maxCacheLength + 1 entries
		// before everything is dropped at once.
		if (propertyCache.toArray().length > maxCacheLength) {
			propertyInformationCache.clear();
			propertyCache.clear();
		}
		if (propertyCache.contains(linkName)) {
			propertyInformations = (TPropertyQuery[])propertyInformationCache.toArray()[propertyCache.indexOf(linkName)];
		} else {
			propertyInformations = TQuery.getPropertyInformation(context, server, device, propertyName, 1000);
			// Null results are not cached, so a property with no metadata is queried again on
			// every call.
			if (propertyInformations != null) {
				propertyInformationCache.add(propertyInformations);
				propertyCache.add(linkName);
			}
		}
		
		return propertyInformations;
	}

}
