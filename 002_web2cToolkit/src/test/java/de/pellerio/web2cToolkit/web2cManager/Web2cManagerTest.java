/*
 * Drives the manager's jobs against a running test web application. A class-level setup starts the
 * server, logs the operator in and fetches the host page, then keeps the session id and the
 * deployed remote-service instance in static fields that every test shares. Most tests call that
 * instance directly. Two tests post raw GWT RPC requests over HTTP instead: one checks the wire
 * path, and the other checks that a caller without the manager's HTTP session gets a 500. Tests
 * that change shared settings restore them in finally blocks so later tests see the shipped
 * values.
 */
package de.pellerio.web2cToolkit.web2cManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.pellerio.web2cToolkit.Web2cTestServer;
import de.pellerio.web2cToolkit.web2cManager.web2cGWT.server.Web2cManagerRemoteServiceImpl;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cKeyBoardListener;

/**
 * The manager jobs, as the manager page does them: the Web2cManager servlet logs the operator in
 * and serves the host page; every job is a call of the manager's remote service deployed in the
 * running web application.
 */
public class Web2cManagerTest {

	/**
	 * GWT module name; it appears in the host page's script path and as the folder of the module
	 * base URL the RPC requests are posted under.
	 */
	private static final String module = "de.pellerio.web2cToolkit.web2cManager.web2cGWT.Web2cManagerPage";
	/**
	 * The servlets expected in the deployment. The first test checks each name against the RPC
	 * reply and the count against getServletNames; the diagnostics test opens each one's status
	 * page.
	 */
	private static final List<String> servletNames = Arrays.asList("Web2c", "Web2cArchiveViewer", "Web2cEditor", "Web2cGateway",
			"Web2cLogbook", "Web2cManager", "Web2cMessenger");

	/**
	 * Set once by logIn and passed by the tests as the manager login the service checks; an id
	 * without that login gets empty or null results.
	 */
	private static String sessionId;
	private static Web2cManagerRemoteServiceImpl service;

	/**
	 * Runs once before any test. It mirrors the browser: log in, open the loading page with the
	 * new session id, then take the service servlet.
	 */
	@BeforeClass
	public static void logIn() {
		Web2cTestServer.start();
		sessionId = Web2cTestServer.login("Web2cManager", "operator", "web2c");
		// the login page moves the browser on to the loading page, which is the manager's host page
		Web2cTestServer.get("Web2cManager", "(load)[" + sessionId + "]ManagerPage,0");
		// The deployed instance, cast to its implementation class, so direct calls act on the same
		// service the HTTP requests reach.
		service = (Web2cManagerRemoteServiceImpl) Web2cTestServer.getServlet("Web2cManagerRemoteService");
	}

