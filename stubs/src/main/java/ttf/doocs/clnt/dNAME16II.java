/*
 * Stand-in for the XDR type dNAME16II of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The 16-byte name and two ints of DataUnion selector 112.
 * Wire layout, in this order: name (16 fixed bytes), i1_data (int), i2_data (int).
 */
public class dNAME16II {
	public byte[] name = new byte[16];
	public int i1_data;
	public int i2_data;

	public dNAME16II() {
	}

	public dNAME16II(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		name = xdrs.xdrDecodeByteFixedVector(16);
		i1_data = xdrs.xdrDecodeInt();
		i2_data = xdrs.xdrDecodeInt();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeByteFixedVector(name, 16);
		xdrs.xdrEncodeInt(i1_data);
		xdrs.xdrEncodeInt(i2_data);
	}
}
