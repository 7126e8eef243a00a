package scm.presentation.common;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;

import scm.utilities.ScmCompManager;

/**
* This class instantiates a menu bar to be used as the main menubar.
* It is up to the holder of this menu bar to attach listeners to
* its items.
*
*/

public class MainMenuBar extends JMenuBar {
	/**
	 * Holds File and Action menus built in the constructor. helpMenu and its items stay null until
	 * setHelpContext runs.
	 */
	private JMenu		fileMenu = null;
	private JMenu		actionMenu = null;
	private JMenu		helpMenu = null;
	private JMenuItem	quitItem = null;
	private JMenuItem	raiseItem = null;
	private JMenuItem	helpItem = null;
	private JMenuItem	screenHelpItem = null;
	private JMenuItem	aboutItem = null;

/**
* Instantiates this object menu bar.
*
* @param fullQuit	if true, the quit dialog item label is "Quit", otherwise
*			if "Close"
*/

public MainMenuBar(boolean fullQuit) {
	setBorder(new BevelBorder(BevelBorder.RAISED));
	buildFileMenu(fullQuit);
	buildActionMenu();
} //* MainMenuBar


/**
* Returns the quit JMenuItem.
*
*/

public JMenuItem getQuitItem() {
	return quitItem;
} //* getQuitItem


/**
* Gets the dialog raise item from the menu bar.
*
*/

public JMenuItem getRaiseItem() { 
	return raiseItem;
} //* getRaiseItem


/**
* Returns the help JMenuItem.
*
*/

public JMenuItem getHelpItem() {
	return helpItem;
} //* getHelpItem


/**
* Adds a menu to the menu bar.
*
*/

public void addMenu(JMenu m) {
	add(m);
} //* addMenu


/**
* Inserts an item into the File menu list at the specified item
* offset. If a separator is to be inserted, "item" is null.
* 
*/

public void insertFileItem(JMenuItem item, int offset) {
	// A null item inserts a separator at the offset instead.
	if (item == null)
		fileMenu.insertSeparator(offset);
	else
		fileMenu.insert(item, offset);
} //* insertFileItem


/**
* Adds an item or separator to the File menu.
*
*/

public void addFileItem(JMenuItem item) {
	if (item == null)
		fileMenu.addSeparator();
	else
		fileMenu.add(item);
} //* addFileItem


/**
* Inserts an item into the action menu at the designated 
* position.
*
*/

public void insertActionItem(JMenuItem item, int offset) {
	if (item == null)
		actionMenu.insertSeparator(offset);
	else
		actionMenu.insert(item, offset);
} //* insertActionItem


/**
* Inserts an item into the action menu at the end of the list.
*
*/

public void addActionItem(JMenuItem item) {
	if (item == null)
		actionMenu.addSeparator();
	else
		actionMenu.add(item);
} //* addActionItem


/**
* Adds a help context menu to a menubar. The help is shown through
* the HelpBrowser. The items array elements are being filled
* with: Helpmenu, Help item, ScreenHelp item, About item.
*
*/

public static void addHelpMenu(JMenuBar bar, String context, JMenuItem items[]) {
	JMenu helpMenu = new JMenu("Help");
	helpMenu.setMnemonic('H');
	// Glue pushes the Help menu to the far right of the bar.
	bar.add(Box.createHorizontalGlue());
	bar.add(helpMenu);
	JMenuItem dialogHelpItem = new JMenuItem("Screen Help",KeyEvent.VK_S);
	dialogHelpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,ActionEvent.CTRL_MASK));
	dialogHelpItem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			HelpBrowser.showContextHelp(context);
		}
	});
	helpMenu.add(dialogHelpItem);

	JMenuItem commonHelpItem = new JMenuItem("Help",KeyEvent.VK_H);
	commonHelpItem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			HelpBrowser.showGeneralHelp();
		}
	});
	helpMenu.add(commonHelpItem);
	// Index 2 puts the separator after Screen Help and Help, before About.
	helpMenu.insertSeparator(2);

	JMenuItem aboutItem = new JMenuItem("About ...",KeyEvent.VK_A);
	aboutItem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			AboutDialog.showAbout();
		}
	});
	helpMenu.add(aboutItem);

	// Output order is Help menu, Help item, Screen Help item, About item. setHelpContext reads
	// them back in this order.
	items[0] = helpMenu;
	items[1] = commonHelpItem;
	items[2] = dialogHelpItem;
	items[3] = aboutItem;
} //* addHelpMenu


/**
* Sets the help context for the main menu item.
*
*/

public void setHelpContext(String context) {
	// addHelpMenu overwrites all four entries. Each call adds another Help menu to the bar, and
	// the fields then point at the newest one.
	JMenuItem items[] = new JMenuItem[4];
	items[0] = helpMenu;
	items[1] = helpItem;
	items[2] = screenHelpItem;
	items[3] = aboutItem;

	addHelpMenu(this, context, items);
	helpMenu = (JMenu)items[0];
	helpItem = items[1];
	screenHelpItem = items[2];
	aboutItem = items[3];
} //* setHelpContext


/**
* Inserts a item in the help menu at the specified position. If the 
* item is null, a separator is inserted.
*
*/

public void insertHelpItem(JMenuItem item, int position) {
	// Needs setHelpContext to have run first, since helpMenu is null until then.
	if (item == null)
		helpMenu.insertSeparator(position);
	else
		helpMenu.insert(item, position);
} //* insertHelpItem


/**
* Builds the file menu of the menu bar.
*
* @param fullQuit	if true, the quit dialog item label is "Quit", otherwise
*			if "Close"
*/

private void buildFileMenu(boolean fullQuit) {
	fileMenu = new JMenu("File");
	fileMenu.setMnemonic('F');
	add(fileMenu);

	if (fullQuit)
		quitItem = new JMenuItem("Quit", KeyEvent.VK_Q);
	else
		quitItem = new JMenuItem("Close", KeyEvent.VK_C);

	// Ctrl+Q applies whether the label is "Quit" or "Close".
	quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,ActionEvent.CTRL_MASK));
	fileMenu.add(quitItem);
} //* buildFileMenu


/**
* Builds the actions menu of the menu bar.
*
*/

private void buildActionMenu() {
	actionMenu = new JMenu("Action");
	actionMenu.setMnemonic('A');
	add(actionMenu);

	raiseItem = new JMenuItem("Raise Main Window");
	raiseItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,ActionEvent.CTRL_MASK));
	actionMenu.add(raiseItem);

	// Raising needs a registered main frame. Without one the item stays visible but disabled.
	if (ScmCompManager.locate(9) == null) 
		raiseItem.setEnabled(false);	
	else
		raiseItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				raiseMainWindow();
			}
		});
} //* buildActionMenu


/**
* Nulls the file menu mnemonic.
*
*/

public void hideFileMnemonic() {
	// A mnemonic of 0 clears it, for example to free Alt+F.
	fileMenu.setMnemonic((char)0);
} //* hideFileMnemonic

/**
* Nulls the action menu mnemonic.
*
*/

public void hideActionMnemonic() {
	actionMenu.setMnemonic((char)0);
} //* hideActionMnemonic


/**
* Raises the main window.
*
*/

public static void raiseMainWindow() {
	ScmBaseFrame mainDisplay = (ScmBaseFrame)ScmCompManager.locate(9);
	// Restores an iconified frame before showing and focusing it.
	mainDisplay.setState(Frame.NORMAL);
	mainDisplay.show();
	mainDisplay.requestFocus();
} //* raiseMainWindow

} //* MainMenuBar
