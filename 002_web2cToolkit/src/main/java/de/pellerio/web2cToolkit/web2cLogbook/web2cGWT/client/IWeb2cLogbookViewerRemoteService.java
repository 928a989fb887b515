package de.pellerio.web2cToolkit.web2cLogbook.web2cGWT.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The remote service of the logbook viewer page: the logbook's lists (recipients, categories,
 * importance levels, files, reports) and its records (browse, append, edit, delete, mail, report).
 * Records travel as "&lt;record&gt;&lt;index&gt;n&lt;/index&gt;...&lt;/record&gt;" strings and
 * list replies as "&lt;return&gt;...&lt;/return&gt;".
 */
@RemoteServiceRelativePath("Web2cLogbookViewerRemoteService")
public interface IWeb2cLogbookViewerRemoteService extends RemoteService {

	String getRecipients(String sessionId);
	String getCategoryKeywords(String sessionId);
	String getImportanceLevels(String sessionId);
	String getLogbookTree(String sessionId);
	String getMostRecentRecord(String sessionId, String fileName, String recordIndex);
	String getFirstRecord(String sessionId, String fileName, String recordIndex);
	String getPreviousRecord(String sessionId, String fileName, String recordIndex);
	String getNextRecord(String sessionId, String fileName, String recordIndex);
	String getRecord(String sessionId, String fileName, String recordIndex);
	String appendRecord(String sessionId, String fileName, String record);
	String editRecord(String sessionId, String fileName, String recordIndex, String record);
	String deleteRecord(String sessionId, String fileName, String recordIndex, String record);
	void sendNotification(String sessionId, String fileName, String recordIndex, String recipient);
	String getReportList(String sessionId);
	String writeReport(String sessionId, String reportName);

	/**
	 * Hands out the one client-side proxy of the service.
	 */
	public static class Util {

		private static IWeb2cLogbookViewerRemoteServiceAsync instance;

		public static IWeb2cLogbookViewerRemoteServiceAsync getInstance() {
			if (instance == null) {
				instance = GWT.create(IWeb2cLogbookViewerRemoteService.class);
			}
			return instance;
		}
	}
}
