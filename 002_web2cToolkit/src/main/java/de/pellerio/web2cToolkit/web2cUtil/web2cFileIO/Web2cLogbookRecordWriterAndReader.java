package de.pellerio.web2cToolkit.web2cUtil.web2cFileIO;

import de.pellerio.web2cToolkit.web2cUtil.web2cInterfaces.IWeb2cConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Name, period and directory are fixed at construction and decide which files getLogbookFileList
 * builds and lists; the record methods take a file name relative to that directory.
 */
public class Web2cLogbookRecordWriterAndReader implements IWeb2cConstants
{
    private String logbookName;
    /**
     * Only "shift", "day", "week", "month" and "year" set the current period's file name in
     * getLogbookFileList; any other value leaves that name empty.
     */
    private String logbookPeriode;
    private String logbookDir;

    public Web2cLogbookRecordWriterAndReader (String sLogbookName, String sLogbookPeriode, String sLogbookDir)
    {
        logbookName = "";
        logbookPeriode = "";
        logbookDir = "";

        logbookName = sLogbookName;
        logbookPeriode = sLogbookPeriode;
        logbookDir = sLogbookDir;
    }

    /**
     * Finds the first visible record's stored index and reads that record. The stored index is
     * read back as a position, and writeLogbookRecord stores each record's position as its index,
     * so the two agree. With no visible record the search yields -1, and the result is the blank
     * placeholder record carrying index -1.
     */
    public String getFirstRecord(String filename, int index)
    {
        ArrayList<String> recordList = null;

        recordList = readLogbookRecord(filename, getFirstVisibleRecordIndex(filename, index));
        return convertArrayListToString(recordList);
    }

    /**
     * Same as getFirstRecord, but the search starts at the last record and walks backwards, so the
     * newest visible record is returned.
     */
    public String getMostRecentRecord(String filename, int index)
    {
        ArrayList<String> recordList = null;

        recordList = readLogbookRecord(filename, getMostRecentVisibleRecordIndex(filename, index));
        return convertArrayListToString(recordList);
    }

    /**
     * Searches upward from index + 1. Example: visible records at 0 and 2 and a hidden one at 1;
     * from 0, position 1 is skipped and 2 is returned. From 2 no later visible record exists, so
     * the search keeps 2 and the same record comes back.
     */
    public String getNextRecord(String filename, int index)
    {
        ArrayList<String> recordList = null;

        recordList = readLogbookRecord(filename, getNextVisibleRecordIndex(filename, index));
        return convertArrayListToString(recordList);
    }

    /**
     * Mirror of getNextRecord, searching downward from index - 1; from the first visible record
     * the same record is returned again.
     */
    public String getPreviousRecord(String filename, int index)
    {
        ArrayList<String> recordList = null;

        recordList = readLogbookRecord(filename, getPreviousVisibleRecordIndex(filename, index));
        return convertArrayListToString(recordList);
    }

    /**
     * Reads by position without regard to visibility; a negative index gives the placeholder
     * record, and an index past the end is clamped to the last record.
     */
    public String getRecord(String filename, int index)
    {
        ArrayList<String> recordList = null;

        recordList = readLogbookRecord(filename, index);
        return convertArrayListToString(recordList);
    }

    /**
     * Pulls the text value out of the joined record string; the placeholder record yields an empty
     * string.
     */
    public String getRecordText(String filename, int index)
    {
        String text = "";
        String record = "";
        ArrayList<String> recordList = null;

        recordList = readLogbookRecord(filename, index);
        record = convertArrayListToString(recordList);
        text = parseString(record, "text");

        return text;
    }

    /**
     * Rewrites the record at position index as visible with the fields parsed from recordText. On
     * this path created and author are taken from recordText and authorName is not written. An
     * index outside the existing records writes nothing and is returned unchanged.
     */
    public int editRecord(String filename, int index, String recordText, String authorName)
    {
        return writeLogbookRecord(filename, index, recordText, 1, authorName);
    }

