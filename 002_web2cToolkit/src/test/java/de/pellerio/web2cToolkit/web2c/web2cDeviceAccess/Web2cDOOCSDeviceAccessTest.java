package de.pellerio.web2cToolkit.web2c.web2cDeviceAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.pellerio.web2cToolkit.Web2cTestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each servlet holds its own DOOCS device access; a link released in one must not stop the same address in another.
 */
public class Web2cDOOCSDeviceAccessTest
{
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
		assertEquals(0, releasing.registerMonitor(ADDRESS + "()"));
		assertEquals(0, keeping.registerMonitor(ADDRESS + "()"));
		Thread.sleep(200);

		releasing.closeMonitorLink(ADDRESS);
		String before = keeping.getMonitorData(ADDRESS + "()");
		String after = before;
		for (int i = 0; i < 30 && after.equals(before); i++)
		{
			Thread.sleep(100);
			after = keeping.getMonitorData(ADDRESS + "()");
		}
		assertFalse("the monitor stays at " + before, after.equals(before));
		keeping.closeMonitorLink(ADDRESS);
	}
}
