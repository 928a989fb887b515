/*
 * Publishes device monitor readings as Twitter status updates through the asynchronous twitter4j
 * client. Credentials and a logging flag come from an XML init file under registryDir. Arming
 * builds a callback adapter, fetches an OAuth request token and starts a parser thread that reads
 * the Twitter groups from messenger.xml and registers each line's monitor. When parsing ends, this
 * object is notified as Observer and creates a TwitterUpdater. startPublishingStatus then runs
 * that updater's thread, which tweets one group at a time in turn while the adapter callbacks
 * delete older statuses. The group lists, status id list and flags are shared by the caller's
 * thread, the parser and updater threads and the twitter4j callbacks.
 */
package de.pellerio.web2cToolkit.web2cMessenger;

import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cEscape.Web2cASCIICharacterEscaper;
import de.pellerio.web2cToolkit.web2cUtil.web2cFileIO.Web2cMessengerConfigReader;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;
import twitter4j.http.RequestToken;

public class Web2cTwitterInterface implements IWeb2cConstants, Observer {

	private TwitterAdapter adapter = null;
	private AsyncTwitterFactory factory = null;
	private AsyncTwitter twitter = null;
	private RequestToken requestToken = null;
	private String tweet = "";
	/**
	 * Ids of the latest updated and destroyed statuses, used here only in log lines.
	 */
	private long statusId = 0;
	private long oldStatusId = 0;
	/**
	 * Newest-first ids of statuses posted while the updater runs; entries at positions past the
	 * number of groups are deleted through the adapter.
	 */
	private ArrayList<Long> statusIdList = new ArrayList<Long>();
	/**
	 * Position of the group the next tweet renders, cycling from 0 to groupCaption.size() - 1.
	 */
	private int nextTweetIndex = 0;
	private String initFileName = "";
	private String id = "";
	private String password = "";
	private String logging = "no";
	private Web2cCommonDeviceAccess commonDeviceAccess = null;
	private String twitterDir = "";
	private Web2cFileLogger twitterLogger = null;
	private Web2cMessengerConfigReader messengerConfigReader = null;
	/**
	 * One entry per Twitter group; the three line lists hold parallel inner lists, one item per
	 * registered line.
	 */
	private ArrayList<String> groupCaption = null;
	private ArrayList<ArrayList<String>> lineText = null;
	private ArrayList<ArrayList<String>> lineUri = null;
	private ArrayList<ArrayList<String>> lineFormat = null;
	/**
	 * URIs of each monitor that registered successfully, in config order, returned by getMonitors.
	 */
	ArrayList<String> monitorList = new ArrayList<String>();

	/**
	 * Counts update cycles; on reaching resetCounterMax the timeline is fetched again, so
	 * gotUserTimeline can delete stray statuses.
	 */
	private int resetCounter = 0;
	private int resetCounterMax = 20;
	/**
	 * Set by a successful parse and by the updater, cleared on failures and on disarm; gates every
	 * tweet and delete.
	 */
	private boolean serviceAvailable = false;
	private boolean loggingEnabled = false;
	private TwitterUpdater twitterUpdater = null;
	private TwitterConfigFileParser twitterParser = null;
	private Web2cASCIICharacterEscaper characterEscaper = null;
	private boolean iniFileRead = false;

	/**
	 * The init file is read at once, so the credential getters work before armService; a failed
	 * read leaves iniFileRead false and armService retries it.
	 */
	public Web2cTwitterInterface(final String fileName, final Web2cCommonDeviceAccess deviceAccess, final String directory, final Web2cFileLogger logger) {

		initFileName = fileName;
		commonDeviceAccess = deviceAccess;
		twitterDir = directory;
		twitterLogger = logger;
		characterEscaper = new Web2cASCIICharacterEscaper();
		readInitializationFile();
	}

	public ArrayList<String> getMonitors() {

		return monitorList;
	}

	/**
	 * Arming is asynchronous: initializeService returns once the parser thread starts, and the
	 * updater exists only after the parser calls update.
	 */
	public void armService() {

		// disarmService clears iniFileRead, so a service armed again reads its init file anew
		if (!iniFileRead)
			readInitializationFile();
		initializeService();
	}

	/**
	 * Publishing is stopped before the references are dropped; twitter and requestToken stay set
	 * until the next initializeService replaces them.
	 */
	public void disarmService() {

		stopPublishingStatus();
		iniFileRead = false;
		serviceAvailable = false;
		twitterParser = null;
		twitterUpdater = null;
		factory = null;
		adapter = null;
	}

