/*
 * Drives the Web2c servlet the way a browser page does, from opening a page to using it live. A
 * session starts by guest open or by login. waitForPage then polls <ldchck> until the page is
 * built, and only after that do getPage, update, action and the plot and history requests give
 * results. The session id returned by the open helpers is the only thing threaded through the
 * later calls. Each test opens its own session, and the helpers keep no state between calls.
 */
package de.pellerio.web2cToolkit.web2cServlets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import de.pellerio.web2cToolkit.Web2cTestServer;
import de.pellerio.web2cToolkit.web2c.web2cChatUtilities.Web2cChatHandler;
import de.pellerio.web2cToolkit.web2c.web2cComponents.Web2cPage;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cKeyBoardListener;

/**
 * The synoptic display (servlet Web2c) from login to live page, sending the requests the pages send, in the web
 * application running in Web2cTestServer; the pages are the samples in userdocs on the DOOCS and TINE stand-ins.
 */
public class Web2cTest
{
	/**
	 * The first four bytes of a PNG file. Chart replies are cut or zero-padded to four bytes with
	 * Arrays.copyOf, so an empty or short reply fails the comparison instead of throwing.
	 */
	private static final byte[] PNG_SIGNATURE = { (byte) 0x89, 'P', 'N', 'G' };

	/** (open): guest login; returns the session id after the page is built. */
	private static String openAsGuest(String fileName)
	{
		String reply = Web2cTestServer.get("Web2c", "(open)" + fileName + ",0");
		// The (open) reply carries a (load)[id]file,0 link, and the digits inside the brackets are
		// the new session id. Pattern.quote keeps the dot in a name such as "sample.xml" literal.
		Matcher matcher = Pattern.compile("\\(load\\)\\[(\\d+)\\]" + Pattern.quote(fileName) + ",0").matcher(reply);
		assertTrue(reply, matcher.find());
		return waitForPage(matcher.group(1), fileName, "0");
	}

	/** (file) or (simu): login form, then login as the registered user; returns the session id after the page is built. */
	private static String openWithLogin(String mode, String fileName)
	{
		// The (file) and (simu) replies are a login form, recognised by its password field. login
		// returns null when it is refused.
		assertTrue(Web2cTestServer.get("Web2c", "(" + mode + ")" + fileName + ",0").contains("type=\"password\""));
		String sessionId = Web2cTestServer.login("Web2c", "operator", "web2c");
		assertNotNull(sessionId);
		return waitForPage(sessionId, fileName, "0");
	}

	/** (load) as the browser does: the loading page, &lt;ldchck&gt; polls until done, then (load) again gives the page. */
	private static String waitForPage(String sessionId, String fileName, String language)
	{
		String loadingPage = Web2cTestServer.get("Web2c", "(load)[" + sessionId + "]" + fileName + "," + language);
		// Without <ldchck> the reply is not a loading page. The id is then returned without
		// waiting.
		if (loadingPage.contains("<ldchck>"))
		{
			String status = "";
			// Polls at most 300 times, 100 ms apart, so it waits about 30 s. A new timeStamp each
			// round makes every request distinct.
			for (int i = 0; i < 300 && !status.equals("<return>done</return>"); i++)
			{
				sleep(100);
				status = Web2cTestServer.post("Web2c", "<ldchck><sessionId>" + sessionId + "</sessionId><timeStamp>" + i + "</timeStamp></ldchck>");
			}
			assertEquals("<return>done</return>", status);
		}
		return sessionId;
	}

	private static String getPage(String sessionId, String fileName, String language)
	{
		return Web2cTestServer.get("Web2c", "(page)[" + sessionId + "]" + fileName + "," + language);
	}

