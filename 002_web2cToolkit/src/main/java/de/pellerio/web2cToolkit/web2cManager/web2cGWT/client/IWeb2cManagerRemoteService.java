/*
 * Synchronous side of the manager page's GWT remote service, whose calls go to the path
 * Web2cManagerRemoteService relative to the module's base URL and which the browser reaches
 * through the asynchronous proxy from Util.getInstance. Every method here needs a twin in
 * IWeb2cManagerRemoteServiceAsync with the same name and parameters plus a trailing AsyncCallback,
 * returning void, or GWT cannot bind the two. Values cross the wire as strings, string arrays and
 * boxed Booleans, and counts are sent as text.
 */
package de.pellerio.web2cToolkit.web2cManager.web2cGWT.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The remote service of the web2c manager page: servlets, garbage collection, performance, debug
 * flags and log files, the toolkit's init files and user registry, and the Twitter and SMTP services.
 */
@RemoteServiceRelativePath("Web2cManagerRemoteService")
public interface IWeb2cManagerRemoteService extends RemoteService {

	String[] getServletNames();
	String getJavaGarbageCollection();
	void setJavaGarbageCollection(String option);
	String getWeb2cToolkitGarbageCollection();
	void setWeb2cToolkitGarbageCollection(String option);
	void doJavaGarbageCollection();
	/**
	 * The performance readings take the caller's session id, unlike the garbage-collection calls
	 * above them.
	 */
	String getPercentagedHeapSpaceUsage(String sessionId);
	String getPercentagedCPUUsage(String sessionId);
	String getLoadedClassCount(String sessionId);
	void setWebCommunicationDebugFlag(String flag);
	void setControlSystemCommunicationDebugFlag(String flag);
	String getServletDiagnosticsPage(String servletName, String sessionId, String host);
	String[] getAllLogFileNames();
	/**
	 * numberOfLines arrives as text rather than as a number.
	 */
	String[] getLogFile(String logFileName, String numberOfLines);
	void clearLogFile(String logFileName);
	String getSalutationText();
	String[] getAllConfigFileNames();
	String[] getEarlyRegisteringFiles();
	void saveToolkitInitializationParameters(String salutation, String[] earlyRegisteringFiles);
	String[] getUserNames();
	String getUserPassword(String userName);
	String[] saveUserRegistry(String userName, String password);
	String[] removeRegistryEntry(String userName);
	String[] getInitFileTypes();
	String getInitFileName(String type);
	void saveToolkitInitFile(String fileName, String type);
	String getTwitterId();
	String getTwitterPassword();
	String getTwitterLoggingOption();
	void setTwitterId(String id);
	void setTwitterPassword(String password);
	void setTwitterLoggingOption(String option);
	void saveTwitterId(String id);
	void saveTwitterPassword(String password);
	/**
	 * The Twitter settings, like the SMTP ones below, each have a set and a save method taking the
	 * same value.
	 */
	void saveTwitterLoggingOption(String option);
	Boolean getTwitterServiceStatus();
	Boolean getTwitterPublishingStatus();
	String getMostRecentTwitterStatus();
	void doArmTwitterService();
	String doRequestTwitterPermit();
	String doStartPublishingTwitterStatus();
	String doStopPublishingTwitterStatus();
	void doDisarmTwitterService();
	String getSMTPId();
	String getSMTPPassword();
	String getSMTPHost();
	String getSMTPLoggingOption();
	void setSMTPId(String id);
	void setSMTPPassword(String password);
	void setSMTPHost(String host);
	void setSMTPLoggingOption(String option);
	void saveSMTPId(String id);
	void saveSMTPPassword(String password);
	void saveSMTPHost(String host);
	void saveSMTPLoggingOption(String option);
	Boolean getSMTPServiceStatus();
	String getSMTPMessageSendingStatus();
	void doArmSMTPService();
	void doDisarmSMTPService();

	/**
	 * Utility class to get the asynchronous instance of the service.
	 */
	public static class Util {

		/**
		 * Static, so every caller in the module shares one proxy, created on first use; browser
		 * code runs on a single thread, so the unsynchronized null check cannot race.
		 */
		private static IWeb2cManagerRemoteServiceAsync instance;

		public static IWeb2cManagerRemoteServiceAsync getInstance() {
			// GWT.create builds the proxy by deferred binding from the synchronous interface, and
			// the cast narrows its result to the asynchronous type.
			if (instance == null)
				instance = (IWeb2cManagerRemoteServiceAsync) GWT.create(IWeb2cManagerRemoteService.class);
			return instance;
		}
	}
}
