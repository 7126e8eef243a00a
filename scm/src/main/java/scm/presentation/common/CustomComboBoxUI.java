package scm.presentation.common;

import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Combo box UI of SizedComboBox: the popup list is as wide as the box's computeSize(), which may
 * be wider than the box itself.
 */
public class CustomComboBoxUI extends BasicComboBoxUI {
	protected ComboPopup createPopup() {
		return new BasicComboPopup(comboBox) {
			// pw is the list's width inside the popup's border, so the border is taken off here too.
			protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
				Insets insets = getInsets();
				return super.computePopupBounds(px, py, ((SizedComboBox) comboBox).computeSize().width
						- insets.left - insets.right, ph);
			}
		};
	}
}
