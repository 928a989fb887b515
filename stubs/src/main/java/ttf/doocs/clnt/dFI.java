/*
 * Stand-in for the XDR type dFI of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The float and int of DataUnion selector 114.
 * Wire layout, in this order: f_data (float), i_data (int).
 */
public class dFI {
	public float f_data;
	public int i_data;

	public dFI() {
	}

	public dFI(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		f_data = xdrs.xdrDecodeFloat();
		i_data = xdrs.xdrDecodeInt();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeFloat(f_data);
		xdrs.xdrEncodeInt(i_data);
	}
}
