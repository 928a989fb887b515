/*
 * Stand-in for the XDR type dNAME64 of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The 64-byte name of DataUnion selector 117.
 * Wire layout, in this order: name (64 fixed bytes).
 */
public class dNAME64 {
	public byte[] name = new byte[64];

	public dNAME64() {
	}

	public dNAME64(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		name = xdrs.xdrDecodeByteFixedVector(64);
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeByteFixedVector(name, 64);
	}
}
