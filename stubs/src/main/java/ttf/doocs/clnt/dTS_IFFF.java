/*
 * Stand-in for the XDR type dTS_IFFF of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The time-stamped value of DataUnion selector 1010: a 64-bit time stamp in milliseconds, then the value.
 * Wire layout, in this order: tm (64-bit int), value (dIFFF).
 */
public class dTS_IFFF {
	public long tm;
	public dIFFF value = new dIFFF();

	public dTS_IFFF() {
	}

	public dTS_IFFF(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		tm = xdrs.xdrDecodeLong();
		value = new dIFFF(xdrs);
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeLong(tm);
		value.xdrEncode(xdrs);
	}
}
