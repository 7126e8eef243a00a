package scm.presentation.common;

import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Button of the toolbars and dialog button rows: a label, optionally with an icon before it, and
 * narrow margins.
 */
public class ToolbarButton extends JButton {
	public ToolbarButton(String label) {
		super(label);
		setMargin(new Insets(2, 2, 2, 2));
	}

	public ToolbarButton(ImageIcon icon, String label) {
		super(label, icon);
		setMargin(new Insets(2, 2, 2, 2));
	}
}
