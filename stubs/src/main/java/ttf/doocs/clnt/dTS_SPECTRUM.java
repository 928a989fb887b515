/*
 * Stand-in for the XDR type dTS_SPECTRUM of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The time-stamped value of DataUnion selector 1013: a 64-bit time stamp in milliseconds, then the value.
 * Wire layout, in this order: tm (64-bit int), value (dSPECTRUM).
 */
public class dTS_SPECTRUM {
	public long tm;
	public dSPECTRUM value = new dSPECTRUM();

	public dTS_SPECTRUM() {
	}

	public dTS_SPECTRUM(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		tm = xdrs.xdrDecodeLong();
		value = new dSPECTRUM(xdrs);
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeLong(tm);
		value.xdrEncode(xdrs);
	}
}
