/** Stand-in of the server, which cannot be had: a logged-in user's session. */
package scm.implementation;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Properties;

import scm.interfaces.Project_int;
import scm.interfaces.ScmCR_int;
import scm.interfaces.ScmMngeLifeCycle_int;
import scm.interfaces.User_int;
import scm.interfaces.XMLReports_int;

/**
 * A session of one user from one host; it opens the services and the projects of that user.
 */
public class User_i extends UnicastRemoteObject implements User_int {

	private Scmd_i m_Server;
	private String m_User;
	private String m_Host;
	private Date m_Since = new Date();

	public User_i(Scmd_i server, String user, String host) throws RemoteException {
		m_Server = server;
		m_User = user;
		m_Host = host;
	}

	public String getUser() {
		return m_User;
	}

	public String getHost() {
		return m_Host;
	}

	public Date getSince() {
		return m_Since;
	}

	public ScmCR_int getScmCRInterface() throws RemoteException {
		return new ScmCR_i(m_Server, m_User);
	}

	public ScmMngeLifeCycle_int getScmMngeLifeCycle() throws RemoteException {
		return new ScmMngeLifeCycle_i(m_Server);
	}

	public XMLReports_int getXMLReportsInterface() throws RemoteException {
		return new XMLReports_i(m_Server, m_User);
	}

	/**
	 * Opens the project; refused for an unknown project or one the user is not a member of.
	 */
	public Project_int getProject(String name) throws RemoteException {
		Properties settings = m_Server.getProjectSettings(name);
		if (settings == null)
			throw new RemoteException("Unknown project: " + name);
		if (!Project_i.split(settings.getProperty("users")).contains(m_User))
			throw new RemoteException("User " + m_User + " is not a member of project " + name);
		m_Server.log("open project " + name + " for " + m_User + "@" + m_Host);
		return new Project_i(m_Server, m_User, name);
	}
}
