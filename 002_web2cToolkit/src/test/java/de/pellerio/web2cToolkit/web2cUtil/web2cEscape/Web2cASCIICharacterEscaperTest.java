/*
 * Checks that the ASCII escaper round-trips printable text, and how it encodes and decodes control
 * characters.
 */
package de.pellerio.web2cToolkit.web2cUtil.web2cEscape;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Web2cASCIICharacterEscaperTest {

	private final Web2cASCIICharacterEscaper escaper = new Web2cASCIICharacterEscaper();

	@Test
	public void printableTextSurvivesEncodeThenDecode() {
		String text = "Temp. 23,5 \u00b0C <ok>";
		assertEquals(text, escaper.decodeString(escaper.encodeString(text)));
	}

	@Test
	public void newlineStaysAndOtherControlCharactersBecomeSpaces() {
		// Each character becomes % plus its hex code with no leading zero, so a newline is "%a". A
		// tab is encoded as a space, "%20", so the decoded text has a space where the tab was.
		assertEquals("%41%a%20%42", escaper.encodeString("A\n\tB"));
		assertEquals("A\n B", escaper.decodeString("%41%a%20%42"));
	}
}
