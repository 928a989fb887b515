/*
 * Stand-in for the XDR type dIMAGE of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The image of DataUnion selector 22: four integers (width, height, bytes per pixel, frame number) and a bounded byte array.
 * Wire layout, in this order: width (int), height (int), bpp (int), frame (int), image_data (byte vector).
 */
public class dIMAGE {
	public int width;
	public int height;
	public int bpp;
	public int frame;
	public byte[] image_data = new byte[0];

	public dIMAGE() {
	}

	public dIMAGE(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		width = xdrs.xdrDecodeInt();
		height = xdrs.xdrDecodeInt();
		bpp = xdrs.xdrDecodeInt();
		frame = xdrs.xdrDecodeInt();
		image_data = xdrs.xdrDecodeByteVector();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeInt(width);
		xdrs.xdrEncodeInt(height);
		xdrs.xdrEncodeInt(bpp);
		xdrs.xdrEncodeInt(frame);
		xdrs.xdrEncodeByteVector(image_data);
	}
}
