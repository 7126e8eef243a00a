package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A logged-in user's session on the server, and the services it opens.
 */
public interface User_int extends Remote {
	public ScmCR_int getScmCRInterface() throws RemoteException;
	public ScmMngeLifeCycle_int getScmMngeLifeCycle() throws RemoteException;
	public XMLReports_int getXMLReportsInterface() throws RemoteException;
	public Project_int getProject(String name) throws RemoteException;
}
