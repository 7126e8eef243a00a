package scm.presentation.common;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.BadLocationException;

/**
 * Reworks keys with the same marker technique as HtmlListEditor. A marker string is typed into the
 * pane, the HTML is read back and edited as a string, then written back with setText.
 */
class EditorKeyHandler extends KeyAdapter
{
	private final HtmlListEditor editor;
	EditorKeyHandler(HtmlListEditor editor)
	{
	this.editor = editor;
	}

	public void keyPressed(KeyEvent e)
	{
		boolean consume = true;

		if ((e.getKeyCode() == KeyEvent.VK_B) && e.isControlDown())
		{
			editor.toggleBold();
		} else
		if ((e.getKeyCode() == KeyEvent.VK_U) && e.isControlDown())
		{
			editor.toggleUnderline();
		} else
		if ((e.getKeyCode() == KeyEvent.VK_I) && e.isControlDown())
		{
			editor.toggleItalic();
		} else
		if ((e.getKeyCode() == KeyEvent.VK_V) && e.isControlDown())
		{
			Clipboard clipboard = null;

			try
			{
				// paste plain text, turning its line breaks into <br>
				clipboard = editor.textPane.getToolkit().getSystemClipboard();
				String clip = (String)clipboard.getContents(null).getTransferData(DataFlavor.stringFlavor);

				// Each newline of the pasted text gets the newline marker in front of it. After
				// insertion, the markers in the full HTML become "<br>", so pasted line breaks
				// survive as HTML breaks.
				clip = clip.replaceAll("\n", "SPECTRUMSCM_NEWLINE" + "\n");
				editor.textPane.replaceSelection(clip);

				clip = editor.textPane.getText();

				clip = clip.replaceAll("SPECTRUMSCM_NEWLINE", "<br>");

				editor.textPane.setText(clip);
				// Consumed only when the whole paste succeeds; on any failure the event is left to
				// the pane.
				e.consume();
			} catch (Exception ex)
			{
			}
		} else
		if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE)
		{
			// Backspace right after a <br> removes it. Right after an <li> that is not the first
			// of its list, it joins that item to the one before with "<br>&nbsp;". Right after a
			// closing </li>, </ol> or </ul>, it pulls the following line into the list. In every
			// other case the text is restored and the default backspace runs.
			int foundPos = -1;
			int caretPos = editor.textPane.getCaretPosition();
			int selectionStart = editor.textPane.getSelectionStart();
			int selectionEnd = editor.textPane.getSelectionEnd();
			String originalText = editor.textPane.getText();
			String newText = "";

			consume = true;

			// mark the caret position
			editor.textPane.replaceSelection("SPECTRUMSCM_BACKSPACE");

			// The marker replaces any selected text. Only the branches that rewrite the text keep
			// that change; the default branch restores originalText.
			newText = editor.textPane.getText();

			HtmlListEditor.debugLog(1, "Start of delete, newText={" + newText + "}");

			foundPos = newText.indexOf("SPECTRUMSCM_BACKSPACE");

			int i = foundPos - 1;
			int tagEndPos = -1;
			int listEndPos = -1;
			boolean inTag = false;
			boolean foundBr = false;
			boolean foundListItem = false;

			// Walks left over whitespace and tag contents; the first plain text or unrecognized
			// tag ends it.
			for (; i >= 0; i--)
			{
				char curChar = newText.charAt(i);

				if (!Character.isWhitespace(curChar))
				{
					if (curChar == '>')
					{
						// end of a (possible) HTML tag
						inTag = true;
						tagEndPos = i;
					} else
					{
						if (curChar == '<')
						{
							// start of a (possible) HTML tag
							String candidateString = newText.substring(i, tagEndPos + 1);

							if (candidateString.equals("<br>"))
							{
								foundBr = true;

								break;
							} else
							if (candidateString.equals("<li>"))
							{
								foundListItem = true;
								inTag = false;
								continue;
							} else
							if (candidateString.equals("</li>") || candidateString.equals("</ol>") || candidateString.equals("</ul>"))
							{
								listEndPos = i;
								break;
							} else
							if (newText.substring(i, i + 3).equals("<ul") || newText.substring(i, i + 3).equals("<ol"))
							{
								// An <li> directly after the list's opening tag is the first item,
								// so it is not treated as a line to join.
								foundListItem = false;
							}

							inTag = false;
						}

						if (!inTag)
						{
							break;
						}
					}
				}
			}

			// Everything from where the scan stopped up to the end of the marker is cut.
			if (foundBr || foundListItem)
			{
				// remove the <br> or the list item start; a removed list item start
				// is replaced with <br>&nbsp;
				if (foundListItem)
					newText = newText.substring(0, i) + "<br>&nbsp;" + newText.substring(foundPos + "SPECTRUMSCM_BACKSPACE".length());
				else
				newText = newText.substring(0, i) + newText.substring(foundPos + "SPECTRUMSCM_BACKSPACE".length());

				editor.textPane.setText(newText);

				HtmlListEditor.debugLog(1, "End of delete (br|li), newText={" + newText + "}, getText={" + editor.textPane.getText() + "}");

				try
				{
					editor.textPane.setCaretPosition(caretPos);
				} catch (IllegalArgumentException ex)
				{
					// if the caret can't be set, select the nearest
					// character before it that can be selected
					boolean failed = true;

					// If the old caret position no longer exists, selects the nearest character
					// before it that can be selected.
					for (int s = caretPos; s > 0 && failed; s--)
					{
						failed = false;

						try
						{
							editor.textPane.setSelectionStart(s - 1);
							editor.textPane.setSelectionEnd(s);
						} catch (Exception ex1)
						{
							failed = true;
						}
					}
				}

				consume = true;
			} else
			if (listEndPos != -1)
			{
				// the caret follows the end of a list item or list: move the text up to the
				// next line break into the list
				int endTagEndPos = -1;

				// beforeEndTag is everything before the closing tag; endTag is the tag itself, e.g.
				// "</li>".
				endTagEndPos = newText.indexOf(">", listEndPos);

				String beforeEndTag = newText.substring(0, listEndPos);

				String endTag = newText.substring(listEndPos, endTagEndPos + 1);

				int afterMarkerPos = foundPos + "SPECTRUMSCM_BACKSPACE".length();
				String lastPart = null;

				int tagPos = newText.indexOf("<", afterMarkerPos);
				int breakEndPos = -1;
				boolean found = false;

				while (tagPos != -1 && !found)
				{
					String candidate = newText.substring(tagPos, tagPos + 4);

					// Only a "<br>" or "<p>" ends the pulled-in line; tags on the way stay in
					// lastPart.
					if (candidate.startsWith("<br>") || candidate.startsWith("<p>"))
					{
						lastPart = newText.substring(afterMarkerPos, tagPos);

						breakEndPos = newText.indexOf(">", tagPos + 1);
						found = true;
					} else
					{
						tagPos = newText.indexOf("<", tagPos + 1);
					}
				}

				// With no following break, the closing tag is dropped and the rest of the text
				// follows the list contents.
				if (lastPart == null)
				{
					lastPart = newText.substring(afterMarkerPos);
					newText = beforeEndTag + lastPart;
				} else
				{
					String postBrPart = newText.substring(breakEndPos + 1);

					if (endTag.equals("</li>"))
					{
						// append the text to the previous list item
						newText = beforeEndTag + " " + lastPart + endTag + postBrPart;
					} else
					{
						// make the text a new last item of the list
						newText = beforeEndTag + "<li>" + lastPart + endTag + postBrPart;
					}

				}

				editor.textPane.setText(newText);
				editor.textPane.setCaretPosition(caretPos);
				HtmlListEditor.debugLog(1, "End of delete (listEnd), newText={" + newText + "}");
				e.consume();
				return;
			} else
			{
				// restore the text and let the default backspace handling do the work
				editor.textPane.setText(originalText);
				HtmlListEditor.debugLog(1, "Passing delete through to system");

				try
				{
					editor.textPane.setCaretPosition(caretPos);
					editor.textPane.setSelectionStart(selectionStart);
					editor.textPane.setSelectionEnd(selectionEnd);
				} catch (Exception ex)
				{
				}

				// Not consumed, so the pane's own backspace handling runs on the restored text.
				consume = false;
			}

			if (consume)
			{
				e.consume();
			}
		}
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
		// A typed space is inserted as &nbsp;; any &nbsp; or &#160; standing
		// between two letters or digits is turned back into a plain space.
		if (e.getKeyChar() == KeyEvent.VK_SPACE)
		{
			// A typed space is inserted as "&nbsp;", which HTML does not collapse, so repeated
			// spaces stay visible.
			e.consume();
			int caretPos = editor.textPane.getCaretPosition();

			editor.textPane.replaceSelection("SPECTRUMSCM_SPACE");

			String originalText = editor.textPane.getText();
			int foundPos = originalText.indexOf("SPECTRUMSCM_SPACE");
			String charBeforeMarker = "";

			if (foundPos > 1)
			{
				charBeforeMarker = originalText.substring(foundPos - 1, foundPos);
			}

			String newText = originalText.replaceFirst("SPECTRUMSCM_SPACE", "&nbsp;");

			int entityPos = -1;

			int spaceLen = "&nbsp;".length();
			int x = 0;

			// Scans the whole document, not just the caret's neighbourhood; x jumps past each
			// entity found.
			for (x = 0; x < newText.length(); x = entityPos + 2)
			{
				int nbspPos = newText.indexOf("&nbsp;", x);
				int numericSpacePos = newText.indexOf("&#160;", x);

				// take the closer of both space entities
				if (nbspPos == -1)
				{
					entityPos = numericSpacePos;
				} else
				if (numericSpacePos == -1)
				{
					entityPos = nbspPos;
				} else
				{
					entityPos = Math.min(nbspPos, numericSpacePos);
				}

				if (entityPos == -1)
					break;

				// The bounds keep both neighbours inside the text: an entity at 10 reads its right
				// neighbour at 16 and needs a length above 17.
				if (entityPos >= 1 && entityPos < newText.length() - (spaceLen + 1))
				{
					// characters before and after the entity
					char left = newText.charAt(entityPos - 1);
					char right = newText.charAt(entityPos + spaceLen);

					if ((Character.isLetterOrDigit(left)) && (Character.isLetterOrDigit(right)))
					{
						// replace the entity with a plain space
						newText = newText.substring(0, entityPos) + " " + newText.substring(entityPos + spaceLen);
					}
				}
			}

			editor.textPane.setText(newText);

			try
			{
				editor.textPane.setCaretPosition(caretPos + 1);

				// charBeforeMarker comes from the HTML source while justAdded comes from the document
				// model; when they match, the caret moves one further.
				String justAdded = editor.textPane.getText(caretPos, 1);

				if (justAdded.equals(charBeforeMarker))
				{
					editor.textPane.setCaretPosition(caretPos + 2);
				}
			} catch (BadLocationException ex)
			{
			}
		} else
		// A tab is inserted as spaces; with Ctrl held down it is left
		// to the focus handling
		if (e.getKeyChar() == KeyEvent.VK_TAB)
		{
			// Ctrl+Tab is left unconsumed.
			if (e.isControlDown())
			{
				// let go, tab out of dialog
			} else
			{
				e.consume();
				int caretPos = editor.textPane.getCaretPosition();

				editor.textPane.replaceSelection("SPECTRUMSCM_TAB");

				String originalText = editor.textPane.getText();
				// A space and two "&nbsp;" go in front of the marker. If the model shows the
				// marker's first letter "S" right after three characters, all three are visible
				// and the marker is dropped. Otherwise one more "&nbsp;" takes the marker's place.
				String newText = originalText.replaceFirst("SPECTRUMSCM_TAB", " " + "&nbsp;" + "&nbsp;" + "SPECTRUMSCM_TAB");

				editor.textPane.setText(newText);
				editor.textPane.setSelectionStart(caretPos + 3);
				editor.textPane.setSelectionEnd(caretPos + 4);

				String selectedText = editor.textPane.getSelectedText();

				if (selectedText.equals("S"))
				{
					newText = newText.replaceFirst("SPECTRUMSCM_TAB", "");
				} else
				{
					newText = newText.replaceFirst("SPECTRUMSCM_TAB", "&nbsp;");
				}

				editor.textPane.setText(newText);

				try
				{
					editor.textPane.setCaretPosition(caretPos + 3);
				} catch (IllegalArgumentException ex)
				{
					editor.textPane.setCaretPosition(caretPos);
				}
			}
		} else
		if (e.getKeyChar() == KeyEvent.VK_ENTER)
		{
			e.consume();

			// get the caret pos
			int caretPos = editor.textPane.getCaretPosition();

			// insert marker
			editor.textPane.replaceSelection("SPECTRUMSCM_NEWLINE");

			String originalText = editor.textPane.getText();
			String newText = null;
			boolean inList = false;

			// if enter key is hit, either:
			// (a) inside a list, make a new list item
			// or
			// (b) right after the start of a paragraph, insert nothing,
			// otherwise insert a line break

			if (editor.hasUnclosedListItem(originalText))
			{
				// we're in a list
				inList = true;
				// Inside a list, Enter starts a new <li> at the caret.
				newText = originalText.replaceFirst("SPECTRUMSCM_NEWLINE", "<li>");
			} else
			{
				int foundPos = originalText.indexOf("SPECTRUMSCM_NEWLINE");

				// scan backwards over whitespace and tags for the nearest tag start
				boolean inTag = false;
				String prevTagStart = "";
				boolean notFound = true;

				// Walks left over whitespace and tag contents to the nearest tag start; plain text
				// outside a tag ends the walk with prevTagStart empty.
				for (int i = foundPos - 1; i >= 0 && notFound; i--)
				{
					char c = originalText.charAt(i);

					if (Character.isWhitespace(c))
					{
						// no change
					} else
					if (c == ';' && !inTag)
					{
						// check for &nbsp;, &#160;
						notFound = false;

						String foundString = "";

						if (i >= 5)
						{
							foundString = originalText.substring(i - 5, i + 1);
						}

						if (foundString.equals("&nbsp;") || foundString.equals("&#160;"))
						{
							notFound = true;
							i -= 5;	// the walk goes on before the entity
						}
					} else
					if (c == '>')
					{
						inTag = true;
					} else
					if (c == '<')
					{
						inTag = false;
						prevTagStart = originalText.substring(i, i + 3);

						break;
					} else
					if (inTag)
					{
						// no change
					} else
					{
						notFound = false;
					}
				}

				// Right after a paragraph start, the marker is simply removed.
				if (prevTagStart.startsWith("<p>") || prevTagStart.startsWith("<p "))
				{
					newText = originalText.replaceFirst("SPECTRUMSCM_NEWLINE", "");
				} else
				{
					// get the pos of the next tag after that, add a space if it is </body>
					foundPos = originalText.indexOf("SPECTRUMSCM_NEWLINE");
					foundPos = originalText.indexOf('<', foundPos);

					// A break just before "</body>" is followed by "&nbsp;".
					if (originalText.substring(foundPos, foundPos + 7).equals("</body>"))
					{
						newText = originalText.replaceFirst("SPECTRUMSCM_NEWLINE", "<br>" + "&nbsp;");
					} else
					{
						newText = originalText.replaceFirst("SPECTRUMSCM_NEWLINE", "<br>");
					}
				}
			}

			editor.textPane.setText(newText);

			// set the caret pos as need be
			try
			{
				String newChar = editor.textPane.getText(caretPos, 1);

				// In a list, or when the character at the old caret position is not a newline, the
				// caret stays; otherwise it steps past the newline.
				if (inList || !newChar.equals("\n"))
				{
					editor.textPane.setCaretPosition(caretPos);
				} else
				{
					try
					{
						editor.textPane.setCaretPosition(caretPos + 1);
					} catch (IllegalArgumentException ex)
					{
						editor.textPane.setCaretPosition(caretPos);
					}
				}
			} catch (Exception ex)
			{
			}
		}
	}
}
