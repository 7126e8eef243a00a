/** Stand-in of the server, which cannot be had: users, sessions, settings and licence served from a data folder. */
package scm.implementation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import scm.exceptions.PortAllocationException;
import scm.interfaces.Scmd_int;
import scm.interfaces.ServerChat_int;
import scm.interfaces.User_int;
import scm.transport.Chit_d;
import scm.transport.License_d;
import scm.transport.SoftwareVersion_d;

/**
 * The server stand-in. Users come from users.properties, settings from server.properties and
 * projects from projects/<project>/ of the data folder; sessions live as long as the process.
 */
public class Scmd_i extends UnicastRemoteObject implements Scmd_int {

	private File m_DataDir;
	private Properties m_Settings;
	private Vector m_Sessions = new Vector();
	private Vector m_Log = new Vector();
	private ReservationServer m_Reservations;
	private ServerChat_i m_Chat;
	private Registry m_Registry;

	public Scmd_i(File dataDir) throws RemoteException {
		m_DataDir = dataDir;
		m_Settings = load(new File(dataDir, "server.properties"));
		try {
			m_Reservations = new ReservationServer(this, m_Settings.getProperty("file.host", "localhost"),
				getInt("file.port"));
		} catch (IOException e) {
			throw new RemoteException("Cannot open the file port", e);
		}
		m_Chat = new ServerChat_i();
	}

