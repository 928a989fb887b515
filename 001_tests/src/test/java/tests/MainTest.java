/*
 * Checks tests.Main in two ways. The first test runs it as a separate process through
 * RunningProgram, waits for it to exit and counts its output lines. The second test calls
 * Main.testMergeAdr in this JVM with System.out redirected into a buffer, then checks the captured
 * lines.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MainTest {

	/**
	 * tests.Main ends with System.exit, so it runs as its own process.
	 */
	@Test(timeout = 60000)
	public void mainReadsTheAddressOneHundredTimes() throws Exception {
		try (RunningProgram program = new RunningProgram("tests.Main")) {
			// awaitEnd returns -1 if the process is still running after 50 s, so this assertion
			// fails both on a hang and on a non-zero exit code.
			assertEquals(0, program.awaitEnd(50));
			List<String> lines = program.lines();
			// Each of the four lines must appear exactly 100 times, so a missing or extra
			// repetition fails the test.
			assertEquals(100, lines.stream().filter(line -> line.equals("  type = 1 INT")).count());
			assertEquals(100, lines.stream().filter(line -> line.equals("  length of the array = 1")).count());
			assertEquals(100, lines.stream().filter(line -> line.equals("data: 1000")).count());
			assertEquals(100, lines.stream().filter(line -> line.matches("Time = \\d+ ms")).count());
		}
	}

	@Test
	public void testMergeAdrPrintsBasePatternAndResultOfAllPairs() {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The original stream is restored in finally, so a throwing testMergeAdr still leaves
		// later tests printing to the console.
		System.setOut(new PrintStream(printed, true));
		try {
			Main.testMergeAdr();
		} finally {
			System.setOut(console);
		}
		// \R matches any line break sequence, so both \n and \r\n output split into the same
		// lines.
		List<String> lines = Arrays.asList(new String(printed.toByteArray(), StandardCharsets.UTF_8).split("\\R"));
		assertEquals(36, lines.stream().filter(line -> line.startsWith("Result=")).count());
		assertTrue(lines.contains("Adr is NOT valid: tango://host.example:123435/TEST/LxSineGen/SineGen0/Sine"));
		// If the base line is missing, indexOf gives -1 and subList throws, which also fails the
		// test. Each pair prints three lines, so 12 lines cover the first four pairs.
		int first = lines.indexOf("Base  =TEST/LxSineGen/SineGen0/Sine");
		assertEquals(Arrays.asList(
				"Base  =TEST/LxSineGen/SineGen0/Sine", "Merge =///.pAdd", "Result=TEST/LxSineGen/SineGen0/Sine.pAdd",
				"Base  =TEST/LxSineGen/SineGen0/Sine", "Merge =//L/", "Result=TEST/LxSineGen/L/Sine",
				"Base  =TEST/LxSineGen/SineGen0/Sine", "Merge =F/.Dadd//", "Result=F/LxSineGen.Dadd/SineGen0/Sine",
				"Base  =TEST/LxSineGen/SineGen0/Sine", "Merge =protocol://cpu.example:435///.locADD/",
				"Result=protocol://cpu.example:435/TEST/LxSineGen/SineGen0.locADD/Sine"),
				lines.subList(first, first + 12));
	}
}
