package de.pellerio.web2cToolkit.web2cUtil.web2cFileIO;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Reads the logbook init file: the logbook's name and period (shift, day, week, month or year), the
 * sender and recipients of its mails, the category keywords, the importance levels and the report
 * definitions. As in
 * the other init files every value is a child element, never an XML attribute:
 * <pre>
 * &lt;logbook&gt;
 *    &lt;name&gt;Web2cLogbook&lt;/name&gt;
 *    &lt;period&gt;day&lt;/period&gt;
 *    &lt;sender&gt;logbook@localhost&lt;/sender&gt;
 *    &lt;recipient&gt;operator@localhost&lt;/recipient&gt;
 *    &lt;category&gt;Operation&lt;/category&gt;
 *    &lt;importance&gt;Info&lt;/importance&gt;
 *    &lt;report&gt;
 *       &lt;caption&gt;Status&lt;/caption&gt;
 *       &lt;category&gt;Operation&lt;/category&gt;
 *       &lt;importance&gt;Info&lt;/importance&gt;
 *       &lt;line&gt;Setpoint: ,nnn,tine:///TEST/SimServer/SineGen0/Setpoint()&lt;/line&gt;
 *    &lt;/report&gt;
 * &lt;/logbook&gt;
 * </pre>
 * recipient, category, importance and report repeat; a report line is "text,format,uri" as in the
 * messenger's lines. A missing or unreadable file leaves every list empty; getError tells why.
 */
public class Web2cLogbookInitFileWriterAndReader implements IWeb2cConstants {

	private String logbookName = "";
	private String logbookPeriod = "";
	private String sender = "";
	private ArrayList<String> recipients = new ArrayList<String>();
	private ArrayList<String> categoryKeywords = new ArrayList<String>();
	private ArrayList<String> importanceLevels = new ArrayList<String>();
	private ArrayList<String> reportNames = new ArrayList<String>();
	private ArrayList<String> reportCategories = new ArrayList<String>();
	private ArrayList<String> reportImportanceLevels = new ArrayList<String>();
	private ArrayList<ArrayList<String>> reportLines = new ArrayList<ArrayList<String>>();
	private String error = "";

	public Web2cLogbookInitFileWriterAndReader(String initFilePath) {
		readInitFile(new File(initFilePath));
	}

	public String getLogbookName() {
		return logbookName;
	}

	/**
	 * "shift", "day", "week", "month" or "year", as Web2cLogbookRecordWriterAndReader names its files.
	 */
	public String getLogbookPeriod() {
		return logbookPeriod;
	}

	/**
	 * The mail address the logbook's mails come from; "" when the file names none.
	 */
	public String getSender() {
		return sender;
	}

	public ArrayList<String> getRecipients() {
		return recipients;
	}

	public ArrayList<String> getCategoryKeywords() {
		return categoryKeywords;
	}

	public ArrayList<String> getImportanceLevels() {
		return importanceLevels;
	}

	/**
	 * The captions of the reports, in file order.
	 */
	public ArrayList<String> getReportNames() {
		return reportNames;
	}

	/**
	 * The category of the named report; "" when the report names none or is unknown.
	 */
	public String getReportCategory(String reportName) {
		int index = reportNames.indexOf(reportName);
		return index < 0 ? "" : reportCategories.get(index);
	}

	/**
	 * The importance level of the named report; "" when the report names none or is unknown.
	 */
	public String getReportImportance(String reportName) {
		int index = reportNames.indexOf(reportName);
		return index < 0 ? "" : reportImportanceLevels.get(index);
	}

	/**
	 * The "text,format,uri" lines of the named report; null when the report is unknown.
	 */
	public ArrayList<String> getReportLines(String reportName) {
		int index = reportNames.indexOf(reportName);
		return index < 0 ? null : reportLines.get(index);
	}

	/**
	 * Empty after a successful read, otherwise the reason the file could not be read.
	 */
	public String getError() {
		return error;
	}

	@SuppressWarnings("unchecked")
	private void readInitFile(File initFile) {
		try {
			SAXBuilder builder = new SAXBuilder();
			// Do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Element logbook = builder.build(initFile).getRootElement();

			for (Iterator<Element> it = ((List<Element>) logbook.getChildren()).iterator(); it.hasNext();) {
				Element item = it.next();
				String name = item.getName();
				if (name.equals("name"))
					logbookName = item.getTextTrim();
				else if (name.equals("period"))
					logbookPeriod = item.getTextTrim();
				else if (name.equals("sender"))
					sender = item.getTextTrim();
				else if (name.equals("recipient"))
					recipients.add(item.getTextTrim());
				else if (name.equals("category"))
					categoryKeywords.add(item.getTextTrim());
				else if (name.equals("importance"))
					importanceLevels.add(item.getTextTrim());
				else if (name.equals("report"))
					readReport(item);
			}
		} catch (JDOMException e) {
			error = "Error parsing logbook init file " + initFile.getPath() + ": " + e.getMessage();
			System.out.println(error);
		} catch (IOException e) {
			error = "Error reading logbook init file " + initFile.getPath() + ": " + e.getMessage();
			System.out.println(error);
		}
	}

	/**
	 * A line keeps its spaces, since its text part is printed in front of the value.
	 */
	@SuppressWarnings("unchecked")
	private void readReport(Element report) {
		String caption = "";
		String category = "";
		String importance = "";
		ArrayList<String> lines = new ArrayList<String>();
		for (Iterator<Element> it = ((List<Element>) report.getChildren()).iterator(); it.hasNext();) {
			Element item = it.next();
			if (item.getName().equals("caption"))
				caption = item.getTextTrim();
			else if (item.getName().equals("category"))
				category = item.getTextTrim();
			else if (item.getName().equals("importance"))
				importance = item.getTextTrim();
			else if (item.getName().equals("line"))
				lines.add(item.getText());
		}
		reportNames.add(caption);
		reportCategories.add(category);
		reportImportanceLevels.add(importance);
		reportLines.add(lines);
	}
}