	/**
	 * Starts the server with the data folder on a new registry at the port, bound as "Scmd".
	 */
	public static Scmd_i start(File dataDir, int registryPort) throws RemoteException {
		// Stubs handed out must name the configured host, not whatever address the machine has.
		if (System.getProperty("java.rmi.server.hostname") == null)
			System.setProperty("java.rmi.server.hostname",
				load(new File(dataDir, "server.properties")).getProperty("file.host", "localhost"));
		Scmd_i server = new Scmd_i(dataDir);
		server.m_Registry = LocateRegistry.createRegistry(registryPort);
		server.m_Registry.rebind("Scmd", server);
		server.log("Server ready on port " + registryPort + ", file port " + server.getReservations().getPort());
		return server;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: Scmd_i <dataDir> <registryPort>");
			System.exit(2);
		}
		start(new File(args[0]), Integer.parseInt(args[1]));
	}

	public File getDataDir() {
		return m_DataDir;
	}

	public Properties getSettings() {
		return m_Settings;
	}

	/**
	 * The project's project.properties, or null for an unknown project.
	 */
	public Properties getProjectSettings(String project) {
		if (project == null || !isPlainName(project))
			return null;
		File f = new File(m_DataDir, "projects" + File.separator + project + File.separator + "project.properties");
		if (!f.isFile())
			return null;
		try {
			return load(f);
		} catch (RemoteException e) {
			return null;
		}
	}

	public synchronized void log(String message) {
		m_Log.add(message);
		System.out.println(message);
	}

	/**
	 * The lines logged so far. (Named so because RemoteServer already has a static getLog().)
	 */
	public Vector getLogLines() {
		return m_Log;
	}

	public ReservationServer getReservations() {
		return m_Reservations;
	}

	public boolean bypassAutoLogin() throws RemoteException {
		return Boolean.valueOf(m_Settings.getProperty("bypass.autologin")).booleanValue();
	}

	/**
	 * True when the password of the user has expired.
	 */
	public boolean checkPwdExpiry(String sn, Chit_d chit) throws RemoteException {
		return getTimeToExpire(sn, chit) <= 0;
	}

	public Vector getAllUsers() throws RemoteException {
		Vector users = new Vector();
		Properties p = load(new File(m_DataDir, "users.properties"));
		for (Iterator i = p.keySet().iterator(); i.hasNext();) {
			String k = (String)i.next();
			if (k.endsWith(".password"))
				users.add(k.substring(0, k.length() - ".password".length()));
		}
		Collections.sort(users);
		return users;
	}

	public ServerChat_int getChatInterface() throws RemoteException {
		return m_Chat;
	}

	public int getCompressionThreshold() throws RemoteException {
		return getInt("compression.threshold");
	}

	public String getGenerationKey() throws RemoteException {
		return m_Settings.getProperty("generation.key");
	}

	public License_d getLicenseData() throws RemoteException {
		String expiration = m_Settings.getProperty("license.expiration", "");
		return new License_d(m_Settings.getProperty("license.contact"),
			m_Settings.getProperty("license.organization"),
			m_Settings.getProperty("license.control"),
			getInt("license.max.users"),
			expiration.trim().length() == 0 ? 0 : parseDate(expiration).getTime());
	}

	public int getMinimumPasswordLength() throws RemoteException {
		return getInt("min.password.length");
	}

	/**
	 * "file.host" answers that setting; any other key the setting "property.<key>".
	 */
	public String getSCMProperty(String key) throws RemoteException {
		if ("file.host".equals(key))
			return m_Settings.getProperty("file.host");
		return m_Settings.getProperty("property." + key);
	}

	public int getServerPortNumber() throws RemoteException, PortAllocationException {
		int port = m_Reservations.getPort();
		if (port <= 0)
			throw new PortAllocationException("The file port is not open");
		return port;
	}

	public String getServerVersion() throws RemoteException {
		return m_Settings.getProperty("software.version");
	}

	public SoftwareVersion_d getSoftwareVersion() throws RemoteException {
		return new SoftwareVersion_d(m_Settings.getProperty("software.version"),
			m_Settings.getProperty("database.version"),
			m_Settings.getProperty("additional.info"),
			m_Settings.getProperty("support.mail"),
			m_Settings.getProperty("contact"));
	}

	public String getStatus(User_int user) throws RemoteException {
		User_i session = findSession(user);
		if (session == null)
			return "not logged in";
		return session.getUser() + "@" + session.getHost() + " logged in since " + session.getSince();
	}

	/**
	 * The bytes of all files under the data folder.
	 */
	public long getSystemDbSize() throws RemoteException {
		return sizeOf(m_DataDir);
	}

	/**
	 * Milliseconds until the user's password expires; zero or less once it has.
	 */
	public long getTimeToExpire(String sn, Chit_d chit) throws RemoteException {
		Properties users = checkPassword(chit);
		String expires = users.getProperty(chit.cUser + ".expires", "").trim();
		if (expires.length() == 0)
			return Long.MAX_VALUE;
		return parseDate(expires).getTime() - System.currentTimeMillis();
	}

	/**
	 * The names of the users logged in now, each once.
	 */
	public Vector getUsers() throws RemoteException {
		Vector users = new Vector();
		synchronized (m_Sessions) {
			for (int i = 0; i < m_Sessions.size(); i++) {
				String user = ((User_i)m_Sessions.get(i)).getUser();
				if (!users.contains(user))
					users.add(user);
			}
		}
		return users;
	}

	public boolean isSSLEnabled() throws RemoteException {
		return Boolean.valueOf(m_Settings.getProperty("ssl.enabled")).booleanValue();
	}

	public User_int login(String host, String clientVersion, Chit_d chit) throws RemoteException {
		checkPassword(chit);
		if (checkPwdExpiry(host, chit)) {
			log("login refused, password expired: " + chit.cUser + "@" + host);
			throw new RemoteException("Password of user " + chit.cUser + " expired");
		}
		User_i session = new User_i(this, chit.cUser, host);
		m_Sessions.add(session);
		log("login " + chit.cUser + "@" + host + " (client " + clientVersion + ")");
		return session;
	}

	public User_int login(String host, String clientVersion, Chit_d chit, BitSet status) throws RemoteException {
		return login(host, clientVersion, chit);
	}

	public void logoff(String host, BitSet status, Vector users) throws RemoteException {
		logoff(host, users);
	}

	/**
	 * Ends the sessions of the named users that were opened from the host.
	 */
	public void logoff(String host, Vector users) throws RemoteException {
		Vector gone = new Vector();
		synchronized (m_Sessions) {
			for (int i = 0; i < m_Sessions.size(); i++) {
				User_i session = (User_i)m_Sessions.get(i);
				if (session.getHost().equals(host) && users.contains(session.getUser()))
					gone.add(session);
			}
			m_Sessions.removeAll(gone);
		}
		for (int i = 0; i < gone.size(); i++) {
			User_i session = (User_i)gone.get(i);
			log("logoff " + session.getUser() + "@" + host);
			UnicastRemoteObject.unexportObject(session, true);
		}
	}

	/**
	 * Refused unless the session's user has "<user>.shutdown=true". When allowed, the server is
	 * unbound and unexported just after the reply.
	 */
	public boolean shutdown(User_int user) throws RemoteException {
		User_i session = findSession(user);
		if (session == null)
			return false;
		Properties users = load(new File(m_DataDir, "users.properties"));
		if (!Boolean.valueOf(users.getProperty(session.getUser() + ".shutdown")).booleanValue()) {
			log("shutdown refused for " + session.getUser());
			return false;
		}
		log("shutdown by " + session.getUser() + "@" + session.getHost());
		Thread t = new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {}
				stopServer();
			}
		};
		t.start();
		return true;
	}

	private void stopServer() {
		try {
			if (m_Registry != null) {
				m_Registry.unbind("Scmd");
				UnicastRemoteObject.unexportObject(m_Registry, true);
			}
		} catch (Exception e) {
			log("unbind failed: " + e.getMessage());
		}
		synchronized (m_Sessions) {
			for (int i = 0; i < m_Sessions.size(); i++)
				unexport((User_i)m_Sessions.get(i));
			m_Sessions.clear();
		}
		unexport(m_Chat);
		unexport(this);
		m_Reservations.close();
	}

	private void unexport(Remote o) {
		try {
			UnicastRemoteObject.unexportObject(o, true);
		} catch (NoSuchObjectException e) {}
	}

	// The session the client's reference names (a stub when it came through RMI).
	private User_i findSession(User_int user) {
		if (user == null)
			return null;
		synchronized (m_Sessions) {
			for (int i = 0; i < m_Sessions.size(); i++) {
				User_i session = (User_i)m_Sessions.get(i);
				try {
					if (session == user || RemoteObject.toStub(session).equals(user))
						return session;
				} catch (NoSuchObjectException e) {}
			}
		}
		return null;
	}

	// The users' settings, once the chit's user is known and its password right.
	private Properties checkPassword(Chit_d chit) throws RemoteException {
		Properties users = load(new File(m_DataDir, "users.properties"));
		String password = users.getProperty(chit.cUser + ".password");
		if (password == null)
			throw new RemoteException("Unknown user: " + chit.cUser);
		if (!password.equals(chit.cPassword)) {
			log("login refused, wrong password: " + chit.cUser);
			throw new RemoteException("Wrong password for user " + chit.cUser);
		}
		return users;
	}

	private int getInt(String key) throws RemoteException {
		String value = m_Settings.getProperty(key, "0").trim();
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new RemoteException("Setting " + key + " is not a number: " + value);
		}
	}

	private static long sizeOf(File f) {
		if (f.isFile())
			return f.length();
		long size = 0;
		File[] children = f.listFiles();
		if (children != null)
			for (int i = 0; i < children.length; i++)
				size += sizeOf(children[i]);
		return size;
	}

	static Date parseDate(String date) throws RemoteException {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date.trim());
		} catch (ParseException e) {
			throw new RemoteException("Not a date (yyyy-MM-dd): " + date);
		}
	}

	// True for a name that is one path element (no separator, not "." or "..").
	static boolean isPlainName(String name) {
		return name.length() > 0 && !name.equals(".") && !name.equals("..")
			&& name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	static Properties load(File f) throws RemoteException {
		Properties p = new Properties();
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RemoteException("Cannot read " + f, e);
		}
		return p;
	}
}
