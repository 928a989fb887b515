/*
 * Stand-in for the XDR type dTS_USTR of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The time-stamped value of DataUnion selector 1006: a 64-bit time stamp in milliseconds, then the value.
 * Wire layout, in this order: tm (64-bit int), value (dUSTR).
 */
public class dTS_USTR {
	public long tm;
	public dUSTR value = new dUSTR();

	public dTS_USTR() {
	}

	public dTS_USTR(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		tm = xdrs.xdrDecodeLong();
		value = new dUSTR(xdrs);
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeLong(tm);
		value.xdrEncode(xdrs);
	}
}
