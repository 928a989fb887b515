/*
 * Stand-in for the XDR type dMDAF of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The multi-dimensional float array of DataUnion selector 109: dimensions, then the values.
 * Wire layout, in this order: dimensions (int vector), values (float vector).
 */
public class dMDAF {
	public int[] dimensions = new int[0];
	public float[] values = new float[0];

	public dMDAF() {
	}

	public dMDAF(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		dimensions = xdrs.xdrDecodeIntVector();
		values = xdrs.xdrDecodeFloatVector();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeIntVector(dimensions);
		xdrs.xdrEncodeFloatVector(values);
	}
}
