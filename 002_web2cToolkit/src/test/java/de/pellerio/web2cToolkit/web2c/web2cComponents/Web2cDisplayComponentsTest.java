package de.pellerio.web2cToolkit.web2c.web2cComponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import de.pellerio.web2cToolkit.Web2cTestServer;
import de.pellerio.web2cToolkit.web2c.web2cVideoUtilities.Web2cCommonVideoConnector;
import de.pellerio.web2cToolkit.web2cUtil.web2cEscape.Web2cASCIICharacterEscaper;

/**
 * The jobs of the display components on the sample page userdocs/components.xml (real data from the DOOCS and TINE
 * stand-ins), done as the page script does them: polling &lt;update&gt;, posting &lt;action&gt; and fetching &lt;vimg&gt;.
 */
public class Web2cDisplayComponentsTest {

	private static final Web2cASCIICharacterEscaper escaper = new Web2cASCIICharacterEscaper();

	/** Session of the user "operator" (expert on the sample page). */
	private static String sessionId;

	@BeforeClass
	public static void openPage() throws Exception {
		Web2cTestServer.start();
		sessionId = Web2cTestServer.login("Web2c", "operator", "web2c");
		loadPage(sessionId);
	}

	/** Builds the session's page as the loading page does and waits for its first update. */
	private static void loadPage(String session) throws Exception {
		Web2cTestServer.get("Web2c", "(load)[" + session + "]components.xml,0");
		Matcher label = null;
		for (int i = 0; i < 3 && label == null; i++)
			label = awaitValue(session, "mainPage_label1", "Sample components");
		assertNotNull(label);
	}

	/** The page's current updates, decoded once as the page script does with the whole answer. */
	private static String updates(String session) {
		String answer = Web2cTestServer.post("Web2c", "<update><sessionId>" + session + "</sessionId><timeStamp>" + System.currentTimeMillis()
				+ "</timeStamp></update>");
		if (!answer.startsWith("<return>") || !answer.endsWith("</return>"))
			return "";
		return escaper.decodeString(answer.substring(8, answer.length() - 9));
	}

	/** Value and styles of one element's update, groups 1 and 2; null without an update for the element. */
	private static Matcher update(String updates, String elementId) {
		Matcher matcher = Pattern.compile("<update><id>" + Pattern.quote(elementId) + "</id><value>(.*?)</value>(.*?)</update>").matcher(updates);
		return matcher.find() ? matcher : null;
	}

