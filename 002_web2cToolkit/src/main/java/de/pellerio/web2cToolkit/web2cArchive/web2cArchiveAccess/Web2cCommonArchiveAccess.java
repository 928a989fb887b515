package de.pellerio.web2cToolkit.web2cArchive.web2cArchiveAccess;

import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cKeyBoardListener;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

/**
 * This class is used to manage the different types of link protocols.<br>
 * The method getArchiveData() of this class checks the protocol of the Web2c link
 * access address and provides separation between different link protocols while 
 * accessing the Web2c archives.
 * The return value is provided with a common data format for all inquiries.
 */
public class Web2cCommonArchiveAccess implements IWeb2cConstants {

	/** Web2c TINE archiving system access object */
	private Web2cTINEArchiveAccess web2cTINEArchive = null;

	/** Web2c DOOCS archiving system access object */
	private Web2cDOOCSArchiveAcess web2cDOOCSArchive = null;

	/** String to return */
	private String ret = null;

	/** Protocol type */
	private String protocol = null;

	/** Link access address */
	private String address = null;

	/** Debugging flag listener */
	private Web2cKeyBoardListener debugFlagListener = null;

	/** Logging class */
	private Web2cFileLogger debugLogger = null;

	/**
	 * Constructor.
	 */
	public Web2cCommonArchiveAccess(Web2cKeyBoardListener pDebugFlagListener, Web2cFileLogger pDebugLogger) {

		// Both access objects are created once and reused for every request.
		web2cTINEArchive = new Web2cTINEArchiveAccess();
		web2cDOOCSArchive = new Web2cDOOCSArchiveAcess();

		debugFlagListener = pDebugFlagListener;
		debugLogger = pDebugLogger;
	}

	/**
	 * This method checks for the protocol type of the archive portal and
	 * creates a general return value.
	 * @param pLink Standard Web2c archive link protocol type and address for retrieval.
	 * @return Archive data.
	 */
	public String getArchiveData(String pLink) {
		
		/* Get the address */
		protocol = pLink.split("://")[0];
		address = pLink.split("://")[1];
		ret = null;

		/* Check for the protocol type */
		/* TINE protocol link */
		if (protocol.equals("tine")) {
			// The protocol match is case-sensitive.
			ret = web2cTINEArchive.getArchiveData(address);
		}

		/* DOOCS protocol link */
		if (protocol.equals("doocs")) {
			ret = web2cDOOCSArchive.getArchiveData(address);
		}
		
		/* Debug mode */
		if (debugFlagListener.getDebugControlSystemCommunication()) {
			// The flag is queried on every call, so the listener must be non-null. The logger is
			// used only while the flag is set.
			debugLogger.appendLog("from property "+pLink+": "+ret);
		}
		return ret;
	}
}
