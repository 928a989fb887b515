/*
 * Tests the messenger's SMTP interface outside the servlets. Each test writes an init file into
 * the registry folder, builds a Web2cSMTPInterface from it with a temporary file logger, arms it
 * and sends one message. A fresh GreenMail server on a free loopback port runs per test. Before
 * arming, the test points JavaMail at that server, or at a closed port, through mail.smtp.port.
 * The registry folder is the one set by the web application, which is started once for the class.
 */
package de.pellerio.web2cToolkit.web2cMessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pellerio.web2cToolkit.Web2cTestServer;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Mail through the messenger's SMTP service, with its settings in an init file of the registry folder,
 * to a GreenMail SMTP server on a free loopback port (the port is the JVM-wide JavaMail setting
 * mail.smtp.port).
 */
public class Web2cSMTPInterfaceTest {

	/**
	 * Started before and stopped after each test, so received messages never carry over between
	 * tests.
	 */
	private GreenMail smtpServer;
	/**
	 * Writes to a new temporary file for each test; the failure test reads its lines back.
	 */
	private Web2cFileLogger messengerLogger;

	@BeforeClass
	public static void startWebApplication() {
		// the registry folder (IWeb2cConstants.registryDir, fixed once per JVM) is the test server's
		Web2cTestServer.start();
	}

	@Before
	public void startSmtpServer() throws Exception {
		smtpServer = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtpServer.start();
		messengerLogger = new Web2cFileLogger(Files.createTempFile("messengerLog", ".log").toString());
	}

	@After
	public void stopSmtpServer() {
		smtpServer.stop();
	}

	private static void writeInitFile(String fileName, String id, String password) throws Exception {
		Files.write(Paths.get(IWeb2cConstants.registryDir, fileName),
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?><messenger><interface>smtp</interface><id>" + id + "</id><password>" + password
						+ "</password><host>127.0.0.1</host><logging>yes</logging></messenger>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void armedServiceSendsMessageWithSubjectAndText() throws Exception {
		// Set before arming, so the interface connects to this test's GreenMail port.
		System.setProperty("mail.smtp.port", String.valueOf(smtpServer.getSmtp().getPort()));
		// The account whose login matches the id and password written to the init file.
		smtpServer.setUser("logbook@127.0.0.1", "logbook", "secret");
		writeInitFile("web2cSMTPTest.xml", "logbook", "secret");
		Web2cSMTPInterface smtp = new Web2cSMTPInterface("web2cSMTPTest.xml", messengerLogger);
		smtp.armService();
		assertTrue(smtp.getServiceAvailable());

		// The text holds a non-ASCII character, to check that it survives encoding on the way
		// through.
		String status = smtp.sendMessage("logbook@127.0.0.1", "operator@127.0.0.1", "Logbook entry: Shift summary", "Magnet current stable, vacuum in Ordnung (ü).");

		assertEquals("Status: SMTP Message sent", status);
		// Delivery is checked on the server side, waiting up to 5 s for one message.
		assertTrue(smtpServer.waitForIncomingEmail(5000, 1));
		MimeMessage received = smtpServer.getReceivedMessages()[0];
		assertEquals("Logbook entry: Shift summary", received.getSubject());
		// The content is trimmed because the body may end with a line break.
		assertEquals("Magnet current stable, vacuum in Ordnung (ü).", ((String) received.getContent()).trim());
		assertEquals("operator@127.0.0.1", received.getAllRecipients()[0].toString());
		smtp.disarmService();
	}

	@Test
	public void badHostIsReportedInSendingStatus() throws Exception {
		// Binding port 0 and closing the socket at once gives a port with nothing listening on it.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// no SMTP server answers there
		System.setProperty("mail.smtp.port", String.valueOf(closedPort));
		// Empty id and password, since the test fails on the connection and never reaches a login.
		writeInitFile("web2cSMTPTestBadHost.xml", "", "");
		Web2cSMTPInterface smtp = new Web2cSMTPInterface("web2cSMTPTestBadHost.xml", messengerLogger);
		smtp.armService();

		String status = smtp.sendMessage("logbook@127.0.0.1", "operator@127.0.0.1", "Logbook entry", "text");

		// The failure shows both in the return value and in the status getter, and the logger
		// records an error line.
		assertEquals("Status: SMTP Message not sent", status);
		assertEquals("Status: SMTP Message not sent", smtp.getMessageSendingStatus());
		assertTrue(String.join("\n", messengerLogger.getLogLines(0)).contains("Error sending SMTP message!"));
	}
}
