/*
 * Stand-in for the XDR type dNAME16 of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The 16-byte name, int and short of DataUnion selector 113.
 * Wire layout, in this order: name (16 fixed bytes), i_data (int), s_data (short).
 */
public class dNAME16 {
	public byte[] name = new byte[16];
	public int i_data;
	public short s_data;

	public dNAME16() {
	}

	public dNAME16(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		name = xdrs.xdrDecodeByteFixedVector(16);
		i_data = xdrs.xdrDecodeInt();
		s_data = xdrs.xdrDecodeShort();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeByteFixedVector(name, 16);
		xdrs.xdrEncodeInt(i_data);
		xdrs.xdrEncodeShort(s_data);
	}
}
