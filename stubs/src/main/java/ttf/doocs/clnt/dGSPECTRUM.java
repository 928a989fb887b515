/*
 * Stand-in for the XDR type dGSPECTRUM of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The grouped spectrum of DataUnion selector 24: like a spectrum, plus the number of groups the values are split into.
 * Wire layout, in this order: comment (byte vector), tm (int), s_start (float), s_inc (float), status (int), groups (int), d_gspect_array (float vector).
 */
public class dGSPECTRUM {
	public byte[] comment = new byte[0];
	public int tm;
	public float s_start;
	public float s_inc;
	public int status;
	public int groups;
	public float[] d_gspect_array = new float[0];

	public dGSPECTRUM() {
	}

	public dGSPECTRUM(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		comment = xdrs.xdrDecodeByteVector();
		tm = xdrs.xdrDecodeInt();
		s_start = xdrs.xdrDecodeFloat();
		s_inc = xdrs.xdrDecodeFloat();
		status = xdrs.xdrDecodeInt();
		groups = xdrs.xdrDecodeInt();
		d_gspect_array = xdrs.xdrDecodeFloatVector();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeByteVector(comment);
		xdrs.xdrEncodeInt(tm);
		xdrs.xdrEncodeFloat(s_start);
		xdrs.xdrEncodeFloat(s_inc);
		xdrs.xdrEncodeInt(status);
		xdrs.xdrEncodeInt(groups);
		xdrs.xdrEncodeFloatVector(d_gspect_array);
	}
}
