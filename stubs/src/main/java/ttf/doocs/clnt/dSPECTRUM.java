/*
 * Stand-in for the XDR type dSPECTRUM of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The spectrum of DataUnion selector 19: comment, time, start and increment of the x axis, status, values.
 * Wire layout, in this order: comment (byte vector), tm (int), s_start (float), s_inc (float), status (int), d_spect_array (float vector).
 */
public class dSPECTRUM {
	public byte[] comment = new byte[0];
	public int tm;
	public float s_start;
	public float s_inc;
	public int status;
	public float[] d_spect_array = new float[0];

	public dSPECTRUM() {
	}

	public dSPECTRUM(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		comment = xdrs.xdrDecodeByteVector();
		tm = xdrs.xdrDecodeInt();
		s_start = xdrs.xdrDecodeFloat();
		s_inc = xdrs.xdrDecodeFloat();
		status = xdrs.xdrDecodeInt();
		d_spect_array = xdrs.xdrDecodeFloatVector();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeByteVector(comment);
		xdrs.xdrEncodeInt(tm);
		xdrs.xdrEncodeFloat(s_start);
		xdrs.xdrEncodeFloat(s_inc);
		xdrs.xdrEncodeInt(status);
		xdrs.xdrEncodeFloatVector(d_spect_array);
	}
}
