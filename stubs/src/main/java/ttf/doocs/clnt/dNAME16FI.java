/*
 * Stand-in for the XDR type dNAME16FI of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The 16-byte name, float and int of DataUnion selector 111.
 * Wire layout, in this order: name (16 fixed bytes), f_data (float), i_data (int).
 */
public class dNAME16FI {
	public byte[] name = new byte[16];
	public float f_data;
	public int i_data;

	public dNAME16FI() {
	}

	public dNAME16FI(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		name = xdrs.xdrDecodeByteFixedVector(16);
		f_data = xdrs.xdrDecodeFloat();
		i_data = xdrs.xdrDecodeInt();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeByteFixedVector(name, 16);
		xdrs.xdrEncodeFloat(f_data);
		xdrs.xdrEncodeInt(i_data);
	}
}
