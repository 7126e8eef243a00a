package scm.presentation.common;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
* The base of the client's frames: a frame with a status line at its
* bottom, where busy messages are shown while the wait cursor is up.
*
*/

public class ScmBaseFrame extends JFrame {
	/**
	 * The status line. An empty line holds a blank so it keeps its height.
	 */
	private JLabel		m_StatusLine = null;

/**
* Instantiates a frame with the given title and an empty status line.
*
*/

public ScmBaseFrame(String title) {
	super(title);
	getContentPane().setLayout(new BorderLayout());
	m_StatusLine = new JLabel(" ");
	m_StatusLine.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
	getContentPane().add(m_StatusLine, BorderLayout.SOUTH);
} //* ScmBaseFrame


/**
* Shows the message in the status line and puts up the wait cursor.
*
*/

public void showBusyMessage(String message) {
	m_StatusLine.setText(message);
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
} //* showBusyMessage


/**
* Empties the status line and puts back the default cursor.
*
*/

public void clearBusyMessage() {
	m_StatusLine.setText(" ");
	setCursor(Cursor.getDefaultCursor());
} //* clearBusyMessage


} //* ScmBaseFrame
