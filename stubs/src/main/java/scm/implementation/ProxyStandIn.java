/** Stand-in of the proxy, which cannot be had: relays each connection to the server's file port. */
package scm.implementation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
* Listens on a port and relays every connection, byte for byte in both
* directions, to the server's file port.
* Command: ProxyStandIn listenPort serverHost serverFilePort
*
*/

public class ProxyStandIn implements Runnable {
	private ServerSocket		m_Listener = null;
	private String			m_ServerHost = null;
	private int			m_ServerPort = 0;

/**
*
* Instantiates a proxy listening on listenPort (0 = any free port) that
* relays to serverHost:serverPort.
*
*/

public ProxyStandIn(int listenPort, String serverHost, int serverPort) throws IOException {
	m_Listener = new ServerSocket(listenPort);
	m_ServerHost = serverHost;
	m_ServerPort = serverPort;
} //* ProxyStandIn


/**
*
* Starts a proxy on its own thread and returns it.
*
*/

public static ProxyStandIn start(int listenPort, String serverHost, int serverPort) throws IOException {
	ProxyStandIn proxy = new ProxyStandIn(listenPort, serverHost, serverPort);
	Thread t = new Thread(proxy, "proxy");
	t.setDaemon(true);
	t.start();
	return proxy;
} //* start


/**
*
* Returns the port the proxy listens on.
*
*/

public int getPort() {
	return m_Listener.getLocalPort();
} //* getPort


/**
*
* Accepts connections until the listener is closed, each relayed on its
* own thread.
*
*/

public void run() {
	while (!m_Listener.isClosed()) {
		final Socket client;
		try {
			client = m_Listener.accept();
		} catch (IOException e) {
			break;
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				relay(client);
			}
		});
		t.setDaemon(true);
		t.start();
	}
} //* run


/**
*
* Connects to the server's file port and copies the client's bytes to it
* and its bytes back, until the server closes.
*
*/

private void relay(Socket client) {
	Socket server = null;
	try {
		server = new Socket(m_ServerHost, m_ServerPort);
		final InputStream fromClient = client.getInputStream();
		final OutputStream toServer = server.getOutputStream();
		Thread up = new Thread(new Runnable() {
			public void run() {
				try {
					copy(fromClient, toServer);
				} catch (IOException e) {
					// the other direction ends the connection
				}
			}
		});
		up.setDaemon(true);
		up.start();
		long n = copy(server.getInputStream(), client.getOutputStream());
		System.out.println("Proxy relayed " + n + " bytes from " + m_ServerHost + ":" + m_ServerPort);
	} catch (IOException e) {
		System.out.println("Proxy relay failed: " + e.getMessage());
	} finally {
		close(server);
		close(client);
	}
} //* relay


private static long copy(InputStream in, OutputStream out) throws IOException {
	byte[] buf = new byte[8192];
	long total = 0;
	int n;
	while ((n = in.read(buf)) > 0) {
		out.write(buf, 0, n);
		out.flush();
		total += n;
	}
	return total;
}


private static void close(Socket s) {
	if (s == null)
		return;
	try {
		s.close();
	} catch (IOException e) {
		System.out.println("Proxy close failed: " + e.getMessage());
	}
}


public static void main(String[] args) throws IOException {
	if (args.length != 3) {
		System.out.println("Usage: ProxyStandIn <listenPort> <serverHost> <serverFilePort>");
		System.exit(1);
	}
	ProxyStandIn proxy = new ProxyStandIn(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]));
	System.out.println("Proxy ready on port " + proxy.getPort());
	proxy.run();
}

} //* ProxyStandIn
