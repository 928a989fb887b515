package tests;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TestDoocsAsync2Test {

	/**
	 * The program runs 30 s; the test stops it once the history and a few monitor callbacks
	 * (one a second) are printed.
	 */
	@Test(timeout = 60000)
	public void historyThenMonitorCallbacks() throws Exception {
		try (RunningProgram program = new RunningProgram("tests.TestDoocsAsync2")) {
			List<String> lines = program.awaitLines(line -> line.startsWith("TINE 4 callback -> "), 3, 20);
			assertTrue(String.join("\n", lines), lines.get(0).startsWith("TineGetHist -> "));
			String[] history = lines.get(0).substring("TineGetHist -> ".length()).split(" ");
			assertTrue("history entries: " + history.length, history.length > 900);
			assertTrue(Arrays.stream(history).allMatch(entry -> entry.matches("\\d+:[-0-9.E]+")));
			assertTrue(String.join("\n", lines), lines.subList(1, 4).stream()
					.allMatch(line -> line.matches("TINE 4 callback -> [-0-9.E]+")));
			assertTrue(String.join("\n", lines), lines.subList(1, 4).stream().distinct().count() > 1);
		}
	}
}