    /**
     * Index -1 selects the append path, which returns the new record's position, or 0 when the
     * file had no records.
     */
    public int appendRecord(String filename, String recordText, String authorName)
    {
        return writeLogbookRecord(filename, -1, recordText, 1, authorName);
    }

    /**
     * The record is rewritten with visibility -1 from the fields in recordText and stays in the
     * file, so positions and stored indices of later records do not shift.
     */
    public int deleteRecord(String filename, int index, String recordText)
    {
        return writeLogbookRecord(filename, index, recordText, -1, "");
    }

    /**
     * Wraps each name exactly in the "< file>" and "< /file>" markers as written; order -1 puts
     * the current period's file first.
     */
    public String getLogbookTree(int order)
    {
        String tree = "";
        ArrayList<String> fileList = null;
       
        // Building the list may also create the current period's file on disk.
        fileList = getLogbookFileList(order);
       
        for (Iterator<String> iter = fileList.iterator(); iter.hasNext();)
        {
            String filename = iter.next();
            tree += "< file>" + filename + "< /file>";
        }
       
        return tree;
    }
   
    @SuppressWarnings("unused")
    public String getMostRecentLogbookFile()
    {
        String filename = "";
        ArrayList<String> fileList = null;

        fileList = getLogbookFileList(-1);

        filename = fileList.get(0);

        return filename;
    }

    @SuppressWarnings("unchecked")
	private ArrayList<String> getLogbookFileList(int order)
    {
		ArrayList<String> fileList = new ArrayList<String>();
		fileList.clear();

		boolean mostRecentFileExists = false;
		String mostRecentFileName = "";

		String shift = "";
		String day = "";
		String week = "";
		String month = "";
		String year = "";

		DecimalFormat df = null;

		Calendar calendar = Calendar.getInstance();
		// HOUR_OF_DAY runs 0 to 23, so hours 0 to 6 fall to the night letter.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		// shift letter: morning 7-14, evening 15-23, night otherwise
		if ((hour >= 7) && (hour <= 14))
			shift = "M";
		else if ((hour >= 15) && (hour <= 23))
			shift = "E";
		else
			shift = "N";

		// The "00" pattern pads to two digits, so day 5 becomes "05"; the symbols come from the
		// localSettings locale.
		df = new DecimalFormat("00", new DecimalFormatSymbols(localSettings));
		day = df.format(calendar.get(Calendar.DAY_OF_MONTH));

		df = new DecimalFormat("00", new DecimalFormatSymbols(localSettings));
		// A week number of 9 gives "W09".
		week = "W" + df.format(calendar.get(Calendar.WEEK_OF_YEAR));

		df = new DecimalFormat("00", new DecimalFormatSymbols(localSettings));
		// Calendar.MONTH counts from 0, so the first month, value 0, is written as "01".
		month = df.format(calendar.get(Calendar.MONTH) + 1);

	    df = new DecimalFormat("0000", new DecimalFormatSymbols(localSettings));
	    year = df.format(calendar.get(Calendar.YEAR));

	    // With period "day" and logbook name "ops" the name has the form ops_DD_MM_YYYY; each
	    // period uses its own pattern, and only one of these tests can match.
	    if (logbookPeriode.equals("shift"))
	        mostRecentFileName = logbookName + "_" + shift + "_" + day + "_" + month + "_" + year;
	    if (logbookPeriode.equals("day"))
	        mostRecentFileName = logbookName + "_" + day + "_" + month + "_" + year;
	    if (logbookPeriode.equals("week"))
	        mostRecentFileName = logbookName + "_" + week + "_" + year;
	    if (logbookPeriode.equals("month"))
	        mostRecentFileName = logbookName + "_" + month + "_" + year;
	    if (logbookPeriode.equals("year"))
	        mostRecentFileName = logbookName + "_" + year;
	    
		File file = null;

		try
		{
			// list() returns null when the path is not a directory or cannot be read, which the
			// null check below handles.
			file = new File(logbookDir).getCanonicalFile();
			String[] fileNames = file.list();

			if (fileNames != null) {
				for (int i = 0; i < fileNames.length; i++) {
					// this period's file is added last, so that the reversed list starts with it
					if (fileNames[i].equals(mostRecentFileName))
						mostRecentFileExists = true;
					else if (fileNames[i].contains(logbookName))
						fileList.add(fileNames[i]);
				}
			} else {
				mostRecentFileExists = false;
			}

		} catch (IOException e) {
			System.out.println("Error browsing logbook directory: " + logbookDir);
			System.err.println (e.toString());
			e.printStackTrace ();
		}

		if (!mostRecentFileExists) {
			BufferedWriter writer = null;

			try {
				writer = new BufferedWriter(new FileWriter(new File(logbookDir + File.separator + mostRecentFileName).getCanonicalFile()));

				writer.write("<file>");
				writer.newLine();
				writer.write("</file>");
				writer.newLine();

				writer.flush();
				writer.close();

				// Added only after the write succeeded; on failure the current file is left out of
				// the list.
				fileList.add(mostRecentFileName);

			} catch (IOException e) {
				System.out.println("Error writing logbook file: " + mostRecentFileName);
				System.err.println(e.toString());
				e.printStackTrace();
			}
		} else {
			fileList.add(mostRecentFileName);
		}

		ArrayList<String> orderedFileList = new ArrayList<String>();
		orderedFileList.clear();
		
		// Reversing moves the current period's file, added last above, to the front.
		if (order == -1) {
			for (int i = fileList.size() - 1; i >= 0; i--)
				orderedFileList.add(fileList.get(i));
			return orderedFileList;
		} else {
			orderedFileList = fileList;
			return orderedFileList;
		}
    }

