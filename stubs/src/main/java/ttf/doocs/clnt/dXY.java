/*
 * Stand-in for the XDR type dXY of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The x-y pair of DataUnion selectors 13 and 102.
 * Wire layout, in this order: x (float), y (float).
 */
public class dXY {
	public float x;
	public float y;

	public dXY() {
	}

	public dXY(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		x = xdrs.xdrDecodeFloat();
		y = xdrs.xdrDecodeFloat();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeFloat(x);
		xdrs.xdrEncodeFloat(y);
	}
}
