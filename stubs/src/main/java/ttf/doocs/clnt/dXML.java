/*
 * Stand-in for the XDR type dXML of the DOOCS client library (ttf.doocs.clnt), which no registry
 * serves. Only what DataUnion needs: decoding from and encoding to an XDR stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The XML text of DataUnion selector 20.
 * Wire layout, in this order: xml_data (byte vector).
 */
public class dXML {
	public byte[] xml_data = new byte[0];

	public dXML() {
	}

	public dXML(XdrDecodingStream xdrs) throws OncRpcException, IOException {
		xml_data = xdrs.xdrDecodeByteVector();
	}

	public void xdrEncode(XdrEncodingStream xdrs) throws OncRpcException, IOException {
		xdrs.xdrEncodeByteVector(xml_data);
	}
}
