/*
 * Stand-in for the XDR type dIFFF of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The int and three floats of DataUnion selector 15.
 * Wire layout, in this order: i1_data (int), f1_data (float), f2_data (float), f3_data (float).
 */
public class dIFFF {
	public int i1_data;
	public float f1_data;
	public float f2_data;
	public float f3_data;

	public dIFFF() {
	}

	public dIFFF(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		i1_data = xdrs.xdrDecodeInt();
		f1_data = xdrs.xdrDecodeFloat();
		f2_data = xdrs.xdrDecodeFloat();
		f3_data = xdrs.xdrDecodeFloat();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeInt(i1_data);
		xdrs.xdrEncodeFloat(f1_data);
		xdrs.xdrEncodeFloat(f2_data);
		xdrs.xdrEncodeFloat(f3_data);
	}
}
