/*
 * Round-trips DataUnion values through XDR buffer streams. encode writes a union and keeps only
 * the bytes written. decode reads them back with the DataUnion stream constructor. One test covers
 * several selectors by comparing re-encoded bytes. The other feeds a hand-built stream with a
 * negative array count and expects a decoding error.
 */
package ttf.doocs.clnt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrBufferDecodingStream;
import org.acplt.oncrpc.XdrBufferEncodingStream;
import org.junit.Test;

public class DataUnionTest {

	private static byte[] encode(DataUnion union) throws Exception {
		// 65536 bytes is the buffer capacity; getXdrData returns the whole buffer, so copyOf trims
		// it to getXdrLength.
		XdrBufferEncodingStream stream = new XdrBufferEncodingStream(65536);
		union.xdrEncode(stream);
		return Arrays.copyOf(stream.getXdrData(), stream.getXdrLength());
	}

	private static DataUnion decode(byte[] bytes) throws Exception {
		XdrBufferDecodingStream stream = new XdrBufferDecodingStream(bytes);
		// beginDecoding has to run before the constructor reads from the stream.
		stream.beginDecoding();
		return new DataUnion(stream);
	}

	/**
	 * Only the selector is set; every value field keeps its default until the caller fills it.
	 */
	private static DataUnion union(int selector) {
		DataUnion union = new DataUnion();
		union.data_sel = selector;
		return union;
	}

	/**
	 * Unions of primitive, struct, struct-array and time-stamped selectors are encoded, decoded and
	 * encoded again: the bytes and the values come back the same.
	 */
	@Test
	public void selectorsRoundTripThroughXdrBufferStreams() throws Exception {
		List<DataUnion> unions = new ArrayList<DataUnion>();
		DataUnion integer = union(1);
		integer.d_int = -42;
		unions.add(integer);
		DataUnion text = union(3);
		text.d_char = "DOSE.HIST".getBytes(StandardCharsets.US_ASCII);
		unions.add(text);
		DataUnion name = union(5);
		// copyOf pads the seven name bytes with zeros to 16.
		name.d_char16 = Arrays.copyOf("UND1.1L".getBytes(StandardCharsets.US_ASCII), 16);
		unions.add(name);
		DataUnion number = union(6);
		number.d_double = Math.PI;
		unions.add(number);
		DataUnion spectrum = union(19);
		spectrum.d_spectrum = new dSPECTRUM();
		spectrum.d_spectrum.comment = "spectrum".getBytes(StandardCharsets.US_ASCII);
		spectrum.d_spectrum.s_inc = 0.5F;
		spectrum.d_spectrum.d_spect_array = new float[] { 1, 2, 3 };
		unions.add(spectrum);
		DataUnion values = union(110);
		values.d_double_array = new double[] { 1.5, -2.5 };
		unions.add(values);
		DataUnion names = union(113);
		dNAME16 entry = new dNAME16();
		entry.name = Arrays.copyOf("SINE".getBytes(StandardCharsets.US_ASCII), 16);
		entry.i_data = 7;
		entry.s_data = 3;
		names.d_name16 = new dNAME16[] { entry, new dNAME16() };
		unions.add(names);
		DataUnion strings = union(1006);
		dTS_USTR stamped = new dTS_USTR();
		stamped.tm = 1700000000123L;
		stamped.value.str_data = "alarm".getBytes(StandardCharsets.US_ASCII);
		strings.d_ts_ustr_array = new dTS_USTR[] { stamped };
		unions.add(strings);
		// Selector 9 is added with no value set, so a union left at its defaults is round-tripped
		// too.
		unions.add(union(9));

		for (DataUnion original : unions) {
			byte[] bytes = encode(original);
			DataUnion copy = decode(bytes);
			assertEquals(original.data_sel, copy.data_sel);
			// Comparing the re-encoded bytes checks every field the encoder writes without naming
			// them one by one.
			assertArrayEquals("selector " + original.data_sel, bytes, encode(copy));
		}
		assertEquals(-42, decode(encode(integer)).d_int);
		// A delta of 0 demands exact equality, which the XDR double encoding preserves.
		assertArrayEquals(new double[] { 1.5, -2.5 }, decode(encode(values)).d_double_array, 0);
		assertEquals(7, decode(encode(names)).d_name16[0].i_data);
		assertEquals("alarm", new String(decode(encode(strings)).d_ts_ustr_array[0].value.str_data, StandardCharsets.US_ASCII));
	}

	@Test
	public void negativeStructArrayCountIsRejected() throws Exception {
		XdrBufferEncodingStream stream = new XdrBufferEncodingStream(64);
		// The stream holds selector 101 followed by a count of -1, and decoding must fail with
		// RPC_CANTDECODEARGS.
		stream.xdrEncodeInt(101);
		stream.xdrEncodeInt(-1);
		try {
			decode(Arrays.copyOf(stream.getXdrData(), stream.getXdrLength()));
			fail("a negative count was accepted");
		} catch (OncRpcException expected) {
			assertEquals(OncRpcException.RPC_CANTDECODEARGS, expected.getReason());
		}
	}
}
