/*
 * Checks the DOOCS device access against the running test server in two ways. Two instances built
 * with the same "doocs" argument monitor one address, and closing the link in one must leave the
 * other still receiving changing values. The history XML of a monitored counter must carry time
 * stamps in nondecreasing order. Each test registers its monitors, waits for data, reads it, and
 * then closes its own links.
 */
package de.pellerio.web2cToolkit.web2c.web2cDeviceAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.pellerio.web2cToolkit.Web2cTestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each servlet holds its own DOOCS device access; a link released in one must not stop the same address in another.
 */
public class Web2cDOOCSDeviceAccessTest
{
	/**
	 * The monitor calls take this address with "()" appended, while closeMonitorLink takes it
	 * bare.
	 */
	private static final String ADDRESS = "TEST/SAMPLE/SIGNALS/SINE";

	/** The toolkit's constants take the test server's registry folder only if it starts before they are loaded. */
	@BeforeClass
	public static void startServerFirst()
	{
		Web2cTestServer.start();
	}

	@Test
	public void releasingALinkLeavesTheOtherServletsMonitorRunning() throws InterruptedException
	{
		Web2cDOOCSDeviceAccess releasing = new Web2cDOOCSDeviceAccess("doocs");
		Web2cDOOCSDeviceAccess keeping = new Web2cDOOCSDeviceAccess("doocs");
		// registerMonitor answers 0 when the monitor is set up; the 200 ms sleep lets first values
		// arrive before one link is dropped.
		assertEquals(0, releasing.registerMonitor(ADDRESS + "()"));
		assertEquals(0, keeping.registerMonitor(ADDRESS + "()"));
		Thread.sleep(200);

		releasing.closeMonitorLink(ADDRESS);
		String before = keeping.getMonitorData(ADDRESS + "()");
		String after = before;
		// Polls up to 30 times at 100 ms, about 3 s, and stops as soon as the reading differs from
		// the one taken right after the release.
		for (int i = 0; i < 30 && after.equals(before); i++)
		{
			Thread.sleep(100);
			after = keeping.getMonitorData(ADDRESS + "()");
		}
		assertFalse("the monitor stays at " + before, after.equals(before));
		keeping.closeMonitorLink(ADDRESS);
	}

	@Test
	public void historyIsInTimeOrder() throws InterruptedException
	{
		Web2cDOOCSDeviceAccess access = new Web2cDOOCSDeviceAccess("doocs");
		assertEquals(0, access.registerMonitor("TEST/SAMPLE/SIGNALS/COUNTER()"));
		// Waiting 2.5 s lets several counter samples collect in the history before it is read.
		Thread.sleep(2500);
		Matcher timeStamp = Pattern.compile("<timeStamp>(\\d+)</timeStamp>").matcher(access.getHistory("TEST/SAMPLE/SIGNALS/COUNTER()"));
		// Starting at 0 lets the first stamp pass the order check, and the final assertion on
		// previous then proves that at least one positive stamp was found.
		long previous = 0;
		while (timeStamp.find())
		{
			long next = Long.parseLong(timeStamp.group(1));
			assertTrue(previous + " before " + next, next >= previous);
			previous = next;
		}
		assertTrue(previous > 0);
		access.closeMonitorLink("TEST/SAMPLE/SIGNALS/COUNTER");
	}
}