    @SuppressWarnings("unused")
    private int getNumberOfRecords(String filename)
    {
        int numberOfRecords = 0;
        List<Element> recordList = null;

        recordList = getRecords(filename);
        if (recordList != null)
            numberOfRecords = recordList.size();
                
        return numberOfRecords;
    }

    @SuppressWarnings({ "unused", "unchecked" })
	private List<Element> getRecords(String filename)
    {
        List<Element> recordList = null;
        BufferedReader reader = null;
        BufferedWriter writer = null;

        try
        {
            reader = new BufferedReader(new FileReader(getLogbookFile(filename)));

            // A file with no lines would not parse as XML, so the skeleton is written before the
            // parse below.
            if (reader.readLine() == null)
            {
                writer = new BufferedWriter(new FileWriter(getLogbookFile(filename)));

                writer.write("<file>");
                writer.newLine();
                writer.write("</file>");
                writer.newLine();

                writer.flush();
                writer.close();
            }
            reader.close();
        }
        catch(FileNotFoundException e)
        {
            System.out.println("Error finding logbook file: " + filename);
            System.err.println (e.toString());
            e.printStackTrace();
        }
        catch(IOException e)
        {
            System.out.println("Error reading/writing logbook file: " + filename);
            System.err.println (e.toString());
            e.printStackTrace();
        }


        try
        {
            SAXBuilder builder = new SAXBuilder();

            Element file = builder.build(getLogbookFile(filename)).getRootElement();

            // Any other root name leaves the result null, which callers treat as no records.
            if(file.getName().equals("file"))
            {
                recordList = file.getChildren();
            }
        }
        catch(JDOMException e)
        {
            System.out.println("Error parsing logbook file: " + filename);
            System.err.println (e.toString());
            e.printStackTrace();
        }
        catch(IOException e)
        {
            System.out.println("Error reading logbook file: " + filename);
            System.err.println (e.toString());
            e.printStackTrace();
        }

        return recordList;
    }

