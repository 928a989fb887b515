package de.pellerio.web2cToolkit.web2cUtil.web2cFileIO;

import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cFileLogger;
import de.pellerio.web2cToolkit.web2cUtil.web2cDebug.Web2cKeyBoardListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Writes the JavaScript of a generated page into its own file below web2cdocs, which the page
 * references by a script tag. The file is complete when setJavascript returns. It is written in
 * ISO-8859-1, the character set the pages declare.
 */
public class Web2cJavascriptWriter {

	private File targetFile = null;
	private Web2cFileLogger debugLogger = null;
	private Web2cKeyBoardListener debugListener = null;

	/**
	 * @param target   : script file to write [File]
	 * @param logger   : debug logger of the servlet [Web2cFileLogger]
	 * @param listener : debug flags [Web2cKeyBoardListener]
	 */
	public Web2cJavascriptWriter(File target, Web2cFileLogger logger, Web2cKeyBoardListener listener) {

		targetFile = target;
		debugLogger = logger;
		debugListener = listener;
	}

	/**
	 * Writes the lines, one line per element, replacing the file if it exists.
	 *
	 * @param lines : the script [ArrayList<String>]
	 * @return      : true if the file was written [boolean]
	 */
	public boolean setJavascript(ArrayList<String> lines) {

		try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile), StandardCharsets.ISO_8859_1))) {
			for (String line : lines) {
				out.write(line);
				out.newLine();
			}
		} catch (IOException e) {
			debugLogger.appendLog("Error writing script file " + targetFile.getPath() + ": " + e.getMessage());
			return false;
		}
		if (debugListener.getDebugWebCommunication()) {
			debugLogger.appendLog("script file written: " + targetFile.getPath() + " (" + lines.size() + " lines)");
		}
		return true;
	}
}
