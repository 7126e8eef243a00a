/*
 * Runs one client against a private copy of the server data and a preferences file with four
 * editor rules, then drives EditorChooser through tree and table selections and its modal dialogs.
 * All tests share the client started once in start(), so select() clears the tree selection before
 * each walk. A modal dialog blocks the calling thread, so an Answer thread is started first; it
 * waits for the dialog by title, acts on it on the event thread, and done() rethrows whatever
 * failed there.
 */
package scm.presentation.common;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.ClientTest;
import scm.Scm;
import scm.implementation.Scmd_i;
import scm.interfaces.Scmd_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmMainTable;
import scm.presentation.ScmTreeComponent;
import scm.transport.Chit_d;
import scm.utilities.ScmCompManager;

/**
 * The editor chooser in the client started against the server stand-in, with editor rules in the
 * scm_prefs file.
 */
public class EditorChooserTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static ScmMainDisplay display;
	private static ScmTreeComponent tree;
	private static Scmd_int server;

	@BeforeClass
	public static void start() throws Exception {
		// The stub data is copied so the permission edit below changes only this test's files.
		File data = tmp.newFolder("data");
		ClientTest.copy(new File("../stubs/data"), data);
		// admin may not check out in this copy
		File project = new File(data, "projects/Demo/project.properties");
		String settings = new String(Files.readAllBytes(project.toPath()));
		// The replacement needs the exact text perms.admin=checkout,; without it the file is
		// written back unchanged.
		Files.write(project.toPath(), settings.replace("perms.admin=checkout,", "perms.admin=").getBytes());
		File prefs = tmp.newFile("prefs");
		FileWriter w = new FileWriter(prefs);
		// The rules are numbered 1 to 4 with no gap, so all four are read. Rule 2 appears as
		// \\.txt$ in the file, which Properties reads as the expression \.txt$; rule 3, ([, is not
		// a valid regular expression.
		w.write("editor.1.name=JavaEd\neditor.1.rule=.java|.jav\neditor.2.name=TextEd\neditor.2.rule=\\\\.txt$\n"
				+ "editor.3.name=Broken\neditor.3.rule=([\neditor.4.name=GifView\neditor.4.rule=.gif\n");
		w.close();
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		Scmd_i.start(data, port);
		// The property is set only around Scm.start, which reads the preferences while starting.
		System.setProperty("scm_prefs", prefs.getPath());
		display = Scm.start(new String[] { "localhost", "" + port, "jo", "jo1234", "Demo" });
		System.clearProperty("scm_prefs");
		// Scm.start registers the tree under 2 and the server under 8.
		tree = (ScmTreeComponent) ScmCompManager.locate(2);
		server = (Scmd_int) ScmCompManager.locate(8);
	}

	@AfterClass
	public static void stop() {
		display.dispose();
	}

	private static Vector matches(String... names) throws Exception {
		select(names);
		return new EditorChooser().getMatchingEditors();
	}

	/**
	 * Runs on the event thread and waits, so the selection is in place when it returns. Each name
	 * is looked up among the current node's children; a name not found leaves the walk at its
	 * parent, and that node gets selected. With no names the tree is only cleared.
	 */
	private static void select(final String... names) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tree.clearSelection();
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) tree.getModel().getRoot();
				tree.expandPath(new TreePath(n.getPath()));
				for (String name : names) {
					for (int i = 0; i < n.getChildCount(); i++)
						if (n.getChildAt(i).toString().equals(name)) {
							n = (DefaultMutableTreeNode) n.getChildAt(i);
							break;
						}
					tree.expandPath(new TreePath(n.getPath()));
				}
				if (names.length > 0)
					tree.setSelectionPath(new TreePath(n.getPath()));
			}
		});
	}

	@Test
	public void matchingEditorsOfTheTreeThenTableSelection() throws Exception {
		// Hello.java matches rule 1, .java|.jav, so JavaEd follows the default editor.
		assertEquals(Arrays.asList(EditorChooser.DEFAULT_EDITOR, "JavaEd"), matches("main", "src", "app", "Hello.java"));
		assertEquals(Arrays.asList(EditorChooser.DEFAULT_EDITOR, "TextEd"), matches("main", "readme.txt"));
		// a binary file does not get the default editor; the invalid rule is skipped
		assertEquals(Arrays.asList("GifView"), matches("main", "images", "logo.gif"));
		// a directory in the tree: the table's selected file counts
		select("main", "src", "app");
		// The table Scm.start registered under 18; row 0 of the app directory must be a Java file
		// for the JavaEd match below.
		final ScmMainTable table = (ScmMainTable) ScmCompManager.locate(18);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(0, 0);
			}
		});
		assertEquals(Arrays.asList(EditorChooser.DEFAULT_EDITOR, "JavaEd"), new EditorChooser().getMatchingEditors());
		// nothing selected
		select();
		EditorChooser none = new EditorChooser();
		assertNull(none.getMatchingEditors());
		assertEquals(0, none.editorList.getModel().getSize());
	}

	@Test
	public void allExecutablesAndTheEditChoice() throws Throwable {
		select("main", "doc", "guide.txt");
		final EditorChooser chooser = new EditorChooser();
		// The full list has five entries, Broken at index 3 and GifView at index 4; switching
		// lists drops the selection, so getSelectedEditor gives null until a row is chosen again.
		Answer answer = answer("Select desired editor", new Action() {
			public void run(JDialog d) {
				click(d, "All executables");
				assertEquals(5, chooser.editorList.getModel().getSize());
				assertEquals("Broken", chooser.editorList.getModel().getElementAt(3));
				// the choice is not kept for the matching list, where its row holds TextEd
				chooser.editorList.setSelectedIndex(1);
				click(d, "Matching executables");
				assertNull(chooser.getSelectedEditor());
				click(d, "All executables");
				chooser.editorList.setSelectedIndex(4);
				click(d, "Edit");
			}
		});
		// showEditChoice blocks until the answer thread clicks Edit; done() then joins it and
		// rethrows any assertion that failed on the event thread.
		Object result = chooser.showEditChoice();
		answer.done();
		assertTrue(chooser.isEditSelected(result));
		assertEquals("GifView", chooser.getSelectedEditor());
	}

	@Test
	public void checkOutChoiceNeedsAnEditorAndThePermission() throws Throwable {
		select("main", "src", "util", "Strings.java");
		final EditorChooser chooser = new EditorChooser();
		// The error answer is started first so it is already polling when Read-Only is clicked
		// with no editor chosen; the choice dialog stays up after the error is closed.
		Answer error = answer("Error", new Action() {
			public void run(JDialog d) {
				assertNotNull(find(d, JOptionPane.class, "Please select an editor to use"));
				d.setVisible(false);
			}
		});
		Answer answer = answer("Select desired editor", new Action() {
			public void run(JDialog d) {
				assertTrue(((AbstractButton) find(d, AbstractButton.class, "Common")).isEnabled());
				click(d, "Read-Only");
				assertTrue(d.isShowing());
				// Index 1 of the matching list for Strings.java is JavaEd, which the Common choice
				// then reports.
				chooser.editorList.setSelectedIndex(1);
				click(d, "Common");
			}
		});
		Object result = chooser.showCheckoutChoice();
		answer.done();
		error.done();
		assertTrue(chooser.isCommonSelected(result));
		assertEquals("JavaEd", chooser.getSelectedEditor());

		// without the check-out permission the write buttons are off
		Object projBar = ScmCompManager.locate(4);
		// A project bar for admin, who lost the check-out permission in start(), replaces jo's
		// under 4; the finally block puts jo's back for the other tests.
		ScmCompManager.register(4, new ScmMainProjBar("Demo", "admin", server.login(
				InetAddress.getLocalHost().getHostName(), Scm.CLIENT_VERSION, new Chit_d("admin", "admin1"))
				.getProject("Demo"), "."));
		try {
			assertEquals(Arrays.asList(false, false, false, true), writeButtons(new EditorChooser()));
		} finally {
			ScmCompManager.register(4, projBar);
		}
	}

	@Test
	public void fixedFileMatchesByNameWithoutWriteButtons() throws Throwable {
		// Built with a file name instead of a selection, the chooser matches that name only:
		// notes.txt gives TextEd alone.
		EditorChooser chooser = new EditorChooser(display, "notes.txt");
		assertEquals(Arrays.asList("TextEd"), chooser.getMatchingEditors());
		assertEquals(Arrays.asList(false, false, false, true), writeButtons(chooser));
	}

	/** Enabled states of Uncommon, Common, Concurrent and Read-Only; the dialog is cancelled. */
	private static Vector writeButtons(final EditorChooser chooser) throws Throwable {
		// Filled on the event thread by the answer and read only after done() has joined that
		// thread.
		final Vector enabled = new Vector();
		Answer answer = answer("Select desired editor", new Action() {
			public void run(JDialog d) {
				for (String name : new String[] { "Uncommon", "Common", "Concurrent", "Read-Only" })
					enabled.add(((AbstractButton) find(d, AbstractButton.class, name)).isEnabled());
				click(d, "Cancel");
			}
		});
		assertTrue(chooser.isCancelSelected(chooser.showCheckoutChoice()));
		answer.done();
		return enabled;
	}

	/**
	 * The work done on a shown dialog, called on the event thread.
	 */
	interface Action {
		void run(JDialog d) throws Exception;
	}

	/** Answers the dialog of that title, once it shows, from another thread. */
	static class Answer extends Thread {
		String title;
		Action action;
		boolean answered;
		/**
		 * Starts as a failure so done() reports a dialog that never showed; cleared once the
		 * action starts and replaced by anything it throws.
		 */
		Throwable failure = new AssertionError("no dialog");

		/**
		 * Waits for the polling to end: at most 400 tries of 50 ms, about 20 seconds, plus the
		 * action.
		 */
		void done() throws Throwable {
			join();
			if (failure != null)
				throw failure;
		}

		public void run() {
			try {
				for (int tries = 0; tries < 400 && !answered; tries++) {
					Thread.sleep(50);
					for (final Window w : Window.getWindows())
						if (!answered && w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
							Thread.sleep(200);
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									try {
										// answered is set before the action so a dialog is handled
										// once even if the action throws; hiding the dialog on
										// failure lets the blocked show call return instead of
										// hanging the test.
										answered = true;
										failure = null;
										action.run((JDialog) w);
									} catch (Throwable t) {
										failure = t;
										w.setVisible(false);
									}
								}
							});
						}
				}
			} catch (Exception e) {
				failure = e;
			}
		}
	}

	/**
	 * Daemon so that a thread still polling does not keep the JVM running.
	 */
	static Answer answer(String title, Action action) {
		Answer a = new Answer();
		a.title = title;
		a.action = action;
		a.setDaemon(true);
		a.start();
		return a;
	}

	/** The first component of the type with that button text or option pane message. */
	static Component find(Container c, Class type, String text) {
		// Depth first: a child counts only if it is of the type and is either a button with that
		// text or an option pane with exactly that message.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())
					|| child instanceof JOptionPane && text.equals(((JOptionPane) child).getMessage())))
				return child;
			if (child instanceof Container && find((Container) child, type, text) != null)
				return find((Container) child, type, text);
		}
		// Null when nothing matches, which makes click throw NullPointerException.
		return null;
	}

	static void click(Container c, String text) {
		((AbstractButton) find(c, AbstractButton.class, text)).doClick();
	}
}
