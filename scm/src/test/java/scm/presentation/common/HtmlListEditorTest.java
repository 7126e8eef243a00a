/*
 * Drives an HtmlListEditor without a visible window and checks the HTML it produces. Each test
 * loads markup through set, which wraps it in a body and selects a document range. The test then
 * acts through editor methods, or through key, which hands synthetic key events straight to the
 * editor's EditorKeyHandler listeners. Dialogs the editor opens are answered by an Answer action
 * that is set up before the call that opens them, with done called after that call returns.
 * Results are compared through body, which drops all whitespace, so expected strings contain no
 * spaces, not even inside tags.
 */
package scm.presentation.common;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

public class HtmlListEditorTest {
	/**
	 * JUnit builds a new test object for each test method, so every test starts with a fresh
	 * editor. Its width of 400 is what the centred-dialog test computes with.
	 */
	private HtmlListEditor editor = new HtmlListEditor(400, 300);

	private String body() {
		String text = editor.getText();
		// The offset 6 is the length of "<body>", so the slice starts right after the tag.
		// Stripping whitespace makes comparisons ignore how the editor lays out newlines and
		// indentation.
		text = text.substring(text.indexOf("<body>") + 6, text.indexOf("</body>"));
		return text.replaceAll("\\s+", "");
	}

	private void set(String html, int start, int end) {
		editor.setText("<html><body>" + html + "</body></html>");
		// Offsets are document positions, not markup positions, and the text starts at offset 1.
		// In "hello world", select(1, 6) covers "hello" and select(7, 12) covers "world".
		editor.textPane.select(start, end);
	}

	private void key(int id, int code, char c, int modifiers) {
		// The event goes to the handler directly rather than through the event queue, so no focus
		// or shown window is needed, and other key listeners on the pane are skipped. KEY_PRESSED
		// goes to keyPressed and any other id goes to keyTyped.
		KeyEvent e = new KeyEvent(editor.textPane, id, 0, modifiers, code, c);
		for (KeyListener l : editor.textPane.getKeyListeners()) {
			if (l instanceof EditorKeyHandler) {
				if (id == KeyEvent.KEY_PRESSED)
					l.keyPressed(e);
				else
					l.keyTyped(e);
			}
		}
	}

	/** Indents the selection, answering the list dialog with the given choice. */
	private void indent(final String radio, final int comboIndex, final String button) throws Throwable {
		// A null radio keeps the dialog's default choice and a negative comboIndex leaves the
		// combo box alone. With both unset and OK, the selection becomes a bulleted ul list.
		Answer answer = Answer.when(new Answer.Action() {
			public void run(JDialog d) {
				assertEquals("Select List Action", d.getTitle());
				if (radio != null)
					Answer.click(d, radio);
				if (comboIndex >= 0)
					((JComboBox) Answer.find(d, JComboBox.class, null)).setSelectedIndex(comboIndex);
				Answer.click(d, button);
			}
		});
		// The action is set up first so it is in place when increaseIndent shows the dialog; done
		// follows the call.
		editor.increaseIndent();
		answer.done();
	}

