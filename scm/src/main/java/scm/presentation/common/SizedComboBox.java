/*
 * Combo box that installs CustomComboBoxUI in every constructor and keeps a preferred width, which
 * computeSize pairs with the current height.
 */
package scm.presentation.common;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class SizedComboBox extends JComboBox {
	protected int preferredWidth;
	
	public SizedComboBox() {
		super();
		setUI(new CustomComboBoxUI());
		preferredWidth = 0;
	}
	public SizedComboBox(
		ComboBoxModel model) {
		super(model);
		setUI(new CustomComboBoxUI());
		preferredWidth = 0;
	}
	public SizedComboBox(final Object[] items) {
		super(items);
		setUI(new CustomComboBoxUI());
		preferredWidth = 0;
	}
	
	public SizedComboBox(final Vector items) {
		super(items);
		setUI(new CustomComboBoxUI());
		preferredWidth = 0;
	}
	
	public void setPreferredWidth(final int width) {
		preferredWidth = width;
	}
	
	/**
	 * A width below 1 is replaced by the current width and kept for later calls; e.g. an unset
	 * width with a 120x20 size returns 120x20.
	 */
	public Dimension computeSize() {
		Dimension d = this.getSize();
		if (preferredWidth < 1) {
			preferredWidth = d.width;
		}
		return new Dimension(preferredWidth, d.height);
	}
}
