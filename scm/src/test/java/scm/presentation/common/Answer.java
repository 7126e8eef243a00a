package scm.presentation.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Answers the next modal dialog that shows, from another thread, so a test never leaves one open.
 */
class Answer extends Thread {
	interface Action {
		void run(JDialog dialog) throws Exception;
	}

	private final String title;
	private final Action action;
	private Throwable failure;

	private Answer(String title, Action action) {
		this.title = title;
		this.action = action;
		setDaemon(true);
	}

	/** Starts waiting for a showing dialog; action runs on the event thread. */
	static Answer when(Action action) {
		return when(null, action);
	}

	/** The same for the dialog of that title. */
	static Answer when(String title, Action action) {
		Answer answer = new Answer(title, action);
		answer.start();
		return answer;
	}

	public void run() {
		try {
			for (int tries = 0; tries < 400; tries++) {
				for (final Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()
							&& (title == null || title.equals(((JDialog) w).getTitle()))) {
						Thread.sleep(200);
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								try {
									action.run((JDialog) w);
								} catch (Throwable t) {
									failure = t;
									w.setVisible(false);
								}
							}
						});
						return;
					}
				}
				Thread.sleep(50);
			}
			failure = new AssertionError("no dialog showed");
		} catch (Throwable t) {
			failure = t;
		}
	}

	/** Waits for the answer and rethrows what went wrong in it. */
	void done() throws Throwable {
		join();
		if (failure != null)
			throw failure;
	}

	/** The first component of the type below c, or with that button text when text is given. */
	static Component find(Container c, Class type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null
					|| (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void click(Container c, String text) {
		((AbstractButton) find(c, AbstractButton.class, text)).doClick();
	}
}
