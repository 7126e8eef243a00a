/*
 * Remote report runner: takes a report class name and parameters and returns the result as a
 * string.
 */
package scm.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Runs the server's XML reports.
 */
public interface XMLReports_int extends Remote {
	public String executeReport(String reportClass, Vector params, boolean flag) throws RemoteException;
}
