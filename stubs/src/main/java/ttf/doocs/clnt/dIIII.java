/*
 * Stand-in for the XDR type dIIII of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The four integers of DataUnion selector 14.
 * Wire layout, in this order: i1_data (int), i2_data (int), i3_data (int), i4_data (int).
 */
public class dIIII {
	public int i1_data;
	public int i2_data;
	public int i3_data;
	public int i4_data;

	public dIIII() {
	}

	public dIIII(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		i1_data = xdrs.xdrDecodeInt();
		i2_data = xdrs.xdrDecodeInt();
		i3_data = xdrs.xdrDecodeInt();
		i4_data = xdrs.xdrDecodeInt();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeInt(i1_data);
		xdrs.xdrEncodeInt(i2_data);
		xdrs.xdrEncodeInt(i3_data);
		xdrs.xdrEncodeInt(i4_data);
	}
}
