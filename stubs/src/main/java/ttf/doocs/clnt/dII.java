/*
 * Stand-in for the XDR type dII of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The two integers of DataUnion selector 116.
 * Wire layout, in this order: i1_data (int), i2_data (int).
 */
public class dII {
	public int i1_data;
	public int i2_data;

	public dII() {
	}

	public dII(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		i1_data = xdrs.xdrDecodeInt();
		i2_data = xdrs.xdrDecodeInt();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeInt(i1_data);
		xdrs.xdrEncodeInt(i2_data);
	}
}
