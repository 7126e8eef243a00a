package scm.presentation;

import java.awt.FlowLayout;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import scm.interfaces.Project_int;
import scm.utilities.ParsePerms;

/**
* The project bar of the main window: the open project, the user and
* the root directory that files are extracted to, which the user may
* edit.
*
*/

public class ScmMainProjBar extends JPanel {
	private JLabel		m_ProjectLabel = null;
	private JTextField	m_RootDirField = null;
	/**
	 * The user's permissions in the project, read from the server when the bar is built.
	 */
	private ParsePerms	m_Perms = null;

/**
* Instantiates the bar for the project, starting the root directory
* at the given one.
*
*/

public ScmMainProjBar(String projectName, String userName, Project_int project, String rootDir)
	throws RemoteException {
	super(new FlowLayout(FlowLayout.LEFT));
	m_Perms = new ParsePerms(project.getPermissions());

	m_ProjectLabel = new JLabel("Project: " + projectName + "    User: " + userName + "    ");
	add(m_ProjectLabel);
	add(new JLabel("Root directory:"));
	m_RootDirField = new JTextField(rootDir, 30);
	add(m_RootDirField);
} //* ScmMainProjBar


/**
* Returns the root directory as the user has set it.
*
*/

public String getCurrentRootDir() {
	return m_RootDirField.getText();
} //* getCurrentRootDir


/**
* Returns the user's permissions in the project.
*
*/

public ParsePerms getProjectPerms() {
	return m_Perms;
} //* getProjectPerms

} //* ScmMainProjBar
