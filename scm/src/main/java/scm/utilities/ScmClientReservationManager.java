package scm.utilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;

import scm.exceptions.ServerConnectionException;
import scm.interfaces.Scmd_int;
import scm.transport.FileDescriptor_d;

/**
* Fetches the contents of a reserved file from the server's file port and
* stores them on disk. The server hands out a reservation instead of the
* contents when a file is large; the reservation is sent to the file port,
* which answers with the bytes of the file.
*
*/

public class ScmClientReservationManager {
	private InetAddress		m_Host = null;
	private int			m_Port = 0;

/**
*
* Instantiates a manager for the file port at the given host and port.
*
*/

private ScmClientReservationManager(InetAddress host, int port) {
	m_Host = host;
	m_Port = port;
} //* ScmClientReservationManager


/**
*
* Returns a manager for the file port of the given server: the host is
* the server's "file.host" setting, the port its file port number.
*
*/

public static ScmClientReservationManager getInstance(Scmd_int scmd)
	throws ServerConnectionException {
	String host;
	int port;
	try {
		host = scmd.getSCMProperty("file.host");
		port = scmd.getServerPortNumber();
	} catch (Exception e) {
		throw new ServerConnectionException("Cannot get the file port of the server: " + e.getMessage());
	}
	if (host == null)
		throw new ServerConnectionException("The server names no file host.");
	try {
		return new ScmClientReservationManager(InetAddress.getByName(host), port);
	} catch (IOException e) {
		throw new ServerConnectionException("Unknown file host: " + host);
	}
} //* getInstance


/**
*
* Fetches the reserved file from the server's file port and stores it at
* path. readOnly leaves the stored file read-only.
*
*/

public void retrieveFileAndStore(String reservation, String path, int fileType,
				String charset, boolean convertEOLs, boolean readOnly)
	throws IOException, InterruptedException {
	fetchAndStore(m_Host, m_Port, reservation, path, fileType, charset, convertEOLs, readOnly);
} //* retrieveFileAndStore


/**
*
* Sends the reservation to the file port at host:port (the server's, or a
* proxy relaying to it), reads the reply and stores the file. Text files
* (any type but FileDescriptor_d.BINARY) have their line ends turned into the local
* line separator when convertEOLs is set, read and written in charset
* (the platform's when null). Binary files are stored as received.
* A file port that cannot be reached throws an InterruptedException
* "Connection failed", which ends the whole extraction.
*
*/

public static void fetchAndStore(InetAddress host, int port, String reservation, String path,
				int fileType, String charset, boolean convertEOLs, boolean readOnly)
	throws IOException, InterruptedException {
	Socket socket;
	try {
		socket = new Socket(host, port);
	} catch (IOException e) {
		throw new InterruptedException("Connection failed");
	}
	byte[] data;
	try {
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeUTF(reservation);
		out.flush();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		int length = in.readInt();
		if (length < 0)
			throw new IOException(in.readUTF());
		data = new byte[length];
		in.readFully(data);
	} finally {
		socket.close();
	}

	if (fileType != FileDescriptor_d.BINARY && convertEOLs) {
		Charset cs = (charset == null) ? Charset.defaultCharset() : Charset.forName(charset);
		// For example, "a\r\nb\rc\n" becomes "a\nb\nc\n" where the separator is "\n".
		String text = new String(data, cs);
		text = text.replaceAll("\r\n|\r|\n", System.lineSeparator());
		data = text.getBytes(cs);
	}
	SCMFileMgmt.writeFile(path, data, fileType, readOnly);
} //* fetchAndStore

} //* ScmClientReservationManager
