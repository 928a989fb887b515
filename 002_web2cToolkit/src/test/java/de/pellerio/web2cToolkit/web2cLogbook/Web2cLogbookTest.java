/*
 * Tests the logbook through the same two paths its viewer page uses. The Web2cLogbook servlet
 * handles login, the host page and the diagnostics page, and hand-built GWT RPC requests carry
 * every logbook call. The class logs in once and waits until the session's page is built. Most
 * remote calls then pass that session id as their first argument, and one test passes an unknown
 * id on purpose. Records travel as XML strings that value reads. Tests that navigate or edit use
 * files of their own, while appending and report tests write to today's file of the shipped
 * logbook.
 */
package de.pellerio.web2cToolkit.web2cLogbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Calendar;

import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.pellerio.web2cToolkit.Web2cTestServer;

/**
 * The logbook jobs, as the logbook viewer page does them: the Web2cLogbook servlet logs the user in
 * and serves the host page; every logbook call is a GWT RPC request to the viewer's remote service
 * in the running web application.
 */
public class Web2cLogbookTest {

	/**
	 * These module names form the base URL path of each page's RPC requests.
	 */
	private static final String logbookModule = "de.pellerio.web2cToolkit.web2cLogbook.web2cGWT.Web2cLogbookViewerPage";
	private static final String managerModule = "de.pellerio.web2cToolkit.web2cManager.web2cGWT.Web2cManagerPage";

	private static String sessionId;

	@BeforeClass
	public static void logIn() throws Exception {
		Web2cTestServer.start();
		sessionId = Web2cTestServer.login("Web2cLogbook", "operator", "web2c");
		// the browser goes on to the loading page, which builds the session's logbook page and asks until it is done
		Web2cTestServer.get("Web2cLogbook", "(load)[" + sessionId + "]Web2cLogbook,0");
		// The ldchck post answers done once the page is built; it is polled every 100 ms, up to
		// 100 times, and the tests go on either way.
		for (int i = 0; i < 100 && !Web2cTestServer.post("Web2cLogbook", "<ldchck><sessionId>" + sessionId + "</sessionId></ldchck>")
				.equals("<return>done</return>"); i++)
			Thread.sleep(100);
	}

	private static String hostPage() {
		return Web2cTestServer.get("Web2cLogbook", "(page)[" + sessionId + "]Web2cLogbook,0");
	}

	/** This period's file of the shipped logbook (name Web2cLogbook, period day). */
	private static String todaysFile() {
		// Calendar counts months from 0, hence the + 1, and the 00 format pads both fields: day 5
		// of the third month gives Web2cLogbook_05_03_ followed by the four-digit year.
		Calendar now = Calendar.getInstance();
		DecimalFormat twoDigits = new DecimalFormat("00");
		return "Web2cLogbook_" + twoDigits.format(now.get(Calendar.DAY_OF_MONTH)) + "_" + twoDigits.format(now.get(Calendar.MONTH) + 1)
				+ "_" + now.get(Calendar.YEAR);
	}

	/** A record as the viewer's encodeRecordString sends it. */
	private static String record(String caption, String text) {
		// The author sent here is not kept: an appended record shows the logged-in user instead.
		return "<record><index>-1</index><created></created><modified></modified><caption>" + caption
				+ "</caption><author>somebody else</author><category>Machine</category><importance>Warning</importance><text>"
				+ text + "</text></record>";
	}

	private static String value(String reply, String key) {
		// Returns the text between the first opening tag of key and the next closing one, with no
		// nesting or unescaping. A missing tag throws ArrayIndexOutOfBoundsException.
		return reply.split("<" + key + ">")[1].split("</" + key + ">")[0];
	}

	/** Appends a record to fileName and returns its index. */
	private static String append(String fileName, String caption) throws IOException {
		// appendRecord answers the new record's index inside a return element.
		return value(rpc("appendRecord", sessionId, fileName, record(caption, caption + " text")), "return");
	}

