package org.ralrorio.oncrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.util.Arrays;

import org.acplt.oncrpc.OncRpcProgramNotRegisteredException;
import org.acplt.oncrpc.OncRpcServerIdent;
import org.junit.Test;

/**
 * Needs a portmapper on this machine that accepts set and unset from it (rpcbind -i -w).
 */
public class OncRpcPortmapClientTest {
	/** A program number from the range for user programs. */
	private static final int PROGRAM = 0x20000000 + 4711;
	private static final int UDP = 17;

	@Test(timeout = 30000)
	public void registersLooksUpListsAndRemovesAMapping() throws Exception {
		OncRpcPortmapClient portmapper = new OncRpcPortmapClient(InetAddress.getLoopbackAddress());
		assertEquals(OncRpcPortmapClient.PMAP_PORT, portmapper.getPort(OncRpcPortmapClient.PMAP_PROGRAM, OncRpcPortmapClient.PMAP_VERSION, UDP));
		try {
			assertTrue(portmapper.setPort(PROGRAM, 1, UDP, 4711));
			assertEquals(4711, portmapper.getPort(PROGRAM, 1, UDP));
			assertTrue(Arrays.stream(portmapper.listServers()).anyMatch(server -> server.program == PROGRAM
					&& server.version == 1 && server.protocol == UDP && server.port == 4711));
		} finally {
			assertTrue(portmapper.unsetPort(PROGRAM, 1));
		}
		try {
			portmapper.getPort(PROGRAM, 1, UDP);
			fail("the removed program is still registered");
		} catch (OncRpcProgramNotRegisteredException expected) {
			// The portmapper answers port 0 for a program it does not know.
		}
		for (OncRpcServerIdent server : portmapper.listServers()) {
			assertTrue(server.program != PROGRAM);
		}
	}
}
