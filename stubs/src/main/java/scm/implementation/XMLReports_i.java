/** Stand-in of the server, which cannot be had: runs the report classes named by the client. */
package scm.implementation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import scm.interfaces.XMLReports_int;

/**
 * Reports of the stand-in. A report is a class with a public no-argument constructor and a method
 * "public String execute(Scmd_i server, String user, Vector params)" that answers the report as XML.
 */
public class XMLReports_i extends UnicastRemoteObject implements XMLReports_int {

	private Scmd_i m_Server;
	private String m_User;

	public XMLReports_i(Scmd_i server, String user)
		throws RemoteException
	{
		m_Server = server;
		m_User = user;
	}

	public String executeReport(String reportClass, Vector params, boolean flag)
		throws RemoteException
	{
		try
		{
			Class cReport = Class.forName(reportClass);
			Method cExecute = cReport.getMethod("execute", new Class[] {Scmd_i.class, String.class, Vector.class});
			return (String)cExecute.invoke(cReport.getConstructor().newInstance(), new Object[] {m_Server, m_User, params});
		}
		catch(InvocationTargetException e)
		{
			if(e.getCause() instanceof RemoteException)
				throw (RemoteException)e.getCause();
			throw new RemoteException("Report " + reportClass + " failed", e.getCause());
		}
		catch(ReflectiveOperationException e)
		{
			throw new RemoteException("No report " + reportClass, e);
		}
	}
}
