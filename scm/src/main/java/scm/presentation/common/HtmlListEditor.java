package scm.presentation.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import scm.utilities.SCMEnv;

/**
 *		Title:			HtmlListEditor
 *
 *		Description:	This class implements an HTML editor allowing
 *						list indentation, etc.
 */

public class HtmlListEditor implements ActionListener
{
	/**
	 * Each constructor stores itself here, so it holds the most recently constructed editor.
	 */
	public static HtmlListEditor instance = null;

	private JPanel				mainPanel = null;
	private JScrollPane			scrollPane = null;
	/**
	 * Package-private because EditorKeyHandler reads and replaces the pane's HTML directly.
	 */
	JTextPane			textPane = null;

	private ToolbarButton		okButton = null;
	private ToolbarButton		cancelButton = null;
	private String				title = "";
	private Frame				owner = null;
	private JDialog				dialog = null;

	private ToolbarButton		boldButton = null;
	private ToolbarButton		underlineButton = null;
	private ToolbarButton		italicButton = null;
	private ToolbarButton		listIndentButton = null;
	private ToolbarButton		listOutdentButton = null;
	private ToolbarButton		colorButton = null;

	private JRadioButton createListRadio;
	private JRadioButton bulletListRadio;
	private JComboBox bulletTypeCombo;
	private JRadioButton numberedListRadio;
	private JComboBox numberStyleCombo;
	private JRadioButton joinAboveRadio;
	private JRadioButton joinBelowRadio;
	private JRadioButton joinBothRadio;

	private GridBagLayout		layout = null;
	private GridBagConstraints	constraints = null;

	/**
	 * Height of the main dialog.
	 */
	private int height = 0;

	/**
	 * Width of the main dialog.
	 */
	private int width = 0;

	/**
	 * If the dialog was closed with Ok, this will be set
	 * to true; otherwise, it is false.
	 */
	private	boolean confirmed = false;

	/**
	 * This variable controls any fancy behavior involving adding a list item
	 */
	private int listAction = -1;

	/**
	 * The joins findListState allowed for the list dialog now shown (JOIN_ABOVE, JOIN_BELOW).
	 */
	private int listState = NO_LIST_TYPE;

	/**
	 * For special situations where the user joins a list above the one
	 * being created, this variable tells us where the end of the list is
	 * so we can copy the end of the previous list into the new list,
	 * and delete the end of the previous list.
	 */
	private int listEndIndex = -1;

	/**
	 * For special situations where the user joins a list below the one
	 * being created, this variable tells us where the beginning of the list is
	 * so we can copy the beginning of the next list into the new list,
	 * and delete the beginning of the next list.
	 */
	private int listStartIndex = -1;

	/**
	 * List actions form a bit set. JOIN_ABOVE and JOIN_BELOW may be combined (3 means join both),
	 * while the list styles are single bits from 16 upward, so they never overlap the join bits.
	 */
	private static int   NO_LIST_TYPE = 0;
	private static int   JOIN_ABOVE = 1;
	private static int   JOIN_BELOW = 2;

	private static int   BULLET_DISC = 16;
	private static int   BULLET_CIRCLE = 32;
	private static int   BULLET_SQUARE = 64;

	private static int   NUMBERED_DECIMAL = 128;
	private static int   NUMBERED_LOWER_ALPHA = 256;
	private static int   NUMBERED_UPPER_ALPHA = 512;
	private static int   NUMBERED_LOWER_ROMAN = 1024;
	private static int   NUMBERED_UPPER_ROMAN = 2048;

	// Marker strings for some internal processing
	private static String LIST_INC_MARKER = "SPECTRUMSCM_LIST_INC";
	/**
	 * The markers are inserted as ordinary text and later passed as regular expressions to
	 * replaceFirst and replaceAll. They match literally only because they contain nothing but
	 * letters and underscores, and none is a prefix of another.
	 */
	private static String LIST_DEC_MARKER = "SPECTRUMSCM_LIST_DEC";
	private static String COLOR_START_MARKER = "SPECTRUMSCM_COLOR_START";
	private static String COLOR_END_MARKER = "SPECTRUMSCM_COLOR_END";

	// labels used for GUI elements of list choices
	private static String DISC_LABEL = "Disc";
	private static String CIRCLE_LABEL = "Circle";
	private static String SQUARE_LABEL = "Square";
	private static String NUMERIC_LABEL = "1. Numeric";
	private static String LOWER_ALPHA_LABEL = "a. Lower-case alpha";
	private static String UPPER_ALPHA_LABEL = "A. Upper-case alpha";
	private static String LOWER_ROMAN_LABEL = "i. Lower-case roman";
	private static String UPPER_ROMAN_LABEL = "I. Upper-case roman";

	/**
	 * Constructor. This method creates the editor panel.<p>
	 *
	 * @param       width   The width of the dialog.
	 * @param       height  The height of the dialog.
	 */
	public HtmlListEditor(int width, int height)
	{
		// owner stays null with this constructor, and showDialog then centers on the screen.
		this.width = width;
		this.height = height;

		this.buildEditor();

		this.instance = this;
	}

	/**
	 * Constructor. This method creates the editor panel.<p>
	 *
	 * @param		title	The title of the dialog.
	 * @param       parent  The frame that owns this dialog.
	 * @param       width   The width of the dialog.
	 * @param       height  The height of the dialog.
	 */
	public HtmlListEditor(String title, Frame parent, int width, int height)
	{
		this.title = title;
		this.owner = parent;
		this.width = width;
		this.height = height;

		this.buildEditor();

		this.instance = this;
	}

	/**
	 * This method invokes the dialog to show, and returns
	 * the status of the dialog when it completes.
	 *
	 * @return   An integer specifying how the dialog was closed.
	 *           JOptionPane.OK_OPTION - The text was approved.
	 *           JOptionPane.CANCEL_OPTION - The dialog was canceled.
	 */
	public int show( )
	{
		return showDialog("");
	}