	/** POST &lt;update&gt; as the page polls it; returns the decoded update list. */
	private static String update(String sessionId)
	{
		// The current time as timeStamp makes each poll a distinct request.
		String reply = Web2cTestServer.post("Web2c", "<update><sessionId>" + sessionId + "</sessionId><timeStamp>" + System.currentTimeMillis()
			+ "</timeStamp></update>");
		assertTrue(reply, reply.startsWith("<return>") && reply.endsWith("</return>"));
		// "<return>" is 8 characters and "</return>" is 9, so the substring is the list between
		// them. The list is decoded once here, and valueOf decodes each value a second time.
		return unescape(reply.substring(8, reply.length() - 9));
	}

	/** The value an update list gives the element, decoded, or null. */
	private static String valueOf(String updates, String elementId)
	{
		// The lazy group stops at the first </value>. Only the first entry for the id counts, and
		// a missing id gives null.
		Matcher matcher = Pattern.compile("<id>" + Pattern.quote(elementId) + "</id><value>(.*?)</value>").matcher(updates);
		return matcher.find() ? unescape(matcher.group(1)) : null;
	}

	/** What the page's script does to the reply and to each value: every %xx becomes its character. */
	private static String unescape(String text)
	{
		// Only a percent sign followed by exactly two hex digits is replaced. For example, "%41"
		// becomes character 0x41, which is 'A'.
		Matcher matcher = Pattern.compile("%([0-9a-fA-F]{2})").matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find())
			matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
		matcher.appendTail(result);
		return result.toString();
	}

	/** Polls until the element shows the expected value (the page updater refreshes once a second). */
	private static String waitForValue(String sessionId, String elementId, String expected)
	{
		String value = null;
		// Tries at most 50 times, 200 ms apart, for about 10 s. The last value seen is returned
		// even if it is wrong or null, so the caller's assertEquals shows what actually arrived.
		for (int i = 0; i < 50 && !expected.equals(value); i++)
		{
			sleep(200);
			value = valueOf(update(sessionId), elementId);
		}
		return value;
	}

	private static void action(String sessionId, String value, String elementId)
	{
		// The reply is ignored. The effect of an action is checked through later updates.
		Web2cTestServer.post("Web2c", "<action><sessionId>" + sessionId + "</sessionId><value>" + value + "</value><id>" + elementId + "</id><timeStamp>"
			+ System.currentTimeMillis() + "</timeStamp></action>");
	}

	private static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag so the interruption is not lost. The sleep just ends
			// early.
			Thread.currentThread().interrupt();
		}
	}

	@Test
	public void samplePageOpensInEachMode()
	{
		String guestSession = openAsGuest("sample.xml");
		String guestPage = getPage(guestSession, "sample.xml", "0");
		// A guest session shows the guest as user and the page's data and button components.
		assertTrue(guestPage.contains("User: guest") && guestPage.contains("id=\"mainPage_doocsSine\"") && guestPage.contains("id=\"mainPage_setButton\""));
		// the loading page's URL gives the page itself once it is built (components read the session from that URL)
		assertTrue(Web2cTestServer.get("Web2c", "(load)[" + guestSession + "]sample.xml,0").contains("id=\"mainPage_trend\""));

		// A login in file mode shows the logged-in user on the page.
		String userPage = getPage(openWithLogin("file", "sample.xml"), "sample.xml", "0");
		assertTrue(userPage.contains("User: operator") && userPage.contains("id=\"mainPage_tineSine\""));

		String simulationSession = openWithLogin("simu", "sample.xml");
		String simulationPage = getPage(simulationSession, "sample.xml", "0");
		assertTrue(simulationPage.contains("Data: simulated"));
		// simulated data are shown by the data components too
		assertTrue(simulationPage.contains("id=\"mainPage_doocsSine\"") && simulationPage.contains("id=\"mainPage_trend\""));
		// the simulated ticker scrolls on from one update to the next
		String ticker = valueOf(update(simulationSession), "mainPage_ticker");
		assertNotNull(ticker);
		// 1.5 s is longer than the one-second refresh, so the second update carries a newer ticker
		// value.
		sleep(1500);
		assertNotEquals(ticker, valueOf(update(simulationSession), "mainPage_ticker"));
	}

	@Test
	public void pageOfAnIPv6ClientKeepsItsComponents() throws IOException
	{
		Web2cTestServer.start();
		// a page that makes the users of one network expert: the address check must not fail on an address without four dotted parts
		File pageDir = Files.createTempDirectory("ipv6Page").toFile();
		Files.write(new File(pageDir, "ipv6.xml").toPath(), ("<Web2cPage><PageAttributes><caption>IPv6</caption><ipAddress>127.0.0.*</ipAddress></PageAttributes>"
			+ "<PageElements><Section><SectionAttributes><id>main</id><bounds>0,0,199,99</bounds></SectionAttributes><SectionElements>"
			+ "<Label><id>label</id><bounds>10,10,109,39</bounds><caption>IPv6</caption></Label></SectionElements></Section></PageElements></Web2cPage>")
			.getBytes(StandardCharsets.UTF_8));
		Web2cKeyBoardListener listener = new Web2cKeyBoardListener();
		Web2cFileLogger logger = new Web2cFileLogger(new File(pageDir, "debug.log").getAbsolutePath());
		// The client address is the IPv6 loopback. The page's ipAddress pattern 127.0.0.* is
		// written for four dotted parts.
		Web2cPage page = new Web2cPage("Web2c", "1", "open", pageDir.getAbsolutePath(), pageDir.getAbsolutePath(), "ipv6.xml", 0, "guest",
			"0:0:0:0:0:0:0:1", true, new Web2cCommonDeviceAccess(listener, logger, logger), new Web2cCommonVideoConnector(), new Web2cChatHandler(),
			logger, listener, new Double[] { 0.0 });
		page.stopUpdate();
		// A non-empty component list shows that the page was built despite the address check.
		assertFalse(page.getComponents().isEmpty());
	}

	@Test
	public void liveValuesFollowTheStandIns()
	{
		String sessionId = openAsGuest("sample.xml");
		// The first wait lets the first update carry values. The 2.5 s gap before the second
		// snapshot spans at least two refreshes, so every live value must have changed.
		sleep(1500);
		String first = update(sessionId);
		sleep(2500);
		String second = update(sessionId);
		String[] live = { "mainPage_doocsSine", "mainPage_tineSine", "mainPage_time" };
		for (int i = 0; i < live.length; i++)
			assertNotEquals(live[i], valueOf(first, live[i]), valueOf(second, live[i]));
		String[] shown = { "mainPage_setpoint", "mainPage_message", "mainPage_texts_cell1", "mainPage_enable", "mainPage_levels_cell2", "mainPage_valve",
			"mainPage_ticker", "mainPage_logo", "mainPage_labels_cell0", "mainPage_labels_cell3" };
		for (int i = 0; i < shown.length; i++)
			assertNotNull(shown[i], valueOf(second, shown[i]));
		// Fixed values from the devices are checked word for word.
		assertEquals("Hello from DOOCS", valueOf(second, "mainPage_message"));
		assertEquals("userdocs/greenlamp.gif", valueOf(second, "mainPage_enable"));
	}

	@Test
	public void buttonAndWheelSwitchWriteTheDevice()
	{
		String sessionId = openAsGuest("sample.xml");
		// The button's value is a device address with the argument 20.5. The setpoint then shows
		// it with two decimals, as "20.50".
		action(sessionId, "doocs://TEST/SAMPLE/SETTINGS/SETPOINT(20.5)", "mainPage_setButton");
		assertEquals("20.50", waitForValue(sessionId, "mainPage_setpoint", "20.50"));
		// The wheel sends a plain number, which the same setpoint display then shows.
		action(sessionId, "7.25", "mainPage_wheel");
		assertEquals("7.25", waitForValue(sessionId, "mainPage_setpoint", "7.25"));
	}

	@Test
	public void logoutEndsTheSession()
	{
		String sessionId = openAsGuest("sample.xml");
		action(sessionId, "logout", "mainPage_logoutButton");
		// After logout, the session is unknown both to <ldchck> and to a (load) request.
		assertEquals("<return>unknown session</return>", Web2cTestServer.post("Web2c", "<ldchck><sessionId>" + sessionId + "</sessionId></ldchck>"));
		assertTrue(Web2cTestServer.get("Web2c", "(load)[" + sessionId + "]sample.xml,0").contains("Session unknown or expired"));
	}

	@Test
	public void switchLanguageAndReplaceKeepTheSession() throws IOException
	{
		String sessionId = openWithLogin("file", "sample.xml");
		// Takes the script file name from the page's src attribute.
		String scriptFile = getPage(sessionId, "sample.xml", "0").replaceAll("(?s).*src=\"(web2cdocs/Web2c_\\d+\\.js)\".*", "$1");
		// ISO-8859-1 maps every byte to one character, so the contains check works whatever the
		// script's encoding.
		String script = new String(new URL(Web2cTestServer.start() + "/" + scriptFile).openStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		// The page script builds the (load) URL for embedding.xml from the session id between '['
		// and ']' in its own location.
		assertTrue(script.contains("\"=(load)[\" + location.href.split(\"]\")[0].split(\"[\")[1] + \"]embedding.xml,\""));

		// Language "1" on the same session gives the German text. Loading another file on that
		// session replaces the page without a new login.
		waitForPage(sessionId, "sample.xml", "1");
		assertTrue(getPage(sessionId, "sample.xml", "1").contains("Beispielseite"));
		waitForPage(sessionId, "embedding.xml", "0");
		assertTrue(getPage(sessionId, "embedding.xml", "0").contains("Embedding page"));
	}

	@Test
	public void embeddedPageShowsBothPages()
	{
		String sessionId = openAsGuest("embedding.xml");
		String page = getPage(sessionId, "embedding.xml", "0");
		// The embedded page's component appears in the embedding page's markup and updates.
		assertTrue(page.contains("id=\"mainPage_ramp\"") && page.contains("tineRamp"));
		sleep(1500);
		String updates = update(sessionId);
		assertNotNull(valueOf(updates, "mainPage_ramp"));
		assertTrue(updates.contains("tineRamp</id><value>"));
	}

	@Test
	public void trendAndHistoChartsArePngImages()
	{
		String sessionId = openAsGuest("sample.xml");
		String[] charts = { "mainPage_trend", "mainPage_histo" };
		for (int i = 0; i < charts.length; i++)
		{
			// the image cache renders a chart once a second after its first request, as the page asks for it every poll
			byte[] image = new byte[0];
			// Tries at most 30 times, 200 ms apart, for about 6 s, until a non-empty image
			// arrives.
			for (int j = 0; j < 30 && image.length == 0; j++)
			{
				sleep(200);
				image = Web2cTestServer.getBytes("Web2c", "<plot><sessionId>" + sessionId + "</sessionId><id>" + charts[i] + "</id><timeStamp>" + j + "</timeStamp></plot>");
			}
			assertArrayEquals(charts[i], PNG_SIGNATURE, Arrays.copyOf(image, 4));
		}
	}

	@Test
	public void valueHistoryShowsTableAndChart()
	{
		String sessionId = openAsGuest("sample.xml");
		// Three value elements: the first is empty, and the second and third hold the same device
		// address.
		String values = "<value></value><value>doocs://TEST/SAMPLE/SIGNALS/SINE()</value><value>doocs://TEST/SAMPLE/SIGNALS/SINE()</value>";
		// The history text reply refers to the chart through an <hplt> request.
		String history = Web2cTestServer.get("Web2c", "<htxt><sessionId>" + sessionId + "</sessionId>" + values + "<timeStamp>1</timeStamp></htxt>");
		assertTrue(history, history.contains("<hplt>"));
		byte[] chart = Web2cTestServer.getBytes("Web2c", "<hplt><sessionId>" + sessionId + "</sessionId>" + values + "<timeStamp>1</timeStamp></hplt>");
		assertArrayEquals(PNG_SIGNATURE, Arrays.copyOf(chart, 4));

		// the history of a value computed by an extension is computed by the extension from its monitors' histories
		String extensionSession = openAsGuest("components.xml");
		// Here the first value names an extension file and the third a trace, which is a different
		// form from the device request above.
		String extensionValues = "<value>meanExtension.xml</value><value></value><value>Trace1</value>";
		byte[] extensionChart = Web2cTestServer.getBytes("Web2c", "<hplt><sessionId>" + extensionSession + "</sessionId>" + extensionValues
			+ "<timeStamp>1</timeStamp></hplt>");
		assertArrayEquals(PNG_SIGNATURE, Arrays.copyOf(extensionChart, 4));
	}

	@Test
	public void diagnosticsPageShowsTheProbe()
	{
		String sessionId = openAsGuest("sample.xml");
		String diagnostics = getPage(sessionId, "DiagnosticsPage", "0");
		// The status page is requested like any page, under the name DiagnosticsPage, and it shows
		// the session's id.
		assertTrue(diagnostics.contains("Web2c Status Page") && diagnostics.contains("Web2cSession id: " + sessionId));
	}

	@Test
	public void checkAliveAnswersAlive()
	{
		// checkAlive needs no session.
		assertEquals("<return>alive</return>", Web2cTestServer.post("Web2c", "checkAlive"));
	}

	@Test
	public void unknownDeviceAddressGivesPageCreationError()
	{
		String page = getPage(openAsGuest("unknown.xml"), "unknown.xml", "0");
		// The page references an address that no device answers. It is still served, with a
		// creation error report that names that address.
		assertTrue(page.contains("Page creation error") && page.contains("Reasons identified:") && page.contains("TEST/NOSUCH/DEVICE/VALUE"));
	}

	@Test
	public void wrongOrEmptyPasswordAndUnknownUserAreRefused()
	{
		// A wrong password makes login return null.
		assertEquals(null, Web2cTestServer.login("Web2c", "operator", "wrong"));
		// A bare "login" post opens a session that is not logged in. Its id is then used for the
		// explicit <elogin> checks below.
		String sessionId = Web2cTestServer.post("Web2c", "login").replaceAll(".*<sessionId>(\\d+)</sessionId>.*", "$1");
		assertEquals("<return>refused: wrong password</return>", eLogin(sessionId, "operator", "wrong"));
		assertEquals("<return>refused: empty password</return>", eLogin(sessionId, "operator", ""));
		assertEquals("<return>refused: unknown user</return>", eLogin(sessionId, "nobody", "web2c"));
		// a session not logged in gets no page
		assertFalse(Web2cTestServer.get("Web2c", "(load)[" + sessionId + "]sample.xml,0").contains("<ldchck>"));
	}

	@Test
	public void unknownSessionIsRefused()
	{
		// Id 1 is used as a session the server does not know. Login, <ldchck> and (load) all
		// report it as unknown.
		assertEquals("<return>refused: unknown session</return>", eLogin("1", "operator", "web2c"));
		assertEquals("<return>unknown session</return>", Web2cTestServer.post("Web2c", "<ldchck><sessionId>1</sessionId></ldchck>"));
		assertTrue(Web2cTestServer.get("Web2c", "(load)[1]sample.xml,0").contains("Session unknown or expired"));
	}

	private static String eLogin(String sessionId, String userName, String password)
	{
		return Web2cTestServer.post("Web2c", "<elogin><sessionId>" + sessionId + "</sessionId><userName>" + userName + "</userName><password>" + password
			+ "</password></elogin>");
	}
}
