/*
 * Pairs a component with its label in one mutable holder; the getters return whatever the
 * constructor or the setters last stored.
 */
package scm.presentation.common;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LabeledComponent
{
	private JComponent component;
	private JLabel label;

	public LabeledComponent(JComponent component, JLabel label)
	{
		this.component=component;
		this.label=label;
	}

	public JComponent getComponent()
	{
		return component;
	}

	public JLabel getLabel()
	{
		return label;
	}

	public void setComponent(JComponent comp)
	{
		this.component=comp;
	}

	public void setLabel(JLabel label)
	{
		this.label=label;
	}
}
