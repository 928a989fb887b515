package tests;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class TestDoocsAsyncChannelTest {

	/**
	 * The program runs until it is stopped; the test stops it after the first printed change (the
	 * first callback comes at once and differs from the start value 0).
	 */
	@Test(timeout = 60000)
	public void printsChangesOfTheMonitoredValue() throws Exception {
		try (RunningProgram program = new RunningProgram("tests.TestDoocsAsyncChannel")) {
			List<String> lines = program.awaitLines(line -> line.startsWith("Old data= "), 1, 20);
			assertTrue(String.join("\n", lines), lines.get(0).matches("Old data= 0 -> [1-9]\\d* T=\\d+"));
		}
	}
}
