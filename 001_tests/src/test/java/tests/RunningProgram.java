package tests;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * A program of this module running as its own process (for programs that end with System.exit or
 * run until stopped), with its output lines collected as they come.
 */
class RunningProgram implements AutoCloseable {
	private final Process process;
	private final Thread reader;
	private final List<String> lines = new ArrayList<String>();

	RunningProgram(String mainClass) throws IOException {
		process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), mainClass).redirectErrorStream(true).start();
		reader = new Thread(() -> {
			try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line = output.readLine(); line != null; line = output.readLine()) {
					synchronized (lines) {
						lines.add(line);
						lines.notifyAll();
					}
				}
			} catch (IOException e) {
				// The process was stopped.
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Waits until at least count output lines match, or the time is up; returns all lines so far.
	 */
	List<String> awaitLines(Predicate<String> match, int count, long seconds) throws InterruptedException {
		long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
		synchronized (lines) {
			while (lines.stream().filter(match).count() < count && System.currentTimeMillis() < deadline) {
				lines.wait(Math.max(1, deadline - System.currentTimeMillis()));
			}
			return new ArrayList<String>(lines);
		}
	}

	/**
	 * Waits for the process to end and its output to be read; returns its exit code, or -1 if it is
	 * still running.
	 */
	int awaitEnd(long seconds) throws InterruptedException {
		if (!process.waitFor(seconds, TimeUnit.SECONDS)) {
			return -1;
		}
		reader.join();
		return process.exitValue();
	}

	/**
	 * All output lines read so far.
	 */
	List<String> lines() {
		synchronized (lines) {
			return new ArrayList<String>(lines);
		}
	}

	@Override
	public void close() {
		process.destroyForcibly();
	}
}
