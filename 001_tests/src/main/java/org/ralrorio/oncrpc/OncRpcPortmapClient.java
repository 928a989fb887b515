package org.ralrorio.oncrpc;

import java.io.IOException;
import java.net.InetAddress;

import org.acplt.oncrpc.OncRpcDumpResult;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.OncRpcGetPortResult;
import org.acplt.oncrpc.OncRpcPortmapServices;
import org.acplt.oncrpc.OncRpcProgramNotRegisteredException;
import org.acplt.oncrpc.OncRpcServerIdent;
import org.acplt.oncrpc.OncRpcUdpClient;
import org.acplt.oncrpc.XdrBoolean;
import org.acplt.oncrpc.XdrVoid;

/**
 * The OncRpcPortmapClient is an example for a specialized class built on
 * top of an ONC/RPC client. It connects to the portmapper and provides
 * methods to remotely obtain information and initiate actions on the
 * portmapper.
 * <p>
 * <b>When to use:</b> An OncRpcPortmapClient should (on the client side) be used
 * when a client has no static (i.e. build-in) knowledge about the program
 * number and the port number of a RPC server.
 * <p>
 * The OncRpcPortmapClient also enables a server to register itself with the
 * portmapper ({@link #setPort}, {@link #unsetPort}); although this
 * client only provides a <b>very</b> basic portmapper dialog and should be
 * considered highly experimental to use it for that purpose.
 */
public class OncRpcPortmapClient extends OncRpcUdpClient
{
    /**
     * Fixed portmapper program number; together with version 2 and port 111 this selects the
     * standard portmapper service.
     */
    public final static int PMAP_PROGRAM = 100000;
    /* setup for portmapper protocol (version 2) */
    public final static int PMAP_VERSION = 2;
    public final static int PMAP_PORT = 111;

    /**
     * Create and initialize an OncRpcPortmapClient instance.
     * This constructor will connect the newly created OncRpcPortmapClient
     * instance to the fixed port 111 of the portmapper.
     *
     * @param host IP address of the host to which the OncRpcPortmapClient
     *   should connect to.
     *
     * @throws OncRpcException if creation of the DatagramSocket fails or
     *   the XDR encoding/decoding streams can not be initialized.
     * @throws IOException Used to signal that the DatagramSocket has
     *   been already closed, the security manager denies the operation or
     *   there is a problem in joining the multicast group.
     */
    public OncRpcPortmapClient(InetAddress host)
        throws OncRpcException, IOException
    {
        // The portmapper is always reached over UDP on port 111, so no lookup is needed to find
        // it.
        super(host, PMAP_PROGRAM, PMAP_VERSION, PMAP_PORT);
    }

    /**
     * Returns the port number a server makes one of its services available on.
     * This methods contacts the portmapper to obtain the authoritive port
     * number for a specific service, which is a tuple of program number,
     * program version number and one of the supported IP protocols.
     *
     * @param program The program number of the service.
     * @param version The version number of the service.
     * @param protocol The IP protocol to use: IPPROTO_UDP or IPPROTO_TCP.
     *
     * @return The port number the service is available on. A service is
     *   available either on a UDP or a TCP port; by specifying the IP
     *   protocol the correct port can be selected.
     *
     * @throws OncRpcException if the call to the portmapper failed due to
     *   communications errors or the portmapper did not return a port number.
     */
    public int getPort(int program, int version, int protocol)
        throws OncRpcException
    {
        // setup and clear parameters and results
        OncRpcServerIdent params = new OncRpcServerIdent(program, version, protocol, 0);
        OncRpcGetPortResult result = new OncRpcGetPortResult();
        // set retries and timeouts
        setRetransmissionTimeout(800);
        setTimeout(800);
        // contact portmapper (procedure 3: GETPORT) and get result
        try { call(OncRpcPortmapServices.PMAP_GETPORT, params, result); }
        catch (OncRpcException e) { throw new OncRpcException(OncRpcException.RPC_PMAPFAILURE); } // reported as portmapper failure
        // Reached only when the call itself succeeded. A port of 0 is the portmapper's reply for a
        // tuple that is not registered. It gets its own exception type, so callers can tell it
        // apart from the error 14 thrown for any failed call.
        if (result.port == 0)
            throw new OncRpcProgramNotRegisteredException();
        return result.port;
    }

