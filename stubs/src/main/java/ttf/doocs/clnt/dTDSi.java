/*
 * Stand-in for the XDR type dTDSi of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The time-data pair with integer time (seconds) of DataUnion selector 107.
 * Wire layout, in this order: tm (int), data (float).
 */
public class dTDSi {
	public int tm;
	public float data;

	public dTDSi() {
	}

	public dTDSi(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		tm = xdrs.xdrDecodeInt();
		data = xdrs.xdrDecodeFloat();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeInt(tm);
		xdrs.xdrEncodeFloat(data);
	}
}
