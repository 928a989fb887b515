package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Runs tests.TestTineAsync as its own process, since it ends with System.exit (about 20 s).
 */
public class TestTineAsyncTest {

	@Test(timeout = 90000)
	public void linkCallsBackForTwentySecondsThenIsCancelled() throws Exception {
		File output = File.createTempFile("TestTineAsync", ".txt");
		output.deleteOnExit();
		Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "tests.TestTineAsync").redirectErrorStream(true)
				.redirectOutput(output).start();
		assertTrue("TestTineAsync did not end", process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());

		List<String> lines = Files.readAllLines(output.toPath(), StandardCharsets.UTF_8);
		int callbacks = 0;
		int callbacksAfterEnd = 0;
		boolean ended = false;
		for (String line : lines) {
			ended |= line.equals("This is the END");
			if (line.equals("Callback: /PETRA/NEG.STROMKREISE/OL151.6-OL129.3 :success")) {
				callbacks++;
				callbacksAfterEnd += ended ? 1 : 0;
			}
		}
		assertTrue(String.join("\n", lines), ended);
		assertTrue("callbacks: " + callbacks, callbacks >= 15);
		assertTrue("callbacks after the END line: " + callbacksAfterEnd, callbacksAfterEnd >= 5);
		assertTrue(lines.stream().anyMatch(line -> line.matches("2 -> \\d; ID=\\d+; format=254")));
	}
}
