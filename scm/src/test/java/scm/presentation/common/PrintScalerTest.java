/*
 * Checks that PrintScaler's scaling dialog and its page tiling agree. The test sizes a component
 * in units of the default page's imageable area and opens the dialog through print. An Answer
 * action reads the dialog's fields and drives its align buttons. The test then calls printPage
 * directly and inspects the transform and font each page paint received. The values set in the
 * dialog stay with the scaler after Cancel, and the printPage checks rely on that.
 */
package scm.presentation.common;

import static org.junit.Assert.*;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.Test;

public class PrintScalerTest {
	/**
	 * These are the dialog's text fields in the depth-first order in which collect meets them:
	 * wide, high, total, scale.
	 */
	private Vector fields = new Vector();

	private String field(int i) {
		return ((JTextField) fields.elementAt(i)).getText();
	}

	/**
	 * Recurses into every container so that fields nested in panels are found too. The order
	 * matters because the tests index the fields by position.
	 */
	private void collect(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JTextField)
				fields.add(child);
			else if (child instanceof java.awt.Container)
				collect((java.awt.Container) child);
		}
	}

	@Test
	public void scaleDialogAlignButtonsAndPageTiling() throws Throwable {
		PageFormat page = PrinterJob.getPrinterJob().validatePage(PrinterJob.getPrinterJob().defaultPage());
		final double pw = page.getImageableWidth();
		final double ph = page.getImageableHeight();
		final Vector painted = new Vector();
		// Each paint call records the transform and the font it was given, so entries 0 and 1
		// belong to page 0 and entries 2 and 3 belong to page 1.
		JPanel component = new JPanel() {
			public void paint(Graphics g) {
				painted.add(((Graphics2D) g).getTransform());
				painted.add(g.getFont());
			}
		};
		// three pages wide and one page high at scale 1
		component.setBounds(0, 0, (int) (3 * pw) + 1, (int) ph + 1);
		// built in a locale with a decimal comma, the fields still read back what they show
		Locale locale = Locale.getDefault();
		// The locale is changed only around the constructor and restored at once, so other code in
		// the JVM keeps the default.
		Locale.setDefault(Locale.GERMANY);
		PrintScaler scaler = new PrintScaler(component, null, 1.0);
		Locale.setDefault(locale);

		Answer answer = Answer.when("Print Job Scaling", new Answer.Action() {
			public void run(JDialog d) {
				collect(d);
				// starts one page wide: wide, high, total, scale
				assertEquals("1", field(0));
				assertEquals("1", field(2));
				// Align Right raises pages wide from 1 to 2 and the total with it; Align Left
				// returns wide to 1, and Align Down leaves high at 1.
				Answer.click(d, "Align Right");
				assertEquals("2", field(0));
				assertEquals("2", field(2));
				Answer.click(d, "Align Left");
				assertEquals("1", field(0));
				Answer.click(d, "Align Down");
				assertEquals("1", field(1));
				// a typed scale counts once Enter is released
				JTextField scale = (JTextField) fields.elementAt(3);
				scale.setText("0.5");
				for (KeyListener l : scale.getKeyListeners())
					l.keyReleased(new KeyEvent(scale, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
				// At scale 0.5 the three-page width becomes 1.5 pages and the one-page height
				// becomes 0.5. The total of 2 is 1.5 rounded up across times 0.5 rounded up down.
				assertEquals("1.5", field(0));
				assertEquals("0.5", field(1));
				assertEquals("2", field(2));
				Answer.click(d, "Cancel");
			}
		});
		scaler.print();
		answer.done();

		// the 1.5 x 0.5 pages of the dialog print as two pages side by side, at scale 0.5
		Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
		// Each call gets a fresh Graphics from create, so one page's transform does not carry into
		// the next. Pages 0 and 1 exist and page 2 does not, matching the total of 2.
		assertEquals(Printable.PAGE_EXISTS, scaler.printPage(g.create(), page, 0));
		assertEquals(Printable.PAGE_EXISTS, scaler.printPage(g.create(), page, 1));
		assertEquals(Printable.NO_SUCH_PAGE, scaler.printPage(g.create(), page, 2));
		AffineTransform first = (AffineTransform) painted.elementAt(0);
		AffineTransform second = (AffineTransform) painted.elementAt(2);
		assertEquals(0.5, first.getScaleX(), 1e-9);
		assertEquals(page.getImageableX(), first.getTranslateX(), 1e-9);
		assertEquals(page.getImageableY(), first.getTranslateY(), 1e-9);
		// Page 1 starts at component x = 2 * pw, because a page holds pw / 0.5 component units. At
		// scale 0.5 that offset is pw, hence the translate of imageableX - pw.
		assertEquals(page.getImageableX() - pw, second.getTranslateX(), 1e-9);
		assertEquals(page.getImageableY(), second.getTranslateY(), 1e-9);
		// The font handed to paint has the size of Label.font.
		assertEquals(UIManager.getFont("Label.font").getSize(), ((java.awt.Font) painted.elementAt(1)).getSize());
	}
}