	/**
	 * Acts only after a successful parse has created the updater; startUpdater exchanges the
	 * request token first, so access must already be granted at getAuthorizationURL.
	 */
	public void startPublishingStatus() {

		if (serviceAvailable && twitterUpdater != null)
			twitterUpdater.startUpdater();
	}

	public void stopPublishingStatus() {

		if (serviceAvailable && twitterUpdater != null)
			twitterUpdater.stopUpdater();
	}

	public String getMessage() {

		return tweet;
	}

	/**
	 * True only while the updater loop runs, not merely while the service is available.
	 */
	public boolean getServiceStarted() {

		boolean status = false;
		if (serviceAvailable && twitterUpdater != null)
			status = twitterUpdater.getUpdaterStatus();
		else
			status = false;
		return status;
	}

	public boolean getServiceAvailable() {

		return serviceAvailable;
	}

	public String getServiceId() {

		return id;
	}

	public void setServiceId(final String text) {

		id = text;
	}

	/**
	 * The save methods store the value and rewrite the whole init file with all three current
	 * values; the set methods change only memory.
	 */
	public void saveServiceId(final String text) {

		id = text;
		writeInitializationFile();
	}

	public String getServicePassword() {

		return password;
	}

	public void setServicePassword(final String text) {

		password = text;
	}

	public void saveServicePassword(final String text) {

		password = text;
		writeInitializationFile();
	}

	public String getServiceLoggingOption() {

		return logging;
	}

	public void setServiceLoggingOption(final String text) {

		logging = text;
	}

	public void saveServiceLoggingOption(final String text) {

		logging = text;
		writeInitializationFile();
	}

	/**
	 * Needs a request token from initializeService; before that requestToken is null.
	 */
	public String getAuthorizationURL() {

		return requestToken.getAuthorizationURL();
	}

