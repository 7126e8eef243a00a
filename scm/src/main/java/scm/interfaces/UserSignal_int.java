package scm.interfaces;

/**
 * Receives a stop request from the user.
 */
public interface UserSignal_int {
	public void stopSignalled();
}
