package de.pellerio.web2cToolkit.web2cUtil.web2cDebug;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Appends time-stamped lines to one log file (one logger per file, e.g. logs/synopticDisplayLog.log)
 * and gives the manager the last lines of it or clears it. The methods are synchronized, as the
 * servlets and their threads share a logger.
 */
public class Web2cFileLogger implements IWeb2cConstants {

	private File logFile = null;
	private SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", localSettings);

	/**
	 * @param logFilePath : path of the log file; it is created with the first line [String]
	 */
	public Web2cFileLogger(String logFilePath) {

		logFile = new File(logFilePath);
	}

	/**
	 * Appends "<time stamp> line" to the log file.
	 *
	 * @param line : text to log [String]
	 */
	public synchronized void appendLog(String line) {

		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8))) {
			out.println(timeStampFormat.format(new Date()) + " " + line);
		} catch (IOException e) {
			System.err.println("Error writing log file " + logFile.getPath() + ": " + e.getMessage());
		}
	}

	/**
	 * Reads the log file.
	 *
	 * @param lastLines : number of lines to return from the end of the file; 0 or less returns all [int]
	 * @return          : the lines, oldest first; none when the file does not exist [String[]]
	 */
	public synchronized String[] getLogLines(int lastLines) {

		ArrayList<String> lines = new ArrayList<String>();
		if (logFile.exists()) {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(logFile), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					lines.add(line);
				}
			} catch (IOException e) {
				System.err.println("Error reading log file " + logFile.getPath() + ": " + e.getMessage());
			}
		}
		int first = 0;
		if (lastLines > 0 && lines.size() > lastLines) {
			first = lines.size() - lastLines;
		}
		return lines.subList(first, lines.size()).toArray(new String[0]);
	}

	/**
	 * Empties the log file.
	 */
	public synchronized void clearLog() {

		try (FileOutputStream out = new FileOutputStream(logFile, false)) {
			// opening without append truncates the file
		} catch (IOException e) {
			System.err.println("Error clearing log file " + logFile.getPath() + ": " + e.getMessage());
		}
	}

	/**
	 * @return : name of the log file without its folder, e.g. "managerLog.log" [String]
	 */
	public String getLogFileName() {

		return logFile.getName();
	}
}