    @SuppressWarnings("unused")
	private int getNextVisibleRecordIndex(String filename, int index)
    {
        int newIndex = 0;
        int visibility = -1;
        ArrayList<String> recordList = new ArrayList<String>();

        newIndex = index + 1;

        if (!checkForVisibleRecords(filename))
        {
            index = -1;
        }
        else
        {
            // The loop ends at the first record whose visibility is not -1. Positions past the end
            // would be clamped by readLogbookRecord, which the upper bound here prevents.
            while ((visibility == -1) && (newIndex < getNumberOfRecords(filename)))
            {
                recordList = readLogbookRecord(filename, newIndex);

                for (Iterator<String> iterator = recordList.iterator(); iterator.hasNext();)
                {
                    String keyValuePair = iterator.next();
                    
                    if (keyValuePair.contains("<visibility>"))
                        visibility = Integer.valueOf(keyValuePair.replace("<visibility>", "").replace("</visibility>", ""));
                    // This needs the visibility element to come before index within a record, the
                    // order writeLogbookRecord writes them in; visibility here is the current
                    // record's value.
                    if (keyValuePair.contains("<index>") && (visibility == 1))
                        index = Integer.valueOf(keyValuePair.replace("<index>", "").replace("</index>", ""));
                }
                newIndex++;
            }
        }
        return index;
    }

    @SuppressWarnings("unused")
	private int getPreviousVisibleRecordIndex(String filename, int index)
    {
        int newIndex = 0;
        int visibility = -1;
        ArrayList<String> recordList = new ArrayList<String>();

        newIndex = index - 1;

        if (!checkForVisibleRecords(filename))
        {
            index = -1;
        }
        else
        {
            while ((visibility == -1) && (newIndex >= 0))
            {
                recordList = readLogbookRecord(filename, newIndex);

                for (Iterator<String> iterator = recordList.iterator(); iterator.hasNext();)
                {
                    String keyValuePair = iterator.next();

                    if (keyValuePair.contains("<visibility>"))
                        visibility = Integer.valueOf(keyValuePair.replace("<visibility>", "").replace("</visibility>", ""));
                    if (keyValuePair.contains("<index>") && (visibility == 1))
                        index = Integer.valueOf(keyValuePair.replace("<index>", "").replace("</index>", ""));
                }
                newIndex--;
            }
        }
        return index;
    }

    @SuppressWarnings("unused")
	private int getFirstVisibleRecordIndex(String filename, int index)
    {
        int newIndex = 0;
        int visibility = -1;
        ArrayList<String> recordList = new ArrayList<String>();

        newIndex = 0;

        if (!checkForVisibleRecords(filename))
        {
            index = -1;
        }
        else
        {
            while ((visibility == -1) && (newIndex < getNumberOfRecords(filename)))
            {
                recordList = readLogbookRecord(filename, newIndex);

                for (Iterator<String> iterator = recordList.iterator(); iterator.hasNext(); )
                {
                    String keyValuePair = iterator.next();

                    if (keyValuePair.contains("<visibility>"))
                        visibility = Integer.valueOf(keyValuePair.replace("<visibility>", "").replace("</visibility>", ""));
                    if (keyValuePair.contains("<index>") && (visibility == 1))
                        index = Integer.valueOf(keyValuePair.replace("<index>", "").replace("</index>", ""));
                }
                newIndex++;
            }
        }
        return index;
    }

    @SuppressWarnings("unused")
	private int getMostRecentVisibleRecordIndex(String filename, int index)
    {
        int newIndex = 0;
        int visibility = -1;
        ArrayList<String> recordList = new ArrayList<String>();

        newIndex = getNumberOfRecords(filename) - 1;

        if (!checkForVisibleRecords(filename))
        {
            index = -1;
        }
        else
        {
            while ((visibility == -1) && (newIndex >= 0))
            {
                recordList = readLogbookRecord(filename, newIndex);

                for (Iterator<String> iterator = recordList.iterator(); iterator.hasNext();)
                {
                    String keyValuePair = iterator.next();

                    if (keyValuePair.contains("<visibility>"))
                        visibility = Integer.valueOf(keyValuePair.replace("<visibility>", "").replace("</visibility>", ""));
                    if (keyValuePair.contains("<index>") && (visibility == 1))
                        index = Integer.valueOf(keyValuePair.replace("<index>", "").replace("</index>", ""));
                }
                newIndex--;
            }
        }
        return index;
    }

