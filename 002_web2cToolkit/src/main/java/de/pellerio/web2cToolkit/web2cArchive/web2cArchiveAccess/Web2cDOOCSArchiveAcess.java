package de.pellerio.web2cToolkit.web2cArchive.web2cArchiveAccess;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cArchiveAccess;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.time_t;

/**
 * This class processes the DOOCS requests from the Web2C archive application and
 * provides for easy accessibility and data handling.<br>
 */
public class Web2cDOOCSArchiveAcess implements IWeb2cArchiveAccess, IWeb2cConstants {

	/**
	 * Method to retrieve historic data from the archiving system.
	 * @param address Link address to read from.
	 * @return Requested historic data set.
	 */
	@Override
	public String getArchiveData(String address) {
		
		// Expects "/context/server/device/property(start;end)" with start and end in milliseconds.
		// Returns concatenated "<value>v</value><timeStamp>t</timeStamp>" entries with time stamps
		// in seconds.
		int i = 0, err = 0;
		int[] inData = null;
		String parameter = null;
		String property = null;
		int numberOfDataPoints = 3600;
		int suppressionFactor = 1;
		int completionLength = 0, totalLength = 0, step = 0;
		String archiveData = null;
		StringBuffer strBuf = null;
		String [] strAsArray = null;
		String redStr = null;
		String context = "";
		String server = "";
		String device = "";
		String propertyName = "";
		int dataBeforeRequestedInterval = 0;
		int dataWithinRequestedInterval = 0;
		// The backward search for earlier data covers at most timeOutSteps request spans.
		int timeOutSteps = 10;			// Used to retrieve data from the past
		
		property = getLinkAddress(address);
		// At least two ";"-separated values are required, since inData[1] is read below.
		parameter = getLinkParameters(address);

		context = property.substring(1).split("/")[0];
		server = property.substring(1).split("/")[1];
		// The device is everything between the server and the last slash, so it may itself contain
		// slashes.
		device = property.substring(context.length() + server.length() + 3, property.lastIndexOf("/"));
		propertyName = property.substring(property.lastIndexOf("/") + 1);
		
		String devName = "/" + context + "/" + server + "/" + device;
		String devProperty = propertyName;
		String linkName = devName + "/" + devProperty;
		
		/* Calculate size of array for the number of parameters in string */
		inData = new int[parameter.split(";").length];
		
		/* Convert milliseconds to seconds */
		for (i = 0; i < inData.length; i++) {
			// Milliseconds are truncated to whole seconds, so "5000;65000" gives 5 and 65.
			inData[i] = (int) (Double.valueOf(parameter.split(";")[i]).doubleValue() / 1000.0);
		}

		/* Limit data size to avoid over flow due to extensive ring buffer usage */
		/* Limited to 1 dp per second by defaults */
		numberOfDataPoints = ((numberOfDataPoints + 1) / (1 * suppressionFactor));
		
		// The checks run from the widest threshold down, so the smallest matching one wins. For a
		// span of 7201 s (end minus start plus one) the cap becomes 7, then 37, then 288.
		if ((inData[1] - inData[0] + 1) < (912 * 3600)) {
			
			/* Limited to 1 dp per 912 seconds */
			numberOfDataPoints = (((inData[1] - inData[0] + 1) / (912 * suppressionFactor)));
		}
		if ((inData[1] - inData[0] + 1) < (192 * 3600)) {
			
		    /* Limited to 1 dp per 192 seconds */
			numberOfDataPoints = (((inData[1] - inData[0] + 1) / (192 * suppressionFactor)));
		}
		if ((inData[1] - inData[0] + 1) < (25 * 3600)) {
			
		    /* Limited to 1dp per 25 seconds */
			numberOfDataPoints = (((inData[1] - inData[0] + 1) / (25 * suppressionFactor)));
		}
		// Division binds first, so with suppressionFactor 1 this is end minus start plus one, e.g.
		// 61 for start 0 and end 60.
		if ((inData[1] - inData[0] + 1) < 3660) {
			
		    /* Limited to 1dp per second plus one data point */
			numberOfDataPoints = (inData[1] - inData[0] + 1 / (1 * suppressionFactor));
		}
		
		/* Reset variables */
		err = 0;
		completionLength = 0;
		totalLength = 0;
		archiveData = "";
		strBuf = new StringBuffer("");
		redStr = "";

		/* Prepare DOOCS array for archiving reads */
		try {
			/* Prepare variables */
			EqData eqInData = null;
			EqData eqOutData = null;
			time_t from = null;
			time_t to = null;
			EqAdr eqAddress = null;
			EqCall eqCall = null;

			/* Create TIME-objects and initialize them with start and stop time */
			/* for the call */
			from = new time_t();
			to = new time_t();

			/* Prepare TTF-objects */
			eqCall = new EqCall();
			eqOutData = new EqData();
			eqInData = new EqData();

			/* Create DOOCS-address */
			eqAddress = new EqAdr(linkName + ".HIST");

			// The bounds are in seconds, and the archive is read through the property's ".HIST"
			// address.
			from.value = inData[0];
			to.value = inData[1];

			/* Download data from Archive */
			time_t fromTime = new time_t();
			time_t diffTime = new time_t();
			time_t minTime = new time_t();
			
			/* Initialize using start time of the requested interval */
			fromTime.value = from.value;
			
			/* This is the total requested time interval */
			diffTime.value = to.value - from.value;
			
			/* This is the lowest time stamp not to be exceeded by the access */
			minTime.value = fromTime.value - timeOutSteps * diffTime.value;

			/* Step the start time back into the past by the requested 
			 * interval until data is found or the lowest time stamp is reached.
			 * Thereafter data will be retrieved from the found start time on.
			 */
			while (completionLength <= 3 && fromTime.value > minTime.value) {
			
				/* Drop back to next archive interval */
				from.value = fromTime.value;

				/* Call archive */
				eqInData.set(fromTime, to, 0, 0);
				// The probes step the start back one span at a time until more than 3 points come
				// back or start minus timeOutSteps times span is reached. For start 1000 and end
				// 1600 the probes begin at 1000, 400, -200 … -4400, so there are at most 10 calls.
				// from keeps the last probed start.
				eqCall.get(eqAddress, eqInData, eqOutData);

				/* Claim length of retrieved data buffer */
				completionLength = eqOutData.array_length();
				
				/* Decrement the history pointer */
				fromTime.value = fromTime.value - diffTime.value;
			}

			/* Check if the history buffer limit of 2000 entries has been reached => more data is
			 * available than can be retrieved by one access to the archive
			 */
			completionLength = 2000;
			
			// completionLength is preset to 2000 so the loop runs at least once. A reply of
			// exactly 2000 entries marks the per-call limit, and reading resumes one second after
			// the last time stamp.
			while ((completionLength == 2000) && 
					(from.value < to.value) && err == 0) {

				/* Call archive */
				eqInData.set(from, to, 0, 0);
				eqCall.get(eqAddress, eqInData, eqOutData);

				/* Claim length of retrieved data buffer and the error code */
				completionLength = eqOutData.array_length();
				// A nonzero error ends the loop after the message below, and the entries gathered
				// so far are kept.
				err = eqOutData.error();

				/* Check for successful archive read */
				if (err == 0) {
					for (i = 0; i < completionLength; i++) {
						// Entries with time 0 are skipped. Times are divided by 1000 to compare
						// them with the second-based bounds.
						if (eqOutData.get_time(i) != 0) {

							/* Check if data points from before the requested time interval 
							 * have been retrieved
							 */
							if (eqOutData.get_time(i) / 1000 < inData[0]) {

								/* For statistics increment the number of data points
								 * before time interval
								 */
								dataBeforeRequestedInterval++;

								/* This time stamp is before the requested time interval
								 * therefore the time stamp will be updated to the requested
								 * start time stamp.
								 */
								strBuf.append("<value>" + eqOutData.get_float(i) + "</value><timeStamp>" + inData[0] + "</timeStamp>");

								// A full reply holding only earlier points moves the next read to
								// one second after its last point.
								if (completionLength == 2000 && i == completionLength - 1) {
									/* The history buffer gets filled up with data from before
									 * the time interval only
									 */
									from.value = Long.valueOf(eqOutData.get_time(i) / 1000).intValue() + 1;
								}
							}
							else {

								/* Increment the within requested period data points counter */
								dataWithinRequestedInterval++;

								/* Check of last entry */
								if (i == (completionLength - 1)) {
									// A short reply is the final one. Its last point is stamped
									// with the end time, and from is pushed past to, which ends
									// the loop.
									if (completionLength < 2000) {

										if (Long.valueOf(eqOutData.get_time(i) / 1000).intValue() > to.value) {

											/* Time stamp will be updated to the requested
											 * end time stamp.
											 */
											strBuf.append("<value>" + eqOutData.get_float(i-1) + "</value><timeStamp>" + to.value + "</timeStamp>");
										}

										if (Long.valueOf(eqOutData.get_time(i) / 1000).intValue() <= to.value) {

											strBuf.append("<value>" + eqOutData.get_float(i) + "</value><timeStamp>" + to.value + "</timeStamp>");
										}

										/* End time stamp has been reached successfully */
										from.value = to.value + 1;
									}
									else {

										/* Add data point */
										strBuf.append("<value>" + eqOutData.get_float(i) + "</value><timeStamp>" + eqOutData.get_time(i) / 1000 + "</timeStamp>");

										/* Incrementation of local pointers, buffer
										 * not complete.
										 */
										from.value = Long.valueOf(eqOutData.get_time(i) / 1000).intValue() + 1;
									}
								}
								else {
									strBuf.append("<value>" + eqOutData.get_float(i) + "</value><timeStamp>" + eqOutData.get_time(i) / 1000 + "</timeStamp>");
								}
							}
						}
					}
				}
				else {

					System.out.println("DOOCSHistory link: Failed to get archived data from " + linkName + " [Error: " 
							+ eqOutData.get_string()+"]");
				}
			}

			/* Copy buffer to data string */
			archiveData = strBuf.toString();

			/* Convert to an array, restoring the closing tags of the entries */
			strAsArray = archiveData.split("</timeStamp>");
			// split drops the separator and trailing empty strings. Every element but the last
			// gets its closing tag back, and the last stays without it.
			for (i = 0; i < strAsArray.length - 1; i++) {
				strAsArray[i] = strAsArray[i] + "</timeStamp>";
			}

			/* Truncate data due to the data set properties */
			if (dataWithinRequestedInterval == 0) {

				/* There is no data within the requested time interval */
				/* Add data point also at the end of the requested interval */
				String lastEntry = strAsArray[strAsArray.length - 1];
				// With no point inside the interval, the last earlier value is repeated at the
				// start and at the end, giving two entries.
				archiveData = lastEntry.split("<timeStamp>")[0] + "<timeStamp>" + inData[0] + "</timeStamp>" 
						+ lastEntry.split("<timeStamp>")[0] + "<timeStamp>" + inData[1] + "</timeStamp>";

				/* Now there are 2 entries */
				totalLength = 2;
			}
			else {
				// With one point inside, the preceding entry's value goes at the start and the
				// last entry's value at the end.
				if (dataWithinRequestedInterval == 1) {

					/* There is only one data point in the requested time interval */
					/* Interpolate value to requested time interval */
					String secondLastEntry = strAsArray[Math.max(strAsArray.length - 2, 0)];
					String lastEntry = strAsArray[strAsArray.length - 1];
					archiveData = secondLastEntry.split("<timeStamp>")[0] + "<timeStamp>" + inData[0] + "</timeStamp>" 
							+ lastEntry.split("<timeStamp>")[0] + "<timeStamp>" + inData[1] + "</timeStamp>";

					/* Now there are 2 entries */
					totalLength = 2;
				}
				else {
					// Exactly two points inside the interval go to the else branch below.
					if (dataWithinRequestedInterval > 2) {

						/* There is data within the requested time interval */
						/* Interpolate value to requested time interval */
						archiveData = "";
						strBuf = new StringBuffer("");
						int j = 0;

						/* Check the data buffer array */
						for (i = 0; i < strAsArray.length; i++) {

							/* Check if the entry is before the requested interval */
							int timeStamp = Integer.valueOf(strAsArray[i].split("<timeStamp>")[1].replace("</timeStamp>", ""));

							// Entries at or before the start are dropped. The first later entry is
							// replaced by the value of the entry before it, restamped with the
							// start time, and the remaining ones are kept.
							if (timeStamp > inData[0]) {
								if (j == 0) {

									/* Take the last data set before the requested
									 * interval to interpolate the start of the 
									 * requested interval from
									 */
									String chosenEntry = "";
									// If even the first entry lies after the start, its own value
									// is used.
									if (i > 0) {
										chosenEntry = strAsArray[i - 1];
									}
									else {
										chosenEntry = strAsArray[i];
									}

									/* Use the previous entry to interpolate the value for
									 * the starting time of the requested time interval.
									 */
									strBuf.append(chosenEntry.split("<timeStamp>")[0] + "<timeStamp>" + inData[0] + "</timeStamp>");
								}
								else {

									/* For the rest of the list take the original entries */
									strBuf.append(strAsArray[i]);
								}
								// j counts the written entries and becomes totalLength.
								j++;
							} // end of if
						} // end of for

						/* Set the total number of data points */
						totalLength = j;

						/* Get the data set */
						archiveData = strBuf.toString();
					}
					else {

						/* There are two data points within the requested time interval;
						 * the last three entries are used for the result.
						 */
						String thirdLastEntry = strAsArray[Math.max(strAsArray.length - 3, 0)];
						String secondLastEntry = strAsArray[strAsArray.length - 2];
						String lastEntry = strAsArray[strAsArray.length - 1];

						// The first value is restamped to the start, the middle entry stays
						// unchanged, and the last value is restamped to the end.
						archiveData = thirdLastEntry.split("<timeStamp>")[0] + "<timeStamp>" + inData[0] + "</timeStamp>" 
								+ secondLastEntry + lastEntry.split("<timeStamp>")[0] + "<timeStamp>" + inData[1] + "</timeStamp>";

						totalLength = 3;
					}// end of else
				}// end of else
			}// end of else

			/* Check max. number of data points being present in the time interval */
			strBuf = new StringBuffer("");
			if (totalLength > numberOfDataPoints) {

				/* Calculate step size for the data sampling and round the result */
				step = Long.valueOf(Double.valueOf(Math.floor((double) totalLength / numberOfDataPoints)).longValue() + 1L).intValue();

				for (i = 0; i < totalLength; i = i + step) {
					strBuf.append(archiveData.split("</timeStamp>")[i] + "</timeStamp>");
				}
			}
			else {

				redStr = archiveData;
				// Under the cap the data is returned without thinning.
				return redStr;
			}

			redStr = strBuf.toString();
		}
		catch (Exception e) {

			// redStr is still "" here, so any failure inside the try returns an empty string.
			System.out.println("DOOCSHistory link: Failed to get archived data from " + property);
	    }

		return redStr;
	}

	/**
	 * This method extracts the relevant link location.
	 * @param pLink Standard Web2c link protocol type and address.
	 * @return A link address locator.
	 */
	private String getLinkAddress(String pLink) {

		String property = null;
		
		// Get the address
		property = pLink.substring(0, pLink.indexOf("("));
		
		return property;
	}

	/**
	 * This method extracts the parameters given in brackets after the link location.
	 * @param pLink Standard Web2c link protocol type and address.
	 * @return A parameter related to the address, or null if the brackets are empty.
	 */
	private String getLinkParameters(String pLink) {

		String parameters = null;
		
		// "()" has length 2 and yields null, while "(5000;65000)" yields "5000;65000".
		if (pLink.substring(pLink.indexOf("("), pLink.indexOf(")") + 1).length() != 2) {
			parameters = pLink.substring(pLink.indexOf("(") + 1, pLink.indexOf(")"));
		}
		else {
			parameters = null;
		}
		
		return parameters;
	}
	
}
