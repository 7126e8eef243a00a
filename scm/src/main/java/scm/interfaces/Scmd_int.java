/*
 * Main remote interface of the server, found in the RMI registry under Scmd, as Scm.start and
 * StubTest show. A session starts with login, which returns the User_int that getStatus and
 * shutdown take; the other calls report users, settings, sizes and the licence.
 */
package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.BitSet;
import java.util.Vector;

import scm.exceptions.PortAllocationException;
import scm.transport.Chit_d;
import scm.transport.License_d;
import scm.transport.SoftwareVersion_d;

/**
 * The server's main remote interface: sessions, users, settings and the licence.
 */
public interface Scmd_int extends Remote {
	public boolean bypassAutoLogin() throws RemoteException;
	public boolean checkPwdExpiry(String sn, Chit_d chit) throws RemoteException;
	public Vector getAllUsers() throws RemoteException;
	public ServerChat_int getChatInterface() throws RemoteException;
	public int getCompressionThreshold() throws RemoteException;
	public String getGenerationKey() throws RemoteException;
	public License_d getLicenseData() throws RemoteException;
	public int getMinimumPasswordLength() throws RemoteException;
	public String getSCMProperty(String key) throws RemoteException;
	/**
	 * Besides RemoteException, this call may fail with PortAllocationException.
	 */
	public int getServerPortNumber() throws RemoteException, PortAllocationException;
	public String getServerVersion() throws RemoteException;
	public SoftwareVersion_d getSoftwareVersion() throws RemoteException;
	public String getStatus(User_int user) throws RemoteException;
	public long getSystemDbSize() throws RemoteException;
	public long getTimeToExpire(String sn, Chit_d chit) throws RemoteException;
	public Vector getUsers() throws RemoteException;
	public boolean isSSLEnabled() throws RemoteException;
	/**
	 * Scm.start passes the local host name and CLIENT_VERSION; a wrong password comes back as a
	 * RemoteException.
	 */
	public User_int login(String host, String clientVersion, Chit_d chit) throws RemoteException;
	public User_int login(String host, String clientVersion, Chit_d chit, BitSet status) throws RemoteException;
	/**
	 * Like the next overload, with a BitSet status added.
	 */
	public void logoff(String host, BitSet status, Vector users) throws RemoteException;
	public void logoff(String host, Vector users) throws RemoteException;
	public boolean shutdown(User_int user) throws RemoteException;
}
