package de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces;

import java.awt.Color;
import java.io.File;
import java.util.Locale;

import javax.media.Format;
import javax.media.format.VideoFormat;

/**
 * Process-wide constants of the web2cToolkit: folders of the web application, local settings,
 * colours and the video format of the RTP receiver.
 */
public interface IWeb2cConstants {

	/** Folder (below the web application root) of the users' page files, images and sounds. */
	String userDir = "userdocs";
	/** Folder (below the web application root) of the toolkit's own files and generated scripts. */
	String web2cDir = "web2cdocs";
	/** Folder (below the web application root) of the log files. */
	String logDir = "logs";
	/** Folder (below the web application root) of the logbook files. */
	String logbooksDir = "logbooks";
	/**
	 * Folder of the init and registry files, used as a file system path. The system property
	 * web2cToolkit.registryDir sets it; else it is the folder "registry" in the working directory.
	 */
	String registryDir = System.getProperty("web2cToolkit.registryDir", System.getProperty("user.dir") + File.separator + "registry");

	/** Date, time and number formats. Its short date and time format holds no ", ". */
	Locale localSettings = Locale.ROOT;

	Color red = new Color(255, 0, 0);
	Color blue = new Color(0, 0, 255);
	Color magenta = new Color(255, 0, 255);
	Color green = new Color(0, 160, 0);
	Color darkRed = new Color(139, 0, 0);
	Color yellow = new Color(255, 215, 0);
	Color orange = new Color(255, 140, 0);
	Color cyan = new Color(0, 190, 190);
	Color darkGray = new Color(96, 96, 96);
	Color darkBlack = new Color(0, 0, 0);

	/** Default colours of the traces of a chart, by trace index. */
	Color[] traceColor = { blue, red, green, magenta, orange, cyan, darkRed, darkGray, yellow, darkBlack };

	/** Format of the frames that the RTP video receiver takes from the stream: whole JPEG frames,
	 * which JMF assembles from the JPEG/RTP packets before the frame grabber (RTP packets carry no
	 * JPEG start and end markers). */
	Format defaultVideoFormat = new VideoFormat(VideoFormat.JPEG);
}
