/*
 * Drives the Swing client end to end against a Scmd_i server. A @BeforeClass hook copies the data
 * folder into a temporary folder, starts the server over that copy on a free port and logs the
 * client into project Demo once, and the tests share that display and its tree. Helpers select
 * tree nodes on the event thread, read node children and table rows, find menu items, windows and
 * components, and poll until dialogs or help pages appear. Menu items that may open modal dialogs
 * are clicked with invokeLater, and the dialogs are then answered from the test thread or a helper
 * thread.
 */
package scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scm.implementation.Scmd_i;
import scm.implementation.Scmd_i_Stub;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmMainTable;
import scm.presentation.ScmTreeComponent;
import scm.transport.EditCommand_d;
import scm.transport.Pref_d;
import scm.utilities.ScmCompManager;

/**
 * The client started against the server stand-in (on a copy of its data): browsing, About, Help,
 * Raise Main Window, Quit and refused starts.
 */
public class ClientTest {
	/**
	 * As a class rule the folder is created before the first test and deleted after the last, so
	 * tests may write into the copied data (as examineExpandedNodesReadsNewFiles does) without
	 * touching ../stubs/data.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static File data;
	/**
	 * Kept as a string because it goes straight into the client's argument array;
	 * refusedStartsAreReported reuses it for its refused logins.
	 */
	private static String port;
	private static ScmMainDisplay display;
	/**
	 * Fetched once after the start; the node, select and names helpers all read this tree's model.
	 */
	private static ScmTreeComponent tree;

	@BeforeClass
	public static void start() throws Exception {
		// The server runs over a private copy, so files added by a test never reach the folder
		// other test classes start from.
		data = tmp.newFolder("data");
		copy(new File("../stubs/data"), data);
		// Port 0 lets the operating system pick a free port; the socket is closed again so the
		// server can bind that number.
		ServerSocket s = new ServerSocket(0);
		port = "" + s.getLocalPort();
		s.close();
		Scmd_i.start(data, Integer.parseInt(port));
		// Cleared so the client starts without a preferences file, which is why
		// startShowsTheProject finds no proxy and no editor rules.
		System.clearProperty("scm_prefs");
		// The arguments are host, port, user, password and project, in that order;
		// refusedStartsAreReported passes the same shape.
		display = Scm.start(new String[] {"localhost", port, "jo", "jo1234", "Demo"});
		tree = (ScmTreeComponent)ScmCompManager.locate(2);
	}

	@Test
	public void startShowsTheProject() throws Exception {
		assertSame(display, ScmCompManager.locate(9));
		assertTrue(display.isShowing());
		assertTrue(ScmCompManager.locate(8) instanceof Scmd_i_Stub);
		Pref_d prefs = (Pref_d)ScmCompManager.locate(11);
		assertFalse(prefs.cUseProxy);
		assertEquals(0, prefs.cEditorCmdLines.size());
		assertTrue(((ScmMainProjBar)ScmCompManager.locate(4)).getProjectPerms().IsCheckOutFilesSet());

		// Each select expands every node from the root down, so the child names checked after it
		// are the ones read on expansion.
		assertEquals(Arrays.asList("main", "release"), names(node()));
		assertEquals(Arrays.asList("doc", "images", "src", "readme.txt"), names(select("main")));
		assertTrue(tree.isGenericSelected());
		assertEquals(Arrays.asList("app", "util"), names(select("main", "src")));
		select("main", "src", "app");
		// The current directory is the path below the generic, without the generic's own name,
		// which getGenericNameFromPath gives instead.
		assertEquals(Arrays.asList("src", "app"), tree.getCurrentDirectory());
		assertEquals("main", tree.getGenericNameFromPath());

		ScmMainTable table = (ScmMainTable)ScmCompManager.locate(18);
		assertEquals(1, table.getRowCount());
		// The third column holds the file's CRC32 as Long.toHexString prints it (lower case, no
		// leading zeros), so the expected value is computed from the same bytes on disk.
		CRC32 crc = new CRC32();
		crc.update(Files.readAllBytes(new File(data, "projects/Demo/generics/main/src/app/Hello.java").toPath()));
		assertEquals(Arrays.asList("Hello.java", "Text", Long.toHexString(crc.getValue())), row(table, 0));
		// Selecting a directory node fills the table but selects no row.
		assertNull(table.getSelectedItemFileDescriptor());
		select("main", "images");
		assertEquals(Arrays.asList("logo.gif", "Binary"), row(table, 0).subList(0, 2));
		// With a file node selected, getSelectedFile names that file and getCurrentDirectory is
		// null.
		select("main", "images", "logo.gif");
		assertEquals("logo.gif", tree.getSelectedFile().cFile);
		assertNull(tree.getCurrentDirectory());
	}

