package scm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import scm.implementation.ProxyStandIn;
import scm.implementation.Scmd_i;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmTreeComponent;
import scm.presentation.common.ExtractFilesDialog;
import scm.presentation.common.ProgressLogWindow;
import scm.utilities.ScmCompManager;

/**
 * Action > Extract Files... of the main window against the server stand-in, driven as a user
 * would: tree nodes selected, the option dialog answered, Stop pressed, messages closed.
 */
public class ExtractTest {
	private static final File GENERIC = new File("../stubs/data/projects/Demo/generics/main");
	private static final String[] ALL = {"readme.txt", "doc/guide.txt", "images/logo.gif",
		"src/app/Hello.java", "src/util/Strings.java"};
	private static Scmd_i server;
	private static int port;
	private ScmMainDisplay display;
	private File root;
	private String label;
	private volatile boolean stopped;
	private Vector messages = new Vector();

	@BeforeClass
	public static void startServer() throws Exception {
		port = freePort();
		server = Scmd_i.start(new File("../stubs/data"), port);
	}

	@Before
	public void startClient() throws Exception {
		startClient("proxy.use=false\n");
	}

	@After
	public void closeWindows() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	public void genericRecursiveInlineAndReserved() throws Exception {
		int threshold = Integer.parseInt(server.getSettings().getProperty("reservation.threshold"));
		assertTrue(new File(GENERIC, "doc/guide.txt").length() > threshold);
		assertTrue(new File(GENERIC, "readme.txt").length() <= threshold);
		select("main");
		String log = extract(true, false);
		assertEquals("<ALL>", label);
		assertTrue(log, log.contains("** Extract complete. Successfully retrieved 5 files. **"));
		assertExtracted(root, ALL);
	}

	@Test
	public void oneDirectoryWithAndWithoutRecursion() throws Exception {
		select("main/src");
		String log = extract(false, false);
		assertEquals("src", label);
		assertTrue(log, log.contains("Successfully retrieved 0 files"));
		assertTrue(new File(root, "src").isDirectory());
		assertFalse(new File(root, "src/app").exists());

		select("main/src");
		log = extract(true, false);
		assertTrue(log, log.contains("Successfully retrieved 2 files"));
		assertExtracted(root, "src/app/Hello.java", "src/util/Strings.java");
	}

	@Test
	public void twoDirectories() throws Exception {
		select("main/src/app", "main/doc");
		String log = extract(false, false);
		assertEquals("app, doc", label);
		assertTrue(log, log.contains("Successfully retrieved 2 files"));
		assertExtracted(root, "src/app/Hello.java", "doc/guide.txt");
	}

	@Test
	public void rootWithoutRecursionWritesNothing() throws Exception {
		select("");
		assertEquals("", extract(false, false));
		assertEquals("<ALL>", label);
		assertEquals(Arrays.asList("No files to extract since generic/root is\n"
			+ "selected but recursion is turned off."), messages);
		assertEquals(0, root.list().length);
	}

	@Test
	public void reservedFilesThroughTheProxy() throws Exception {
		ProxyStandIn proxy = ProxyStandIn.start(0, "localhost", server.getServerPortNumber());
		startClient("proxy.use=true\nproxy.host=localhost\nproxy.port=" + proxy.getPort() + "\n");
		select("");
		String log = extract(true, false);
		assertTrue(log, log.contains("Successfully retrieved 5 files"));
		assertExtracted(root, ALL);

		// Nothing listens at the proxy's port: the reserved file fails and the run ends.
		startClient("proxy.use=true\nproxy.host=localhost\nproxy.port=" + freePort() + "\n");
		select("main/doc");
		log = extract(false, false);
		assertTrue(log, log.contains("Failed to extract: " + new File(root, "doc/guide.txt")
			+ "\n\tConnection failed"));
		assertTrue(log, log.contains("halted"));
		assertFalse(new File(root, "doc/guide.txt").exists());
	}

