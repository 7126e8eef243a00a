package scm.presentation.common;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
* The client's message dialogs: errors, with the message of the
* exception that caused them, and plain information. Each dialog is
* modal and returns once the user has closed it.
*
*/

public class ScmDialog {

/**
* Shows an error message.
*
*/

public static void showError(Component parent, String message) {
	showMessage(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
} //* showError


/**
* Shows an error message followed by the message of the exception,
* when there is one.
*
*/

public static void showError(Component parent, String message, Exception e) {
	// The exception and its message may both be null, and then only the message is shown.
	if (e != null && e.getMessage() != null)
		message = message + "\n" + e.getMessage();
	showMessage(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
} //* showError


/**
* Shows an information message.
*
*/

public static void showInfo(Component parent, String message) {
	showMessage(parent, message, "Information", JOptionPane.INFORMATION_MESSAGE);
} //* showInfo


/**
* Shows the message on the event thread, waiting there for the user
* when called from another thread.
*
*/

private static void showMessage(Component parent, String message, String title, int type) {
	Runnable show = new Runnable() {
		public void run() {
			JOptionPane.showMessageDialog(parent, message, title, type);
		}
	};
	if (SwingUtilities.isEventDispatchThread()) {
		show.run();
		return;
	}
	try {
		SwingUtilities.invokeAndWait(show);
	} catch (InterruptedException e) {
		Thread.currentThread().interrupt();
	} catch (InvocationTargetException e) {
		throw new RuntimeException(e.getCause());
	}
} //* showMessage

} //* ScmDialog
