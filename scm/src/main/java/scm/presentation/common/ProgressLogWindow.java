package scm.presentation.common;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import scm.interfaces.UserSignal_int;

/**
* Window that shows the progress of a long run as a bar over the total, a
* log of messages, a Stop button and, once the run has finished, a Close
* button. Its members are called from worker threads, so every change to
* the Swing components is handed to the event thread, in call order.
*
*/

public class ProgressLogWindow extends JFrame {
	private JProgressBar		progressBar = null;
	private JTextArea		logArea = null;
	private ToolbarButton		stopButton = null;
	private ToolbarButton		closeButton = null;
	private UserSignal_int		stopSignal = null;
	/**
	 * Count of finished items and the total they are counted against. They are kept here, under
	 * this object's lock, so that increments from several workers are never lost.
	 */
	private int			m_Progress = 0;
	private int			m_Total = 0;
	/**
	 * Set while an update of the bar is waiting for the event thread; later changes ride along.
	 */
	private boolean			m_BarPending = false;
	/**
	 * Log lines not yet shown. Lines logged while the event thread is behind are shown in one go,
	 * so that a flood of lines from the workers cannot keep it from handling the Stop button.
	 */
	private StringBuffer		m_PendingLog = new StringBuffer();

/**
*
* Instantiates a new ProgressLogWindow with the given title. The window
* stays hidden until showWindow is called.
*
*/

public ProgressLogWindow(String title) {
	super(title);
	progressBar = new JProgressBar();
	progressBar.setStringPainted(true);

	logArea = new JTextArea(15, 60);
	logArea.setEditable(false);

	stopButton = new ToolbarButton("Stop");
	stopButton.setEnabled(false);
	stopButton.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// One request is enough; the run reports the halt itself.
				stopButton.setEnabled(false);
				if (stopSignal != null)
					stopSignal.stopSignalled();
			}
		});

	closeButton = new ToolbarButton("Close");
	closeButton.setEnabled(false);
	closeButton.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

	JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	buttons.add(stopButton);
	buttons.add(closeButton);

	JPanel panel = new JPanel(new BorderLayout(5, 5));
	panel.add(progressBar, BorderLayout.NORTH);
	panel.add(new JScrollPane(logArea), BorderLayout.CENTER);
	panel.add(buttons, BorderLayout.SOUTH);
	setContentPane(panel);
	// The window cannot be closed while the run goes on; finish allows it.
	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	pack();
} //* ProgressLogWindow


/**
*
* Sets the Stop button text and the receiver of the stop request, and
* enables the button.
*
*/

public void setStopAction(final String label, UserSignal_int signal) {
	stopSignal = signal;
	SwingUtilities.invokeLater(
		new Runnable() {
			public void run() {
				stopButton.setText(label);
				stopButton.setEnabled(true);
			}
		});
} //* setStopAction


/**
*
* Sets the count of finished items.
*
*/

public synchronized void setProgress(int value) {
	m_Progress = value;
	updateBar();
} //* setProgress


/**
*
* Sets the total the progress is counted against.
*
*/

public synchronized void setTotal(int total) {
	m_Total = total;
	updateBar();
} //* setTotal


/**
*
* Puts the bar at its start: from zero to the total, at the current
* progress.
*
*/

public synchronized void initProgress() {
	SwingUtilities.invokeLater(
		new Runnable() {
			public void run() {
				progressBar.setMinimum(0);
			}
		});
	updateBar();
} //* initProgress


/**
*
* Counts one more finished item.
*
*/

public synchronized void incrementProgress() {
	m_Progress++;
	updateBar();
} //* incrementProgress


/**
*
* Shows the window.
*
*/

public void showWindow() {
	SwingUtilities.invokeLater(
		new Runnable() {
			public void run() {
				setLocationRelativeTo(null);
				setVisible(true);
			}
		});
} //* showWindow


/**
*
* Adds a line to the log.
*
*/

public void log(String message) {
	synchronized (m_PendingLog) {
		boolean scheduled = m_PendingLog.length() > 0;
		m_PendingLog.append(message).append('\n');
		if (scheduled)
			return;
	}
	SwingUtilities.invokeLater(
		new Runnable() {
			public void run() {
				String lines;
				synchronized (m_PendingLog) {
					lines = m_PendingLog.toString();
					m_PendingLog.setLength(0);
				}
				logArea.append(lines);
				logArea.setCaretPosition(logArea.getDocument().getLength());
			}
		});
} //* log


/**
*
* Ends the run: Stop is turned off and the window may be closed.
*
*/

public void finish() {
	SwingUtilities.invokeLater(
		new Runnable() {
			public void run() {
				stopButton.setEnabled(false);
				closeButton.setEnabled(true);
				setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			}
		});
} //* finish


/**
* Shows the progress on the bar, for example "3 of 40", on the event
* thread. Called with this object locked.
*
*/

private void updateBar() {
	if (m_BarPending)
		return;
	m_BarPending = true;
	SwingUtilities.invokeLater(
		new Runnable() {
			public void run() {
				int progress, total;
				synchronized (ProgressLogWindow.this) {
					progress = m_Progress;
					total = m_Total;
					m_BarPending = false;
				}
				progressBar.setMaximum(total);
				progressBar.setValue(progress);
				progressBar.setString(progress + " of " + total);
			}
		});
} //* updateBar

} //* ProgressLogWindow
