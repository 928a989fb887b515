/*
 * Runs tests.TestTineAsync to its exit, then scans its output. It counts the callback lines in
 * total and those after the END line, and requires one format line.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Runs tests.TestTineAsync as its own process, since it ends with System.exit (about 20 s).
 */
public class TestTineAsyncTest {

	@Test(timeout = 90000)
	public void linkCallsBackForTwentySecondsThenIsCancelled() throws Exception {
		List<String> lines;
		try (RunningProgram program = new RunningProgram("tests.TestTineAsync")) {
			// A run still going after 60 s yields -1, which fails this assertion.
			assertEquals("exit code, -1 if TestTineAsync did not end", 0, program.awaitEnd(60));
			lines = program.lines();
		}
		int callbacks = 0;
		int callbacksAfterEnd = 0;
		boolean ended = false;
		for (String line : lines) {
			// ended stays true from the first END line on, so later callbacks count as after the
			// end.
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