	/** Polls the updates (up to 10 s) until the element's value, decoded when escaped, contains the text; returns the update. */
	private static Matcher awaitValue(String session, String elementId, String text) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Matcher matcher = update(updates(session), elementId);
			if (matcher != null && decoded(matcher.group(1)).contains(text))
				return matcher;
			Thread.sleep(200);
		}
		return null;
	}

	private static String decoded(String value) {
		return value.startsWith("%") ? escaper.decodeString(value) : value;
	}

	private static void action(String session, String elementId, String value) {
		Web2cTestServer.post("Web2c", "<action><sessionId>" + session + "</sessionId><value>" + value + "</value><id>" + elementId + "</id><timeStamp>"
				+ System.currentTimeMillis() + "</timeStamp></action>");
	}

	@Test
	public void valueListFollowsItsDevices() throws Exception {
		// cell 0 shows TEST/SAMPLE/SIGNALS/SINE (amplitude 10, period 60 s) in the format 0.00, below the alarm threshold
		String first = decoded(update(updates(sessionId), "mainPage_valueList1_cell0").group(1));
		Thread.sleep(2500);
		Matcher next = update(updates(sessionId), "mainPage_valueList1_cell0");

		assertTrue(first, first.matches("-?\\d+\\.\\d\\d"));
		assertTrue(!decoded(next.group(1)).equals(first));
		assertTrue(next.group(2), next.group(2).startsWith("<style>color,green</style>"));
	}

	@Test
	public void sliderWritesToTheDevice() throws Exception {
		action(sessionId, "mainPage_slider1", "7.5");

		assertNotNull(awaitValue(sessionId, "mainPage_slider1_value", "7.5"));
	}

	@Test
	public void sliderRefusesValueOutsideItsRange() throws Exception {
		action(sessionId, "mainPage_slider1", "12");
		assertNotNull(awaitValue(sessionId, "mainPage_slider1_value", "12"));

		action(sessionId, "mainPage_slider1", "25");
		Thread.sleep(2500);

		assertEquals("12", decoded(update(updates(sessionId), "mainPage_slider1_value").group(1)).replaceAll("\\.0*$", ""));
	}

	@Test
	public void inputWritesToTheDevice() throws Exception {
		// the page script sends the text escaped, each character as "%" and its hex code
		action(sessionId, "mainPage_input1", escaper.encodeString("hello <web2c>"));

		assertNotNull(awaitValue(sessionId, "mainPage_input1_value", "hello <web2c>"));
	}

	@Test
	public void inputRefusesTextLongerThanItsFieldLength() throws Exception {
		action(sessionId, "mainPage_input1", escaper.encodeString("short"));
		assertNotNull(awaitValue(sessionId, "mainPage_input1_value", "short"));

		action(sessionId, "mainPage_input1", escaper.encodeString("a text of more than thirty-two characters"));
		Thread.sleep(2500);

		assertEquals("short", decoded(update(updates(sessionId), "mainPage_input1_value").group(1)));
	}

	@Test
	public void labelShowsCaptionAndConditionColours() throws Exception {
		// the condition TEST/SAMPLE/COMPONENTS/STATE()=1 holds for the stand-in's initial value
		Matcher label = awaitValue(sessionId, "mainPage_label1", "Sample components");

		assertTrue(label.group(2), label.group(2).endsWith("<style>color,red</style><style>background-color,yellow</style>"));
	}

	@Test
	public void twoSessionsSeeEachOthersChatLines() throws Exception {
		String open = Web2cTestServer.get("Web2c", "(open)components.xml,0");
		Matcher guest = Pattern.compile("\\(load\\)\\[(\\d+)\\]").matcher(open);
		assertTrue(open, guest.find());
		String guestSession = guest.group(1);
		loadPage(guestSession);

		action(sessionId, "mainPage_chat1", escaper.encodeString("operator here"));
		action(guestSession, "mainPage_chat1", escaper.encodeString("guest here"));

		assertNotNull(awaitValue(guestSession, "mainPage_chat1_text", "operator: operator here"));
		Matcher operatorView = awaitValue(sessionId, "mainPage_chat1_text", "guest: guest here");
		assertNotNull(operatorView);
		// prompt "message": entries with time stamps, newest first
		String conversation = decoded(operatorView.group(1));
		assertTrue(conversation, conversation.indexOf("guest: guest here") < conversation.indexOf("operator: operator here"));
	}

	@Test
	public void videoShowsAChangingPicture() throws Exception {
		byte[] first = new byte[0];
		byte[] next = new byte[0];
		// the first request creates the image cache, whose updater then fetches a frame every second
		for (int i = 0; i < 50 && (first.length == 0 || next.length == 0 || Arrays.equals(first, next)); i++) {
			byte[] frame = Web2cTestServer.getBytes("Web2c", "<vimg><sessionId>" + sessionId + "</sessionId><id>mainPage_video1</id><timeStamp>"
					+ System.currentTimeMillis() + "</timeStamp></vimg>");
			if (first.length == 0)
				first = frame;
			else
				next = frame;
			Thread.sleep(300);
		}

		assertNotNull(ImageIO.read(new ByteArrayInputStream(first)));
		assertNotNull(ImageIO.read(new ByteArrayInputStream(next)));
		assertTrue(!Arrays.equals(first, next));
		assertTrue(update(updates(sessionId), "mainPage_video1").group(1).startsWith("<vimg><sessionId>" + sessionId + "</sessionId><id>mainPage_video1</id>"));
	}

	@Test
	public void videoSourceAfterAnAddressWithoutDeviceIsStillReached() {
		Web2cCommonVideoConnector connector = new Web2cCommonVideoConnector();
		assertThrows(RuntimeException.class, () -> connector.connectToVideoSource("tine:///TEST/VIDEO/Frame"));

		connector.connectToVideoSource("tine:///TEST/VIDEO/CAM1/Frame");
		assertEquals("Test camera 1 (320x240 moving test pattern)", connector.getDescription("tine:///TEST/VIDEO/CAM1/Frame"));
	}

	@Test
	public void extensionComponentShowsWhatTheExtensionComputes() throws Exception {
		// userdocs/meanExtension.xml: the mean of TEST/SAMPLE/COMPONENTS/INPUT1 (4) and INPUT2 (10)
		assertNotNull(awaitValue(sessionId, "mainPage_mean1", "7.00"));
	}
}
