/*
 * Checked exception that carries only a message text.
 */
package scm.exceptions;

public class ServerConnectionException extends Exception {
	public ServerConnectionException(String message) {
		super(message);
	}
}