	/**
	 * Reads a registry-folder file, whose folder is named by the web2cToolkit.registryDir
	 * property, as UTF-8 text, so a test can check what a save wrote to disk; a missing file
	 * throws IOException.
	 */
	private static String registryFile(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get(System.getProperty("web2cToolkit.registryDir"), name)), StandardCharsets.UTF_8);
	}

	/**
	 * Plain GET of a full URL, returning the body as UTF-8; a failing status makes getInputStream
	 * throw, which fails the calling test.
	 */
	private static String read(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(body);
		}
		return body.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 s in all, and returns silently on timeout, so
	 * callers assert the condition again afterwards.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
	}

	@Test
	public void hostPageCarriesTheSessionIdAndTheServletListShowsTheSevenServlets() throws Exception {
		// The parameter has the form (page)[sessionId]PageName,0. The reply must embed the session
		// id as a script variable and load the module's nocache script.
		String page = Web2cTestServer.get("Web2cManager", "(page)[" + sessionId + "]ManagerPage,0");
		assertTrue(page, page.contains("var sessionId = \"" + sessionId + "\";"));
		assertTrue(page, page.contains("src=\"" + module + "/" + module + ".nocache.js\""));

		// the page's first call, a GWT RPC request to the service mapped in web.xml
		String moduleBaseURL = Web2cTestServer.start() + "/" + module + "/";
		// Posts to the module base URL plus the servlet path, the URL a GWT client derives from
		// its module base.
		HttpURLConnection connection = (HttpURLConnection) new URL(moduleBaseURL + "Web2cManagerRemoteService").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
		// These headers are what a GWT client sends with each call; the module base matches the
		// one inside the payload.
		connection.setRequestProperty("X-GWT-Permutation", "0");
		connection.setRequestProperty("X-GWT-Module-Base", moduleBaseURL);
		try (OutputStream out = connection.getOutputStream()) {
			// Serialized call of getServletNames with no arguments: a string table followed by the
			// index sequence naming interface and method.
			out.write(("7|0|4|" + moduleBaseURL + "|0|de.pellerio.web2cToolkit.web2cManager.web2cGWT.client.IWeb2cManagerRemoteService"
					+ "|getServletNames|1|2|3|4|0|").getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(body);
		}
		String reply = body.toString(StandardCharsets.UTF_8);
		// A successful GWT RPC reply starts with //OK; a thrown exception would come back as //EX
		// instead.
		assertTrue(reply, reply.startsWith("//OK["));
		for (String name : servletNames)
			assertTrue(name + " in " + reply, reply.contains("\"" + name + "\""));
		// Cross-checks the in-process call, so the count must be exactly seven and not just a
		// superset of the names.
		assertEquals(servletNames.size(), service.getServletNames().length);
	}

	@Test
	public void heapCpuAndLoadedClassFiguresRefresh() throws Exception {
		// Until a first figure is measured, the heap usage reads <return>-1</return>, so wait for
		// a real figure before parsing.
		waitFor(() -> !service.getPercentagedHeapSpaceUsage(sessionId).equals("<return>-1</return>"));

		// Each figure comes wrapped as <return>n</return>; stripping both tags leaves the integer,
		// e.g. <return>42</return> gives 42.
		int heap = Integer.parseInt(service.getPercentagedHeapSpaceUsage(sessionId).replaceAll("</?return>", ""));
		int cpu = Integer.parseInt(service.getPercentagedCPUUsage(sessionId).replaceAll("</?return>", ""));
		int classes = Integer.parseInt(service.getLoadedClassCount(sessionId).replaceAll("</?return>", ""));
		assertTrue("heap " + heap, heap > 0 && heap <= 100);
		assertTrue("cpu " + cpu, cpu >= 0);
		// A running servlet container has loaded well over a thousand classes, so this bound only
		// rules out a zero or unset figure.
		assertTrue("classes " + classes, classes > 1000);
	}

	@Test
	public void garbageCollectionSwitchesOnAndOffAndRunsOnce() throws Exception {
		// Switch both settings away from their defaults, then check them through the getters and
		// through the diagnostics page text.
		try {
			service.setJavaGarbageCollection("on");
			service.setWeb2cToolkitGarbageCollection("off");
			assertEquals("on", service.getJavaGarbageCollection());
			assertEquals("off", service.getWeb2cToolkitGarbageCollection());
			String diagnostics = Web2cTestServer.get("Web2cManager", "(page)[" + sessionId + "]DiagnosticsPage,0");
			assertTrue(diagnostics, diagnostics.contains("Java garbage collection: enabled"));
			assertTrue(diagnostics, diagnostics.contains("Web2cToolkit garbage gollection: disabled"));
		} finally {
			// Restore the defaults (Java collection off, toolkit collection on) even when an
			// assertion fails, so other tests see them.
			service.setJavaGarbageCollection("off");
			service.setWeb2cToolkitGarbageCollection("on");
		}
		assertEquals("off", service.getJavaGarbageCollection());
		assertEquals("on", service.getWeb2cToolkitGarbageCollection());

		// Sums the collection counts over all collectors before and after the call. A rise shows
		// doJavaGarbageCollection triggered at least one collection, whichever collector ran it.
		long collections = 0;
		for (GarbageCollectorMXBean collector : ManagementFactory.getGarbageCollectorMXBeans())
			collections += collector.getCollectionCount();
		service.doJavaGarbageCollection();
		long collectionsAfter = 0;
		for (GarbageCollectorMXBean collector : ManagementFactory.getGarbageCollectorMXBeans())
			collectionsAfter += collector.getCollectionCount();
		assertTrue(collections + " -> " + collectionsAfter, collectionsAfter > collections);
	}

	@Test
	public void debugFlagsSwitchAndWebCommunicationShowsInTheServletsLog() {
		// With web communication debugging on, the manager servlet logs a checkAlive request and
		// its response; the second checkAlive runs with debugging off.
		try {
			service.setWebCommunicationDebugFlag("yes");
			service.setControlSystemCommunicationDebugFlag("yes");
			// A new Web2cKeyBoardListener reports the flag just set through the service, so the
			// flag is not held per listener instance.
			assertTrue(new Web2cKeyBoardListener().getDebugControlSystemCommunication());
			Web2cTestServer.post("Web2cManager", "checkAlive");
		} finally {
			service.setWebCommunicationDebugFlag("no");
			service.setControlSystemCommunicationDebugFlag("no");
		}
		Web2cTestServer.post("Web2cManager", "checkAlive");

		// The All option returns the whole log, one array element per line, with the newest lines
		// last.
		String[] log = service.getLogFile("managerLog.log", "All");
		assertTrue(Arrays.toString(log), log[log.length - 2].endsWith("request from 127.0.0.1: checkAlive"));
		assertTrue(Arrays.toString(log), log[log.length - 1].endsWith("response to 127.0.0.1: <return>alive</return>"));
		assertFalse(new Web2cKeyBoardListener().getDebugControlSystemCommunication());
	}

	@Test
	public void logFileIsShownWholeOrItsLast100LinesAndCleared() {
		// Sixty checkAlive posts with debugging on add a request line and a response line each, at
		// least 120 lines, which is enough to test the 100-line tail.
		service.setWebCommunicationDebugFlag("yes");
		try {
			for (int i = 0; i < 60; i++)
				Web2cTestServer.post("Web2cEditor", "checkAlive");
		} finally {
			service.setWebCommunicationDebugFlag("no");
		}
		assertTrue(Arrays.asList(service.getAllLogFileNames()).contains("editorLog.log"));

		assertTrue(service.getLogFile("editorLog.log", "All").length >= 120);
		// The option 100 returns the last 100 lines, ending with the newest response line.
		String[] last = service.getLogFile("editorLog.log", "100");
		assertEquals(100, last.length);
		assertTrue(last[99], last[99].endsWith("response to 127.0.0.1: <return>alive</return>"));

		service.clearLogFile("editorLog.log");
		assertEquals(0, service.getLogFile("editorLog.log", "All").length);
	}

	@Test
	public void userIsAddedItsPasswordShownAndChangedAndRemoved() {
		// saveUserRegistry adds or updates a user and returns all user names, here operator and
		// then tester.
		assertEquals(Arrays.asList("operator", "tester"), Arrays.asList(service.saveUserRegistry("tester", "first")));
		assertEquals("first", service.getUserPassword("tester"));
		assertNotNull(Web2cTestServer.login("Web2cManager", "tester", "first"));

		service.saveUserRegistry("tester", "second");
		assertEquals("second", service.getUserPassword("tester"));
		// Login returns null when refused; after the change, the old password no longer logs in.
		assertNull(Web2cTestServer.login("Web2cManager", "tester", "first"));

		// Removing returns the remaining names, after which the removed user cannot log in with
		// any password.
		assertArrayEquals(new String[] { "operator" }, service.removeRegistryEntry("tester"));
		assertNull(Web2cTestServer.login("Web2cManager", "tester", "second"));
	}

	@Test
	public void salutationAndEarlyRegisteringPagesAreSavedAndReadBack() {
		// The current salutation is kept for restoring; the early registering list is set back to
		// empty.
		String salutation = service.getSalutationText();
		assertTrue(Arrays.asList(service.getAllConfigFileNames()).contains("sample.xml"));
		try {
			service.saveToolkitInitializationParameters("Good morning, operator", new String[] { "sample.xml", "part.xml" });

			assertEquals("Good morning, operator", service.getSalutationText());
			assertArrayEquals(new String[] { "sample.xml", "part.xml" }, service.getEarlyRegisteringFiles());
			// The Web2c servlet's file view of sample.xml shows the saved salutation.
			String loginPage = Web2cTestServer.get("Web2c", "(file)sample.xml,0");
			assertTrue(loginPage, loginPage.contains("Good morning, operator"));
		} finally {
			service.saveToolkitInitializationParameters(salutation, new String[0]);
		}
	}

	@Test
	public void initFileOfEachTypeIsNamedAndChanged() throws Exception {
		// The five init file types, in the order the service reports them.
		assertArrayEquals(new String[] { "Web2cInit", "Twitter", "SMTP", "Logbook", "UserRegistry" }, service.getInitFileTypes());
		assertEquals("web2cSMTPInit.xml", service.getInitFileName("SMTP"));
		try {
			service.saveToolkitInitFile("otherSMTPInit.xml", "SMTP");

			assertEquals("otherSMTPInit.xml", service.getInitFileName("SMTP"));
			// The save rewrites web2cToolkitInitFiles.xml, where each type is an element holding
			// its file name.
			assertTrue(registryFile("web2cToolkitInitFiles.xml").contains("<SMTP>otherSMTPInit.xml</SMTP>"));
		} finally {
			// Restore the shipped name, web2cSMTPInit.xml, which the SMTP test reads and writes.
			service.saveToolkitInitFile("web2cSMTPInit.xml", "SMTP");
		}
	}

	@Test
	public void diagnosticsPageOfEachServletOpens() throws Exception {
		// The host:port authority of the test server's base URL, which the service uses to build
		// each servlet's diagnostics URL.
		String host = new URL(Web2cTestServer.start()).getAuthority();
		for (String name : servletNames) {
			String url = service.getServletDiagnosticsPage(name, sessionId, host);
			assertTrue(url, url.startsWith("http://" + host + "/web2cToolkit/" + name + "?param=(page)["));

			String page = read(url);
			assertTrue(name + ": " + page, page.contains("<h1>" + name + " Status Page"));
		}
	}

	@Test
	public void noDiagnosticsPageAndNoFiguresWithoutManagerLogin() {
		// Session id 1 is not the manager's login, so the diagnostics URL is empty and the figures
		// are null.
		assertEquals("", service.getServletDiagnosticsPage("Web2c", "1", "127.0.0.1"));
		assertNull(service.getPercentagedHeapSpaceUsage("1"));
	}

	@Test
	public void remoteServiceRefusesCallsWithoutTheManagersLogin() throws Exception {
		// a client without the HTTP session of a logged-in manager (HttpClient sends no cookies)
		String moduleBaseURL = Web2cTestServer.start() + "/" + module + "/";
		// Same request shape as the page's own call, but sent without the servlet session cookie.
		HttpRequest request = HttpRequest.newBuilder(URI.create(moduleBaseURL + "Web2cManagerRemoteService"))
				.header("Content-Type", "text/x-gwt-rpc; charset=utf-8").header("X-GWT-Permutation", "0").header("X-GWT-Module-Base", moduleBaseURL)
				.POST(HttpRequest.BodyPublishers.ofString("7|0|6|" + moduleBaseURL + "|0|de.pellerio.web2cToolkit.web2cManager.web2cGWT.client.IWeb2cManagerRemoteService"
						+ "|getUserPassword|java.lang.String/2004016611|operator|1|2|3|4|1|5|6|"))
				.build();
		HttpResponse<String> reply = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());

		// The service refuses with a server error, and the body must not contain the operator's
		// password the call asks for.
		assertEquals(500, reply.statusCode());
		assertFalse(reply.body(), reply.body().contains("web2c"));
	}

	@Test
	public void twitterSettingsAreShownAndSavedAndTheServiceArmedStartedStoppedAndDisarmed() throws Exception {
		// Credentials as read from the Twitter init file of the registry.
		assertEquals("web2cToolkit", service.getTwitterId());
		assertEquals("web2cToolkitSecret", service.getTwitterPassword());
		service.saveTwitterLoggingOption("no");
		// The option is written to the logging element of web2cTwitterInit.xml, and yes is set
		// back right after.
		assertTrue(registryFile("web2cTwitterInit.xml").contains("<logging>no</logging>"));
		service.saveTwitterLoggingOption("yes");

		// Makes sure the local Twitter endpoint the service talks to is running before arming.
		Web2cTestServer.getTwitterStandIn();
		try {
			service.doArmTwitterService();
			// Arming completes in the background, so wait until the status reports armed.
			waitFor(() -> service.getTwitterServiceStatus());
			assertTrue(service.getTwitterServiceStatus());
			// the operator opens the permit page and grants access
			read(service.doRequestTwitterPermit());

			// Publishing is started only after the permit page was opened; both replies are fixed
			// status messages.
			assertEquals("Publishing of the Twitter status started", service.doStartPublishingTwitterStatus());
			waitFor(() -> service.getTwitterPublishingStatus());
			assertTrue(service.getTwitterPublishingStatus());
			assertEquals("Publishing of the Twitter status stopped", service.doStopPublishingTwitterStatus());

			// Disarming takes effect at once, so the status is false without waiting, while
			// re-arming again needs the wait.
			service.doDisarmTwitterService();
			assertFalse(service.getTwitterServiceStatus());
			// armed again after a disarm
			service.doArmTwitterService();
			waitFor(() -> service.getTwitterServiceStatus());
			assertTrue(service.getTwitterServiceStatus());
		} finally {
			// Disarm even on failure so the Twitter service is not left armed for other tests.
			service.doDisarmTwitterService();
		}
	}

	@Test
	public void smtpSettingsAreShownAndSavedAndTheServiceArmedAndDisarmed() throws Exception {
		// Shipped SMTP settings: loopback host and no account id.
		assertEquals("127.0.0.1", service.getSMTPHost());
		assertEquals("", service.getSMTPId());

		// Port 0 lets GreenMail take a free port, read back later with getSmtp().getPort().
		GreenMail smtpServer = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtpServer.start();
		try {
			smtpServer.setUser("operator@localhost", "operator", "secret");
			// the JavaMail settings are JVM-wide: the SMTP init file's host on GreenMail's port
			System.setProperty("mail.smtp.port", String.valueOf(smtpServer.getSmtp().getPort()));
			service.saveSMTPId("operator");
			service.saveSMTPPassword("wrong");
			assertTrue(registryFile("web2cSMTPInit.xml").contains("<id>operator</id>"));
			// Arming reads the saved settings, so each change is followed by a disarm and an arm.
			// With the wrong password the login fails and the service stays unavailable.
			service.doDisarmSMTPService();
			service.doArmSMTPService();
			assertFalse(service.getSMTPServiceStatus());

			service.saveSMTPPassword("secret");
			service.doDisarmSMTPService();
			service.doArmSMTPService();
			// With the password matching the GreenMail account, the service becomes available.
			assertTrue(service.getSMTPServiceStatus());

			service.doDisarmSMTPService();
			assertFalse(service.getSMTPServiceStatus());
		} finally {
			// back to the shipped settings (no account) for the other tests that mail
			service.saveSMTPId("");
			// Empty id and password plus a disarm leave the service as shipped before the server
			// stops.
			service.saveSMTPPassword("");
			service.doDisarmSMTPService();
			smtpServer.stop();
		}
	}
}
