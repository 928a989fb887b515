/*
 * Drives the archive viewer servlet with the same HTTP requests its sample page sends. Each test
 * opens a fresh session with openPage and turns channel indices into a trace list through the
 * channelNames action. That list goes, together with a time window, into a plot or text request.
 * Plots are polled until the servlet answers with non-empty bytes, and tables until the loading
 * placeholder is gone. A chart is told from the error image by the alpha of its top-left pixel.
 * One test calls the DOOCS archive access directly to check that the samples it returns stay
 * within the requested bounds.
 */
package de.pellerio.web2cToolkit.web2cArchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.pellerio.web2cToolkit.Web2cTestServer;
import de.pellerio.web2cToolkit.web2cArchive.web2cArchiveAccess.Web2cDOOCSArchiveAcess;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Jobs of the archive viewer, through the servlet as the sample page userdocs/archive.xml drives it in a
 * browser: the requests are the ones its JavaScript sends.
 */
public class Web2cArchiveViewerTest
{
	private static final String SERVLET  = "Web2cArchiveViewer";
	private static final String SELECTOR = "archiveViewerPage_selector";
	private static final String PLOT     = "archiveViewerPage_plot";
	/**
	 * One hour in milliseconds; the windows run from now minus HOUR or 24 * HOUR up to now.
	 */
	private static final long   HOUR     = 3600000L;

	@Test
	public void defaultSelectionPlotsAtOnce() throws Exception
	{
		String[] session = openPage();
		// The page names its generated script with a numeric suffix, so the test finds it by
		// pattern and fetches it relative to the server root.
		Matcher script = Pattern.compile("src=\"(web2cdocs/Web2cArchiveViewer_\\d+\\.js)\"").matcher(session[1]);
		assertTrue(session[1], script.find());
		String javaScript = fetch(script.group(1));
		assertTrue(javaScript.contains("var archiveViewerPage_defaultSelection = true;"));
		assertTrue(javaScript.contains("function archiveViewerPage_getDataAsPlot()"));

		// Uses the channels the page preselects, so the plot covers exactly the default selection
		// that the script's flag announces.
		String traces = channelNames(session[0], selectedChannels(session[1]));
		assertTrue(traces, traces.contains("<uri>doocs:///TEST/SAMPLE/SIGNALS/SINE</uri>"));
		assertTrue(traces, traces.contains("<uri>tine:///TEST/SimServer/SineGen0/Sine</uri>"));
		long now = System.currentTimeMillis();
		assertFalse("error image instead of a chart", isErrorImage(plot(session[0], traces, now - 24 * HOUR, now)));
	}

	@Test
	public void otherChannelsAndWindowReplot() throws Exception
	{
		String[] session = openPage();
		long now = System.currentTimeMillis();
		// This first plot, of the default selection over 24 hours, only serves as the reference
		// that the second plot must differ from.
		byte[] first = plot(session[0], channelNames(session[0], selectedChannels(session[1])), now - 24 * HOUR, now);

		// The indices are option values of the page's channel list, and here 1 and 5 must map to
		// the two ramp channels.
		String traces = channelNames(session[0], "1,5");
		assertTrue(traces, traces.contains("<name>DOOCS ramp</name>") && traces.contains("<name>TINE ramp</name>"));
		byte[] second = plot(session[0], traces, now - HOUR, now);
		assertFalse("error image instead of a chart", isErrorImage(second));
		// Different channels over a one-hour window must give different image bytes, which shows
		// that the servlet does not answer the first image again.
		assertFalse("the same plot again", Arrays.equals(first, second));
	}

	@Test
	public void zoomActionAnswersDataAreaOfThePlot() throws Exception
	{
		String[] session = openPage();
		long now = System.currentTimeMillis();
		// A plot must exist in the session before the zoomBounds action can report its data area.
		plot(session[0], channelNames(session[0], "0"), now - HOUR, now);

		// The answer must be exactly one zoom element whose four bounds are unsigned integers.
		String zoom = Web2cTestServer.post(SERVLET, "<action><sessionId>" + session[0] + "</sessionId><value>zoomBounds</value><value>" + PLOT
				+ "</value><value></value><value></value><timeStamp>" + System.currentTimeMillis() + "</timeStamp></action>");
		Matcher bounds = Pattern.compile("<zoom><tstart>(\\d+)</tstart><twidth>(\\d+)</twidth><ystart>(\\d+)</ystart><ywidth>(\\d+)</ywidth></zoom>").matcher(zoom);
		assertTrue(zoom, bounds.matches());
		// Only the widths, groups 2 and 4, must be positive; the starts may be 0.
		assertTrue(zoom, Integer.parseInt(bounds.group(2)) > 0 && Integer.parseInt(bounds.group(4)) > 0);
	}

