/*
 * Remote change request services, where every call names its project. Several calls take a change
 * request number as an int, while getFileHdr_d takes it as a string and createChangeRequest
 * returns a string.
 */
package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import scm.transport.CRAssign_d;
import scm.transport.ChangeRequest_d;

/**
 * Change request services of the server.
 */
public interface ScmCR_int extends Remote {
	public Vector getProjectCRAttributeNames(String project) throws RemoteException;
	public Vector getProjectCRAttributeValues(String project, String attribute) throws RemoteException;
	public boolean getProjectCRAttributeEditStatus(String project, String attribute) throws RemoteException;
	public String createChangeRequest(String project, ChangeRequest_d cr) throws RemoteException;
	public void callPluginsCRTransitions(String project, String value) throws RemoteException;
	public boolean isAnyFileForEdit(String project, int cr) throws RemoteException;
	public void addCRHistory(String project, int cr, String user, String resultFile) throws RemoteException;
	public void updateCRAssignInfo(String project, CRAssign_d assign, String pluginValue) throws RemoteException;
	public void addCRNote(String project, int cr, String user, String note, boolean flag) throws RemoteException;
	public Vector getUserCRs(String project, String user) throws RemoteException;
	public ChangeRequest_d getChangeRequest(String project, int cr) throws RemoteException;
	public Vector getFileHdr_d(String project, String stringCR) throws RemoteException;
}
