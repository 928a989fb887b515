/*
 * GWT's client-side calling interface for the manager service. Each method mirrors the synchronous
 * service method of the same name. The result moves into the AsyncCallback type parameter, with
 * Void for void methods and Boolean for boolean ones. A call returns at once, and the result or
 * failure arrives later through the callback. On the server, Web2cManagerRemoteServiceImpl rejects
 * a request before it runs unless its HTTP session belongs to a logged-in manager session, so such
 * a call reaches the callback as a failure.
 */
package de.pellerio.web2cToolkit.web2cManager.web2cGWT.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The asynchronous twin of {@link IWeb2cManagerRemoteService}.
 */
public interface IWeb2cManagerRemoteServiceAsync {

	void getServletNames(AsyncCallback<String[]> callback);
	void getJavaGarbageCollection(AsyncCallback<String> callback);
	void setJavaGarbageCollection(String option, AsyncCallback<Void> callback);
	void getWeb2cToolkitGarbageCollection(AsyncCallback<String> callback);
	void setWeb2cToolkitGarbageCollection(String option, AsyncCallback<Void> callback);
	void doJavaGarbageCollection(AsyncCallback<Void> callback);
	/**
	 * sessionId is the manager servlet's own session id; the server wraps it into a manager action
	 * request, and the reply string is whatever that action returns.
	 */
	void getPercentagedHeapSpaceUsage(String sessionId, AsyncCallback<String> callback);
	void getPercentagedCPUUsage(String sessionId, AsyncCallback<String> callback);
	void getLoadedClassCount(String sessionId, AsyncCallback<String> callback);
	void setWebCommunicationDebugFlag(String flag, AsyncCallback<Void> callback);
	void setControlSystemCommunicationDebugFlag(String flag, AsyncCallback<Void> callback);
	/**
	 * Delivers a page URL, or "" when the manager session is not logged in or the login at the
	 * chosen servlet is refused.
	 */
	void getServletDiagnosticsPage(String servletName, String sessionId, String host, AsyncCallback<String> callback);
	void getAllLogFileNames(AsyncCallback<String[]> callback);
	/**
	 * numberOfLines is "All" or a decimal count; any other text makes the server's
	 * Integer.parseInt throw, so the callback sees a failure.
	 */
	void getLogFile(String logFileName, String numberOfLines, AsyncCallback<String[]> callback);
	void clearLogFile(String logFileName, AsyncCallback<Void> callback);
	void getSalutationText(AsyncCallback<String> callback);
	void getAllConfigFileNames(AsyncCallback<String[]> callback);
	void getEarlyRegisteringFiles(AsyncCallback<String[]> callback);
	void saveToolkitInitializationParameters(String salutation, String[] earlyRegisteringFiles, AsyncCallback<Void> callback);
	void getUserNames(AsyncCallback<String[]> callback);
	void getUserPassword(String userName, AsyncCallback<String> callback);
	/**
	 * Delivers every user name after the save, so the caller can refresh its list without a second
	 * call.
	 */
	void saveUserRegistry(String userName, String password, AsyncCallback<String[]> callback);
	void removeRegistryEntry(String userName, AsyncCallback<String[]> callback);
	void getInitFileTypes(AsyncCallback<String[]> callback);
	void getInitFileName(String type, AsyncCallback<String> callback);
	/**
	 * The server passes these on as (type, fileName), the reverse of the order here.
	 */
	void saveToolkitInitFile(String fileName, String type, AsyncCallback<Void> callback);
	void getTwitterId(AsyncCallback<String> callback);
	void getTwitterPassword(AsyncCallback<String> callback);
	void getTwitterLoggingOption(AsyncCallback<String> callback);
	void setTwitterId(String id, AsyncCallback<Void> callback);
	void setTwitterPassword(String password, AsyncCallback<Void> callback);
	void setTwitterLoggingOption(String option, AsyncCallback<Void> callback);
	void saveTwitterId(String id, AsyncCallback<Void> callback);
	void saveTwitterPassword(String password, AsyncCallback<Void> callback);
	void saveTwitterLoggingOption(String option, AsyncCallback<Void> callback);
	/**
	 * true when the Twitter interface reports its service as available; the next method reports
	 * whether the publishing thread has started.
	 */
	void getTwitterServiceStatus(AsyncCallback<Boolean> callback);
	void getTwitterPublishingStatus(AsyncCallback<Boolean> callback);
	void getMostRecentTwitterStatus(AsyncCallback<String> callback);
	void doArmTwitterService(AsyncCallback<Void> callback);
	void doRequestTwitterPermit(AsyncCallback<String> callback);
	/**
	 * Delivers a readable message chosen from the service's availability right after the start
	 * request, not a flag.
	 */
	void doStartPublishingTwitterStatus(AsyncCallback<String> callback);
	void doStopPublishingTwitterStatus(AsyncCallback<String> callback);
	void doDisarmTwitterService(AsyncCallback<Void> callback);
	void getSMTPId(AsyncCallback<String> callback);
	void getSMTPPassword(AsyncCallback<String> callback);
	void getSMTPHost(AsyncCallback<String> callback);
	void getSMTPLoggingOption(AsyncCallback<String> callback);
	void setSMTPId(String id, AsyncCallback<Void> callback);
	void setSMTPPassword(String password, AsyncCallback<Void> callback);
	void setSMTPHost(String host, AsyncCallback<Void> callback);
	void setSMTPLoggingOption(String option, AsyncCallback<Void> callback);
	void saveSMTPId(String id, AsyncCallback<Void> callback);
	void saveSMTPPassword(String password, AsyncCallback<Void> callback);
	void saveSMTPHost(String host, AsyncCallback<Void> callback);
	void saveSMTPLoggingOption(String option, AsyncCallback<Void> callback);
	void getSMTPServiceStatus(AsyncCallback<Boolean> callback);
	void getSMTPMessageSendingStatus(AsyncCallback<String> callback);
	void doArmSMTPService(AsyncCallback<Void> callback);
	void doDisarmSMTPService(AsyncCallback<Void> callback);
}
