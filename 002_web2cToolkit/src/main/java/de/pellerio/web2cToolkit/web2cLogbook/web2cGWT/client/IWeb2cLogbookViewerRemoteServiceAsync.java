/*
 * Asynchronous counterpart of the logbook viewer's remote service, the type browser code calls
 * through the proxy from IWeb2cLogbookViewerRemoteService.Util.getInstance. Each method keeps its
 * synchronous twin's name and leading parameters, returns void and takes an AsyncCallback last
 * whose type argument is the twin's return type; GWT pairs the two interfaces by these signatures,
 * so a change to one must be repeated in the other.
 */
package de.pellerio.web2cToolkit.web2cLogbook.web2cGWT.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The asynchronous twin of {@link IWeb2cLogbookViewerRemoteService}.
 */
public interface IWeb2cLogbookViewerRemoteServiceAsync {

	void getRecipients(String sessionId, AsyncCallback<String> callback);
	void getCategoryKeywords(String sessionId, AsyncCallback<String> callback);
	void getImportanceLevels(String sessionId, AsyncCallback<String> callback);
	void getLogbookTree(String sessionId, AsyncCallback<String> callback);
	/**
	 * recordIndex travels as text; the server reads an empty or unparsable one as -1.
	 */
	void getMostRecentRecord(String sessionId, String fileName, String recordIndex, AsyncCallback<String> callback);
	void getFirstRecord(String sessionId, String fileName, String recordIndex, AsyncCallback<String> callback);
	void getPreviousRecord(String sessionId, String fileName, String recordIndex, AsyncCallback<String> callback);
	void getNextRecord(String sessionId, String fileName, String recordIndex, AsyncCallback<String> callback);
	void getRecord(String sessionId, String fileName, String recordIndex, AsyncCallback<String> callback);
	void appendRecord(String sessionId, String fileName, String record, AsyncCallback<String> callback);
	void editRecord(String sessionId, String fileName, String recordIndex, String record, AsyncCallback<String> callback);
	void deleteRecord(String sessionId, String fileName, String recordIndex, String record, AsyncCallback<String> callback);
	/**
	 * The callback is typed Void because the server method returns nothing, so success carries no
	 * value.
	 */
	void sendNotification(String sessionId, String fileName, String recordIndex, String recipient, AsyncCallback<Void> callback);
	void getReportList(String sessionId, AsyncCallback<String> callback);
	void writeReport(String sessionId, String reportName, AsyncCallback<String> callback);
}
