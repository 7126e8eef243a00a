/*
 * Starts the server on a free port, fetches it from the RMI registry and checks that the client
 * gets the stub. It then checks that login, the user list, the version, the port and the project
 * generics come through that stub unchanged, that a wrong password fails remotely, and that
 * shutdown succeeds.
 */
package scm.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.transport.Chit_d;

/**
 * The client stub reaches the server stand-in through the RMI registry.
 */
public class StubTest {

	@Test
	public void callsGoThroughTheStub() throws Exception {
		// Port 0 makes the system pick a free port; the socket is closed again so the server can
		// bind that port.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		Scmd_i server = Scmd_i.start(new File("../stubs/data"), port);

		Scmd_int scmd = (Scmd_int)LocateRegistry.getRegistry("localhost", port).lookup("Scmd");
		assertTrue(scmd instanceof Scmd_i_Stub);

		User_int user = scmd.login("testhost", "1.0", new Chit_d("admin", "admin1"));
		assertTrue(scmd.getUsers().contains("admin"));
		assertEquals(server.getSettings().getProperty("software.version"),
			scmd.getSoftwareVersion().m_softwareVerNo);
		assertEquals(server.getReservations().getPort(), scmd.getServerPortNumber());
		assertEquals(new Vector(Arrays.asList("main", "release")), user.getProject("Demo").getGenerics());

		try {
			scmd.login("testhost", "1.0", new Chit_d("jo", "wrong"));
			fail("login with a wrong password accepted");
		} catch (RemoteException e) {
			// The server's message arrives inside the RemoteException's text, so only containment
			// is checked.
			assertTrue(e.getMessage(), e.getMessage().contains("Wrong password for user jo"));
		}
		assertTrue(scmd.shutdown(user));
	}
}