    /**
     * Registers the specified port for the specified RPC service.
     * <p>
     * <b>Warning:</b> The current implementation sends an unsecured RPC call
     * to the portmapper without any credentials, so portmappers that do not
     * accept such calls will refuse it.
     *
     * @param program The program number of the service.
     * @param version The version number of the service.
     * @param protocol The IP protocol to use: IPPROTO_UDP or IPPROTO_TCP.
     * @param port The port number to register with the protmapper.
     *
     * @return The boolean result returned by the portmapper.
     *
     * @throws OncRpcException if the call to the portmapper failed due to
     *   communications errors or the portmapper reported an error.
     *
     * @see #unsetPort
     */
    public boolean setPort(int program, int version, int protocol, int port)
        throws OncRpcException
    {
        // setup and clear parameters and results
        OncRpcServerIdent params = new OncRpcServerIdent(program, version, protocol, port);
        // The initial false is replaced by the value decoded from the portmapper's reply.
        XdrBoolean result = new XdrBoolean(false);
        // contact portmapper (procedure 1: SET) and get result
        try { call(OncRpcPortmapServices.PMAP_SET, params, result); }
        catch (OncRpcException e) { throw new OncRpcException(OncRpcException.RPC_PMAPFAILURE); } // reported as portmapper failure
        // False means the portmapper refused the mapping, for example because an entry already
        // exists for the same program, version and protocol.
        return result.booleanValue();
    }

    /**
     * Unregisters the specified RPC service with the portmapper.
     * <p>
     * <b>Warning:</b> The current implementation sends an unsecured RPC call
     * to the portmapper without any credentials, so portmappers that do not
     * accept such calls will refuse it.
     *
     * @param program The program number of the service.
     * @param version The version number of the service.
     *
     * @return The boolean result returned by the portmapper.
     *
     * @throws OncRpcException if the call to the portmapper failed due to
     *   communications errors or the portmapper reported an error.
     *
     * @see #setPort
     */
    public boolean unsetPort(int program, int version)
        throws OncRpcException
    {
        // setup and clear parameters and results
        OncRpcServerIdent params = new OncRpcServerIdent(program, version, 0, 0);
        // UNSET ignores protocol and port. All mappings of this program and version are removed,
        // whatever protocol they use.
        XdrBoolean result = new XdrBoolean(false);
        // contact portmapper (procedure 2: UNSET) and get result
        try { call(OncRpcPortmapServices.PMAP_UNSET, params, result); }
        catch (OncRpcException e) { throw new OncRpcException(OncRpcException.RPC_PMAPFAILURE); } // reported as portmapper failure
        return result.booleanValue();
    }

    /**
     * Returns a list of all registered servers.
     *
     * @return Array of all currently registered servers (port/program mappings).
     *   Returns an array with zero elements if no servers are registered.
     *
     * @throws OncRpcException if the call to the portmapper failed due to
     *   communications errors or the portmapper reported an error.
     */
    public OncRpcServerIdent[] listServers()
        throws OncRpcException
    {
        // initialize result
        OncRpcDumpResult result = new OncRpcDumpResult();
        // contact portmapper (procedure 4: DUMP) and get result
        try { call(OncRpcPortmapServices.PMAP_DUMP, XdrVoid.XDR_VOID, result); }
        catch (OncRpcException e) { throw new OncRpcException(OncRpcException.RPC_PMAPFAILURE); } // reported as portmapper failure
        // convert result and return it
        OncRpcServerIdent info[] = new OncRpcServerIdent[result.servers.size()];
        // The array was sized from the same list just above, so copyInto always has room. An empty
        // list yields a zero-length array rather than null.
        result.servers.copyInto(info);
        return info;
    }

}
