/*
 * Checked exception carrying only a message; getServerPortNumber declares it.
 */
package scm.exceptions;

public class PortAllocationException extends Exception {
	public PortAllocationException(String message) {
		super(message);
	}
}
