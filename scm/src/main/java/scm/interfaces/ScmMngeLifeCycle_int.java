package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Life cycle management on the server.
 */
public interface ScmMngeLifeCycle_int extends Remote {
	public Vector getLifeCyclePhases(String lifeCycle) throws RemoteException;
}