    @SuppressWarnings("unused")
    private boolean checkForVisibleRecords(String filename)
    {
        boolean visibleRecordExists = false;
        List<Element> recordList = null;

        recordList = getRecords(filename);

        if ((recordList == null) || recordList.isEmpty())
        {
            visibleRecordExists = false;
        }
        else
        {
            int count = 0;

            for (Iterator<Element> iterator = recordList.iterator(); iterator.hasNext(); )
            {
                Element record = iterator.next();

                List<Element> recordElementList = record.getChildren();

                for (Iterator<Element> iterator2 = recordElementList.iterator(); iterator2.hasNext(); )
                {
                    Element element = iterator2.next();
                    
                    if (element.getName().equals("visibility") && element.getValue().equals("1"))
                       count++;
                }
            }
            if (count > 0)
                visibleRecordExists = true;
        }
        return visibleRecordExists;
    }

    @SuppressWarnings({ "unused", "unchecked" })
	private int writeLogbookRecord(String filename, int index, String record, int visibility, String authorName)
    {
        int newIndex = 0;
        int numberOfRecords = 0;

        BufferedWriter writer = null;
        XMLOutputter outputter = new XMLOutputter();

        ArrayList<ArrayList<String>> recordList = new ArrayList<ArrayList<String>>();

        Calendar calendar = Calendar.getInstance();
        // Short date and time style in the localSettings locale; the same string is used for
        // created and modified on append.
        String currentTime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, localSettings).format(calendar.getTime());

        numberOfRecords = getNumberOfRecords(filename);

        if (numberOfRecords > 0)
        {
            for (int j = 0; j < numberOfRecords; j++)
            {
                // the values read are plain text; written back into the file they are escaped again
                ArrayList<String> recordElementList = new ArrayList<String>();
                for (String element : readLogbookRecord(filename, j))
                {
                    // For "<caption>Pump</caption>" the first ">" is at 8, so substring(1, 8)
                    // gives "caption".
                    String name = element.substring(1, element.indexOf(">"));
                    recordElementList.add("<"+name+">"+outputter.escapeElementEntities(parseString(element, name))+"</"+name+">");
                }
                recordList.add(recordElementList);
            }
        }
        