	@Test
	public void tableListsNameValueAndTimeOfEachSample() throws Exception
	{
		String[] session = openPage();
		long now = System.currentTimeMillis();
		// Channels 4 and 1 are requested, and the row checks below accept only the names TINE sine
		// and DOOCS ramp.
		String request = textRequest(session[0], channelNames(session[0], "4,1"), now - HOUR, now);

		// A plain GET with the request URL-encoded in param shows what a browser first receives:
		// an HTML page with the loading text.
		HttpURLConnection loading = (HttpURLConnection) new URL(Web2cTestServer.start() + "/" + SERVLET + "?param="
				+ URLEncoder.encode(request, "UTF-8")).openConnection();
		String loadingPage = read(loading.getInputStream());
		assertTrue(loadingPage, loadingPage.contains("Table loading..."));
		assertTrue(loading.getContentType(), loading.getContentType().startsWith("text/html"));

		String table = Web2cTestServer.get(SERVLET, request);
		// Repeats the request once a second, up to 30 times, until the answer is the table instead
		// of the loading text.
		for (int i = 0; i < 30 && table.contains("Table loading..."); i++)
		{
			Thread.sleep(1000);
			table = Web2cTestServer.get(SERVLET, request);
		}
		// The table is text separated by a comma and a space, with a header line, and an hour of
		// data must give more than ten rows.
		String[] lines = table.trim().split("\r?\n");
		assertEquals("Description, Value, Time, Timestamp/ms", lines[0]);
		assertTrue(table, lines.length > 10);
		for (int i = 1; i < lines.length; i++)
		{
			String[] field = lines[i].split(", ");
			assertEquals(lines[i], 4, field.length);
			// TINE sine values must lie within plus or minus 10 and DOOCS ramp values must be at
			// most 100; a row with any other name fails.
			assertTrue(lines[i], field[0].equals("TINE sine") ? Math.abs(Double.parseDouble(field[1])) <= 10.0
					: field[0].equals("DOOCS ramp") && Double.parseDouble(field[1]) <= 100.0);
			long time = Long.parseLong(field[3]);
			// The millisecond stamp in the fourth field must fall inside the requested hour, with
			// 1 s of slack at each end.
			assertTrue(lines[i], time >= now - HOUR - 1000 && time <= now + 1000);
		}
		assertTrue(table, table.contains("TINE sine, ") && table.contains("DOOCS ramp, "));
	}

	@Test
	public void doocsArchiveReadStaysInsideTheWindow()
	{
		// the servlets' constants take the test server's registry folder only if it starts before they are loaded
		Web2cTestServer.start();
		// bounds a minute past a multiple of 2^17 ms, where a float would round them down by that minute
		long to = (System.currentTimeMillis() / 131072 - 1) * 131072 + 60000;
		// The window spans 2 * 131072 ms and ends at the offset bound. For example, with now /
		// 131072 = 10, to = 9 * 131072 + 60000 = 1239648 and from = 1239648 - 262144 = 977504.
		long from = to - 2 * 131072;
		// The archive address carries the window in milliseconds, as from;to in parentheses after
		// the channel.
		String data = new Web2cDOOCSArchiveAcess().getArchiveData("/TEST/SAMPLE/SIGNALS/RAMP(" + from + ";" + to + ")");
		Matcher time = Pattern.compile("<timeStamp>([^<]*)</timeStamp>").matcher(data);
		assertTrue(data, time.find());
		do
		{
			// The stamps come back as seconds that may have a fraction, and the bounds are
			// compared after integer division by 1000, which truncates them.
			double seconds = Double.parseDouble(time.group(1));
			assertTrue(data, seconds >= from / 1000 && seconds <= to / 1000);
		}
		while (time.find());
	}

	@Test
	public void channelWithoutArchiveGivesErrorImageAndMessage() throws Exception
	{
		String[] session = openPage();
		// Index 7 must be the MESSAGE setting, whose plot is expected to fail.
		String traces = channelNames(session[0], "7");
		assertTrue(traces, traces.contains("<uri>doocs:///TEST/SAMPLE/SETTINGS/MESSAGE</uri>"));
		long now = System.currentTimeMillis();
		assertTrue("a chart instead of the error image", isErrorImage(plot(session[0], traces, now - HOUR, now)));

		String request = textRequest(session[0], traces, now - HOUR, now);
		String table = Web2cTestServer.get(SERVLET, request);
		for (int i = 0; i < 30 && table.contains("Table loading..."); i++)
		{
			Thread.sleep(1000);
			table = Web2cTestServer.get(SERVLET, request);
		}
		// For this channel the text job ends in a fixed error line instead of a table.
		assertEquals("Error generating table!", table.trim());
	}

	@Test
	public void diagnosticsPageShowsTheArchiveViewerSessions() throws Exception
	{
		String[] session = openPage();
		// A page request for DiagnosticsPage yields the servlet's status page, which lists its
		// sessions.
		String diagnostics = Web2cTestServer.get(SERVLET, "(page)[" + session[0] + "]DiagnosticsPage,0");
		assertTrue(diagnostics, diagnostics.contains("Web2cArchiveViewer Status Page"));
		assertTrue(diagnostics, diagnostics.contains("Web2cArchiveViewerSession id: " + session[0]));
	}

