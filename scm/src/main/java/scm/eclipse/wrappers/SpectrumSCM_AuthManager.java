package scm.eclipse.wrappers;

import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.util.HashMap;
import java.util.Vector;

import scm.Scm;
import scm.interfaces.Project_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.transport.Chit_d;

/**
 * The sessions of the CR wrapper. A session is kept under "user@host:port" as [Scmd_int, User_int];
 * each project opened in it is kept under "user@host:port:project" as [Project_int].
 */
public class SpectrumSCM_AuthManager {

	private static HashMap m_Sessions = new HashMap();
	private static HashMap m_Projects = new HashMap();

	/**
	 * Logs in to the server named by vParams (host, port, user, project, generic) and keeps the
	 * session. False when the server hands back no session; errors of the look-up or the login are
	 * thrown.
	 */
	public static boolean login(Vector vParams, String password)
		throws Exception
	{
		String strHost = (String)vParams.get(0);
		String strPort = (String)vParams.get(1);
		String strUser = (String)vParams.get(2);

		Scmd_int oServer = (Scmd_int)LocateRegistry.getRegistry(strHost, Integer.parseInt(strPort)).lookup("Scmd");
		User_int oUser = oServer.login(InetAddress.getLocalHost().getHostName(), Scm.CLIENT_VERSION, new Chit_d(strUser, password));
		if(oUser == null)
			return false;

		String strKey = strUser + "@" + strHost + ":" + strPort;
		Vector vSession = new Vector();
		vSession.add(oServer);
		vSession.add(oUser);
		synchronized(m_Sessions)
		{
			m_Sessions.put(strKey, vSession);
		}
		return true;
	}

	/** True when a session is kept under the key. */
	public static boolean getLoginStatus(String key)
	{
		synchronized(m_Sessions)
		{
			return m_Sessions.containsKey(key);
		}
	}

	/** The session kept under the key, [Scmd_int, User_int], or null. */
	public static Vector getSession(String key)
	{
		synchronized(m_Sessions)
		{
			return (Vector)m_Sessions.get(key);
		}
	}

	/** True when the project key's project is open. */
	public static boolean isProjectOpen(String pKey)
	{
		synchronized(m_Sessions)
		{
			return m_Projects.containsKey(pKey);
		}
	}

	/** Opens project vParams[3] through the session of vParams and keeps it under the project key. */
	public static void openProject(Vector vParams)
		throws Exception
	{
		String strKey = (String)vParams.get(2) + "@" + (String)vParams.get(0) + ":" + (String)vParams.get(1);
		Vector vSession = getSession(strKey);
		if(vSession == null)
			throw new Exception("User <" + (String)vParams.get(2) + ">" + " needs to login to server: " + strKey);

		Project_int oProject = ((User_int)vSession.get(1)).getProject((String)vParams.get(3));
		if(oProject == null)
			throw new Exception("Unable to open project " + (String)vParams.get(3));

		Vector vProject = new Vector();
		vProject.add(oProject);
		synchronized(m_Sessions)
		{
			m_Projects.put(strKey + ":" + (String)vParams.get(3), vProject);
		}
	}

	/** The open project kept under the project key, [Project_int], or null. */
	public static Vector getProject(String pKey)
	{
		synchronized(m_Sessions)
		{
			return (Vector)m_Projects.get(pKey);
		}
	}
}
