/*
 * Stand-in for the XDR type dUSTR of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The universal string of DataUnion selector 103: an int, two floats, a time and a text.
 * Wire layout, in this order: i1_data (int), f1_data (float), f2_data (float), tm (int), str_data (byte vector).
 */
public class dUSTR {
	public int i1_data;
	public float f1_data;
	public float f2_data;
	public int tm;
	public byte[] str_data = new byte[0];

	public dUSTR() {
	}

	public dUSTR(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		i1_data = xdrs.xdrDecodeInt();
		f1_data = xdrs.xdrDecodeFloat();
		f2_data = xdrs.xdrDecodeFloat();
		tm = xdrs.xdrDecodeInt();
		str_data = xdrs.xdrDecodeByteVector();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeInt(i1_data);
		xdrs.xdrEncodeFloat(f1_data);
		xdrs.xdrEncodeFloat(f2_data);
		xdrs.xdrEncodeInt(tm);
		xdrs.xdrEncodeByteVector(str_data);
	}
}
