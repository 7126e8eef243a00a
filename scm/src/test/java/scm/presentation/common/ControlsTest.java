/*
 * Tests the client's shared Swing controls: progress frame, calendar panel, list transfer panel,
 * per-column cell editor switcher, sized combo box popup, extension file filters, asynchronous
 * action runner and main menu bar. Work that must touch live components goes through
 * onEventThread. Components are found by type and button text through Answer's find and click. The
 * menu bar test puts a frame under id 9 in the static ScmCompManager registry and clears it
 * afterwards, because that registry is shared by every test in the run.
 */
package scm.presentation.common;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

import scm.utilities.ScmCompManager;

public class ControlsTest {
	/**
	 * Blocks until r has run on the event thread. An assertion error or exception thrown inside r
	 * comes back wrapped in an InvocationTargetException, so it still fails the test.
	 */
	private static void onEventThread(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Fault mended: the three-argument constructor always added Cancel. */
	@Test
	public void progressFrameProgressAndCancel() throws Exception {
		// Without cancel the frame holds no ToolbarButton and is 65 pixels high.
		ProgressFrame plain = new ProgressFrame(null, "Plain", false);
		assertNull(Answer.find(plain.getContentPane(), ToolbarButton.class, null));
		assertEquals(65, plain.getHeight());
		plain.dispose();

		ProgressFrame frame = new ProgressFrame(null, "Work", true);
		JProgressBar bar = (JProgressBar) Answer.find(frame.getContentPane(), JProgressBar.class, null);
		frame.setProgress(40, "40 of 100");
		assertEquals(40, bar.getValue());
		assertEquals("40 of 100", bar.getString());
		assertFalse(frame.isCancelled());
		// The cancel label has a space on each side, and the text match is exact, so the spaces
		// are needed.
		Answer.click(frame.getContentPane(), " Cancel ");
		assertTrue(frame.isCancelled());
		// A negative progress value hides the frame, as the next assertion checks.
		frame.setProgress(-1, "done");
		assertFalse(frame.isVisible());
		frame.dispose();
	}

	/**
	 * Returns the which-th AWT Button with that label in depth-first order. Index 0 and 1 then
	 * tell apart two buttons that share a label, here the month and the year "-" buttons.
	 */
	private static Button button(CalendarPanel panel, String label, int which) {
		Vector found = new Vector();
		collect(panel, label, found);
		return (Button) found.elementAt(which);
	}

	/**
	 * A matching Button is collected and not searched further; any other container is searched
	 * recursively.
	 */
	private static void collect(java.awt.Container c, String label, Vector found) {
		for (Component child : c.getComponents()) {
			if (child instanceof Button && label.equals(((Button) child).getLabel()))
				found.add(child);
			else if (child instanceof java.awt.Container)
				collect((java.awt.Container) child, label, found);
		}
	}

	/**
	 * Fires the button's action as a click would, without the panel being shown on screen.
	 */
	private static void press(Button b) {
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
	}

	/** Fault mended: the Calendar and Date constructors left the selected day 0. */
	@Test
	public void calendarNavigationAndDaySelection() {
		// 10 February 2024 lies in a leap year, so the grid must show exactly one "29" button.
		Calendar day = Calendar.getInstance();
		day.set(2024, Calendar.FEBRUARY, 10);
		// Both the Date and the Calendar constructor must carry the day over as the selected day.
		assertEquals(10, new CalendarPanel(day.getTime()).getSelectedDay());
		CalendarPanel panel = new CalendarPanel(day);
		assertEquals(10, panel.getSelectedDay());
		final Vector heard = new Vector();
		panel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				heard.add(e.getActionCommand());
			}
		});
		Vector found = new Vector();
		collect(panel, "29", found);
		assertEquals(1, found.size());
		// Trace: "+" moves to March 2024, "31" selects that day, the year "-" gives March 2023,
		// and the month "-" gives February 2023.
		press(button(panel, "+", 0));
		assertEquals("March", panel.getMonthName());
		press(button(panel, "31", 0));
		press(button(panel, "-", 1));
		assertEquals(2023, panel.getYear());
		press(button(panel, "-", 0));
		assertEquals(Calendar.FEBRUARY, panel.getMonth());
		// February 2023 has no 29th
		found.clear();
		collect(panel, "29", found);
		assertEquals(0, found.size());
		// Selecting 15 must show in both getSelectedDay and the Date that getDate builds.
		press(button(panel, "15", 0));
		assertEquals(15, panel.getSelectedDay());
		Calendar chosen = Calendar.getInstance();
		chosen.setTime(panel.getDate());
		assertEquals(15, chosen.get(Calendar.DAY_OF_MONTH));
		// Navigation buttons send a descriptive command; day buttons send their day number.
		assertEquals(Arrays.asList("increase month", "31", "decrease year", "decrease month", "15"), heard);
	}

	@Test
	public void listTransferMovesSelectedItemsBothWays() throws Exception {
		final ListTransferPanel panel = new ListTransferPanel(
				new Vector(Arrays.asList("a", "b", "c", "d")), new Vector(Arrays.asList("x")));
		onEventThread(new Runnable() {
			public void run() {
				// Trace: moving a and c (indices 0 and 2) right gives [b, d] and [x, a, c]. Moving
				// x and c back gives [b, d, x, c] and [a].
				panel.firstList.setSelectedIndices(new int[] { 0, 2 });
				Answer.click(panel, ">>");
			}
		});
		onEventThread(new Runnable() {
			public void run() {
				panel.secondList.setSelectedIndices(new int[] { 0, 2 });
				Answer.click(panel, "<<");
			}
		});
		// This empty task queues behind the clicks, so any events they posted have run before the
		// models are read.
		onEventThread(new Runnable() {
			public void run() {
			}
		});
		assertEquals("[b, d, x, c]", Arrays.asList(((javax.swing.DefaultListModel) panel.firstList.getModel()).toArray()).toString());
		assertEquals("[a]", Arrays.asList(((javax.swing.DefaultListModel) panel.secondList.getModel()).toArray()).toString());
	}

	/** Fault mended: the editor was looked up by row, though it is stored by column. */
	@Test
	public void cellEditorSwitcherPerColumn() throws Exception {
		// A 3 by 3 table whose default editor is the switcher; only column 2 has its own combo
		// editor.
		final JTable table = new JTable(3, 3);
		CellEditorSwitcher switcher = new CellEditorSwitcher();
		switcher.setColumnEditor(2, new DefaultCellEditor(new JComboBox(new String[] { "p", "q" })));
		table.setDefaultEditor(Object.class, switcher);
		onEventThread(new Runnable() {
			public void run() {
				// Cell (0, 2) is in column 2 and must get the combo. Cell (2, 0) has row 2 but
				// column 0 and must get a text field, which separates a lookup by column from one
				// by row.
				assertTrue(table.editCellAt(0, 2));
				assertTrue(table.getEditorComponent() instanceof JComboBox);
				// Editing is stopped before the next edit so the table lets go of the first
				// editor.
				table.getCellEditor().stopCellEditing();
				assertTrue(table.editCellAt(2, 0));
				assertTrue(table.getEditorComponent() instanceof JTextField);
				table.getCellEditor().stopCellEditing();
			}
		});
	}

	@Test
	public void sizedComboPopupTakesTheSetWidth() throws Exception {
		final JFrame frame = new JFrame();
		final SizedComboBox combo = new SizedComboBox(new Object[] { "one", "two" });
		// The combo itself keeps its preferred 100 width, while setPreferredWidth asks for a 300
		// wide popup.
		combo.setPreferredSize(new Dimension(100, 25));
		combo.setPreferredWidth(300);
		onEventThread(new Runnable() {
			public void run() {
				frame.getContentPane().add(combo);
				frame.pack();
				frame.setVisible(true);
			}
		});
		// Polls up to about five seconds (100 times 50 ms) for the frame to appear, since
		// showPopup needs the combo on screen.
		for (int i = 0; i < 100 && !combo.isShowing(); i++)
			Thread.sleep(50);
		onEventThread(new Runnable() {
			public void run() {
				combo.showPopup();
			}
		});
		// A separate event-thread task lets the popup finish showing before its size is read.
		onEventThread(new Runnable() {
			public void run() {
				// The combo UI's first accessible child is its popup menu.
				JPopupMenu popup = (JPopupMenu) combo.getUI().getAccessibleChild(combo, 0);
				assertTrue(popup.isShowing());
				assertEquals(100, combo.getWidth());
				assertEquals(300, popup.getWidth());
				frame.dispose();
			}
		});
	}

	@Test
	public void fileFilters() throws Exception {
		// Matching is case-sensitive, so "A.JAVA" is refused. A directory, here the temporary one,
		// is accepted so the chooser can still browse into it.
		ExtensionFileFilter filter = new ExtensionFileFilter(".java", "Java");
		assertTrue(filter.accept(new File("A.java")));
		assertFalse(filter.accept(new File("A.JAVA")));
		assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));

		JFileChooser chooser = new JFileChooser();
		// This leaves five filters with accept-all last. The C++ filter at index 2 takes "a.cxx"
		// but refuses "a.c".
		ExtensionFileFilter.addCodeFilters(chooser);
		FileFilter[] code = chooser.getChoosableFileFilters();
		assertEquals(5, code.length);
		assertEquals("C++ File (*.C, *.cxx)", code[2].getDescription());
		assertTrue(code[2].accept(new File("a.cxx")));
		assertFalse(code[2].accept(new File("a.c")));
		assertSame(chooser.getAcceptAllFileFilter(), code[4]);

		// A fresh chooser for each call keeps filters from an earlier call out of the count.
		chooser = new JFileChooser();
		// With false there are four filters, the last one for HTML, which accepts an upper-case
		// ".HTM". With true only one filter remains.
		ExtensionFileFilter.addSaveFilters(chooser, false);
		FileFilter[] save = chooser.getChoosableFileFilters();
		assertEquals(4, save.length);
		assertEquals(ExtensionFileFilter.SAVE_AS_HTML, save[3].getDescription());
		assertTrue(save[3].accept(new File("r.HTM")));
		chooser = new JFileChooser();
		ExtensionFileFilter.addSaveFilters(chooser, true);
		assertEquals(1, chooser.getChoosableFileFilters().length);
	}

	@Test
	public void asyncActionRunsOffTheEventThread() throws Exception {
		final Vector seen = new Vector();
		// The handler records the command and whether it ran on the event thread, then wakes the
		// waiting test.
		final AsyncActionRunner runner = new AsyncActionRunner(new ScmActionHandler() {
			public void ScmActionPerformed(ActionEvent evt) {
				synchronized (seen) {
					seen.add(evt.getActionCommand());
					seen.add(Boolean.valueOf(SwingUtilities.isEventDispatchThread()));
					seen.notifyAll();
				}
			}
		});
		onEventThread(new Runnable() {
			public void run() {
				// actionPerformed is called on the event thread, so a recorded FALSE shows the
				// runner handed the work to another thread.
				runner.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "extract"));
			}
		});
		// The isEmpty guard keeps a handler that already finished from leaving the test waiting
		// five seconds; after a timeout the assertion fails on the empty list.
		synchronized (seen) {
			if (seen.isEmpty())
				seen.wait(5000);
		}
		assertEquals(Arrays.asList("extract", Boolean.FALSE), seen);
	}

	@Test
	public void mainMenuBarMenusAndRaise() throws Exception {
		// Built with false while nothing is registered under id 9, the bar labels its quit item
		// Close and disables its raise item.
		ScmCompManager.register(9, null);
		MainMenuBar bar = new MainMenuBar(false);
		assertEquals("Close", bar.getQuitItem().getText());
		assertFalse(bar.getRaiseItem().isEnabled());

		ScmBaseFrame main = new ScmBaseFrame("Main");
		ScmCompManager.register(9, main);
		try {
			// Built with true while a frame is registered, the bar labels the quit item Quit.
			bar = new MainMenuBar(true);
			assertEquals("Quit", bar.getQuitItem().getText());
			assertEquals("File", bar.getMenu(0).getText());
			assertEquals("Action", bar.getMenu(1).getText());
			// The fourth menu, Help, holds Screen Help, the help item, a separator (for which
			// getItem gives null) and About.
			bar.setHelpContext("main");
			JMenu help = bar.getMenu(3);
			assertEquals("Help", help.getText());
			assertEquals("Screen Help", help.getItem(0).getText());
			assertSame(bar.getHelpItem(), help.getItem(1));
			assertNull(help.getItem(2));
			assertEquals("About ...", help.getItem(3).getText());

			// Raise must bring an iconified main window back to normal and visible.
			main.setState(Frame.ICONIFIED);
			bar.getRaiseItem().doClick();
			assertEquals(Frame.NORMAL, main.getState());
			assertTrue(main.isVisible());
		} finally {
			// Clearing id 9 in finally keeps this frame out of the shared registry for later
			// tests, even when an assertion fails.
			ScmCompManager.register(9, null);
			main.dispose();
		}
	}
}
