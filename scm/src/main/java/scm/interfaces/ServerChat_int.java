package scm.interfaces;

import java.rmi.Remote;

/**
 * The server's chat service.
 */
public interface ServerChat_int extends Remote {
}
