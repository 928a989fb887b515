/*
 * Stand-in for the XDR type dTS_DOUBLE of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The time-stamped value of DataUnion selector 1003: a 64-bit time stamp in milliseconds, then the value.
 * Wire layout, in this order: tm (64-bit int), value (double).
 */
public class dTS_DOUBLE {
	public long tm;
	public double value;

	public dTS_DOUBLE() {
	}

	public dTS_DOUBLE(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		tm = xdrs.xdrDecodeLong();
		value = xdrs.xdrDecodeDouble();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeLong(tm);
		xdrs.xdrEncodeDouble(value);
	}
}
