/*
 * Stand-in for the XDR type dTS_INT of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The time-stamped value of DataUnion selector 1001: a 64-bit time stamp in milliseconds, then the value.
 * Wire layout, in this order: tm (64-bit int), value (int).
 */
public class dTS_INT {
	public long tm;
	public int value;

	public dTS_INT() {
	}

	public dTS_INT(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		tm = xdrs.xdrDecodeLong();
		value = xdrs.xdrDecodeInt();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeLong(tm);
		xdrs.xdrEncodeInt(value);
	}
}
