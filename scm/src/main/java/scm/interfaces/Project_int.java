/*
 * Remote view of one project opened through User_int.getProject; each call goes over RMI and can
 * throw RemoteException. Directory and file queries name a generic, one of the names getGenerics
 * returns.
 */
package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import scm.transport.CurrentFile_d;
import scm.transport.FileDescriptor_d;

/**
 * An open project on the server.
 */
public interface Project_int extends Remote {
	public String getLifeCycle() throws RemoteException;
	public Vector getPUsers() throws RemoteException;
	/**
	 * For Demo in the stub data this gives main and release.
	 */
	public Vector getGenerics() throws RemoteException;
	public String getPermissions() throws RemoteException;
	public Vector getDirectoryTree(String generic, Vector path, boolean recursive) throws RemoteException;
	public Vector getFilesForDirectory(Vector elements, String generic, boolean flag) throws RemoteException;
	public CurrentFile_d getSource(FileDescriptor_d fileDesc, String dir) throws RemoteException;
}