	/**
	 * The proxy named in the preferences accepts the reserved file's request but answers only
	 * once Stop has been pressed, so the run is still going when the user stops it.
	 */
	@Test
	public void stopDuringTheRun() throws Exception {
		final ServerSocket stalling = new ServerSocket(0);
		startClient("proxy.use=true\nproxy.host=localhost\nproxy.port=" + stalling.getLocalPort() + "\n");
		Thread answer = new Thread(() -> {
			try {
				Socket request = stalling.accept();
				while (!stopped)
					Thread.sleep(20);
				request.close();
			} catch (Exception e) {
			}
		});
		answer.start();
		select("main");
		String log = extract(true, true);
		stalling.close();
		assertTrue(log, log.contains("** Source load extract halted by user **"));
		assertFalse(log, log.contains("Extract complete"));
		assertFalse(new File(root, "doc/guide.txt").exists());
	}

	/**
	 * The user's extraction root holds "src" as a link to a folder beside it, so the server's
	 * directories src/app and src/util resolve outside the root: they are logged, their files
	 * fail and are summed up, and nothing is written through the link.
	 */
	@Test
	public void pathsOutsideTheRootFailAndAreSummedUp() throws Exception {
		File outside = Files.createTempDirectory("outside").toFile();
		Files.createSymbolicLink(new File(root, "src").toPath(), outside.toPath());
		select("main");
		String log = extract(true, false);
		assertTrue(log, log.contains("Directory is outside the extraction directory: " + root + "/src/app"));
		assertTrue(log, log.contains("failed to retrieve 2 files, 3 were successful"));
		assertTrue(log, log.contains("Failure Summary"));
		assertTrue(log, log.contains("File: " + root + "/src/util/Strings.java: "
			+ "File path is outside the extraction directory: " + root + "/src/util/Strings.java"));
		assertEquals(0, outside.list().length);
		assertExtracted(root, "readme.txt", "doc/guide.txt", "images/logo.gif");
	}

	/**
	 * The server holds a directory whose name has a backslash. The client splits that name in
	 * two, and the server cannot list such a directory: the error is shown and the run ends, its
	 * workers with it.
	 */
	@Test
	public void listingFailureEndsTheRun() throws Exception {
		File data = Files.createTempDirectory("data").toFile();
		ClientTest.copy(new File("../stubs/data"), data);
		assertTrue(new File(data, "projects/Demo/generics/main/doc/old\\notes").mkdir());
		int shared = port;
		port = freePort();
		try {
			Scmd_i.start(data, port);
			startClient("proxy.use=false\n");
			select("main");
			extract(true, false);
		} finally {
			port = shared;
		}
		assertEquals(1, messages.size());
		assertTrue((String)messages.get(0), ((String)messages.get(0)).startsWith("Failed to retrieve file information.\n"));
	}

	private void startClient(String preferences) throws Exception {
		closeWindows();
		root = Files.createTempDirectory("extract").toFile();
		File prefs = File.createTempFile("prefs", ".properties");
		Files.write(prefs.toPath(), preferences.getBytes());
		System.setProperty("scm_prefs", prefs.getPath());
		display = Scm.start(new String[] {"localhost", "" + port, "jo", "jo1234", "Demo"});
		final JTextField field = find((Container)ScmCompManager.locate(4), JTextField.class, null);
		SwingUtilities.invokeAndWait(() -> field.setText(root.getPath()));
	}