	// Escapes XML markup characters so values read back unchanged
	private static String escapeXml(final String text) {

		// The ampersand is replaced first so entities added by later steps are not escaped again,
		// e.g. "a<b&c" becomes "a&lt;b&amp;c"; String.valueOf writes null as "null".
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void writeInitializationFile() {

		BufferedWriter out = null;
		try {
			// Overwrites the init file in UTF-8, matching the declaration written next.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(registryDir + File.separator + initFileName), "UTF-8"));
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.newLine();
			out.write("<messenger>");
			out.newLine();
			out.write("   <interface>twitter</interface>");
			out.newLine();
			out.write("   <id>" + escapeXml(id) + "</id>");
			out.newLine();
			out.write("   <password>" + escapeXml(password) + "</password>");
			out.newLine();
			out.write("   <logging>" + escapeXml(logging) + "</logging>");
			out.newLine();
			out.write("</messenger>");
			out.newLine();
			out.flush();
			out.close();
		} catch (IOException e) {
			// A failed write is only printed; the new value stays in memory.
			System.out.println("Error writing Web2cTwitterInit file.");
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// already reported above
				}
			}
		}
	}

	private void readInitializationFile() {

		SAXBuilder builder = null;
		Document profile = null;
		Element messenger = null;
		List<Element> messengerAttributeList = null;
		Element messengerAttribute = null;
		try {
			// Reset before parsing so elements missing from the file read as empty rather than
			// keeping earlier values.
			id = "";
			password = "";
			logging = "";
			builder = new SAXBuilder();
			// Any DOCTYPE makes the build fail with a JDOMException.
			builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			profile = builder.build(new File(registryDir + File.separator + initFileName));
			messenger = profile.getRootElement();
			// Only direct children of the root are examined; unknown names are ignored and a
			// repeated element's last value wins.
			messengerAttributeList = messenger.getChildren();
			Iterator<Element> attributeIterator = messengerAttributeList.iterator();
			while (attributeIterator.hasNext()) {
				messengerAttribute = attributeIterator.next();
				if (messengerAttribute.getName().equals("id"))
					id = messengerAttribute.getValue();
				else if (messengerAttribute.getName().equals("password"))
					password = messengerAttribute.getValue();
				else if (messengerAttribute.getName().equals("logging"))
					logging = messengerAttribute.getValue();
			}
			// Anything other than exactly "yes", including an empty value, disables logging.
			if (logging.equals("yes"))
				loggingEnabled = true;
			else
				loggingEnabled = false;
			iniFileRead = true;
		} catch (JDOMException e) {
			iniFileRead = false;
			System.out.println("Error parsing twitter profile file! Twitter service not available!");
		} catch (IOException e) {
			iniFileRead = false;
			System.out.println("Error reading twitter profile file! Twitter service not available!");
		}
	}

	private void initializeService() {

		// Without a read init file no client is built and the service stays unavailable.
		if (iniFileRead == true) {
			try {
				adapter = new TwitterAdapter() {

					// Runs at updater start and on each timeline reset. The first returned status
					// is kept only while the updater runs, and every later one is deleted; with
					// three statuses and a running updater, two are destroyed.
					public void gotUserTimeline(final ResponseList statuses) {

						Status status;
						TwitterUpdater current = twitterUpdater;
						if (!statuses.isEmpty()) {
							for (int i = 0; i < statuses.toArray().length; i++) {
								status = (Status) statuses.toArray()[i];
								if (i > 0 && serviceAvailable)
									twitter.destroyStatus(status.getId());
								if (i == 0 && (current == null || !current.getUpdaterStatus()) && serviceAvailable)
									twitter.destroyStatus(status.getId());
							}
						}
					}

					// Records the new id at the front. With two groups and the list [c, b, a], a
					// at index 2 is destroyed; it leaves the list only when destroyedStatus
					// reports it.
					public void updatedStatus(final Status status) {

						TwitterUpdater current = twitterUpdater;
						if (current != null && current.getUpdaterStatus()) {
							statusId = status.getId();
							if (loggingEnabled)
								twitterLogger.appendLog("Twitter status (" + statusId + ") updated: " + status.getText());
							if (!statusIdList.contains(statusId))
								statusIdList.add(0, statusId);
							if (statusIdList.size() > groupCaption.size()) {
								for (int i = groupCaption.size(); i < statusIdList.size(); i++)
									twitter.destroyStatus(statusIdList.get(i));
							}
						}
					}

					// Removes the id by value through Long.valueOf, not by index, and only while
					// the updater runs.
					public void destroyedStatus(final Status status) {

						TwitterUpdater current = twitterUpdater;
						if (current != null && current.getUpdaterStatus()) {
							oldStatusId = status.getId();
							statusIdList.remove(Long.valueOf(oldStatusId));
							if (loggingEnabled)
								twitterLogger.appendLog("Twitter status (" + oldStatusId + ") destroyed: " + status.getText());
						}
					}

					// Update and delete errors are logged only while the updater runs; timeline
					// errors are logged whenever logging is enabled.
					public void onException(final TwitterException e, final TwitterMethod method) {

						TwitterUpdater current = twitterUpdater;
						if (current != null && current.getUpdaterStatus()) {
							if (method == TwitterMethod.UPDATE_STATUS && loggingEnabled)
								twitterLogger.appendLog("Error updating twitter status: " + e.getMessage());
							if (method == TwitterMethod.DESTROY_STATUS && loggingEnabled)
								twitterLogger.appendLog("Error destroying twitter status: " + e.getMessage());
						}
						if (method == TwitterMethod.USER_TIMELINE && loggingEnabled)
							twitterLogger.appendLog("Error destroying user timeline: " + e.getMessage());
					}
				};

				factory = new AsyncTwitterFactory(adapter);
				// id and password are handed to the factory as the OAuth credential pair.
				twitter = factory.getOAuthAuthorizedInstance(id, password);
				System.out.println("Get authorization request token ...");
				// The request token serves getAuthorizationURL and is exchanged for an access
				// token in startUpdater.
				requestToken = twitter.getOAuthRequestToken();
				System.out.println("... token received.");
				System.out.println("Please grant access to your twitter account using URL: " + requestToken.getAuthorizationURL());
				twitterParser = new TwitterConfigFileParser();
				// The observer is registered before the thread starts so the completion notice
				// reaches update.
				twitterParser.addObserver(this);
				twitterParser.startParser();
			} catch (TwitterException e) {
				serviceAvailable = false;
				System.err.println(e.toString());
				e.printStackTrace();
				System.out.println("Error getting authorization request token from twitter! Twitter service not available!");
			}
		} else {
			serviceAvailable = false;
			System.out.println("Twitter service not available!");
		}
	}

	/**
	 * Runs on the parser thread when parsing ends; it only creates the updater after a successful
	 * parse and does not start it.
	 */
	public void update(final Observable observable, final Object parserStatus) {

		if (serviceAvailable)
			twitterUpdater = new TwitterUpdater();
	}

	public class TwitterConfigFileParser extends Observable implements Runnable {

		private Thread parser = null;

		public TwitterConfigFileParser() {

			// Each parser instance gets its own thread, so startParser can run only once per
			// instance.
			if (parser == null)
				parser = new Thread(this);
		}

		public void startParser() {

			parser.start();
		}

		public void run() {

			try {
				// Fresh lists on each run keep a rearm from appending groups to earlier ones.
				groupCaption = new ArrayList<String>();
				lineText = new ArrayList<ArrayList<String>>();
				lineUri = new ArrayList<ArrayList<String>>();
				lineFormat = new ArrayList<ArrayList<String>>();
				messengerConfigReader = new Web2cMessengerConfigReader(new File(twitterDir + File.separator + "messenger.xml"));
				Iterator<String> serviceNameIterator = messengerConfigReader.getServiceNameList().iterator();
				Iterator<ArrayList<String>> valueListIterator = messengerConfigReader.getServiceConfigValueLists().iterator();
				Iterator<ArrayList<String>> nameListIterator = messengerConfigReader.getServiceConfigNameLists().iterator();
				// The reader's three lists are walked in step, one entry per service; only
				// services named exactly "Twitter" become groups.
				while (nameListIterator.hasNext()) {
					ArrayList<String> nameList = nameListIterator.next();
					ArrayList<String> valueList = valueListIterator.next();
					String service = serviceNameIterator.next();
					if (service.equals("Twitter")) {
						ArrayList<String> text = new ArrayList<String>();
						ArrayList<String> uri = new ArrayList<String>();
						ArrayList<String> format = new ArrayList<String>();
						Iterator<String> nameIterator = nameList.iterator();
						Iterator<String> valueIterator = valueList.iterator();
						while (valueIterator.hasNext()) {
							String value = valueIterator.next();
							String name = nameIterator.next();
							if (name.equals("caption"))
								groupCaption.add(value);
							else if (name.equals("line")) {
								int registerStatus = 0;
								// A line value is "text,format,uri", e.g. "Temp ,n.n,dev/temp".
								// Lines whose registration returns nonzero are dropped, and fewer
								// than three fields throws and fails the parse.
								registerStatus = commonDeviceAccess.registerMonitor(value.split(",")[2]);
								if (registerStatus == 0) {
									text.add(value.split(",")[0]);
									format.add(value.split(",")[1]);
									uri.add(value.split(",")[2]);
									monitorList.add(value.split(",")[2]);
								}
							}
						}
						// A group without a caption gets an empty one so captions stay aligned with groups.
						if (groupCaption.size() == lineText.size())
							groupCaption.add("");
						lineText.add(text);
						lineFormat.add(format);
						lineUri.add(uri);
					}
				}
				// Reached only when every group parsed; any exception above leaves the service
				// unavailable.
				serviceAvailable = true;
			} catch (Exception e) {
				serviceAvailable = false;
				System.err.println(e.toString());
				e.printStackTrace();
				System.out.println("Error parsing twitter file!");
			}
			// Observers are notified on failure too; update then does nothing because
			// serviceAvailable is false.
			setChanged();
			notifyObservers(null);
			parser.interrupt();
		}
	}

	public class TwitterUpdater implements Runnable {

		private volatile Thread updater = null;
		private volatile boolean updaterStarted = false;

		public TwitterUpdater() {

			// Creating the updater marks the service available; its thread starts only in
			// startUpdater.
			if (updater == null) {
				updater = new Thread(this);
				serviceAvailable = true;
				System.out.println("Twitter service available!");
			}
		}

		public void startUpdater() {

			if (!updaterStarted) {
				try {
					// Every start exchanges for an access token; if that fails, the service
					// becomes unavailable and no thread starts.
					twitter.getOAuthAccessToken();
					// a thread runs only once: publishing started again after a stop needs a new one
					if (updater.getState() != Thread.State.NEW)
						updater = new Thread(this);
					updater.start();
				} catch (TwitterException e) {
					serviceAvailable = false;
					System.out.println("Error getting access token from twitter!");
				}
			}
		}

		/**
		 * Only clears the flag; the loop sees it within about one second, because each sleep step
		 * and the tweet step check it.
		 */
		public void stopUpdater() {

			updaterStarted = false;
		}

		public boolean getUpdaterStatus() {

			return updaterStarted;
		}

		public void run() {

			serviceAvailable = true;
			updaterStarted = true;
			// updaterStarted is already true here, so gotUserTimeline keeps the newest status and
			// deletes the rest.
			twitter.getUserTimeline();
			System.out.println("Updating twitter status started!");
			// Comparing with the current thread ends an old thread once startUpdater has replaced
			// the updater field.
			while (updaterStarted && updater == Thread.currentThread()) {
				try {
					if (updaterStarted) {
						// One-second sleeps let a stop take effect quickly; each cycle waits about
						// 90 s before and 90 s after a tweet.
						for (int i = 0; i < 90; i++) { // wait 90 seconds
							if (updaterStarted)
								Thread.sleep(1000);
						}
					}
					if (updaterStarted && updater == Thread.currentThread())
						generateAndUpdateStatus();
					if (updaterStarted) {
						for (int i = 0; i < 90; i++) { // wait 90 seconds
							if (updaterStarted)
								Thread.sleep(1000);
						}
					}
					if (updaterStarted && updater == Thread.currentThread()) {
						// With resetCounterMax 20 and a start at 0, the timeline is fetched on the
						// 21st cycle and then again every 21 cycles, roughly every 63 minutes.
						if (resetCounter == resetCounterMax) {
							resetCounter = 0;
							if (serviceAvailable)
								twitter.getUserTimeline();
						} else if (resetCounter < resetCounterMax)
							resetCounter++;
						else
							resetCounter = 0;
					}
				} catch (InterruptedException e) {
				}
			}
			Thread.currentThread().interrupt();
			System.out.println("Updating twitter status stopped!");
		}

		private void generateAndUpdateStatus() {

			String status = "";
			String value = null;
			try {
				Iterator<String> captionIterator = groupCaption.iterator();
				Iterator<ArrayList<String>> textIterator = lineText.iterator();
				Iterator<ArrayList<String>> formatIterator = lineFormat.iterator();
				Iterator<ArrayList<String>> uriIterator = lineUri.iterator();
				int groupIndex = 0;
				while (uriIterator.hasNext()) {
					String caption = captionIterator.next();
					ArrayList<String> uriList = uriIterator.next();
					ArrayList<String> textList = textIterator.next();
					ArrayList<String> formatList = formatIterator.next();
					// Only one group is rendered per tweet. Groups take turns by position.
					if (nextTweetIndex == groupIndex++) {
						// An empty caption yields a status starting with ": ".
						status = caption + ": ";
						Iterator<String> textItemIterator = textList.iterator();
						Iterator<String> formatItemIterator = formatList.iterator();
						Iterator<String> uriItemIterator = uriList.iterator();
						while (uriItemIterator.hasNext()) {
							String text = textItemIterator.next();
							String format = formatItemIterator.next();
							value = commonDeviceAccess.getMonitorData(uriItemIterator.next());
							// Monitor data is treated as markup: the text between the first '>'
							// and the next '<' is decoded, so "<v>21.5</v>" gives "21.5".
							value = characterEscaper.decodeString(value.split(">")[1].split("<")[0]);
							// An empty or single-space format leaves the value as read. A format
							// containing 'x' truncates to its length, so "xxx" turns "21.53" into
							// "21.". Any other format is a DecimalFormat pattern with n as #, so
							// "n.n" turns 21.53 into "21.5" using the separators from
							// localSettings.
							if (format.equals("") || format.equals(" "))
								status = status + text + value + " ";
							else if (format.contains("x")) {
								if (format.length() <= value.length())
									status = status + text + value.substring(0, format.length()) + " ";
								else
									status = status + text + value + " ";
							} else {
								DecimalFormat formatter = new DecimalFormat(format.replace("n", "#"), new DecimalFormatSymbols(
										localSettings));
								status = status + text + formatter.format(Double.valueOf(value)) + " ";
							}
						}
						// Drops the trailing space; a group without lines ends as "caption:".
						status = status.substring(0, status.length() - 1);
					}
				}
			} catch (Exception e) {
				// Any failure, such as a non-numeric value or data without '>', replaces the whole
				// tweet with this fixed text.
				status = "Sorry! No status available.";
			}
			// tweet keeps the last posted text for getMessage.
			if (serviceAvailable) {
				twitter.updateStatus(status);
				tweet = status;
			}
			// Advances in turn: with three groups the index runs 0, 1, 2, 0; with no groups it
			// stays 0.
			if (nextTweetIndex < groupCaption.toArray().length - 1)
				nextTweetIndex++;
			else
				nextTweetIndex = 0;
		}
	}
}
