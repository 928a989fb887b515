/*
 * Stand-in for the XDR type dXYZS of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The x, y, z and status of DataUnion selectors 21 and 108.
 * Wire layout, in this order: x (float), y (float), z (float), status (int).
 */
public class dXYZS {
	public float x;
	public float y;
	public float z;
	public int status;

	public dXYZS() {
	}

	public dXYZS(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		x = xdrs.xdrDecodeFloat();
		y = xdrs.xdrDecodeFloat();
		z = xdrs.xdrDecodeFloat();
		status = xdrs.xdrDecodeInt();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeFloat(x);
		xdrs.xdrEncodeFloat(y);
		xdrs.xdrEncodeFloat(z);
		xdrs.xdrEncodeInt(status);
	}
}