	/** Calls a method of the logbook viewer's remote service. */
	private static String rpc(String method, String... arguments) throws IOException {
		return call(logbookModule, "Web2cLogbookViewerRemoteService",
				"de.pellerio.web2cToolkit.web2cLogbook.web2cGWT.client.IWeb2cLogbookViewerRemoteService", method, arguments);
	}

	/**
	 * Calls a method of a page's remote service with a GWT RPC request (all arguments String), as the
	 * page's module does, and returns the String it answers (null for a void method).
	 */
	private static String call(String module, String relativePath, String service, String method, String... arguments)
			throws IOException {
		// The request is built in the GWT RPC text form: version 7, flags 0, the number of
		// strings, the string table, and then tokens that are 1-based indices into that table.
		String moduleBaseURL = Web2cTestServer.start() + "/" + module + "/";
		StringBuilder strings = new StringBuilder();
		StringBuilder tokens = new StringBuilder();
		// The head strings are the module base URL, a policy name of "0", the service interface
		// and the method, and each takes the next index.
		String[] head = { moduleBaseURL, "0", service, method };
		int count = 0;
		for (String text : head) {
			strings.append(escape(text)).append('|');
			tokens.append(++count).append('|');
		}
		// The String type signature enters the table only when there are arguments; stringType
		// then holds its index and otherwise stays 0.
		int stringType = 0;
		if (arguments.length > 0) {
			strings.append("java.lang.String/2004016611|");
			stringType = ++count;
		}
		// After the head come the argument count, one type index per argument and one value index
		// per argument. With a single argument the tokens are 1|2|3|4|1|5|6| and count ends at 6.
		tokens.append(arguments.length).append('|');
		for (int i = 0; i < arguments.length; i++)
			tokens.append(stringType).append('|');
		for (String argument : arguments) {
			strings.append(escape(argument)).append('|');
			tokens.append(++count).append('|');
		}
		String payload = "7|0|" + count + "|" + strings + tokens;

		HttpURLConnection connection = (HttpURLConnection) new URL(moduleBaseURL + relativePath).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// These headers go with the RPC content type, in the same form the generated client sends
		// them.
		connection.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
		connection.setRequestProperty("X-GWT-Permutation", "0");
		connection.setRequestProperty("X-GWT-Module-Base", moduleBaseURL);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(payload.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// An error answer is read from the error stream, so the assertion below reports what the
		// server said.
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			in.transferTo(body);
		}
		String reply = body.toString(StandardCharsets.UTF_8);
		assertTrue(method + ": " + reply, reply.startsWith("//OK["));
		// //OK[1,["text"],0,7] for a String, //OK[[],0,7] for a void method
		int table = reply.indexOf("[\"");
		return table < 0 ? null : unescape(reply.substring(table + 2, reply.lastIndexOf("\"]")));
	}

	private static String escape(String text) {
		// Backslashes are doubled first, so the backslash added for | is not doubled again.
		return text.replace("\\", "\\\\").replace("|", "\\!");
	}

