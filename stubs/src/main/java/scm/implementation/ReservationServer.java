/** Stand-in of the server, which cannot be had: the file port that serves reserved files. */
package scm.implementation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.UUID;

/**
 * Serves files by one-use reservations. A client sends writeUTF(reservation) and gets writeInt(n)
 * and the n bytes of the file as stored, or writeInt(-1) and writeUTF(reason). One request per
 * connection.
 */
public class ReservationServer implements Runnable {

	private Scmd_i m_Server;
	private ServerSocket m_Socket;
	private HashMap m_Reserved = new HashMap();

	/**
	 * Opens the port (0 = any free port) on the host and starts accepting in a daemon thread.
	 */
	public ReservationServer(Scmd_i server, String host, int port) throws IOException {
		m_Server = server;
		m_Socket = new ServerSocket(port, 50, InetAddress.getByName(host));
		Thread t = new Thread(this, "file port " + m_Socket.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return m_Socket.isClosed() ? -1 : m_Socket.getLocalPort();
	}

	/**
	 * A new reservation for the file, good for one fetch.
	 */
	public String reserve(File file) {
		String reservation = UUID.randomUUID().toString();
		synchronized (m_Reserved) {
			m_Reserved.put(reservation, file);
		}
		return reservation;
	}

	public void close() {
		try {
			m_Socket.close();
		} catch (IOException e) {}
	}

	public void run() {
		while (!m_Socket.isClosed()) {
			final Socket s;
			try {
				s = m_Socket.accept();
			} catch (IOException e) {
				if (!m_Socket.isClosed())
					m_Server.log("file port: " + e.getMessage());
				continue;
			}
			Thread t = new Thread() {
				public void run() {
					serve(s);
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	private void serve(Socket s) {
		try {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				String reservation = in.readUTF();
				File file;
				synchronized (m_Reserved) {
					file = (File)m_Reserved.remove(reservation);
				}
				byte[] data = null;
				String error = null;
				if (file == null)
					error = "Unknown reservation: " + reservation;
				else
					try {
						data = Files.readAllBytes(file.toPath());
					} catch (IOException e) {
						error = "Cannot read " + file.getName() + ": " + e.getMessage();
					}
				if (data != null) {
					out.writeInt(data.length);
					out.write(data);
				} else {
					out.writeInt(-1);
					out.writeUTF(error);
					m_Server.log("file port: " + error);
				}
				out.flush();
			} finally {
				s.close();
			}
		} catch (IOException e) {
			m_Server.log("file port: " + e.getMessage());
		}
	}
}
