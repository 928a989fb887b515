/*
 * Talks to the gateway servlet the way a client program does. A session id comes from loginGuest
 * or Web2cTestServer.login, and every read, write or logout is an action post that carries that id
 * and one request string. A bare address reads the value with its time stamp, and an address
 * followed by a value in parentheses writes that value. Logout removes the session along with the
 * monitors its reads set up, which a second session checks on the diagnostics page.
 */
package de.pellerio.web2cToolkit.web2cGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.pellerio.web2cToolkit.Web2cTestServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Jobs of the gateway, as a program does them over HTTP: log in, read and write device values of the
 * DOOCS and TINE stand-ins, log out.
 */
public class Web2cGatewayTest
{
	private static final String SERVLET = "Web2cGateway";
	/**
	 * A read answers exactly one value element followed by a numeric time stamp, and group 1 is
	 * the value text.
	 */
	private static final Pattern VALUE  = Pattern.compile("<value>(.*)</value><timeStamp>(\\d+)</timeStamp>");

	@Test
	public void guestLoginReadsWithoutPassword()
	{
		String reply = action(loginGuest(), "doocs://TEST/SAMPLE/SETTINGS/LEVEL");
		assertTrue(reply, VALUE.matcher(reply).matches());
	}

	@Test
	public void registeredUserLogsInAndWrongPasswordIsRefused()
	{
		assertNotNull(Web2cTestServer.login(SERVLET, "operator", "web2c"));
		// A wrong password gives null where a session id would be.
		assertNull(Web2cTestServer.login(SERVLET, "operator", "wrong"));
	}

	@Test
	public void doocsAndTineValuesChange() throws InterruptedException
	{
		String sessionId = loginGuest();
		for (String uri : new String[] { "doocs://TEST/SAMPLE/SIGNALS/SINE", "tine:///TEST/SimServer/SineGen0/Sine" })
		{
			String first = value(action(sessionId, uri));
			// Parsing makes the test fail if the first reading is not a number.
			Double.parseDouble(first);
			String second = first;
			// Polls every 100 ms, up to 50 times (about 5 s), until the reading changes.
			for (int i = 0; i < 50 && second.equals(first); i++)
			{
				Thread.sleep(100);
				second = value(action(sessionId, uri));
			}
			assertFalse(uri + " stays at " + first, second.equals(first));
		}
	}

	@Test
	public void writtenValueIsReadBackAtOnce()
	{
		String sessionId = Web2cTestServer.login(SERVLET, "operator", "web2c");
		String[][] writes = { { "doocs://TEST/SAMPLE/SETTINGS/SETPOINT", "17.25" }, { "tine:///TEST/SimServer/SineGen0/Setpoint", "77" } };
		for (String[] write : writes)
		{
			// Reads once before writing; the write must then answer done, and the next read must
			// equal the written number with a delta of 0.
			value(action(sessionId, write[0]));
			assertEquals("<return>done</return>", action(sessionId, write[0] + "(" + write[1] + ")"));
			assertEquals(write[0], Double.parseDouble(write[1]), Double.parseDouble(value(action(sessionId, write[0]))), 0.0);
		}
	}

	@Test
	public void unknownAddressGivesErrorReply()
	{
		String sessionId = loginGuest();
		String reply = action(sessionId, "doocs://TEST/SAMPLE/NOSUCH/DEVICE");
		// The error text must begin with the full address as sent, and startsWith leaves room for
		// anything after it.
		assertTrue(reply, reply.startsWith("<return>error: unknown address doocs://TEST/SAMPLE/NOSUCH/DEVICE"));
		reply = action(sessionId, "tine:///TEST/SimServer/NoSuchDevice/Sine");
		assertTrue(reply, reply.startsWith("<return>error: unknown address tine:///TEST/SimServer/NoSuchDevice/Sine"));
		reply = action(sessionId, "tine:///TEST/NoServer/NoDev/Sine");
		assertTrue(reply, reply.startsWith("<return>error: unknown address tine:///TEST/NoServer/NoDev/Sine"));
		// The guest session is logged out after the errors, and a new guest login must still
		// succeed.
		assertEquals("<return>removed</return>", action(sessionId, "logout"));
		loginGuest();
	}

	@Test
	public void logoutEndsSessionAndReleasesItsMonitors()
	{
		// An operator session reads the diagnostics page because the guest session under test is
		// logged out before the second look.
		String observer = Web2cTestServer.login(SERVLET, "operator", "web2c");
		String sessionId = loginGuest();
		action(sessionId, "doocs://TEST/SAMPLE/SIGNALS/COUNTER");
		action(sessionId, "tine:///TEST/SimServer/SineGen0/Ramp");
		String before = Web2cTestServer.get(SERVLET, "(page)[" + observer + "]DiagnosticsPage,0");
		assertTrue(before, before.contains("Web2cGatewaySession id: " + sessionId));
		// Each read address shows up as a monitor with this session as its single requester.
		assertTrue(before, before.contains("Monitor established for: doocs://TEST/SAMPLE/SIGNALS/COUNTER, Number of requesters: 1"));
		assertTrue(before, before.contains("Monitor established for: tine:///TEST/SimServer/SineGen0/Ramp, Number of requesters: 1"));

		assertEquals("<return>removed</return>", action(sessionId, "logout"));
		String after = Web2cTestServer.get(SERVLET, "(page)[" + observer + "]DiagnosticsPage,0");
		assertFalse(after, after.contains("Web2cGatewaySession id: " + sessionId));
		assertFalse(after, after.contains("SIGNALS/COUNTER"));
		assertFalse(after, after.contains("SineGen0/Ramp"));
		// After logout the session id is unknown, and the action answers with the text null.
		assertEquals("null", action(sessionId, "doocs://TEST/SAMPLE/SIGNALS/COUNTER"));
	}

	private static String loginGuest()
	{
		String reply = Web2cTestServer.post(SERVLET, "loginGuest");
		Matcher sessionId = Pattern.compile("<return><sessionId>(\\d+)</sessionId></return>").matcher(reply);
		assertTrue(reply, sessionId.matches());
		return sessionId.group(1);
	}

	private static String action(String sessionId, String request)
	{
		return Web2cTestServer.post(SERVLET, "<action><sessionId>" + sessionId + "</sessionId><value>" + request + "</value><timeStamp>"
				+ System.currentTimeMillis() + "</timeStamp></action>");
	}

	private static String value(String reply)
	{
		Matcher value = VALUE.matcher(reply);
		assertTrue(reply, value.matches());
		return value.group(1);
	}
}