        // Opening the output stream below truncates the file, so the range check has to come
        // first; index -2 or index equal to the count skips writing.
        if ((index == -1) || ((index >= 0) && (index < numberOfRecords)))
        {
            try
            {
                // The file is written as UTF-8 from here on.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getLogbookFile(filename)), "UTF-8"));

                writer.write("<file>");
                writer.newLine();

                // Only -1 reaches this branch, because of the range check above.
                if (index < 0)
                {
                    if (numberOfRecords > 0)
                    {
                        newIndex = 0;

                        for (Iterator<ArrayList<String>> iterator = recordList.iterator(); iterator.hasNext(); )
                        {
                            writer.write("    <record>");
                            writer.newLine();

                            ArrayList<String> recordElementList = iterator.next();

                            for (Iterator<String> iterator2 = recordElementList.iterator(); iterator2.hasNext();)
                            {
                                String element = iterator2.next();

                                writer.write("        " + element);
                                writer.newLine();
                            }
                            writer.write("    </record>");
                            writer.newLine();

                            newIndex++;
                        }
                        // After copying n records newIndex is n, so the new record's position and
                        // stored index are both n.
                        index = newIndex;
                    }
                    else
                    {
                        // A file with no records gets its first entry at position 0.
                        index = 0;
                    }
                    
                    writer.write("    <record>");
                    writer.newLine();
                    
                    writer.write("        " + "<visibility>"+visibility+"</visibility>");
                    writer.newLine();
                    
                    writer.write("        " + "<index>"+index+"</index>");
                    writer.newLine();
                    
                    writer.write("        " + "<created>"+currentTime+"</created>");
                    writer.newLine();
                    
                    writer.write("        " + "<modified>"+currentTime+"</modified>");
                    writer.newLine();
                    
                    // Only the append path writes authorName; the other paths take author from the
                    // record string.
                    writer.write("        " + "<author>"+outputter.escapeElementEntities(authorName)+"</author>");
                    writer.newLine();
                    
                    writer.write("        " + "<caption>"+outputter.escapeElementEntities(parseString(record, "caption"))+"</caption>");
                    writer.newLine();
                    
                    writer.write("        " + "<category>"+outputter.escapeElementEntities(parseString(record, "category"))+"</category>");
                    writer.newLine();
                    
                    writer.write("        " + "<importance>"+outputter.escapeElementEntities(parseString(record, "importance"))+"</importance>");
                    writer.newLine();
                    
                    writer.write("        " + "<text>"+outputter.escapeElementEntities(parseString(record, "text"))+"</text>");
                    writer.newLine();
                    
                    writer.write("    </record>");
                    writer.newLine();
                }
                else if (index == 0)
                {
                    writer.write("    <record>");
                    writer.newLine();
                    
                    writer.write("        " + "<visibility>"+visibility+"</visibility>");
                    writer.newLine();
                    
                    writer.write("        " + "<index>"+index+"</index>");
                    writer.newLine();
                    
                    // created comes from the record string, so passing back a record as read keeps
                    // its original creation time.
                    writer.write("        " + "<created>"+outputter.escapeElementEntities(parseString(record, "created"))+"</created>");
                    writer.newLine();
                    
                    writer.write("        " + "<modified>"+currentTime+"</modified>");
                    writer.newLine();
                    
                    writer.write("        " + "<author>"+outputter.escapeElementEntities(parseString(record, "author"))+"</author>");
                    writer.newLine();
                    
                    writer.write("        " + "<caption>"+outputter.escapeElementEntities(parseString(record, "caption"))+"</caption>");
                    writer.newLine();
                    
                    writer.write("        " + "<category>"+outputter.escapeElementEntities(parseString(record, "category"))+"</category>");
                    writer.newLine();
                    
                    writer.write("        " + "<importance>"+outputter.escapeElementEntities(parseString(record, "importance"))+"</importance>");
                    writer.newLine();
                    
                    writer.write("        " + "<text>"+outputter.escapeElementEntities(parseString(record, "text"))+"</text>");
                    writer.newLine();
                    
                    writer.write("    </record>");
                    writer.newLine();

                    newIndex = 0;

                    for (Iterator<ArrayList<String>> iterator = recordList.iterator(); iterator.hasNext(); )
                    {

                        ArrayList<String> recordElementList = iterator.next();

                        if (newIndex > index)
                        {
                            writer.write("    <record>");
                            writer.newLine();
                            
                            for (Iterator<String> iterator2 = recordElementList.iterator(); iterator2.hasNext();)
                            {
                                String element = iterator2.next();

                                writer.write("        " + element);
                                writer.newLine();
                            }
                            writer.write("    </record>");
                            writer.newLine();
                        }
                        newIndex++;
                    }
                }
                else if ((index > 0) && (index < (numberOfRecords - 1)))
                {
                    newIndex = 0;

                    for (Iterator<ArrayList<String>> iterator = recordList.iterator(); iterator.hasNext(); )
                    {
                        ArrayList<String> recordElementList = iterator.next();

                        if (newIndex < index)
                        {
                            writer.write("    <record>");
                            writer.newLine();

                            for (Iterator<String> iterator2 = recordElementList.iterator(); iterator2.hasNext();)
                            {
                                String element = iterator2.next();

                                writer.write("        " + element);
                                writer.newLine();
                            }
                            writer.write("    </record>");
                            writer.newLine();
                        }
                        newIndex++;
                    }
                    
                    writer.write("    <record>");
                    writer.newLine();
                    
                    writer.write("        " + "<visibility>"+visibility+"</visibility>");
                    writer.newLine();
                    
                    writer.write("        " + "<index>"+index+"</index>");
                    writer.newLine();
                    
                    writer.write("        " + "<created>"+outputter.escapeElementEntities(parseString(record, "created"))+"</created>");
                    writer.newLine();
                    
                    writer.write("        " + "<modified>"+currentTime+"</modified>");
                    writer.newLine();
                    
                    writer.write("        " + "<author>"+outputter.escapeElementEntities(parseString(record, "author"))+"</author>");
                    writer.newLine();
                    
                    writer.write("        " + "<caption>"+outputter.escapeElementEntities(parseString(record, "caption"))+"</caption>");
                    writer.newLine();
                    
                    writer.write("        " + "<category>"+outputter.escapeElementEntities(parseString(record, "category"))+"</category>");
                    writer.newLine();
                    
                    writer.write("        " + "<importance>"+outputter.escapeElementEntities(parseString(record, "importance"))+"</importance>");
                    writer.newLine();
                    
                    writer.write("        " + "<text>"+outputter.escapeElementEntities(parseString(record, "text"))+"</text>");
                    writer.newLine();
                    
                    writer.write("    </record>");
                    writer.newLine();

                    newIndex = 0;
                    
                    for (Iterator<ArrayList<String>> iterator = recordList.iterator(); iterator.hasNext(); )
                    {
                        ArrayList<String> recordElementList = iterator.next();

                        if (newIndex > index)
                        {
                            writer.write("    <record>");
                            writer.newLine();

                            for (Iterator<String> iterator2 = recordElementList.iterator(); iterator2.hasNext();)
                            {
                                String element = iterator2.next();

                                writer.write("        " + element);
                                writer.newLine();
                            }
                            writer.write("    </record>");
                            writer.newLine();
                        }
                        newIndex++;
                    }
                }
                else if (index == (numberOfRecords - 1))
                {
                    newIndex = 0;

                    for (Iterator<ArrayList<String>> iterator = recordList.iterator(); iterator.hasNext(); )
                    {
                        ArrayList<String> recordElementList = iterator.next();

                        if (newIndex < index)
                        {
                            writer.write("    <record>");
                            writer.newLine();

                            for (Iterator<String> iterator2 = recordElementList.iterator(); iterator2.hasNext();)
                            {
                                String element = iterator2.next();

                                writer.write("        " + element);
                                writer.newLine();
                            }
                            writer.write("    </record>");
                            writer.newLine();
                        }
                        newIndex++;
                    }
                    
                    writer.write("    <record>");
                    writer.newLine();
                    
                    writer.write("        " + "<visibility>"+visibility+"</visibility>");
                    writer.newLine();
                    
                    writer.write("        " + "<index>"+index+"</index>");
                    writer.newLine();
                    
                    writer.write("        " + "<created>"+outputter.escapeElementEntities(parseString(record, "created"))+"</created>");
                    writer.newLine();
                    
                    writer.write("        " + "<modified>"+currentTime+"</modified>");
                    writer.newLine();
                    
                    writer.write("        " + "<author>"+outputter.escapeElementEntities(parseString(record, "author"))+"</author>");
                    writer.newLine();
                    
                    writer.write("        " + "<caption>"+outputter.escapeElementEntities(parseString(record, "caption"))+"</caption>");
                    writer.newLine();
                    
                    writer.write("        " + "<category>"+outputter.escapeElementEntities(parseString(record, "category"))+"</category>");
                    writer.newLine();
                    
                    writer.write("        " + "<importance>"+outputter.escapeElementEntities(parseString(record, "importance"))+"</importance>");
                    writer.newLine();
                    
                    writer.write("        " + "<text>"+outputter.escapeElementEntities(parseString(record, "text"))+"</text>");
                    writer.newLine();
                    
                    writer.write("    </record>");
                    writer.newLine();
                }

                writer.write("</file>");
                writer.newLine();

                writer.flush();
                writer.close();
            }
            catch(IOException e)
            {
                System.out.println("Error writing logbook file: " + filename);
                System.err.println (e.toString());
                e.printStackTrace();
            }
            finally
            {
                // Closes the writer again when an exception skipped the close above; closing an
                // already closed BufferedWriter does nothing.
                if (writer != null) try { writer.close(); } catch (IOException e) {}
            }
        }
        return index;
    }

    @SuppressWarnings({ "unused", "unchecked" })
	private ArrayList<String> readLogbookRecord(String filename, int index)
    {
        ArrayList<String> keyValuePairs = new ArrayList<String>();
        List<Element> recordList = null;
        
        recordList = getRecords(filename);

        if ((recordList == null) || recordList.isEmpty() || (index < 0))
        {
            keyValuePairs.add("<visibility>"+String.valueOf(1)+"</visibility>");
            keyValuePairs.add("<index>"+String.valueOf(-1)+"</index>");
            keyValuePairs.add("<created></created>");
            keyValuePairs.add("<modified></modified>");
            keyValuePairs.add("<author></author>");
            keyValuePairs.add("<caption></caption>");
            keyValuePairs.add("<category></category>");
            keyValuePairs.add("<importance></importance>");
            keyValuePairs.add("<text></text>");
        }
        else
        {
            // An index past the end reads the last record instead, e.g. 3 records and index 7
            // reads position 2.
            if (index > recordList.size() - 1)
                index = recordList.size() - 1;

            int count = 0;

            for (Iterator<Element> iterator = recordList.iterator(); iterator.hasNext(); )
            {

                Element record = iterator.next();

                if (count == index)
                {
                    List<Element> recordElementList = record.getChildren();

                    for (Iterator<Element> iterator2 = recordElementList.iterator(); iterator2.hasNext(); )
                    {
                        Element element = iterator2.next();
                        
                        // getValue returns the element's text without XML escaping, which is why
                        // writeLogbookRecord escapes values again before writing.
                        keyValuePairs.add("<"+element.getName()+">"+element.getValue()+"</"+element.getName()+">");
                    }
                }
                count++;
            }
        }
        return keyValuePairs;
    }

    /**
     * Resolves a name inside the logbook directory and refuses one that leaves it. Example:
     * directory /data/log and name "../etc" resolve to /data/etc, which does not start with
     * "/data/log/", so an IOException is thrown.
     */
    private File getLogbookFile(String filename) throws IOException
    {
        File base = new File(logbookDir + File.separator).getCanonicalFile();
        File file = new File(logbookDir + File.separator + filename).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator keeps a sibling such as /data/logX from passing the prefix test
        // for /data/log.
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        if (!file.getPath().startsWith(basePath))
            throw new IOException("Logbook file outside logbook directory: " + filename);
        return file;
    }

    /**
     * Joins the strings in order inside one wrapper; an empty list gives "<record></record>".
     */
    private String convertArrayListToString(ArrayList<String> recordList)
    {
        String recordString = "<record>";
        for (Iterator<String> iterator = recordList.iterator(); iterator.hasNext(); )
        {
            String element = iterator.next();
            
            recordString = recordString + element;
        }
        recordString = recordString + "</record>";
        
        return recordString;
    }

    /**
     * Returns the text between "<key>" and "</key>", or "" when the key text does not occur.
     * Example: "<record><caption>A</caption><text>B</text></record>" with key "text" gives "B".
     */
    private String parseString(String string, String key)
    {
        String returnString = "";
        
        if (string.contains(key))
        {
            // Limit -1 keeps empty pieces, so "<text></text>" yields "" instead of an array with
            // no element 0.
            returnString = (string.replace("<record>", "").replace("</record>", "").split("<" + key + ">", -1)[1].split("</" + key + ">", -1)[0]);
        }
        return returnString;
    }
}
