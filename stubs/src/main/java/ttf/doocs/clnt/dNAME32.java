/*
 * Stand-in for the XDR type dNAME32 of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The 32-byte name of DataUnion selector 118.
 * Wire layout, in this order: name (32 fixed bytes).
 */
public class dNAME32 {
	public byte[] name = new byte[32];

	public dNAME32() {
	}

	public dNAME32(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		name = xdrs.xdrDecodeByteFixedVector(32);
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeByteFixedVector(name, 32);
	}
}
