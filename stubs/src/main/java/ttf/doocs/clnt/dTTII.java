/*
 * Stand-in for the XDR type dTTII of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The two 64-bit and two 32-bit integers of DataUnion selector 18.
 * Wire layout, in this order: t1_data (64-bit int), t2_data (64-bit int), i1_data (int), i2_data (int).
 */
public class dTTII {
	public long t1_data;
	public long t2_data;
	public int i1_data;
	public int i2_data;

	public dTTII() {
	}

	public dTTII(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		t1_data = xdrs.xdrDecodeLong();
		t2_data = xdrs.xdrDecodeLong();
		i1_data = xdrs.xdrDecodeInt();
		i2_data = xdrs.xdrDecodeInt();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeLong(t1_data);
		xdrs.xdrEncodeLong(t2_data);
		xdrs.xdrEncodeInt(i1_data);
		xdrs.xdrEncodeInt(i2_data);
	}
}