	/**
	 * Loads editedText, then builds a fresh modal dialog around the shared mainPanel on every
	 * call, blocks until Ok, Cancel or the close control hides it, and disposes it.
	 */
	public int showDialog(String editedText)
	{
		textPane.setText(editedText);
		textPane.setCaretPosition(0);
		confirmed = false;

		// Modal, so setVisible(true) below does not return until the dialog is hidden.
		dialog = new JDialog(owner, title, true);
		dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		layout = new GridBagLayout();
		JPanel contentPane = new JPanel(layout);
		dialog.setContentPane(contentPane);
		constraints = new GridBagConstraints();

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 100.0;
		constraints.weighty = 100.0;
		constraints.insets = new Insets(10,10,4,10);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// mainPanel is created once in buildEditor; adding it to this call's content pane moves it
		// out of any earlier dialog.
		contentPane.add (mainPanel, constraints);

		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(0, 0, 8, 0);
		Component glue = Box.createHorizontalGlue();
		layout.setConstraints(glue, constraints);
		contentPane.add (glue);

		// Create the OK button.
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 1;

		// The buttons are recreated on each call, so each dialog gets one listener per button.
		okButton = new ToolbarButton("Ok");
		layout.setConstraints(okButton, constraints);

		contentPane.add(okButton);

		// Get some space in between.
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.gridx = 2;
		constraints.gridy = 2;
		constraints.gridwidth = 1;

		Component strut = Box.createHorizontalStrut(5);
		layout.setConstraints(strut, constraints);

		contentPane.add(strut);

		// Create the Cancel button.
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.gridx = 3;
		constraints.gridy = 2;
		constraints.gridwidth = GridBagConstraints.RELATIVE;

		cancelButton = new ToolbarButton("Cancel");
		layout.setConstraints(cancelButton, constraints);

		contentPane.add(cancelButton);

		// Get some space to the right of the buttons.
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.gridx = 4;
		constraints.gridy = 2;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		glue = Box.createHorizontalGlue();
		layout.setConstraints(glue, constraints);

		contentPane.add(glue);

		// Set the sizes of the OK and Cancel buttons
		// (they are forced to be the same size).
		Dimension buttonSize = new Dimension(75, 23);

		okButton.setPreferredSize(buttonSize);
		cancelButton.setPreferredSize(buttonSize);

		okButton.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				confirmed = true;
				dialog.setVisible(false);
			}
		});

		cancelButton.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				confirmed = false;
				dialog.setVisible(false);
			}
		});

		dialog.setTitle(this.title);
		dialog.setSize(this.width, this.height);
		// Centers the dialog on its owner: an owner at x 100 with width 800 and a dialog width of
		// 400 gives x = 100 + 400 - 200 = 300. Without an owner it is centered on the screen.
		if (owner == null)
			dialog.setLocationRelativeTo(null);
		else
		dialog.setLocation(owner.getX() + ((owner.getWidth()/2) - (this.width/2)),
			owner.getY() + ((owner.getHeight()/2) - (this.height/2)));
		dialog.setVisible(true);

		// confirmed is set only by Ok. Closing the window with its frame control leaves it false.
		// The hidden dialog is released; the next call builds a new one.
		dialog.dispose();
		if (confirmed)
			return JOptionPane.OK_OPTION;
		else
			return JOptionPane.CANCEL_OPTION;
	}

	/**
	 * This method builds the editor interface.<p>
	 */
	private void buildEditor()
	{
		mainPanel = new JPanel(new GridBagLayout());
		constraints = new GridBagConstraints();

		boldButton = new ToolbarButton(" B ");
		// Toolbar buttons are not focusable, so clicking one leaves keyboard focus in the text
		// pane.
		boldButton.setFont(boldButton.getFont().deriveFont(Font.BOLD));
		boldButton.setToolTipText("Bold");
		boldButton.setFocusable(false);

		underlineButton = new ToolbarButton(" U ");
		underlineButton.setToolTipText("Underline");
		underlineButton.setFocusable(false);

		italicButton = new ToolbarButton(" I ");
		italicButton.setFont(italicButton.getFont().deriveFont(Font.ITALIC));
		italicButton.setToolTipText("Italics");
		italicButton.setFocusable(false);

		listIndentButton = new ToolbarButton(" List >> ");
		listIndentButton.setToolTipText("Add List Indentation");
		listIndentButton.setFocusable(false);

		listOutdentButton = new ToolbarButton(" List << ");
		listOutdentButton.setToolTipText("Remove List Indentation");
		listOutdentButton.setFocusable(false);

		colorButton = new ToolbarButton(" Color ... ");
		colorButton.setToolTipText("Set Font Color");
		colorButton.setFocusable(false);

		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = new Insets(4,4,4,4);
		constraints.anchor = GridBagConstraints.WEST;

		mainPanel.add(boldButton, constraints);
		constraints.gridx += 1;
		mainPanel.add(underlineButton, constraints);
		constraints.gridx += 1;
		mainPanel.add(italicButton, constraints);
		constraints.gridx += 1;
		mainPanel.add(listIndentButton, constraints);
		constraints.gridx += 1;
		mainPanel.add(listOutdentButton, constraints);
		constraints.gridx += 1;
		mainPanel.add(colorButton, constraints);
		constraints.gridx += 1;
		constraints.weightx = 1.0;
		mainPanel.add(Box.createHorizontalStrut(10), constraints);

		constraints.gridx = 0;
		constraints.gridy += 1;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(4,4,4,4);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		textPane = new JTextPane();
		// All editing actions work on the HTML returned by getText, which this content type
		// provides.
		textPane.setContentType("text/html");
		scrollPane = new JScrollPane(textPane);
		mainPanel.add(scrollPane, constraints);

		boldButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						toggleBold();
					}
				});
		underlineButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						toggleUnderline();
					}
				});
		italicButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						toggleItalic();
					}
				});
		listIndentButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						increaseIndent();
					}
				});
		listOutdentButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						decreaseIndent();
					}
				});
		colorButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						changeColor();
					}
				});

		textPane.addKeyListener(new EditorKeyHandler(this));

	}

	/**
	 * Sets the text for the editor
	 */
	public void setText(String newText)
	{
		textPane.setText(newText);
	}

	/**
	 * sets font for the editor
	 */
	public void setEditorFont(Font newFont)
	{
		if (textPane != null)
			textPane.setFont(newFont);
	}

	/**
	 * Gets the main panel for this editor
	 */
	public JPanel getMainPanel()
	{
		return mainPanel;
	}

	/**
	 * Scans backwards from the newline marker and returns true when the marker sits inside a list.
	 * That is the case at an opening list tag not balanced by a closing one, or at an <li> outside
	 * any already closed nested list. Each closing list tag passed raises the count, and each
	 * opening tag lowers it again. Without the marker in text the loop does not run and the result
	 * is false. Example: for "<ul><li>a<ul><li>b</ul>" followed by the marker, the inner list is
	 * skipped and the outer <li> gives true.
	 */
	final boolean hasUnclosedListItem(String text)
	{
		int closedListDepth = 0;
		int pos = text.indexOf("SPECTRUMSCM_NEWLINE");

		for (int i = pos; i >= 0; i--)
		{
			if (text.charAt(i) == '<')
			{
				// Five characters are always available here because the longer marker starts at or
				// after i.
				String foundString = text.substring(i, i + 5);

				if (foundString.startsWith("</ul>") || foundString.startsWith("</ol>"))
				{
					// list ended
					closedListDepth++;
				} else if (foundString.startsWith("<ul") || foundString.startsWith("<ol"))
				{
					if (closedListDepth == 0) return true;		// found an open list
					closedListDepth--;							// start of a nested, already closed list
				} else if (closedListDepth == 0 && foundString.startsWith("<li>"))
				{
					// found <li> tag, no begin/end '</ul>|<ol>' tag
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * @return HTML encoded version of text in the editor
	 */
	public String getText()
	{
		return textPane.getText();
	}

	/**
	 * toggle bold for the selection
	 */
	public void toggleBold()
	{
		int selectionStart = textPane.getSelectionStart();
		int selectionEnd = textPane.getSelectionEnd();
		int start = Math.min(selectionStart, selectionEnd);

		// Check to see if the first character of the selection
		// is already bold (toggle this way is sort of bogus).
		SimpleAttributeSet set = new SimpleAttributeSet();

		// Moving the caret drops the selection. The current bold state is therefore read with the
		// caret at the selection start, and the selection is reapplied before the change.
		textPane.setCaretPosition(start);

		boolean isBold =
			StyleConstants.isBold(textPane.getCharacterAttributes());

		// Toggle the bold value.
		textPane.setSelectionStart(selectionStart);
		textPane.setSelectionEnd(selectionEnd);

		StyleConstants.setBold(set, !isBold);
		// With replace set to false, only the bold flag is merged into the existing attributes.
		// With no selection, the pane applies it to the input attributes for text typed next.
		textPane.setCharacterAttributes(set, false);
		textPane.requestFocus();
	}

	/**
	 * toggle underline for the selection
	 */
	public void toggleUnderline()
	{
		int selectionStart = textPane.getSelectionStart();
		int selectionEnd = textPane.getSelectionEnd();
		int start = Math.min(selectionStart, selectionEnd);

		// Check to see if the first character of the selection
		// is already underlined (toggle this way is sort of bogus).
		SimpleAttributeSet set = new SimpleAttributeSet();

		// Same order as in toggleBold: read the state at the selection start, then restore the
		// selection before applying.
		textPane.setCaretPosition(start);

		boolean isUnderlined =
			StyleConstants.isUnderline(textPane.getCharacterAttributes());

		// Toggle the underline value.
		textPane.setSelectionStart(selectionStart);
		textPane.setSelectionEnd(selectionEnd);

		StyleConstants.setUnderline(set, !isUnderlined);
		textPane.setCharacterAttributes(set, false);
		textPane.requestFocus();
	}

	/**
	 * toggle italic for the selection
	 */
	public void toggleItalic()
	{
		int selectionStart = textPane.getSelectionStart();
		int selectionEnd = textPane.getSelectionEnd();
		int start = Math.min(selectionStart, selectionEnd);

		// Check to see if the first character of the selection
		// is already italic (toggle this way is sort of bogus).
		SimpleAttributeSet set = new SimpleAttributeSet();

		// Same order as in toggleBold.
		textPane.setCaretPosition(start);

		boolean isItalic =
			StyleConstants.isItalic(textPane.getCharacterAttributes());

		// Toggle the italic value.
		textPane.setSelectionStart(selectionStart);
		textPane.setSelectionEnd(selectionEnd);

		StyleConstants.setItalic(set, !isItalic);
		textPane.setCharacterAttributes(set, false);
		textPane.requestFocus();
	}

	/**
	 * increase list indentation for the selection
	 * this is where most of the work is done; to make things easy,
	 * we use a brute-force method; we take the entire text of the
	 * editor, including any HTML display items (&quot;<font ...&gt;,
	 * &lt;b&gt;, &lt;i&gt;, &lt;u&gt;&quot;) - these may get moved within
	 * the HTML.
	 * <p>
	 * We always take the entire text of the editor, since we have no idea
	 * what's changed when we apply HTML tags.
	 * <p>
	 * Note: We put markers around the selection text to find it within
	 * the HTML.  We also assume that the selection could contain more
	 * than one paragraph
	 */
	public void increaseIndent()
	{
		// Brute-force approach: the markers are put into the pane only to locate the selection
		// inside its HTML. The original text goes back right away, and every later step edits the
		// string copy until the single setText at the end. Cancelling the list dialog therefore
		// leaves the document unchanged.
		int selectionStart = textPane.getSelectionStart();
		int selectionEnd = textPane.getSelectionEnd();
		String originalText = textPane.getText();
		String newText = "";

		// add the list start marker
		textPane.setSelectionEnd(selectionStart);
		textPane.replaceSelection(LIST_INC_MARKER);

		// add the list end marker
		textPane.setSelectionStart(selectionEnd + LIST_INC_MARKER.length());
		// The start marker has already shifted the selection end by its own length. For example, a
		// selection 5..12 puts the end marker at 12 + 20 = 32.
		textPane.setSelectionEnd(selectionEnd + LIST_INC_MARKER.length());
		textPane.replaceSelection(LIST_DEC_MARKER);

		newText = textPane.getText();

		debugLog(1, "Start of listInc, newText={" + newText + "}");

		textPane.setText(originalText);

		// find out whether a list ends right before or starts right
		// after the selection, so the user may join it.
		int listState = findListState(newText);
		int markedLength = newText.length();

		// did the user cancel list type dialog?
		int listType = chooseListAction(listState);

		// chooseListAction returns -1 when its dialog is not closed with OK.
		if (listType == -1)
		{
			// user canceled the dialog, restore the selection and return
			textPane.setSelectionStart(selectionStart);
			textPane.setSelectionEnd(selectionEnd);

			return;
		}

		int start = -1;
		int end = -1;

		start = newText.indexOf(LIST_INC_MARKER);
		end = newText.indexOf(LIST_DEC_MARKER);

		boolean foundTag = false;

		// begin at start and go backwards to beginning of paragraph
		int i, lastTagEnd = -1;

		// Walks left from the start marker through the current paragraph. A <p>, <p ...> or <li>
		// opening the paragraph is cut out, since the marker becomes the new list item. A list
		// end, </p> or <br> stops the walk. A <font ...>, <b>, <i> or <u> tag is swapped behind
		// the marker so the formatting ends up inside the item. Plain text met before any tag, or
		// right after such a swap, also stops it.
		for (i = start - 1; i >= 0; i--)
		{
			char c = newText.charAt(i);

			if (!Character.isWhitespace(c))
			{
				if (c == '>')
				{
					// end of a (possible) HTML tag
					foundTag = true;
					lastTagEnd = i;
				} else if (c == '<')
				{
					// start of a (possible) HTML tag
					// check for "<p>", "<p ", "<li>"
					String currentTag = newText.substring(i, lastTagEnd + 1);

					if (currentTag.equals("<p>") || currentTag.startsWith("<p ") || currentTag.equals("<li>"))
					{
						// remove currentTag
						newText = newText.substring(0, i)
							+ newText.substring(start);

						// Everything from the tag to the marker is cut, so start and end move left
						// by the same amount. For example, a "<p>" at 47..49 before a marker at 50
						// gives start 47 and an end three less.
						int shiftPos = start - i;
						start = i;

						// adjust position of end token
						end -= shiftPos;

						break;
					} else if (currentTag.equals("</ul>") || currentTag.equals("</ol>") || currentTag.equals("</p>") || currentTag.equals("<br>"))
					{
						// out of our paragraph
						break;
					} else
					{
						// formatting tag: move the list start marker in front of it,
						// so the tag ends up inside the new list item
						if (currentTag.startsWith("<font ") || currentTag.equals("<b>") || currentTag.equals("<i>") || currentTag.equals("<u>"))
						{
							// Tag and marker trade places, so the total length, and with it end,
							// stay the same. The slice after the tag skips the old marker copy by
							// its length and relies on the marker starting right after the tag's
							// '>'.
							newText = newText.substring(0, i) + LIST_INC_MARKER + currentTag + newText.substring(lastTagEnd + LIST_INC_MARKER.length() + 1);
							start = i;

							// keep scanning for further formatting tags
							foundTag = false;
						}
					}
				} else if (!foundTag)
				{
					break;
				}
			}
		}
		String[] hardReturnStrings =
		{
			"<br>", "<p>", "<p ", "</p>"
		};

		// turn line breaks and paragraphs inside the selection into list items
		for (int k = 0; k < hardReturnStrings.length; k++)
		{
			// Searching restarts from start because each replacement shifts later positions; end
			// is re-read from the marker for the same reason.
			i = newText.indexOf(hardReturnStrings[k], start);

			// The limit reaches 4 characters past the end marker, so a tag right after it, such as
			// the paragraph's closing "</p>", is still handled. With the end marker at 100, the
			// search covers tags starting before 124.
			while ((i != -1) && (i < end + LIST_DEC_MARKER.length() + 4))
			{
				int tagEnd = newText.indexOf('>', i);

				// Closing paragraphs and any tag past the end marker are dropped. Every other
				// break or paragraph start inside the selection becomes an <li>, one list item per
				// line.
				if (hardReturnStrings[k].equals("</p>") || i > end)
				{
					// drop the tag
					newText = newText.substring(0, i)
						+ newText.substring(tagEnd + 1);

					/**
					 * <p> ---> <li>
					 * </p> ---> nothing
					 */
				} else
				{
					newText = newText.substring(0, i)
						+ "<li>" + newText.substring(tagEnd + 1);
				}

				// update found pos
				i = newText.indexOf(hardReturnStrings[k], start);

				// make sure end token hasn't changed
				end = newText.indexOf(LIST_DEC_MARKER);
			}
		}

		// Every edit above lay before a list below, so its start moved by the change in length.
		listStartIndex += newText.length() - markedLength;

		/**
		 * Replace the markers depending on the type of list
		 * or the join action the user has selected.
		 */
		if (listType == BULLET_DISC)
		{
			// The single pair of markers becomes the list's opening tag plus the first <li>, and
			// its closing tag.
			newText = newText.replaceFirst(LIST_INC_MARKER, "<ul><li>");
			newText = newText.replaceFirst(LIST_DEC_MARKER, "</ul>");
		} else if (listType == BULLET_CIRCLE)
		{
			newText = newText.replaceFirst(LIST_INC_MARKER, "<ul type=circle><li>");
			newText = newText.replaceFirst(LIST_DEC_MARKER, "</ul>");
		} else if (listType == BULLET_SQUARE)
		{
			newText = newText.replaceFirst(LIST_INC_MARKER, "<ul type=square><li>");
			newText = newText.replaceFirst(LIST_DEC_MARKER, "</ul>");
		} else if (listType == NUMBERED_DECIMAL)
		{
			newText = newText.replaceFirst(LIST_INC_MARKER, "<ol><li>");
			newText = newText.replaceFirst(LIST_DEC_MARKER, "</ol>");
		} else if (listType == NUMBERED_LOWER_ALPHA)
		{
			newText = newText.replaceFirst(LIST_INC_MARKER, "<ol type=a><li>");
			newText = newText.replaceFirst(LIST_DEC_MARKER, "</ol>");
		} else if (listType == NUMBERED_UPPER_ALPHA)
		{
			newText = newText.replaceFirst(LIST_INC_MARKER, "<ol type=A><li>");
			newText = newText.replaceFirst(LIST_DEC_MARKER, "</ol>");
		} else if (listType == NUMBERED_LOWER_ROMAN)
		{
			newText = newText.replaceFirst(LIST_INC_MARKER, "<ol type=i><li>");
			newText = newText.replaceFirst(LIST_DEC_MARKER, "</ol>");
		} else if (listType == NUMBERED_UPPER_ROMAN)
		{
			newText = newText.replaceFirst(LIST_INC_MARKER, "<ol type=I><li>");
			newText = newText.replaceFirst(LIST_DEC_MARKER, "</ol>");
		} else if (listType == JOIN_ABOVE)
		{
			/**
			 * For a joined above list, the end tag of the list above and
			 * everything up to the start marker is dropped; the selection
			 * becomes a new item of that list, which is closed after it
			 */
			String firstPart = newText.substring(0, listEndIndex);
			// listEndIndex points at the closing tag of the list above in the marked text. It is
			// still valid here because every edit so far lay after that tag.
			String mid = newText.substring(listEndIndex, start + LIST_INC_MARKER.length());
			String afterStartMarker = newText.substring(start + LIST_INC_MARKER.length());

			// The list above loses its closing tag and everything between it and the start marker,
			// and the selection becomes its next <li>. The end marker then closes the list with
			// the same tag type, taken from the start of mid.
			newText = firstPart + "<li>" + afterStartMarker;

			if (mid.startsWith("</ol>"))
			{
				newText = newText.replaceFirst(LIST_DEC_MARKER, "</ol>");
			} else
			newText = newText.replaceFirst(LIST_DEC_MARKER, "</ul>");
		} else if (listType == JOIN_BELOW)
		{
			/**
			 * For a joined below list, the start tag of the list below
			 * (up to its first <li>) is moved in front of the selection,
			 * which becomes the first item of that list
			 */
			int firstItemPos = newText.indexOf("<li>", listStartIndex);
			// firstItemPos is the first <li> of the list below, so lowerListOpenTag is that list's
			// opening tag, e.g. "<ul type=square>". It replaces the start marker in front of a new
			// <li>. The end marker and everything up to that first <li> are dropped, so the
			// selection becomes the first item of that list.
			String lowerListOpenTag = newText.substring(listStartIndex, firstItemPos);
			String firstPart = newText.substring(0, end);
			String nextPart = newText.substring(firstItemPos);

			firstPart = firstPart.replaceFirst(LIST_INC_MARKER, lowerListOpenTag + "<li>");
			newText = firstPart + nextPart;
		} else if (listType == (JOIN_ABOVE | JOIN_BELOW))
		{
			/**
			 * For a joined above-below list, the end of the list above and
			 * the start of the list below are dropped, so the selection
			 * becomes an item between the items of both lists
			 */
			int firstItemPos = newText.indexOf("<li>", listStartIndex);
			// The list above keeps its opening tag and items, and the list below keeps its items
			// and closing tag. Everything between the upper list's closing tag and the start
			// marker is dropped, as is everything between the end marker and the lower list's
			// first <li>. The selection becomes the <li> between them.
			String part1 = newText.substring(0, listEndIndex);
			String mid = newText.substring(start + LIST_INC_MARKER.length(), end);
			String lowerListItems = newText.substring(firstItemPos);

			newText = part1 + "<li>" + mid + lowerListItems;
		}

		textPane.setText(newText);

		debugLog(1, "End of listInc, newText={" + newText + "}");
	}

	/**
	 * Get user's choice on current list action, return as bit array
	 * @param listState  The state of the current list, represented as a bit array
	 * @return User's choice on how to join the new list
	 */
	private int chooseListAction(int listState)
	{
		// Builds the list dialog on every call. Its controls are kept in fields so actionPerformed
		// can inspect them while the dialog is open.
		this.listState = listState;
		JPanel listPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		ButtonGroup buttonGroup = new ButtonGroup();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.WEST;

		createListRadio = new JRadioButton("Create New List");
		createListRadio.setSelected(true);
		// Matches the preselected Create, Bullet and Disc controls, so confirming without touching
		// anything creates a disc list.
		listAction = BULLET_DISC;
		buttonGroup.add(createListRadio);
		listPanel.add(createListRadio, gbc);

		ButtonGroup subButtonGroup = new ButtonGroup();
		bulletListRadio = new JRadioButton("Bullet List");
		bulletTypeCombo = new JComboBox();
		bulletTypeCombo.setRenderer(new BulletTypeRenderer());
		bulletTypeCombo.addItem(DISC_LABEL);
		bulletTypeCombo.addItem(CIRCLE_LABEL);
		bulletTypeCombo.addItem(SQUARE_LABEL);

		numberedListRadio = new JRadioButton("Numbered List");
		numberStyleCombo = new JComboBox();
		numberStyleCombo.addItem(NUMERIC_LABEL);
		numberStyleCombo.addItem(LOWER_ALPHA_LABEL);
		numberStyleCombo.addItem(UPPER_ALPHA_LABEL);
		numberStyleCombo.addItem(LOWER_ROMAN_LABEL);
		numberStyleCombo.addItem(UPPER_ROMAN_LABEL);

		subButtonGroup.add(bulletListRadio);
		subButtonGroup.add(numberedListRadio);

		// default to bullet list
		bulletListRadio.setSelected(true);
		numberStyleCombo.setEnabled(false);

		gbc.gridy += 1;
		gbc.gridwidth = 1;
		listPanel.add(Box.createHorizontalStrut(20), gbc);
		//indent this section
		gbc.gridx = 1;
		gbc.gridy += 1;
		listPanel.add(bulletListRadio, gbc);
		gbc.gridx += 1;
		gbc.weightx = 0.0;
		listPanel.add(bulletTypeCombo, gbc);
		gbc.gridx -= 1;
		gbc.gridy += 1;
		gbc.weightx = 1.0;
		listPanel.add(numberedListRadio, gbc);
		gbc.gridx += 1;
		gbc.weightx = 0.0;
		listPanel.add(numberStyleCombo, gbc);

		/**
		 * Joining is only enabled if a list ends right before
		 * the selection, or a list begins right after it
		 */
		joinAboveRadio = new JRadioButton("Join List Above");
		buttonGroup.add(joinAboveRadio);
		gbc.gridx = 0;
		gbc.gridy += 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		listPanel.add(joinAboveRadio, gbc);
		// Each join choice is enabled only when findListState set the matching bit; joining both
		// needs both bits.
		if ((listState & JOIN_ABOVE) == 0)
		{
			joinAboveRadio.setEnabled(false);
		}

		joinBelowRadio = new JRadioButton("Join List Below");
		buttonGroup.add(joinBelowRadio);
		gbc.gridy += 1;
		listPanel.add(joinBelowRadio, gbc);
		if ((listState & JOIN_BELOW) == 0)
		{
			joinBelowRadio.setEnabled(false);
		}

		joinBothRadio = new JRadioButton("Join Lists Above & Below");
		buttonGroup.add(joinBothRadio);
		gbc.gridy += 1;
		listPanel.add(joinBothRadio, gbc);
		if ((listState & JOIN_ABOVE) == 0 || (listState & JOIN_BELOW) == 0)
		{
			joinBothRadio.setEnabled(false);
		}

		// This editor listens to every control, and actionPerformed keeps listAction in step with
		// the current selection.
		createListRadio.addActionListener(this);
		bulletListRadio.addActionListener(this);
		bulletTypeCombo.addActionListener(this);
		numberedListRadio.addActionListener(this);
		numberStyleCombo.addActionListener(this);
		joinAboveRadio.addActionListener(this);
		joinBelowRadio.addActionListener(this);
		joinBothRadio.addActionListener(this);

		// show the pane
		int buttonPressed = JOptionPane.showConfirmDialog(dialog, listPanel,
				"Select List Action",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);

		// Any close other than OK, including the window's own close control, yields -1.
		if (buttonPressed != JOptionPane.OK_OPTION)
		{
			listAction = -1;
		}

		return listAction;
	}

	/**
	 * Event handler for radio button action
	 * @param e  The <code>ActionEvent</code> associated with the selection of a
	 *           radio button
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Called for each radio and combo of the list dialog. The enabled states decide which
		// value ends up in this editor's listAction.
		Object source = e.getSource();

		if (source == createListRadio)
		{
			createListRadio.setEnabled(true);		// always on
			bulletListRadio.setEnabled(true);
			numberedListRadio.setEnabled(true);
			joinAboveRadio.setEnabled((listState & JOIN_ABOVE) != 0);
			joinBelowRadio.setEnabled((listState & JOIN_BELOW) != 0);
			joinBothRadio.setEnabled((listState & JOIN_ABOVE) != 0 && (listState & JOIN_BELOW) != 0);

			if (bulletListRadio.isSelected())
			{
				bulletTypeCombo.setEnabled(true);
				numberStyleCombo.setEnabled(false);
			} else
			{
				numberStyleCombo.setEnabled(true);
				bulletTypeCombo.setEnabled(false);
			}
		} else
		if ((source == joinAboveRadio) || (source == joinBelowRadio) || (source == joinBothRadio))
		{
			// disable all subcombos
			if (source == joinAboveRadio)
				listAction = JOIN_ABOVE;
			else
			if (source == joinBelowRadio)
				listAction = JOIN_BELOW;
			else
			if (source == joinBothRadio)
				listAction = JOIN_ABOVE | JOIN_BELOW;

			createListRadio.setEnabled(true);
			bulletListRadio.setEnabled(false);
			numberedListRadio.setEnabled(false);
			bulletTypeCombo.setEnabled(false);
			numberStyleCombo.setEnabled(false);
			joinAboveRadio.setEnabled((listState & JOIN_ABOVE) != 0);
			joinBelowRadio.setEnabled((listState & JOIN_BELOW) != 0);
			joinBothRadio.setEnabled((listState & JOIN_ABOVE) != 0 && (listState & JOIN_BELOW) != 0);
		} else
		{
			// subcombo
			if ((source == bulletListRadio) || (source == numberedListRadio))
			{
				bulletListRadio.setEnabled(true);
				numberedListRadio.setEnabled(true);

				if (bulletListRadio.isSelected())
				{
					bulletTypeCombo.setEnabled(true);
					numberStyleCombo.setEnabled(false);
				} else
				{
					numberStyleCombo.setEnabled(true);
					bulletTypeCombo.setEnabled(false);
				}
			}
		}

		// This block only runs while the bullet or numbered radio is enabled. Choosing a join
		// radio disables both, so the JOIN value set above is not overwritten. Unknown combo
		// labels fall back to disc and decimal.
		if (bulletListRadio.isEnabled() && bulletListRadio.isSelected())
		{
			String selectedItem = (String)bulletTypeCombo.getSelectedItem();

			if (selectedItem.equals(CIRCLE_LABEL))
			{
				listAction = BULLET_CIRCLE;
			} else
			if (selectedItem.equals(SQUARE_LABEL))
			{
				listAction = BULLET_SQUARE;
			} else
			{
				listAction = BULLET_DISC;
			}
		} else
		if (numberedListRadio.isEnabled() && numberedListRadio.isSelected())
		{
			String selectedItem = (String)numberStyleCombo.getSelectedItem();

			if (selectedItem.equals(LOWER_ALPHA_LABEL))
			{
				listAction = NUMBERED_LOWER_ALPHA;
			} else
			if (selectedItem.equals(UPPER_ALPHA_LABEL))
			{
				listAction = NUMBERED_UPPER_ALPHA;
			} else
			if (selectedItem.equals(LOWER_ROMAN_LABEL))
			{
				listAction = NUMBERED_LOWER_ROMAN;
			} else
			if (selectedItem.equals(UPPER_ROMAN_LABEL))
			{
				listAction = NUMBERED_UPPER_ROMAN;
			} else
			{
				listAction = NUMBERED_DECIMAL;
			}
		}
	}

	/**
	 * decrease list indentation for the selection
	 *
	 * Note the marker strings are inserted the other way round
	 * than in the increase method
	 */
	public void decreaseIndent()
	{
		// The markers go in reversed: LIST_DEC_MARKER at the selection start and LIST_INC_MARKER
		// at its end. As in increaseIndent, the pane is restored at once and only the string copy
		// is edited.
		int caretPos = textPane.getCaretPosition();
		int selectionStart = textPane.getSelectionStart();
		int selectionEnd = textPane.getSelectionEnd();
		String originalText = textPane.getText();
		String newText = "";

		// add the marker at the selection start
		textPane.setSelectionEnd(selectionStart);
		textPane.replaceSelection(LIST_DEC_MARKER);

		// add the marker at the selection end
		textPane.setSelectionStart(selectionEnd + LIST_DEC_MARKER.length());
		textPane.setSelectionEnd(selectionEnd + LIST_DEC_MARKER.length());
		textPane.replaceSelection(LIST_INC_MARKER);

		newText = textPane.getText();

		debugLog(1, "Start of listDec, newText={" + newText + "}");

		textPane.setText(originalText);

		// Positions that no longer fit after the reset are ignored.
		try
		{
			textPane.setCaretPosition(caretPos);
			textPane.setSelectionStart(selectionStart);
			textPane.setSelectionEnd(selectionEnd);
		} catch (Exception e)
		{
		}

		int decPos = newText.indexOf(LIST_DEC_MARKER);
		int incPos = newText.indexOf(LIST_INC_MARKER);
		int prevListStartPos = -1;
		int prevListItemPos = -1;
		int prevOtherTagPos = -1;
		int prevNonBlankPos = -1;
		// Walks left from the selection start to the opening tag of the enclosing list, skipping
		// nested lists closed before the selection. Each closing list tag raises nestedListCtr,
		// and the opening tag it matches lowers it again.
		int nestedListCtr = 0;
		boolean inTag = false;

		//parse the text before the selection, skipping whitespace
		for (int i = decPos - 1; i > 0; i--)
		{
			char curChar = newText.charAt(i);

			if (curChar == '<')
			{
				// Six characters are always available because the marker follows.
				String foundString = newText.substring(i, i + 6);

				// Every </li> at the outer level overwrites this, so it ends at the one farthest
				// back before the list start.
				if (foundString.startsWith("</li>") && nestedListCtr == 0)
				{
					prevListItemPos = i;
				}

				if (foundString.startsWith("</ul") || foundString.startsWith("</ol"))
				{
					nestedListCtr++;
				}

				if (foundString.startsWith("<ul") || foundString.startsWith("<ol"))
				{
					if (nestedListCtr == 0)
					{
						prevListStartPos = i;	// found, get out
						break;
					} else
						nestedListCtr--;
				}

				// Formatting tags are recorded only while no text lies between them and the
				// selection.
				if (prevNonBlankPos == -1 && (foundString.startsWith("<font ") || foundString.startsWith("<b>") || foundString.startsWith("<i>") || foundString.startsWith("<u>")))
					prevOtherTagPos = i;

				inTag = false;
			} else if (curChar == '>')
			{
				inTag = true;
			} else if (!inTag && prevNonBlankPos == -1 && !Character.isWhitespace(curChar))
			{
				// "&#160;" counts as blank: i jumps to its '&' and the scan continues before it.
				if (curChar == ';' && i > 5)
				{
					String foundString = newText.substring(i - 5, i + 1);

					if (foundString.equals("&#160;"))
						i -= 5;
					else
					prevNonBlankPos = i;
				} else
				prevNonBlankPos = i;
			}
		}

		debugLog(2, "prevListStartPos=" + prevListStartPos);
		debugLog(2, "prevListItemPos=" + prevListItemPos);
		debugLog(2, "prevOtherTagPos=" + prevOtherTagPos);
		debugLog(2, "prevNonBlankPos=" + prevNonBlankPos);

		// With neither a list start nor a closed item before the selection, the text is left as it
		// is.
		if (prevListStartPos == -1 && prevListItemPos == -1)
		{
			// error, no list found
			ScmDialog.showError(dialog, "No list found to remove, in (or before) selection.");
			textPane.requestFocus();
			return;
		}

		int nextNonBlankPos = -1;
		int nextListItemPos = -1;
		int nextOtherTagPos = -1;
		int nextListEndPos = -1;
		int nextNextListItemPos = -1;
		// Walks right from the selection end. The first closing list tag at level 0 marks the end
		// of the enclosing list, and nestedListCtr goes negative after it. An <li> then found at
		// level 0 belongs to the same list (nextListItemPos); one found below 0 belongs to an
		// outer list (nextNextListItemPos). Reaching level 0 at another closing list tag also ends
		// the walk. Closing formatting tags before any text are remembered so the item can take
		// them along. Text, or an entity other than "&#160;", stops the walk.
		nestedListCtr = 0;

		//now parse the 'after' text skipping whitespace
		for (int i = incPos + LIST_INC_MARKER.length(); i < newText.length(); i++)
		{
			char curChar = newText.charAt(i);

			if (curChar == '<')
			{
				String foundString = newText.substring(i, i + 7);

				if (foundString.startsWith("</ul>") || foundString.startsWith("</ol>"))
				{

					if (nestedListCtr == 0)
					{
						if (nextListEndPos != -1)
						{
							nextNextListItemPos = i;
							break;
						}

						nextListEndPos = i;
					}

					nestedListCtr--;
				}

				if (foundString.startsWith("<li>") && nestedListCtr <= 0)
				{
					if (nestedListCtr == 0)
					{
						nextListItemPos = i;
						break;
					} else
					{
						nextNextListItemPos = i;
						break;
					}
				}

				if (foundString.startsWith("<ul") || foundString.startsWith("<ol"))
				{
					// begin of next nested list
					nestedListCtr++;
				}

				if (nextNonBlankPos == -1)
				{
					if (foundString.startsWith("</font>") || foundString.startsWith("</b>") || foundString.startsWith("</u>") || foundString.startsWith("</i>"))
					{
						// remember the end of this closing formatting tag
						nextOtherTagPos = newText.indexOf('>', i);
					}
				}

				// Tags are skipped as a whole by jumping to their '>'.
				int tagEnd = newText.indexOf('>', i);

				if (tagEnd != -1)
					i = tagEnd;
			} else
			if (curChar == '&')
			{
				String foundString = newText.substring(i, i + 6);

				if (foundString.startsWith("&#160;"))
				{
					i += 5;	// skip through &#160;; the loop's i++ passes its ';'
				} else
				{
					nextNonBlankPos = i;

					break;
				}
			} else
			{
				if (!Character.isWhitespace(curChar))
				{
					nextNonBlankPos = i;

					break;
				}
			}
		}

		// save the opening tag of the list we found (if we found one)
		// to reopen the list after the removed item
		String listOpenTag = null;

		// The opening tag, e.g. "<ol type=a>", is reused to reopen the list after the removed
		// item.
		if (prevListStartPos != -1)
		{
			int tagEnd = newText.indexOf('>', prevListStartPos);

			if (tagEnd != -1)
			{
				listOpenTag = newText.substring(prevListStartPos, tagEnd + 1);
			}
		}

		debugLog(2, "nextNonBlankPos=" + nextNonBlankPos);
		debugLog(2, "nextListItemPos=" + nextListItemPos);
		debugLog(2, "nextOtherTagPos=" + nextOtherTagPos);
		debugLog(2, "nextListEndPos=" + nextListEndPos);
		debugLog(2, "nextNextListItemPos=" + nextNextListItemPos);

		// text before the removed list item
		String slice1 = null;
		String slice3 = null;
		String listCloseTag = "";

		// If nothing but tags lies between the list start and the selection, the item is the first
		// one, and the text is cut before the list's opening tag. Otherwise it is cut after the
		// last text or after the closing </li>, and listCloseTag closes the list with the same tag
		// type before the removed item.
		if (prevNonBlankPos == -1 && prevListItemPos == -1)
		{
			// the selection starts at the start of the list
			if (prevListStartPos != -1)
			{
				slice1 = newText.substring(0, prevListStartPos);
			}
		} else
		{
			if (prevNonBlankPos != -1)
			{
				slice1 = newText.substring(0, prevNonBlankPos + 1);
			} else
			{
				if (prevListItemPos != -1)
				{
					int tagEnd = newText.indexOf('>', prevListItemPos);

					if (tagEnd != -1)
					{
						slice1 = newText.substring(0, tagEnd + 1);
					} else
					{
						slice1 = newText.substring(0, prevListItemPos);
					}
				}
			}

			if (listOpenTag != null && listOpenTag.startsWith("<ol"))
				listCloseTag = "</ol>";
			else
				listCloseTag = "</ul>";
		}

		debugLog(2, "slice1={" + slice1 + "}");

		String newListItem = null;

		// The item is the text between the markers, widened to an opening formatting tag right
		// before it and a closing one right after it. Leftover markers are removed.
		if (prevOtherTagPos == -1)
		{
			// no previous tag
			if (nextOtherTagPos == -1)
			{
				// no next tag
				// easy, just remove start and end markers
				newListItem = newText.substring(decPos + LIST_DEC_MARKER.length(), incPos);
			} else
			{
				// take the text up to the end of the closing formatting tag,
				// without the marker
				newListItem = newText.substring(decPos + LIST_DEC_MARKER.length(), nextOtherTagPos + 1).replaceAll(LIST_INC_MARKER, "");
			}
		} else
		{
			// formatting tag before the item: take it along
			if (nextOtherTagPos == -1)
			{
				newListItem = newText.substring(prevOtherTagPos, incPos);
			} else
			{
				newListItem = newText.substring(prevOtherTagPos, nextOtherTagPos + 1).replaceAll(LIST_INC_MARKER, "");
			}

			newListItem = newListItem.replaceAll(LIST_DEC_MARKER, "");
		}

		// if nextNextListItemPos, then we have another item at the end of that list
		// we need to make this one...
		if (nextNextListItemPos != -1)
		{
			// When items of an outer list follow, the text stays an item of that list. Otherwise
			// its list item tags are dropped and each inner <li> turns into a line break.
			newListItem = "<li>" + newListItem + "</li>";
		} else
		{
			newListItem = newListItem.replaceAll("</li>", "");
			newListItem = newListItem.replaceAll("<li>", "<br>");
		}

		debugLog(2, "slice2={" + newListItem + "}");

		// now build the text after the removed list item
		if (nextListEndPos != -1)
		{
			// skip the end tag of the list
			int tagEnd = newText.indexOf('>', nextListEndPos);

			if (tagEnd != -1)
			{
				slice3 = newText.substring(tagEnd + 1);
			} else
			{
				slice3 = newText.substring(nextListEndPos);
			}

			// Without an outer list item following, a line break separates the text from what
			// follows the list.
			if (nextNextListItemPos == -1)
			{
				slice3 = "<br>" + slice3;
			}
		} else
		{
			if (nextNonBlankPos != -1)
			{
				slice3 = newText.substring(nextNonBlankPos);
			} else
			{
				if (nextListItemPos != -1)
				{
					slice3 = newText.substring(nextListItemPos);
				}
			}
		}

		debugLog(2, "slice3={" + slice3 + "}");

		String finalString = null;

		// The list is reopened with listOpenTag only when more items of it follow. Example: in
		// "<ul><li>a</li><li>b</li><li>c</li></ul>" with b selected, the string passed to setText
		// is "<ul><li>a</ul>b<ul><li>c</li></ul>".
		if (prevListItemPos != -1 || prevNonBlankPos != -1)
		{
			if ((nextListItemPos == -1 && nextNonBlankPos == -1) || (nextListItemPos == -1 && nextListEndPos != -1 && nextNonBlankPos > nextListEndPos))
			{
				// no more items follow in this list, so it is not reopened
				finalString = slice1 + listCloseTag + newListItem + slice3;
				debugLog(2, "Here 3");
			} else
			{
				finalString = slice1 + listCloseTag + newListItem + listOpenTag + slice3;
				debugLog(2, "Here 4");
			}
		} else
		{
			// no list item before the selection
			if (nextNonBlankPos == -1 && (nextListItemPos == -1 || nextListItemPos > nextListEndPos))
			{
				finalString = slice1 + newListItem + slice3;
				debugLog(2, "Here 1");
			} else
			{
				finalString = slice1 + newListItem + listOpenTag + slice3;
				debugLog(2, "Here 2");
			}
		}

		textPane.setText(finalString);

		// The caret and selection may not fit the new text; failures are ignored.
		try
		{
			textPane.setCaretPosition(caretPos);

			textPane.setSelectionStart(selectionStart);
			textPane.setSelectionEnd(selectionEnd);
		} catch (Exception e)
		{
		}

		debugLog(1, "End of listDec, newText={" + finalString + "}");

	}

	/**
	 * change color for the selection
	 *
	 */
	public void changeColor()
	{
		// Same marker approach as increaseIndent. The pane is reset to the original text before
		// the chooser opens, so a cancelled chooser leaves the document unchanged.
		int selectionStart = textPane.getSelectionStart();
		int selectionEnd = textPane.getSelectionEnd();
		String originalText = textPane.getText();
		String newText = "";
		// Kept to compare with the selection after the text is rewritten.
		String selectedString = textPane.getSelectedText();

		// add the color start marker
		textPane.setSelectionEnd(selectionStart);
		textPane.replaceSelection(COLOR_START_MARKER);

		// add the color end marker
		textPane.setSelectionStart(selectionEnd + COLOR_START_MARKER.length());
		textPane.setSelectionEnd(selectionEnd + COLOR_START_MARKER.length());
		textPane.replaceSelection(COLOR_END_MARKER);

		newText = textPane.getText();

		debugLog(1, "Start of changeColor, newText={" + newText + "}");

		textPane.setText(originalText);

		// Collapses the selection so the character attributes reflect the text at its start, which
		// seeds the chooser.
		textPane.setCaretPosition(selectionStart);

		// the current color of the text at the selection start
		Color currentColor = StyleConstants.getForeground(textPane.getCharacterAttributes());

		Color newColor = ColorChooser.chooseColor(dialog, currentColor);

		// A null color leaves the document as it was reset above.
		if (newColor == null)
		{
			// user canceled the dialog
			return;
		}

		// if the start marker directly follows a <font color...> tag,
		// that tag is replaced by the new one
		int prevColorPos = -1;
		int startMarkerPos = newText.indexOf(COLOR_START_MARKER);

		// Only a tag ending right before the start marker is inspected. If it is "<font color...",
		// it is cut out so the new color replaces it rather than nesting inside it. Any other tag
		// ends the search.
		if (startMarkerPos > 1 && newText.charAt(startMarkerPos - 1) == '>')
		{
			for (int i = startMarkerPos - 1; i >= 0; i--)
			{
				if (newText.charAt(i) == '<')
				{
					String foundString = newText.substring(i, i + 11);

					if (foundString.startsWith("<font color"))
						prevColorPos = i;

					// break on any tag
					break;
				}
			}
		}

		// Starts right after the end marker. The step of 4 matches the length of "</b>", "</u>"
		// and "</i>", which are passed over. A "</font>" reached this way is dropped up to its
		// '>', and anything else ends the loop.
		int colorEndPos = newText.indexOf(COLOR_END_MARKER) + COLOR_END_MARKER.length();
		int afterColorPos = -1;

		// skip closing formatting tags after the end marker; a </font> among them is dropped
		for (; colorEndPos < newText.length() - 1; colorEndPos += 4)
		{
			String foundString = newText.substring(colorEndPos, colorEndPos + 6);

			if (foundString.startsWith("</font"))
			{
				for (int j = colorEndPos + 6; j < newText.length(); j++)
				{
					if (newText.charAt(j) == '>')
					{
						afterColorPos = j;
						break;
					}
				}
			}

			if (foundString.startsWith("</b>") || foundString.startsWith("</u>") || foundString.startsWith("</i>"))
			{
				// tag after color marker, loop
			} else
			break;
		}

		String beginString = "";

		if (prevColorPos == -1)
		{
			beginString = newText.substring(0, startMarkerPos);
		} else
		{
			beginString = newText.substring(0, prevColorPos);
		}

		// middleString also holds the end marker and the passed closing tags; the marker is
		// removed next.
		String middleString = newText.substring(startMarkerPos + COLOR_START_MARKER.length(), colorEndPos);
		middleString = middleString.replaceAll(COLOR_END_MARKER, "");
		String endString = "";

		if (afterColorPos == -1)
		{
			endString = newText.substring(colorEndPos);
		} else
		{
			endString = newText.substring(afterColorPos + 1);
		}

		// we traipse through middleString, removing font tags (start, end),
		// end paragraphs.
		String red = Integer.toHexString(newColor.getRed());

		// Each channel is padded to two hex digits, e.g. RGB 255, 10, 0 gives "#ff0a00".
		if (red.length() == 1)
			red = "0" + red;

		String green = Integer.toHexString(newColor.getGreen());

		if (green.length() == 1)
			green = "0" + green;

		String blue = Integer.toHexString(newColor.getBlue());

		if (blue.length() == 1)
			blue = "0" + blue;

		String fontTag = "<font color=#" + red + green + blue + ">";
		String endFontTag = "</font>";
		StringBuffer middleBuffer = new StringBuffer(beginString + fontTag);

		boolean fontOpen = true;
		String foundString = "";

		// Copies the selection after the new font tag. The color is closed before each "</p>" or
		// "</li>" and reopened after the next "<p ...>" or "<li...>" tag, so no font element spans
		// a paragraph or item boundary. Existing "<font color" start tags and "</font>" end tags
		// are skipped up to their '>'.
		for (int i = 0; i < middleString.length(); i++)
		{
			char c = middleString.charAt(i);

			if (c == '<')
			{
				// The window is clipped at the end of middleString.
				foundString = middleString.substring(i, Math.min(i + 11, middleString.length()));

				if (fontOpen && foundString.startsWith("</p>"))
				{
					// close hex color
					middleBuffer.append(endFontTag);
					fontOpen = false;
				} else
				if (fontOpen && foundString.startsWith("</li>"))
				{
					// close hex color
					middleBuffer.append(endFontTag);
					fontOpen = false;
				}

				if (foundString.startsWith("<p ") && !fontOpen || foundString.startsWith("<li") && !fontOpen)
				{
					// reopen the color after the paragraph or list item tag
					int endTag = middleString.indexOf('>', i);
					middleBuffer.append(middleString.substring(i, endTag + 1) + fontTag);
					i = endTag;
					fontOpen = true;

				} else
				if (foundString.startsWith("<font color") || foundString.startsWith("</font>"))
				{
					// scroll to end of tag
					i = middleString.indexOf('>', i);
				} else
					middleBuffer.append(c);

			} else
			middleBuffer.append(c);
		}

		// close hex color
		if (fontOpen)
			middleBuffer.append(endFontTag + endString);
		else
			middleBuffer.append(endString);

		newText = middleBuffer.toString();

		textPane.setText(newText);

		debugLog(1, "End of changeColor, newText={" + textPane.getText() + "}");
		// If the restored range no longer shows the same text, the caret goes one place past
		// selectionEnd. With only a caret there is no text to compare.
		textPane.setSelectionStart(selectionStart);
		textPane.setSelectionEnd(selectionEnd);
		String sameSelectionTest = textPane.getSelectedText();

		if (sameSelectionTest == null || sameSelectionTest.equals(selectedString))
			textPane.setCaretPosition(selectionEnd);
		else
		textPane.setCaretPosition(selectionEnd + 1);

	}

	/**
	 * find the current list state bit array:
	 * JOIN_ABOVE is set if a list ends right before the selection,
	 * JOIN_BELOW is set if a list starts right after it.
	 */
	private int findListState(String markedText)
	{
		// Works on the marked text. It first scans left from the start marker over whitespace,
		// tags and "&#160;": a closing list tag sets JOIN_ABOVE and listEndIndex, while text ends
		// that side without the bit. It then scans right from the end marker, skipping tags: an
		// opening list tag sets JOIN_BELOW and listStartIndex, and text ends the scan. Each index
		// is updated only together with its bit and is a position in this same marked string.
		int startMarkerPos = markedText.indexOf(LIST_INC_MARKER);
		// Index of the last character of the end marker. The loop adds the increment before
		// reading, so the forward scan starts right after it: a marker at 100 gives 119 and a
		// first read at 120.
		int endMarkerLastPos = markedText.indexOf(LIST_DEC_MARKER) + (LIST_DEC_MARKER.length() - 1);

		int joinState = NO_LIST_TYPE;
		// inTag is true while the scan is inside a tag, in both directions.
		boolean inTag = false;
		boolean lookForward = false;
		int increment = -1;

		char[] cArray = markedText.toCharArray();
		int i = startMarkerPos + increment;

		while (i >= 0 && i < cArray.length)
		{
			char c = cArray[i];

			if (!Character.isWhitespace(c))
			{
				if (!lookForward)
				{
					// checking previous chars
					if (c == '>')
					{
						// end of a tag (scanning backwards)
						inTag = true;
					} else
					if (c == '<')
					{
						// start of the tag
						inTag = false;
						// The markers behind i guarantee five characters here.
						String candidateString = markedText.substring(i, i + 5);	// get five characters
						//check for end list tags
						candidateString = candidateString.toLowerCase();

						if (candidateString.startsWith("</ul>") || candidateString.startsWith("</ol>"))
						{
							//set flag, break out
							joinState = joinState | JOIN_ABOVE;
							listEndIndex = i;
							lookForward = true;
							increment = 1;
							i = endMarkerLastPos;	//set back to end marker spot
						}
					} else
					{
						if (inTag)
						{
							// inside a tag, ignore
							inTag = true;
						} else
						if (c == ';' && i > 5)
						{
							// special case where we skip &#160;
							String foundString = markedText.substring(i - 5, i + 1);

							// Skips the entity as a whole; the loop's step then moves before its
							// '&'.
							if (foundString.equals("&#160;"))
								i -= 5;
							else
							{
								//left more text, so we fail
								lookForward = true;
								increment = 1;
								i = endMarkerLastPos;	//set back to end marker spot
							}
						} else
						{
							//left more text, so we fail
							lookForward = true;
							increment = 1;
							i = endMarkerLastPos;	//set back to end marker spot
						}
					}
				} else
				{
					// checking forward chars
					if (c == '<')
					{
						String candidateString = markedText.substring(i, i + 3);	// get three characters
						//see if tags match;
						candidateString = candidateString.toLowerCase();

						if (candidateString.startsWith("<ul") || candidateString.startsWith("<ol"))
						{
							// found similar beginning tag
							joinState = joinState | JOIN_BELOW;
							listStartIndex = i;
							// break, we're done
							return joinState;
						}

						inTag = true;
					} else
					if (c == '>' && inTag)
					{
						// end of closed tag
						inTag = false;
					} else
					if (!inTag)
					{
						// found something - break, we're done
						break;
					}
				}
			}

			i = i + increment;

			// Running off the start of the text also ends the backward scan
			if (i < 0)
			{
				lookForward = true;
				increment = 1;
				i = endMarkerLastPos + 1;
			}
		}

		return joinState;
	}

	/**
	 * used for debugging
	 */
	private void dumpAttributes(AttributeSet set, int depth)
	{
		// Prints each attribute, indented four spaces per depth, then recurses into the resolve
		// parent one level deeper.
		String indent = "";
		for (int i = 0; i < depth; i++)
			indent += "    ";

		Enumeration e = set.getAttributeNames();
		Object key = null;
		// print out the list of attributes
		while (e != null && e.hasMoreElements())
		{
			key = e.nextElement();
			System.out.println(indent + key.toString() + "={" + set.getAttribute(key).toString() + "}");
		}

		// last of all, dump parent element (if it exists)
		AttributeSet parent = set.getResolveParent();

		if (parent != null)
		{
			System.out.println(indent + "parent={");
			dumpAttributes(parent, depth + 1);
			System.out.println(indent + "}");
		}
	}

	/**
	 * replaces HTML chars in text with HTML encoding,
	 * and line breaks with <br>
	 */
	public static String escapeHtml(String originalText)
	{
		String newText = originalText;
		String HTML_NEWLINE = "<br>\n";
		String lineSeparator = System.getProperty("line.separator");
		int i;

		// Order matters: "&" is escaped first, so the entities inserted later stay intact, and "<"
		// and ">" are escaped before newlines turn into "<br>", so the inserted tags stay intact.
		// Each pair of spaces becomes two "&nbsp;"; three spaces give "&nbsp;&nbsp; ".
		String[] specialChars =
		{
			"&", "  ", "<", ">", "\n", "\r\n"
		};
		String[] htmlReplacements =
		{
			"&amp;", "&nbsp;&nbsp;", "&lt;", "&gt;", HTML_NEWLINE, HTML_NEWLINE
		};

		for (int k = 0; k < specialChars.length; k++)
		{
			for (i = 0; i < newText.length(); i++)
			{
				int foundPos = newText.indexOf(specialChars[k], i);

				if (foundPos != -1)
				{
					// Once the scan has moved past the start, a "\n" preceded by "\r" is left
					// alone so the "\r\n" entry turns the pair into a single break.
					if ((i > 0) && specialChars[k].equals("\n") && newText.charAt(foundPos - 1) == '\r')
					{
						i = foundPos;
					} else
					{
						newText = newText.substring(0, foundPos) + htmlReplacements[k] + newText.substring(foundPos + specialChars[k].length());
						// With the loop's i++, continues right after the inserted text, so a
						// replacement is never scanned again.
						i = foundPos + htmlReplacements[k].length() - 1;
					}
				} else
				{
					break;
				}
			}
		}

		// handle any other platform line separator
		if (!lineSeparator.equals("\n") && !lineSeparator.equals("\r\n"))
			newText = newText.replaceAll(lineSeparator, HTML_NEWLINE);

		return newText;
	}

	/**
	 * Provide debugging information depending on specified debug level.
	 */
	static void debugLog( int level, String msg )
	{
		// Logging is off when the scm_html_cr_debug setting is missing or empty, and a value that
		// is not a number counts as level 1. A message prints when its level is at most the
		// setting, so "2" prints levels 1 and 2.
		String debugString = SCMEnv.getEnv("scm_html_cr_debug");

		if (debugString == null || debugString.length() == 0)
			return;

		int debugLevel = 1;

		try
		{
			debugLevel = Integer.parseInt(debugString);
		} catch (Exception e)
		{
		}

		if (level <= debugLevel)
			System.out.println("scm_html_cr_debug("+level+"): "+msg);
	}
}