	private static String unescape(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '\\') {
				out.append(c);
				continue;
			}
			c = text.charAt(++i);
			if (c == 'u') {
				out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
				i += 4;
			} else if (c == 'x') {
				out.append((char) Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == '0' ? '\0' : c);
			}
		}
		return out.toString();
	}

	@Test
	public void fileTreeShowsThisPeriodsFile() throws Exception {
		String page = hostPage();
		assertTrue(page, page.contains("var sessionId = \"" + sessionId + "\"; var logbookName = \"Web2cLogbook\";"));
		assertTrue(page, page.contains("src=\"de.pellerio.web2cToolkit.web2cLogbook.web2cGWT.Web2cLogbookViewerPage/"
				+ "de.pellerio.web2cToolkit.web2cLogbook.web2cGWT.Web2cLogbookViewerPage.nocache.js\""));

		String tree = rpc("getLogbookTree", sessionId);
		// The tree lists files in "< file>" elements as the service writes them, and today's file
		// must come first.
		assertTrue(tree, tree.startsWith("<return>< file>" + todaysFile() + "< /file>"));
	}

	@Test
	public void newRecordIsAppendedWithTheUserAsAuthor() throws Exception {
		// Other tests also append to today's file, so the record is read back by the index it was
		// given.
		String index = append(todaysFile(), "Beam tuned");

		String shown = rpc("getRecord", sessionId, todaysFile(), index);
		assertEquals(index, value(shown, "index"));
		assertEquals("operator", value(shown, "author"));
		assertEquals("Beam tuned", value(shown, "caption"));
		assertEquals("Machine", value(shown, "category"));
		assertEquals("Warning", value(shown, "importance"));
		assertEquals("Beam tuned text", value(shown, "text"));
	}

	@Test
	public void firstPreviousNextAndMostRecentMoveThroughTheRecords() throws Exception {
		String file = "Web2cLogbook_navigation";
		append(file, "first");
		append(file, "second");
		append(file, "third");

		// The third argument is the current index: next from 0 and previous from 2 both land on
		// index 1, the second record.
		assertEquals("first", value(rpc("getFirstRecord", sessionId, file, "2"), "caption"));
		assertEquals("second", value(rpc("getNextRecord", sessionId, file, "0"), "caption"));
		assertEquals("second", value(rpc("getPreviousRecord", sessionId, file, "2"), "caption"));
		assertEquals("third", value(rpc("getMostRecentRecord", sessionId, file, "0"), "caption"));
	}

	@Test
	public void editChangesOneRecord() throws Exception {
		String file = "Web2cLogbook_edit";
		append(file, "first");
		append(file, "second");
		String shown = rpc("getRecord", sessionId, file, "0");

		// The record is edited as it was read, changing only text and category, so its created
		// field must come back unchanged.
		String edited = shown.replace("first text", "first text, corrected").replace("<category>Machine", "<category>Safety");
		// editRecord answers the index it edited.
		assertEquals("<return>0</return>", rpc("editRecord", sessionId, file, "0", edited));

		String first = rpc("getRecord", sessionId, file, "0");
		assertEquals("first text, corrected", value(first, "text"));
		assertEquals("Safety", value(first, "category"));
		assertEquals(value(shown, "created"), value(first, "created"));
		assertEquals("second text", value(rpc("getRecord", sessionId, file, "1"), "text"));
	}

	@Test
	public void deleteHidesTheRecord() throws Exception {
		String file = "Web2cLogbook_delete";
		append(file, "first");
		append(file, "second");
		append(file, "third");

		// deleteRecord takes the record as read as its last argument.
		rpc("deleteRecord", sessionId, file, "1", rpc("getRecord", sessionId, file, "1"));

		// Navigation skips the deleted index 1 in both directions.
		assertEquals("third", value(rpc("getNextRecord", sessionId, file, "0"), "caption"));
		assertEquals("first", value(rpc("getPreviousRecord", sessionId, file, "2"), "caption"));
	}

	@Test
	public void categoryAndImportanceListsComeFromTheInitFile() throws Exception {
		assertEquals("<return><category>Operation</category><category>Machine</category><category>Controls</category>"
				+ "<category>Safety</category></return>", rpc("getCategoryKeywords", sessionId));
		assertEquals("<return><importance>Info</importance><importance>Warning</importance><importance>Error</importance></return>",
				rpc("getImportanceLevels", sessionId));
	}

	@Test
	public void recordIsMailedToARecipient() throws Exception {
		GreenMail smtpServer = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtpServer.start();
		try {
			// the JavaMail settings are JVM-wide: the shipped SMTP init file (host 127.0.0.1, no account) on GreenMail's port
			System.setProperty("mail.smtp.port", String.valueOf(smtpServer.getSmtp().getPort()));
			System.setProperty("mail.smtp.auth", "false");
			// the manager arms the SMTP service; its remote service answers a logged-in manager only
			Web2cTestServer.login("Web2cManager", "operator", "web2c");
			call(managerModule, "Web2cManagerRemoteService", "de.pellerio.web2cToolkit.web2cManager.web2cGWT.client.IWeb2cManagerRemoteService",
					"doArmSMTPService");
			String file = "Web2cLogbook_mail";
			String index = append(file, "Vacuum leak");

			rpc("sendNotification", sessionId, file, index, "shiftleader@localhost");

			// Waits up to 5 s for exactly one incoming message.
			assertTrue(smtpServer.waitForIncomingEmail(5000, 1));
			MimeMessage mail = smtpServer.getReceivedMessages()[0];
			// The subject joins the logbook name with the record caption, and the sender address
			// is fixed.
			assertEquals("Logbook Web2cLogbook: Vacuum leak", mail.getSubject());
			assertEquals("logbook@localhost", mail.getFrom()[0].toString());
			assertEquals("shiftleader@localhost", mail.getAllRecipients()[0].toString());
			String text = (String) mail.getContent();
			assertTrue(text, text.contains("Author: operator") && text.contains("Vacuum leak text"));
		} finally {
			// The server stops in every case, but the JVM-wide mail properties stay set for later
			// tests.
			smtpServer.stop();
		}
	}

	@Test
	public void reportIsWrittenWithTheCurrentDeviceValues() throws Exception {
		// The report names come from the shipped configuration, in this order.
		assertEquals("<return><report>Machine status</report><report>Signals</report></return>", rpc("getReportList", sessionId));
		// the page's monitors deliver their first values shortly after the login (before, a number reads 0)
		for (int i = 0; i < 100 && !Web2cTestServer.post("Web2cLogbook", "<action><sessionId>" + sessionId
				+ "</sessionId><value>Machine status</value></action>").contains("timeout [ms]: 1000"); i++)
			Thread.sleep(100);

		String report = rpc("writeReport", sessionId, "Machine status");

		assertEquals("Machine status", value(report, "caption"));
		assertEquals("Machine", value(report, "category"));
		// the settable values may have been set by other tests; the timeout is constant
		String text = value(report, "text");
		// Line order and labels are fixed; the TINE setpoint must be an integer, while the DOOCS
		// setpoint may carry a decimal point.
		assertTrue(text, text.matches("DOOCS setpoint: [0-9.]+\nDOOCS message: .+\nTINE setpoint: [0-9]+\nTINE message: .+\n"
				+ "Kicker PS connect timeout \\[ms\\]: 1000"));
		// The report is also appended as the most recent record of today's file, with the
		// logged-in user as its author.
		String written = rpc("getMostRecentRecord", sessionId, todaysFile(), "0");
		assertEquals(text, value(written, "text"));
		assertEquals("operator", value(written, "author"));
	}

	@Test
	public void diagnosticsPageShowsTheLogbookProbe() throws Exception {
		String diagnostics = Web2cTestServer.get("Web2cLogbook", "(page)[" + sessionId + "]DiagnosticsPage,0");

		assertTrue(diagnostics, diagnostics.contains("Web2cLogbook Status Page"));
		assertTrue(diagnostics, diagnostics.contains("Web2cLogbookSession id: " + sessionId));
		assertTrue(diagnostics, diagnostics.contains("User: operator"));
		assertTrue(diagnostics, diagnostics.contains("Device Access Details"));
	}

	@Test
	public void callsOfAnUnknownSessionAreRefused() throws Exception {
		// An id with no session behind it is answered with a refusal in place of an index.
		assertEquals("<return>refused: not logged in</return>", rpc("appendRecord", "12345", todaysFile(), record("intruder", "text")));

		// The refused record must not appear in the file.
		assertFalse(rpc("getMostRecentRecord", sessionId, todaysFile(), "0").contains("intruder"));
	}

	@Test
	public void editPastTheLastRecordKeepsTheFile() throws Exception {
		String file = "Web2cLogbook_pastTheEnd";
		append(file, "first");
		append(file, "second");

		// Index 5 lies past both records. The reply is not checked; only the two captions must
		// stay as they were.
		rpc("editRecord", sessionId, file, "5", record("nowhere", "text"));

		assertEquals("first", value(rpc("getRecord", sessionId, file, "0"), "caption"));
		assertEquals("second", value(rpc("getRecord", sessionId, file, "1"), "caption"));
	}
}
