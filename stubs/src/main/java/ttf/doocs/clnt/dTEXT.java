/*
 * Stand-in for the XDR type dTEXT of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The text of DataUnion selector 7.
 * Wire layout, in this order: text_data (byte vector).
 */
public class dTEXT {
	public byte[] text_data = new byte[0];

	public dTEXT() {
	}

	public dTEXT(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		text_data = xdrs.xdrDecodeByteVector();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeByteVector(text_data);
	}
}