	@Test
	public void preferencesComeFromTheScmPrefsFile() throws Exception {
		File f = tmp.newFile("prefs.properties");
		FileWriter w = new FileWriter(f);
		// The Java literal \\\\ puts two backslashes in the file, which Properties reads as one,
		// so the second rule becomes .*\.gif as the assertion below expects; editor.4 has a name
		// but no rule and is not among the two rules loaded.
		w.write("proxy.use=true\nproxy.host=localhost\nproxy.port=7001\neditor.1.name=vi\neditor.1.rule=.txt|.java\n"
			+ "editor.2.name=gimp\neditor.2.rule=.*\\\\.gif\neditor.4.name=unused\n");
		w.close();
		System.setProperty("scm_prefs", f.getPath());
		try {
			Pref_d prefs = Scm.loadPreferences();
			assertTrue(prefs.cUseProxy);
			assertEquals("localhost:7001", prefs.cProxyHost + ":" + prefs.cProxyPort);
			assertEquals(2, prefs.cEditorCmdLines.size());
			EditCommand_d gimp = (EditCommand_d)prefs.cEditorCmdLines.get(1);
			assertEquals("gimp .*\\.gif", gimp.getName() + " " + gimp.getRegExp());
		} finally {
			// Cleared in finally so a failed assertion does not leave the property set for tests
			// that run later.
			System.clearProperty("scm_prefs");
		}
	}

	@Test
	public void examineExpandedNodesReadsNewFiles() throws Exception {
		// Expanded and selected first, so its children have been read once before the new
		// directory appears on disk.
		select("release", "src");
		File added = new File(data, "projects/Demo/generics/release/src/lib");
		added.mkdir();
		new FileWriter(new File(added, "Added.java")).close();
		// Rereads the expanded nodes; the assertions check that lib is now a child and that
		// release/src stays expanded.
		tree.examineExpandedNodes();
		assertEquals(Arrays.asList("app", "lib"), names(node("release", "src")));
		assertTrue(tree.isExpanded(new TreePath(node("release", "src").getPath())));
		assertEquals(Arrays.asList("Added.java"), names(select("release", "src", "lib")));
	}

	@Test
	public void aboutShowsVersionAndLicence() throws Exception {
		// The expected values come from server.properties in the copied data, so the dialog is
		// checked against what the server was started with.
		Properties p = new Properties();
		p.load(new java.io.FileInputStream(new File(data, "server.properties")));
		// click returns at once and window then polls until the About window shows.
		click("Help", "About ...");
		Window about = window("About");
		String text = ((JTextArea)find(about, JTextArea.class)).getText();
		assertTrue(text, text.contains("Software Version: " + p.getProperty("software.version")));
		assertTrue(text, text.contains("Organization: " + p.getProperty("license.organization")));
		assertTrue(text, text.contains("Maxmimum Users: " + p.getProperty("license.max.users")));
		// The first button found in the dialog closes it; isVisible is read only after
		// invokeAndWait has returned.
		onEdt(() -> ((javax.swing.JButton)find(about, javax.swing.JButton.class)).doClick());
		assertFalse(about.isVisible());
	}

