/*
 * Stand-in for the XDR type dA_BYTE of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The bounded byte array of DataUnion selector 106.
 * Wire layout, in this order: byte_data (byte vector).
 */
public class dA_BYTE {
	public byte[] byte_data = new byte[0];

	public dA_BYTE() {
	}

	public dA_BYTE(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		byte_data = xdrs.xdrDecodeByteVector();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeByteVector(byte_data);
	}
}
