package scm.presentation.common;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * Font settings are strings of the form name-style-size (for example "Dialog-plain-12"), the form
 * Font.decode reads.
 */
public class FontUtil {
	/**
	 * The setting of the look and feel's label font.
	 */
	public static String getDefaultSetting() {
		Font font = UIManager.getFont("Label.font");
		String style = "plain";
		if (font.isBold() && font.isItalic()) {
			style = "bolditalic";
		} else if (font.isBold()) {
			style = "bold";
		} else if (font.isItalic()) {
			style = "italic";
		}
		return font.getName() + "-" + style + "-" + font.getSize();
	}

	public static Font getFont(String setting) {
		return Font.decode(setting);
	}
}
