package scm.presentation.common;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Renders the entries of the bullet type combo ("Disc", "Circle", "Square") with a picture of the
 * bullet in front of the name.
 */
public class BulletTypeRenderer extends DefaultListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
				isSelected, cellHasFocus);
		label.setIcon(new BulletIcon(String.valueOf(value)));
		return label;
	}

	/**
	 * An 8 pixel bullet: filled circle for Disc, open circle for Circle, filled square for Square.
	 */
	static class BulletIcon implements Icon {
		private String type;

		BulletIcon(String type) {
			this.type = type;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(c.getForeground());
			if (type.equals("Circle")) {
				g.drawOval(x + 1, y + 1, 6, 6);
			} else if (type.equals("Square")) {
				g.fillRect(x + 1, y + 1, 7, 7);
			} else {
				g.fillOval(x + 1, y + 1, 7, 7);
			}
		}

		public int getIconWidth() {
			return 9;
		}

		public int getIconHeight() {
			return 9;
		}
	}
}
