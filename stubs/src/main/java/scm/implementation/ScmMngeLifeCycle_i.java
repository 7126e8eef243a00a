/** Stand-in of the server, which cannot be had: life cycles read from the data folder's lifecycles.properties. */
package scm.implementation;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.Vector;

import scm.interfaces.ScmMngeLifeCycle_int;

/**
 * Life cycles of the stand-in. lifecycles.properties holds "<lifecycle>.phases" (the phases in order,
 * comma separated) and "<lifecycle>.testing" (the phase in which a CR is being tested).
 */
public class ScmMngeLifeCycle_i extends UnicastRemoteObject implements ScmMngeLifeCycle_int {

	private Scmd_i m_Server;

	public ScmMngeLifeCycle_i(Scmd_i server)
		throws RemoteException
	{
		m_Server = server;
	}

	public Vector getLifeCyclePhases(String lifeCycle)
		throws RemoteException
	{
		return getPhases(m_Server, lifeCycle);
	}

	// The phases of a life cycle, in order; empty for an unknown life cycle.
	static Vector getPhases(Scmd_i server, String lifeCycle)
		throws RemoteException
	{
		Vector vPhases = new Vector();
		String strPhases = readLifeCycles(server).getProperty(lifeCycle + ".phases");
		if(strPhases != null)
		{
			String[] aPhases = strPhases.split(",");
			for(int i = 0; i < aPhases.length; i++)
			{
				if(aPhases[i].trim().length() > 0)
					vPhases.add(aPhases[i].trim());
			}
		}
		return vPhases;
	}

	// The testing phase of a life cycle, or null when it has none.
	static String getTestingPhase(Scmd_i server, String lifeCycle)
		throws RemoteException
	{
		return readLifeCycles(server).getProperty(lifeCycle + ".testing");
	}

	private static Properties readLifeCycles(Scmd_i server)
		throws RemoteException
	{
		return Scmd_i.load(new File(server.getDataDir(), "lifecycles.properties"));
	}
}