	@Test
	public void helpShowsItsPages() throws Exception {
		click("Help", "Help");
		JEditorPane pane = (JEditorPane)find(window("Help"), JEditorPane.class);
		// waitFor polls until the page name matches and the document has content, since the pane
		// may load a page after setPage returns.
		waitFor(pane, "index.html");
		// The same pane switches to the page for the main screen, so the earlier reference is
		// polled again.
		click("Help", "Screen Help");
		waitFor(pane, "main.html");
		assertTrue(pane.getText().contains("Extract Files"));
		onEdt(() -> window("Help").dispose());
	}

	@Test
	public void raiseAndQuit() throws Exception {
		// Both hiding and iconifying are undone by Raise Main Window, as the two assertions check.
		onEdt(() -> { display.setVisible(false); display.setState(Frame.ICONIFIED); });
		onEdt(() -> menuItem("Action", "Raise Main Window").doClick());
		assertTrue(display.isVisible());
		assertEquals(Frame.NORMAL, display.getState());

		// A one-element array lets the anonymous SecurityManager record the exit code.
		final int status[] = { -1 };
		// checkPermission allows everything so only System.exit is intercepted; checkExit records
		// the code and throws, which keeps the test JVM running.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			// Trace: Quit calls exit, checkExit throws SecurityException, onEdt wraps it in
			// RuntimeException and invokeAndWait wraps that in InvocationTargetException, hence
			// getCause().getCause().
			onEdt(() -> menuItem("File", "Quit").doClick());
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause().getCause() instanceof SecurityException);
		} finally {
			// Removed in finally so no later code runs with exits blocked.
			System.setSecurityManager(null);
		}
		assertEquals(0, status[0]);
		// Quit disposed the main window before exiting with status 0.
		assertFalse(display.isDisplayable());
		// Shown again so tests that run later still find a showing display.
		onEdt(() -> display.setVisible(true));
	}

	@Test
	public void refusedStartsAreReported() throws Exception {
		// Each row is user, password, project and a regex the error message must match from its
		// start; (?s) lets .* cross newlines. The last row goes to port 1, where no server is
		// started.
		String cases[][] = {
			{ "jo", "wrong", "Demo", "Login of jo failed." },
			{ "sam", "sam123", "Demo", "Login of sam failed.\n.*expired.*" },
			{ "jo", "jo1234", "None", "Unable to open project None.\n.*Unknown project.*" },
			{ "jo", "jo1234", "Demo", "Unable to reach the server at localhost:1.*" } };
		for (int i = 0; i < cases.length; i++) {
			final String message[] = new String[1];
			// The error dialog is found, read and closed from a second thread while start runs on
			// this one.
			Thread answer = new Thread(() -> {
				try {
					Window w = window("Error");
					JOptionPane pane = (JOptionPane)find(w, JOptionPane.class);
					message[0] = "" + pane.getMessage();
					// Answered until it closes: the pane clears a value given before its dialog's
					// COMPONENT_SHOWN is handled.
					while (w.isShowing()) {
						SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
						Thread.sleep(50);
					}
				} catch (Exception e) {
					message[0] = e.toString();
				}
			});
			answer.start();
			// Only the fourth case uses port 1; the others reach the running server.
			String to = i == 3 ? "1" : port;
			// A refused start returns null instead of a display.
			assertNull(Scm.start(new String[] {"localhost", to, cases[i][0], cases[i][1], cases[i][2]}));
			// Waits at most 10 s; if no dialog was found, message holds the AssertionError text
			// and the match below fails showing it.
			answer.join(10000);
			assertTrue(message[0], message[0].matches("(?s)" + cases[i][3] + ".*"));
		}
		// Refused starts leave the display registered by the first start in place.
		assertSame(display, ScmCompManager.locate(9));
	}

	interface Step {
		void run() throws Exception;
	}

	/**
	 * Runs the step on the event thread and waits for it; exceptions are wrapped in
	 * RuntimeException, so a failure reaches the caller as an InvocationTargetException whose
	 * cause is that wrapper.
	 */
	private static void onEdt(Step step) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Walks down from the root by child names; the n == parent test stops at the first match, and
	 * the assertion fails when no child matched. With no names the root is returned.
	 */
	private static DefaultMutableTreeNode node(String... names) {
		DefaultMutableTreeNode n = (DefaultMutableTreeNode)tree.getModel().getRoot();
		for (String name : names) {
			DefaultMutableTreeNode parent = n;
			for (int i = 0; i < parent.getChildCount() && n == parent; i++)
				if (parent.getChildAt(i).toString().equals(name))
					n = (DefaultMutableTreeNode)parent.getChildAt(i);
			assertTrue("no node " + name, n != parent);
		}
		return n;
	}

	/** Expands the node of the names (reading its children) and selects it. */
	private static DefaultMutableTreeNode select(String... names) throws Exception {
		onEdt(() -> {
			// i runs up to names.length, so Arrays.copyOf expands the root, each ancestor and the
			// node itself in turn, each level before its children are looked up by node.
			for (int i = 0; i <= names.length; i++)
				tree.expandPath(new TreePath(node(Arrays.copyOf(names, i)).getPath()));
			tree.setSelectionPath(new TreePath(node(names).getPath()));
		});
		return node(names);
	}

	/**
	 * Vector.equals compares element by element with any List, so the result matches Arrays.asList
	 * directly.
	 */
	private static Vector names(DefaultMutableTreeNode n) {
		Vector v = new Vector();
		for (int i = 0; i < n.getChildCount(); i++)
			v.add(n.getChildAt(i).toString());
		return v;
	}

	private static Vector row(ScmMainTable table, int row) {
		Vector v = new Vector();
		for (int c = 0; c < table.getColumnCount(); c++)
			v.add(table.getValueAt(row, c));
		return v;
	}

	/**
	 * Searches every menu with that text; JMenu.getItem gives null for separators, which are
	 * skipped.
	 */
	private static JMenuItem menuItem(String menu, String item) {
		for (int i = 0; i < display.getJMenuBar().getMenuCount(); i++) {
			JMenu m = display.getJMenuBar().getMenu(i);
			for (int k = 0; m != null && m.getText().equals(menu) && k < m.getItemCount(); k++)
				if (m.getItem(k) != null && m.getItem(k).getText().equals(item))
					return m.getItem(k);
		}
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	/** Clicks the menu item later on the event thread, since it may open a modal dialog. */
	private static void click(String menu, String item) {
		JMenuItem m = menuItem(menu, item);
		SwingUtilities.invokeLater(() -> m.doClick());
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 s, for a showing Frame or Dialog whose title starts
	 * with the text.
	 */
	private static Window window(String titleStart) throws Exception {
		for (int tries = 0; tries < 200; tries++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && (w instanceof Frame && ((Frame)w).getTitle().startsWith(titleStart)
						|| w instanceof java.awt.Dialog && ((java.awt.Dialog)w).getTitle().startsWith(titleStart)))
					return w;
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + titleStart);
	}

	/**
	 * Polls for about 10 s; the final assertion reports the page actually shown.
	 */
	private static void waitFor(JEditorPane pane, String page) throws Exception {
		for (int tries = 0; tries < 200 && (pane.getPage() == null || !pane.getPage().toString().endsWith(page)
				|| pane.getDocument().getLength() == 0); tries++)
			Thread.sleep(50);
		assertTrue("" + pane.getPage(), pane.getPage().toString().endsWith(page));
	}

	/**
	 * Depth-first, and a matching component is returned before any of its own children are
	 * searched.
	 */
	private static Component find(Container c, Class type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return child;
			if (child instanceof Container && find((Container)child, type) != null)
				return find((Container)child, type);
		}
		return null;
	}

	/** Copies the folder's contents into another folder; other tests copy the stand-in's data with it. */
	public static void copy(File from, File to) throws Exception {
		// Creates each directory in the target before recursing into it; Files.copy without
		// options throws if a target file already exists, so the target must not hold the same
		// names.
		for (File f : from.listFiles()) {
			File t = new File(to, f.getName());
			if (f.isDirectory()) {
				t.mkdir();
				copy(f, t);
			} else
				Files.copy(f.toPath(), t.toPath());
		}
	}
}
