package scm.presentation;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import scm.presentation.common.AsyncActionRunner;
import scm.presentation.common.ExtractFilesDialog;
import scm.presentation.common.MainMenuBar;
import scm.presentation.common.ScmActionHandler;
import scm.presentation.common.ScmBaseFrame;
import scm.utilities.ScmCompManager;

/**
* The main window of the client: the project bar on top, the project
* tree beside the file table, and the main menu bar.
*
*/

public class ScmMainDisplay extends ScmBaseFrame implements ScmActionHandler {
	/**
	 * The help context of the main window; its help page is help/main.html.
	 */
	public static final String	HELP_CONTEXT = "main";
	private ScmMainProjBar		m_ProjBar = null;
	private ScmTreeComponent	m_Tree = null;
	private ScmMainTable		m_Table = null;
	private MainMenuBar		m_MenuBar = null;

/**
* Instantiates the main window around its parts. The window registers
* itself before its menu bar is built, so the menu bar can raise it.
*
*/

public ScmMainDisplay(String title, ScmMainProjBar projBar, ScmTreeComponent tree, ScmMainTable table) {
	super(title);
	m_ProjBar = projBar;
	m_Tree = tree;
	m_Table = table;
	ScmCompManager.register(9, this);

	getContentPane().add(m_ProjBar, BorderLayout.NORTH);
	JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
		new JScrollPane(m_Tree), new JScrollPane(m_Table));
	split.setDividerLocation(250);
	getContentPane().add(split, BorderLayout.CENTER);

	buildMenuBar();

	setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			quit();
		}
	});
	setSize(800, 500);
} //* ScmMainDisplay


/**
* Builds the main menu bar: Quit, Extract Files beside Raise Main
* Window, and the help menu.
*
*/

private void buildMenuBar() {
	m_MenuBar = new MainMenuBar(true);
	m_MenuBar.getQuitItem().addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			quit();
		}
	});

	JMenuItem extractItem = new JMenuItem("Extract Files...", KeyEvent.VK_E);
	// The extraction talks to the server for a long time, so it runs off the event thread.
	extractItem.addActionListener(new AsyncActionRunner(this));
	m_MenuBar.insertActionItem(extractItem, 0);
	m_MenuBar.insertActionItem(null, 1);

	m_MenuBar.setHelpContext(HELP_CONTEXT);
	setJMenuBar(m_MenuBar);
} //* buildMenuBar


/**
* Runs the Extract Files action, on the thread of the AsyncActionRunner.
*
*/

public void ScmActionPerformed(ActionEvent evt) {
	ExtractFilesDialog.launch();
} //* ScmActionPerformed


/**
* Puts back the default cursor.
*
*/

public void resetCursor() {
	setCursor(Cursor.getDefaultCursor());
} //* resetCursor


/**
* Ends the program.
*
*/

private void quit() {
	dispose();
	System.exit(0);
} //* quit

} //* ScmMainDisplay
