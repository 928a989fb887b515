package de.pellerio.web2cToolkit.web2cMessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.pellerio.web2cToolkit.Web2cTestServer;
import de.pellerio.web2cToolkit.web2c.web2cDeviceAccess.Web2cCommonDeviceAccess;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cKeyBoardListener;
import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import twitterstub.TwitterStandIn;

/**
 * Publishing device values on Twitter through the messenger's Twitter service, against the Twitter
 * stand-in on a free loopback port (twitter4j's own settings point it there) and the DOOCS and TINE
 * stand-ins. The service's init file is in the registry folder, its messenger.xml in a folder of the test.
 */
public class Web2cTwitterInterfaceTest {

	private static TwitterStandIn twitter;
	private Web2cTwitterInterface twitterInterface;

	@BeforeClass
	public static void startTwitterStandIn() throws Exception {
		// the registry folder (IWeb2cConstants.registryDir, fixed once per JVM) is the test server's
		Web2cTestServer.start();
		// twitter4j reads its settings once per JVM, when it is first used: one stand-in for all tests
		twitter = Web2cTestServer.getTwitterStandIn();
		Files.write(Paths.get(IWeb2cConstants.registryDir, "web2cTwitterTest.xml"),
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?><messenger><interface>twitter</interface><id>consumerKey</id>"
						+ "<password>consumerSecret</password><logging>yes</logging></messenger>").getBytes(StandardCharsets.UTF_8));
	}

	@Before
	public void createService() throws Exception {
		Path twitterDir = Files.createTempDirectory("twitterDir");
		Files.write(twitterDir.resolve("messenger.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><messenger><Twitter><caption>Stand-ins</caption>"
				+ "<line>Temperature: ,n.nn,doocs://TEST/MESSENGER/TWITTER/TEMPERATURE()</line>"
				+ "<line>Pressure: ,nnnn,tine:///TEST/Messenger/Twitter/Pressure()</line>"
				+ "<line>Mode: ,xxxx,doocs://TEST/MESSENGER/TWITTER/MODE()</line>"
				+ "</Twitter></messenger>").getBytes(StandardCharsets.UTF_8));
		Web2cKeyBoardListener listener = new Web2cKeyBoardListener();
		Web2cFileLogger logger = new Web2cFileLogger(Files.createTempFile("messengerLog", ".log").toString());
		Web2cCommonDeviceAccess deviceAccess = new Web2cCommonDeviceAccess(listener, logger, logger);
		twitterInterface = new Web2cTwitterInterface("web2cTwitterTest.xml", deviceAccess, twitterDir.toString(), logger);
	}

	/** Step 1 (arm) and step 2 (the account owner opens the authorization URL and grants access). */
	private void armAndGrantAccess() throws Exception {
		twitterInterface.armService();
		HttpURLConnection authorization = (HttpURLConnection) new URL(twitterInterface.getAuthorizationURL()).openConnection();
		assertEquals(200, authorization.getResponseCode());
		waitFor(() -> twitterInterface.getServiceAvailable(), 10000);
		// the service is available when messenger.xml is read; its updater is made right after
		Thread.sleep(500);
	}

	private static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(100);
	}

	@Test
	public void publishesDeviceValuesAndDestroysOldStatuses() throws Exception {
		twitter.addStatus("Stand-ins: statusOfAnEarlierRun");
		twitter.addStatus("Stand-ins: lastStatusOfAnEarlierRun");
		armAndGrantAccess();
		assertTrue(twitterInterface.getAuthorizationURL().startsWith(twitter.getTwitter4jProperties().getProperty("twitter4j.oauth.authorizationURL") + "?oauth_token="));

		twitterInterface.startPublishingStatus();
		assertTrue(waitForStarted());

		// the first status follows 90 s after the start
		String expected = "Stand-ins: Temperature: 21.75 Pressure: 1013 Mode: auto";
		waitFor(() -> twitter.getStatusTexts().contains(expected), 120000);
		List<String> online = twitter.getStatusTexts();
		assertEquals(expected, online.get(0));
		assertEquals(expected, twitterInterface.getMessage());
		// at the start, all but the newest status of the timeline are destroyed
		assertTrue(twitter.getDestroyedStatusTexts().contains("Stand-ins: statusOfAnEarlierRun"));
		assertEquals(List.of(expected, "Stand-ins: lastStatusOfAnEarlierRun"), online);
		twitterInterface.disarmService();
	}

	private boolean waitForStarted() throws InterruptedException {
		waitFor(() -> twitterInterface.getServiceStarted(), 5000);
		return twitterInterface.getServiceStarted();
	}

	@Test
	public void stopAndDisarmEndPublishing() throws Exception {
		armAndGrantAccess();
		twitterInterface.startPublishingStatus();
		assertTrue(waitForStarted());

		twitterInterface.stopPublishingStatus();
		waitFor(() -> !twitterInterface.getServiceStarted(), 5000);
		assertFalse(twitterInterface.getServiceStarted());
		twitterInterface.disarmService();
		assertFalse(twitterInterface.getServiceAvailable());
		twitterInterface.startPublishingStatus();
		assertFalse(twitterInterface.getServiceStarted());
	}

	@Test
	public void publishingWithoutGrantedAccessMakesServiceUnavailable() throws Exception {
		twitterInterface.armService();
		waitFor(() -> twitterInterface.getServiceAvailable(), 10000);
		assertTrue(twitterInterface.getServiceAvailable());
		Thread.sleep(500);
		int statuses = twitter.getStatusTexts().size();

		// the owner never opened the authorization URL: the access token is refused
		twitterInterface.startPublishingStatus();

		assertFalse(twitterInterface.getServiceAvailable());
		assertFalse(twitterInterface.getServiceStarted());
		assertEquals(statuses, twitter.getStatusTexts().size());
	}
}
