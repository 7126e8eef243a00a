package scm.presentation.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  AsyncActionRunner is a support class that interposes between the
 *  underlying ScmActionHandler and the control in order to run
 *  the operation on a thread separate from the main Event and GUI
 *  thread.
 */
public class AsyncActionRunner 
	implements ActionListener, Runnable {

	private ScmActionHandler target;
	private ActionEvent event;
	/**
	 * The constructor must set a target for the event stream; the
	 * target handles each event on a separate thread.
	 * @param target The thing that performs the computation 
	 */
	public AsyncActionRunner(ScmActionHandler target) {
		super();
		this.target = target;
	}

	/**
	 * actionPerformed() saves the event and forks a thread to
	 * dispatch in the background, and then returns control to
	 * the Event Thread immediately 
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Stored in a field for run(), because Runnable.run takes no arguments. Each event gets a
		// runner of its own, so a second event cannot replace the first before its thread reads it.
		AsyncActionRunner runner = new AsyncActionRunner(target);
		runner.event = e;
		new Thread(runner).start();
	}

	/**
	 * Calls the action handler to execute the command
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		target.ScmActionPerformed(event);
	}

}
