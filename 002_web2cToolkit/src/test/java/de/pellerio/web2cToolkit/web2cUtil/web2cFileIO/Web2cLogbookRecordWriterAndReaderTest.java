package de.pellerio.web2cToolkit.web2cUtil.web2cFileIO;

import static org.junit.Assert.assertEquals;

import de.pellerio.web2cToolkit.Web2cTestServer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Records whose values the logbook file cannot hold as they are: the day's file keeps its earlier records and the new
 * record reads back as it was typed.
 */
public class Web2cLogbookRecordWriterAndReaderTest {

	/** The toolkit's constants take the test server's registry folder only if it starts before they are loaded. */
	@BeforeClass
	public static void startServerFirst() {
		Web2cTestServer.start();
	}

	@Rule
	public TemporaryFolder logbookDir = new TemporaryFolder();

	@Test
	public void recordWithEmptyTextKeepsTheEarlierRecords() throws Exception {
		String[][] records = { { "A", "first" }, { "B", "second" }, { "C", "" } };
		assertRecordsReadBack(records);
	}

	@Test
	public void markupCharactersInTitleAndTextKeepTheEarlierRecords() throws Exception {
		String[][] records = { { "A", "first" }, { "B", "second" }, { "beam < 1 mA & rising", "losses < 5 % & stable > 2" }, { "D", "fourth" } };
		assertRecordsReadBack(records);
	}

	private void assertRecordsReadBack(String[][] records) throws Exception {
		Web2cLogbookRecordWriterAndReader logbook = new Web2cLogbookRecordWriterAndReader("Test", "day", logbookDir.getRoot().getPath());
		String file = logbook.getMostRecentLogbookFile();
		for (String[] record : records)
			logbook.appendRecord(file, "<record><index>-1</index><created></created><modified></modified><caption>" + record[0]
					+ "</caption><author></author><category>Machine</category><importance>Info</importance><text>" + record[1]
					+ "</text></record>", "operator");
		for (int i = 0; i < records.length; i++) {
			String read = logbook.getRecord(file, i);
			assertEquals(read, records[i][0], read.split("<caption>")[1].split("</caption>")[0]);
			assertEquals(read, records[i][1], read.split("<text>")[1].split("</text>", -1)[0]);
		}
	}
}
