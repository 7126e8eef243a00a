package scm.proxy;

import java.io.IOException;
import java.net.InetAddress;

import scm.transport.FileDescriptor_d;
import scm.utilities.ScmClientReservationManager;

/**
* Fetches reserved files through a proxy that relays each request to the
* server's file port. The request and the reply are the same as with the
* file port itself, so the fetch is the reservation manager's.
*
*/

public class ClientToProxyManager {
	private InetAddress		m_Host = null;
	private int			m_Port = 0;

/**
*
* Instantiates a manager for the proxy at the given host and port.
*
*/

private ClientToProxyManager(InetAddress host, int port) {
	m_Host = host;
	m_Port = port;
} //* ClientToProxyManager


/**
*
* Returns a manager for the proxy at host and port; an unknown host
* throws.
*
*/

public static ClientToProxyManager getInstance(String host, int port) throws IOException {
	return new ClientToProxyManager(InetAddress.getByName(host), port);
} //* getInstance


/**
*
* Fetches the reserved file through the proxy and stores it at path, as
* the descriptor's type, character set and line end conversion say.
* readOnly leaves the stored file read-only.
*
*/

public void getFile(FileDescriptor_d fd, String reservation, String path, boolean readOnly)
	throws IOException, InterruptedException {
	ScmClientReservationManager.fetchAndStore(m_Host, m_Port, reservation, path,
		fd.cFileType, fd.cCharSet, fd.cConvertEOLs, readOnly);
} //* getFile

} //* ClientToProxyManager
