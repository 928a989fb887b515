/*
 * Stand-in for the XDR type dFIS of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The float, int and short of DataUnion selectors 17 and 104.
 * Wire layout, in this order: f_data (float), i_data (int), s_data (short).
 */
public class dFIS {
	public float f_data;
	public int i_data;
	public short s_data;

	public dFIS() {
	}

	public dFIS(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		f_data = xdrs.xdrDecodeFloat();
		i_data = xdrs.xdrDecodeInt();
		s_data = xdrs.xdrDecodeShort();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeFloat(f_data);
		xdrs.xdrEncodeInt(i_data);
		xdrs.xdrEncodeShort(s_data);
	}
}
