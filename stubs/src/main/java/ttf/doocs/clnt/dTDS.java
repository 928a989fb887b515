/*
 * Stand-in for the XDR type dTDS of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The time, data and status value of DataUnion selectors 12 and 101 (float time, float data).
 * Wire layout, in this order: tm (float), data (float).
 */
public class dTDS {
	public float tm;
	public float data;

	public dTDS() {
	}

	public dTDS(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		tm = xdrs.xdrDecodeFloat();
		data = xdrs.xdrDecodeFloat();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeFloat(tm);
		xdrs.xdrEncodeFloat(data);
	}
}
