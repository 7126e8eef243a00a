package scm.presentation.common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;

/**
 * Modal colour choice for the text editors.
 */
public class ColorChooser {
	/**
	 * Shows the chooser over parent, starting at initial. Returns the chosen colour, or null when
	 * the dialog is cancelled or closed.
	 */
	public static Color chooseColor(Component parent, Color initial) {
		return JColorChooser.showDialog(parent, "Choose Font Color", initial);
	}
}