	/**
	 * Selects the nodes named by their paths below the project ("" is the project), expanding
	 * the nodes above them.
	 */
	private void select(final String... paths) throws Exception {
		final ScmTreeComponent tree = (ScmTreeComponent)ScmCompManager.locate(2);
		SwingUtilities.invokeAndWait(() -> {
			TreePath[] selection = new TreePath[paths.length];
			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getModel().getRoot();
				for (String name : paths[i].split("/"))
					if (name.length() > 0) {
						tree.expandPath(new TreePath(node.getPath()));
						for (int k = 0; k < node.getChildCount(); k++)
							if (node.getChildAt(k).toString().equals(name)) {
								node = (DefaultMutableTreeNode)node.getChildAt(k);
								break;
							}
						assertEquals(name, node.toString());
					}
				selection[i] = new TreePath(node.getPath());
			}
			tree.setSelectionPaths(selection);
		});
	}

	/**
	 * Runs Action > Extract Files..., answers its dialog with the recursion choice, presses Stop
	 * as soon as the run's window opens when asked, closes and keeps any message, waits until the
	 * run has ended and returns its log ("" without one).
	 */
	private String extract(final boolean recursive, boolean stop) throws Exception {
		final List before = Arrays.asList(Window.getWindows());
		final boolean pressStop = stop;
		final Vector shown = new Vector();
		// The option pane clears its value when its dialog's COMPONENT_SHOWN is handled, so it is
		// answered only after that; Stop is pressed as soon as the run's window opens.
		AWTEventListener listener = e -> {
			if (e.getID() == ComponentEvent.COMPONENT_SHOWN)
				shown.add(e.getSource());
			if (pressStop && e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof ProgressLogWindow) {
				find((Container)e.getSource(), AbstractButton.class, "Stop Source Extract").doClick();
				stopped = true;
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(listener,
			AWTEvent.WINDOW_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK);
		JMenuBar bar = display.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (int k = 0; bar.getMenu(i) != null && k < bar.getMenu(i).getItemCount(); k++) {
				final AbstractButton item = bar.getMenu(i).getItem(k);
				if (item != null && "Extract Files...".equals(item.getText()))
					SwingUtilities.invokeAndWait(() -> item.doClick());
			}
		final JDialog options = (JDialog)waitForWindow(shown, "Extract Files to " + root);
		SwingUtilities.invokeAndWait(() -> {
			AbstractButton check = find(options, AbstractButton.class, "Recursive");
			label = ((JLabel)check.getParent().getComponent(1)).getText();
			check.setSelected(recursive);
			find(options, AbstractButton.class, "Extract files").doClick();
		});
		ProgressLogWindow progress = null;
		long end = System.currentTimeMillis() + 60000;
		for (boolean more = true; more; Thread.sleep(20)) {
			// Read before the look at the windows, so that one look follows the end of the run.
			more = running();
			assertTrue("extraction still running", System.currentTimeMillis() < end);
			for (Window w : Window.getWindows())
				if (!before.contains(w) && w instanceof ProgressLogWindow)
					progress = (ProgressLogWindow)w;
				else if (!before.contains(w) && w != options && w.isShowing()) {
					final JOptionPane pane = find((Container)w, JOptionPane.class, null);
					if (pane != null) {
						messages.add(pane.getMessage());
						SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
					}
				}
		}
		Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
		SwingUtilities.invokeAndWait(() -> {});
		return progress == null ? "" : find(progress, JTextArea.class, null).getText();
	}

	private static Window waitForWindow(Vector shown, String title) throws Exception {
		for (int n = 0; n < 500; n++, Thread.sleep(20))
			for (Window w : Window.getWindows())
				if (shown.contains(w) && w instanceof JDialog && title.equals(((JDialog)w).getTitle()))
					return w;
		throw new AssertionError("no window " + title);
	}

	/**
	 * Tells whether a thread still runs the extraction: the dialog, its driver or a worker.
	 */
	private static boolean running() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().startsWith(ExtractFilesDialog.class.getName()))
					return true;
		return false;
	}

	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText())))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container)child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static void assertExtracted(File root, String... names) throws Exception {
		for (String name : names)
			assertArrayEquals(name, Files.readAllBytes(new File(GENERIC, name).toPath()),
				Files.readAllBytes(new File(root, name).toPath()));
	}

	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}
}
