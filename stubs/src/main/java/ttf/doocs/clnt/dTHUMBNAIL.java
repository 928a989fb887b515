/*
 * Stand-in for the XDR type dTHUMBNAIL of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The small preview image of DataUnion selectors 23 and 120: width, height and pixel bytes.
 * Wire layout, in this order: width (int), height (int), image_data (byte vector).
 */
public class dTHUMBNAIL {
	public int width;
	public int height;
	public byte[] image_data = new byte[0];

	public dTHUMBNAIL() {
	}

	public dTHUMBNAIL(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		width = xdrs.xdrDecodeInt();
		height = xdrs.xdrDecodeInt();
		image_data = xdrs.xdrDecodeByteVector();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeInt(width);
		xdrs.xdrEncodeInt(height);
		xdrs.xdrEncodeByteVector(image_data);
	}
}
