/*
 * Checks the messenger servlet's status page over its request protocol. A session logged in as the
 * registered user gets the page with a messenger heading and its own session id. A session opened
 * by a bare "login" post, with no credentials, gets an empty reply.
 */
package de.pellerio.web2cToolkit.web2cServlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.pellerio.web2cToolkit.Web2cTestServer;

import org.junit.Test;

/**
 * The messenger servlet in the web application, through its request protocol.
 */
public class Web2cMessengerTest {

	@Test
	public void diagnosticsPageShowsMessengerProbe() {
		String sessionId = Web2cTestServer.login("Web2cMessenger", "operator", "web2c");
		assertNotNull(sessionId);

		String page = Web2cTestServer.get("Web2cMessenger", "(page)[" + sessionId + "]DiagnosticsPage");

		assertTrue(page, page.contains("Web2cMessenger Status Page"));
		assertTrue(page, page.contains("<h2>Twitter:</h2>"));
		assertTrue(page, page.contains("Web2cMessengerSession id: " + sessionId));
	}

	@Test
	public void diagnosticsPageIsEmptyForSessionNotLoggedIn() {
		String loginReply = Web2cTestServer.post("Web2cMessenger", "login");
		// The (?s) flag lets "." match line breaks, so the id is found in a reply that spans
		// several lines.
		String sessionId = loginReply.replaceAll("(?s).*<sessionId>(.*)</sessionId>.*", "$1");

		// The session exists but was never logged in, so the page request is answered with nothing
		// rather than refused.
		assertEquals("", Web2cTestServer.get("Web2cMessenger", "(page)[" + sessionId + "]DiagnosticsPage"));
	}
}
