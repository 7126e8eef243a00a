/** Stand-in of the server, which cannot be had: the chat service, which clients only hold (ServerChat_int has no members). */
package scm.implementation;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import scm.interfaces.ServerChat_int;

/**
 * The server's chat service: an exported remote object, since the interface has no calls.
 */
public class ServerChat_i extends UnicastRemoteObject implements ServerChat_int {

	public ServerChat_i() throws RemoteException {
		super();
	}
}