	@Test
	public void boldUnderlineItalicAndTheirKeys() {
		set("hello world", 1, 6);
		editor.toggleBold();
		assertEquals("<b>hello</b>world", body());
		editor.textPane.select(1, 6);
		editor.toggleBold();
		assertEquals("helloworld", body());
		editor.textPane.select(1, 6);
		editor.toggleUnderline();
		assertEquals("<u>hello</u>world", body());
		editor.textPane.select(7, 12);
		editor.toggleItalic();
		assertEquals("<u>hello</u><i>world</i>", body());

		set("hello world", 7, 12);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_B, 'b', InputEvent.CTRL_DOWN_MASK);
		editor.textPane.select(1, 6);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_U, 'u', InputEvent.CTRL_DOWN_MASK);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_I, 'i', InputEvent.CTRL_DOWN_MASK);
		assertEquals("<u><i>hello</i></u><b>world</b>", body());
	}

	@Test
	public void enterSpaceTabAndBackspaceKeys() {
		// Enter inside a list item starts a new item
		set("<ul><li>ab</li></ul>", 2, 2);
		// Enter arrives as a typed '\n' with VK_UNDEFINED, the way a KEY_TYPED event carries no
		// key code. Offset 2 lies between a and b, so the item splits there.
		key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '\n', 0);
		assertEquals("<ul><li>a</li><li>b</li></ul>", body());
		// outside a list it inserts a line break (a hard space follows it at the body's end)
		set("ab", 2, 2);
		key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '\n', 0);
		assertEquals("a<br>&#160;b", body());
		// Backspace right after a break removes it
		set("a<br>b", 3, 3);
		// The break occupies offset 2, so caret 3 sits just after it. Backspace is sent as
		// KEY_PRESSED, unlike Enter, space and Tab.
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_BACK_SPACE, '\b', 0);
		assertEquals("ab", body());

		// a space between letters stays plain, a space at the end is kept as a hard space
		set("ab", 2, 2);
		key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, ' ', 0);
		// Offset 2 is between a and b, while offset 3 below is after b, at the end of the body.
		assertEquals("ab", body());
		set("ab", 3, 3);
		key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, ' ', 0);
		assertEquals("ab&#160;", body());
		// Tab inserts three visible spaces
		set("ab", 2, 2);
		key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '\t', 0);
		// The check is made on the document model because body would strip any plain spaces among
		// those inserted.
		assertEquals(6, editor.textPane.getDocument().getLength());
	}

	@Test
	public void listIndentNewListsJoinsAndOutdent() throws Throwable {
		set("<p>one</p><p>two</p>", 1, 8);
		// Cancel must leave the paragraphs untouched even after a radio button was changed.
		indent("Numbered List", -1, "Cancel");
		assertEquals("<p>one</p><p>two</p>", body());
		indent(null, -1, "OK");
		assertEquals("<ul><li>one</li><li>two</li></ul>", body());

		// the choice goes to this editor, not to the one built last
		new HtmlListEditor(400, 300);
		set("<p>one</p>", 1, 4);
		indent("Numbered List", -1, "OK");
		assertEquals("<ol><li>one</li></ol>", body());
		// no list next to the selection: Create New List leaves the joins off
		set("<p>one</p>", 1, 4);
		Answer create = Answer.when(new Answer.Action() {
			public void run(JDialog d) {
				Answer.click(d, "Create New List");
				for (String join : new String[] {"Join List Above", "Join List Below", "Join Lists Above & Below"})
					assertFalse(join, Answer.find(d, AbstractButton.class, join).isEnabled());
				Answer.click(d, "Cancel");
			}
		});
		editor.increaseIndent();
		create.done();
		set("<p>one</p>", 1, 4);
		indent(null, 2, "OK");
		// Combo index 2 gives the square bullet type on the new ul.
		assertEquals("<ultype=\"square\"><li>one</li></ul>", body());

		set("<ul><li>a</li></ul><p>b</p>", 3, 4);
		indent("Join List Above", -1, "OK");
		assertEquals("<ul><li>a</li><li>b</li></ul>", body());
		set("x<br>a<ol><li>b</li></ol>", 3, 4);
		indent("Join List Below", -1, "OK");
		assertEquals("x<br><ol><li>a</li><li>b</li></ol>", body());
		// the paragraph's tags are cut before the list below is joined
		set("x<p>a</p><ol><li>b</li></ol>", 3, 4);
		indent("Join List Below", -1, "OK");
		assertEquals("x<ol><li>a</li><li>b</li></ol>", body());
		set("<ul><li>a</li></ul><p>b</p><ul><li>c</li></ul>", 3, 4);
		indent("Join Lists Above & Below", -1, "OK");
		assertEquals("<ul><li>a</li><li>b</li><li>c</li></ul>", body());

		// outdent of the middle item splits the list around it
		set("<ul><li>a</li><li>b</li><li>c</li></ul>", 3, 4);
		// Selecting 3..4 picks b, which comes out as bare text with no paragraph tags of its own.
		editor.decreaseIndent();
		assertEquals("<ul><li>a</li></ul>b<ul><li>c</li></ul>", body());
		// a hard space and a tag after the selection
		set("<ul><li>a</li><li><b>b&#160;</b></li><li>c</li></ul>", 3, 4);
		// The bold tag and the trailing hard space of b come through the outdent unchanged.
		editor.decreaseIndent();
		assertEquals("<ul><li>a</li></ul><b>b&#160;</b><ul><li>c</li></ul>", body());
		// no list: refused with a message, text unchanged
		set("<p>plain</p>", 1, 3);
		// Hiding the message dialog closes it without pressing any button, and the text must stay
		// as it was.
		Answer answer = Answer.when(new Answer.Action() {
			public void run(JDialog d) {
				assertNotNull(Answer.find(d, JOptionPane.class, null));
				d.setVisible(false);
			}
		});
		editor.decreaseIndent();
		answer.done();
		assertEquals("<p>plain</p>", body());
	}

	@Test
	public void colourChosenOrCancelled() throws Throwable {
		set("hello world", 1, 6);
		color(new Color(255, 10, 0));
		// The colour is written as a font tag in lowercase hex: 255, 10 and 0 become ff, 0a and
		// 00.
		assertEquals("<fontcolor=\"#ff0a00\">hello</font>world", body());

		// recolouring drops the old colour's end tag with its start tag
		set("<font color=\"#ff0a00\">hello</font> world", 1, 12);
		// Selection 1..12 spans the coloured hello and the plain world, so one new font tag wraps
		// both.
		color(Color.BLUE);
		assertEquals("<fontcolor=\"#0000ff\">helloworld</font>", body());
		// with only a caret there is nothing to colour
		set("hello world", 3, 3);
		color(Color.BLUE);
		assertEquals("helloworld", body());

		set("<font color=\"#ff0a00\">hello</font> world", 7, 12);
		// Cancel in the colour chooser leaves the existing font tag and the selected text as they
		// were.
		Answer answer = Answer.when(new Answer.Action() {
			public void run(JDialog d) {
				Answer.click(d, "Cancel");
			}
		});
		editor.changeColor();
		answer.done();
		assertEquals("<fontcolor=\"#ff0a00\">hello</font>world", body());
	}

	/**
	 * Sets the chooser to the given colour and confirms with OK, so changeColor applies that
	 * colour to the current selection.
	 */
	private void color(final Color color) throws Throwable {
		Answer answer = Answer.when(new Answer.Action() {
			public void run(JDialog d) {
				((JColorChooser) Answer.find(d, JColorChooser.class, null)).setColor(color);
				Answer.click(d, "OK");
			}
		});
		editor.changeColor();
		answer.done();
	}

	@Test
	public void escapeHtmlAndDebugOutput() {
		// Three spaces in mid-text become two &nbsp; and one plain space, and both \n and \r\n
		// become <br> followed by \n. The second case shows that a trailing run of spaces becomes
		// all &nbsp;.
		assertEquals("a&nbsp;&nbsp; b&lt;c&gt;<br>\nd<br>\ne", HtmlListEditor.escapeHtml("a   b<c>\nd\r\ne"));
		assertEquals("&lt;&lt;&nbsp;&nbsp;&nbsp;&nbsp;", HtmlListEditor.escapeHtml("<<    "));

		// System.out is swapped for a buffer so the debug output can be read, and it is restored
		// in finally so later tests print normally.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			set("<ul><li>a</li><li>b</li></ul>", 3, 4);
			editor.decreaseIndent();
			// The buffer keeps everything written during the test, so this empty check has to run
			// before the property is first set.
			assertEquals("", buffer.toString());
			// The property is read on each call, so changing it between calls switches the level.
			// Level 1 prints only its own lines, and level 2 adds the position trace.
			System.setProperty("scm_html_cr_debug", "1");
			set("<ul><li>a</li><li>b</li></ul>", 3, 4);
			editor.decreaseIndent();
			assertTrue(buffer.toString().contains("scm_html_cr_debug(1): Start of listDec"));
			assertFalse(buffer.toString().contains("scm_html_cr_debug(2)"));
			System.setProperty("scm_html_cr_debug", "2");
			set("<ul><li>a</li><li>b</li></ul>", 3, 4);
			editor.decreaseIndent();
			assertTrue(buffer.toString().contains("scm_html_cr_debug(2): prevListStartPos="));
		} finally {
			// Clearing the property keeps debug output off in other tests run in the same JVM.
			System.clearProperty("scm_html_cr_debug");
			System.setOut(out);
		}
	}

	/** Fault mended: showDialog threw for an editor built without an owner. */
	@Test
	public void dialogWithoutOwnerIsCentredAndAnswered() throws Throwable {
		final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Answer answer = Answer.when(new Answer.Action() {
			public void run(JDialog d) {
				// With no owner the dialog is centred on the screen. For a 1920-pixel screen and
				// the editor's width of 400, x is (1920 - 400) / 2 = 760.
				assertEquals((screen.width - 400) / 2, d.getX());
				Answer.click(d, "Ok");
			}
		});
		// showDialog loads the given HTML and returns OK_OPTION for Ok, and the text stays in the
		// editor afterwards.
		assertEquals(JOptionPane.OK_OPTION, editor.showDialog("<html><body>text</body></html>"));
		answer.done();
		assertEquals("text", body());
		// after that Ok, closing the window cancels
		answer = Answer.when(new Answer.Action() {
			public void run(JDialog d) {
				d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			}
		});
		assertEquals(JOptionPane.CANCEL_OPTION, editor.show());
		answer.done();
		answer = Answer.when(new Answer.Action() {
			public void run(JDialog d) {
				Answer.click(d, "Cancel");
			}
		});
		// Cancel also gives CANCEL_OPTION, just as a window close does.
		assertEquals(JOptionPane.CANCEL_OPTION, editor.show());
		answer.done();
	}
}