	/**
	 * Opens the sample page as a browser does after (open): returns the session id and the page.
	 */
	private static String[] openPage() throws Exception
	{
		// The (open) answer contains a (load) request with the new session id in brackets. The
		// (load) request then starts building the page, and (page) is repeated every 200 ms, up to
		// 100 times, until the closing html tag arrives.
		String answer = Web2cTestServer.get(SERVLET, "(open)archive.xml,0");
		Matcher load = Pattern.compile("\\(load\\)\\[(\\d+)\\]").matcher(answer);
		assertTrue(answer, load.find());
		String sessionId = load.group(1);
		Web2cTestServer.get(SERVLET, "(load)[" + sessionId + "]archive.xml,0");
		String page = Web2cTestServer.get(SERVLET, "(page)[" + sessionId + "]archive.xml,0");
		for (int i = 0; i < 100 && !page.contains("</html>"); i++)
		{
			Thread.sleep(200);
			page = Web2cTestServer.get(SERVLET, "(page)[" + sessionId + "]archive.xml,0");
		}
		assertTrue(page, page.contains(SELECTOR + "_channels"));
		return new String[] { sessionId, page };
	}

	/**
	 * The indices of the channels selected in the page's channel list.
	 */
	private static String selectedChannels(String page)
	{
		// Cuts the page from the channel list's id attribute to the next closing select tag, so
		// that only the list's options are scanned.
		String list = page.substring(page.indexOf("id=\"" + SELECTOR + "_channels\""), page.indexOf("</select>", page.indexOf(SELECTOR + "_channels")));
		// Joins the values of the options marked selected with commas; for example, selected
		// options 0 and 4 give "0,4", and no selected option gives the empty string.
		Matcher option = Pattern.compile("<option value=\"(\\d+)\"[^>]*selected>").matcher(list);
		StringBuilder selection = new StringBuilder();
		while (option.find())
			selection.append(selection.length() == 0 ? "" : ",").append(option.group(1));
		return selection.toString();
	}

	/**
	 * The selector's channelNames action, as its plot button sends it.
	 */
	private static String channelNames(String sessionId, String selection)
	{
		// The answer is trace XML with name and uri elements, which plot and textRequest embed
		// unchanged.
		return Web2cTestServer.post(SERVLET, "<action><sessionId>" + sessionId + "</sessionId><value>channelNames</value><value>" + SELECTOR
				+ "</value><value>default</value><value>" + selection + "</value><timeStamp>" + System.currentTimeMillis() + "</timeStamp></action>");
	}

	/**
	 * The plot image, requested again every second while it is generated (as the page's image does on error).
	 */
	private static byte[] plot(String sessionId, String traces, long from, long to) throws InterruptedException
	{
		for (int i = 0; i < 30; i++)
		{
			// An empty answer means the image is not ready yet; the values after the window are 0
			// and 100, the same as in textRequest.
			byte[] image = Web2cTestServer.getBytes(SERVLET, "<plot><sessionId>" + sessionId + "</sessionId><id>" + PLOT + "</id><value>" + traces
					+ "</value><value>" + from + "</value><value>" + to + "</value><value>0</value><value>100</value><timeStamp>"
					+ System.currentTimeMillis() + "</timeStamp></plot>");
			if (image.length > 0)
				return image;
			Thread.sleep(1000);
		}
		// After 30 empty answers, about 30 s, the test fails.
		throw new AssertionError("no plot within 30 s");
	}

	private static String textRequest(String sessionId, String traces, long from, long to)
	{
		return "<text><sessionId>" + sessionId + "</sessionId><id>" + PLOT + "</id><value>" + traces + "</value><value>" + from + "</value><value>" + to
				+ "</value><value>0</value><value>100</value><timeStamp>" + System.currentTimeMillis() + "</timeStamp></text>";
	}

	/**
	 * The error image has a transparent background, a chart an opaque one.
	 */
	private static boolean isErrorImage(byte[] png) throws IOException
	{
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		assertNotNull("not an image", image);
		// Shifting the ARGB pixel right by 24 keeps only its alpha, and 0 means a fully
		// transparent corner.
		return (image.getRGB(0, 0) >>> 24) == 0;
	}

	private static String fetch(String path) throws IOException
	{
		// start() returns the server's base URL, so the path is resolved against it.
		return read(new URL(Web2cTestServer.start() + "/" + path).openStream());
	}

	private static String read(InputStream in) throws IOException
	{
		try (InputStream stream = in)
		{
			// ISO-8859-1 maps each byte to exactly one char, so reading never fails on undecodable
			// bytes.
			return new String(stream.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}
}
