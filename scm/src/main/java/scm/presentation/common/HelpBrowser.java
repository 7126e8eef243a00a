package scm.presentation.common;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
* Shows the help pages, which ship as HTML resources in scm/help:
* index.html holds the general help, and each help context has its
* own page named after it. One help window is shared by all callers.
*
*/

public class HelpBrowser {
	private static JFrame		helpWindow = null;
	private static JEditorPane	helpPane = null;

/**
* Shows the page of the help context; a context without a page of
* its own gets the general help.
*
*/

public static void showContextHelp(String context) {
	URL page = getPage(context + ".html");
	if (page == null)
		page = getPage("index.html");
	showPage(page);
} //* showContextHelp


/**
* Shows the general help page.
*
*/

public static void showGeneralHelp() {
	showPage(getPage("index.html"));
} //* showGeneralHelp


/**
* Finds a help page among the resources.
*
*/

private static URL getPage(String name) {
	try {
		return Class.forName("scm.Scm").getResource("help/" + name);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
} //* getPage


/**
* Loads the page into the help window, building the window on first
* use, and brings the window up.
*
*/

private static void showPage(URL page) {
	if (helpWindow == null) {
		helpPane = new JEditorPane();
		helpPane.setEditable(false);
		// Links between the help pages are followed inside the same window.
		helpPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
					showPage(e.getURL());
			}
		});
		helpWindow = new JFrame("Help");
		helpWindow.getContentPane().add(new JScrollPane(helpPane), BorderLayout.CENTER);
		helpWindow.setSize(500, 400);
		helpWindow.setLocationRelativeTo(null);
	}
	try {
		helpPane.setPage(page);
	} catch (IOException e) {
		ScmDialog.showError(helpWindow, "Unable to show the help page.", e);
		return;
	}
	helpWindow.setVisible(true);
	helpWindow.toFront();
} //* showPage

} //* HelpBrowser
