package scm;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Properties;
import java.util.Vector;

import scm.interfaces.Project_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmMainTable;
import scm.presentation.ScmTreeComponent;
import scm.presentation.common.ScmDialog;
import scm.transport.Chit_d;
import scm.transport.EditCommand_d;
import scm.transport.Pref_d;
import scm.utilities.SCMEnv;
import scm.utilities.ScmCompManager;

/**
* Starts the client: logs in to the server, opens the project and
* shows the main window. The images of the client are looked up
* relative to this class (scm/images).
*
* Usage: scm.Scm host port user password project
*
*/

public class Scm {
	/**
	 * The version this client reports to the server when logging in.
	 */
	public static final String	CLIENT_VERSION = "1.0";

/**
* Starts the client and ends the program when the start fails.
*
*/

public static void main(String args[]) {
	if (args.length != 5) {
		System.err.println("Usage: scm.Scm host port user password project");
		System.exit(2);
	}
	if (start(args) == null)
		System.exit(1);
} //* main


/**
* Logs in, opens the project, registers the parts of the client and
* shows the main window, which it returns. A failure is reported to
* the user, and then null is returned.
*
*/

public static ScmMainDisplay start(String args[]) {
	String host = args[0];
	String user = args[2];
	String project = args[4];
	Scmd_int server = null;
	User_int userInt = null;
	Project_int projectInt = null;
	Pref_d prefs = null;

	try {
		server = (Scmd_int)LocateRegistry.getRegistry(host, Integer.parseInt(args[1])).lookup("Scmd");
	} catch (Exception e) {
		ScmDialog.showError(null, "Unable to reach the server at " + host + ":" + args[1] + ".", e);
		return null;
	}

	try {
		userInt = server.login(InetAddress.getLocalHost().getHostName(), CLIENT_VERSION,
			new Chit_d(user, args[3]));
	} catch (RemoteException e) {
		ScmDialog.showError(null, "Login of " + user + " failed.", e);
		return null;
	} catch (IOException e) {
		ScmDialog.showError(null, "Unable to find the name of this host.", e);
		return null;
	}

	try {
		projectInt = userInt.getProject(project);
	} catch (RemoteException e) {
		ScmDialog.showError(null, "Unable to open project " + project + ".", e);
		return null;
	}
	if (projectInt == null) {
		ScmDialog.showError(null, "Project " + project + " is not available to " + user + ".");
		return null;
	}

	try {
		prefs = loadPreferences();
	} catch (IOException e) {
		ScmDialog.showError(null, "Unable to read the preferences.", e);
		return null;
	}

	ScmCompManager.register(8, server);
	ScmCompManager.register(11, prefs);

	ScmMainDisplay display = null;
	try {
		ScmMainProjBar projBar = new ScmMainProjBar(project, user, projectInt,
			System.getProperty("user.dir"));
		ScmCompManager.register(4, projBar);
		ScmTreeComponent tree = new ScmTreeComponent(project, projectInt);
		ScmCompManager.register(2, tree);
		ScmMainTable table = new ScmMainTable(tree);
		ScmCompManager.register(18, table);
		// The main window registers itself, before it builds its menu bar.
		display = new ScmMainDisplay("SCM - " + project + " (" + user + "@" + host + ")",
			projBar, tree, table);
	} catch (RemoteException e) {
		ScmDialog.showError(null, "Unable to read project " + project + " from the server.", e);
		return null;
	}
	display.setVisible(true);
	return display;
} //* start


/**
* Reads the preferences from the properties file that the scm_prefs
* setting names: proxy.use, proxy.host, proxy.port, and editor.<n>.name
* with editor.<n>.rule for n = 1, 2, ... Without the setting there is
* no proxy and no editor rule.
*
*/

static Pref_d loadPreferences() throws IOException {
	Properties props = new Properties();
	String fileName = SCMEnv.getEnv("scm_prefs");
	if (fileName != null) {
		FileInputStream in = new FileInputStream(fileName);
		try {
			props.load(in);
		} finally {
			in.close();
		}
	}

	// The rules are numbered from 1 on; the first missing number ends the list.
	Vector editors = new Vector();
	for (int n = 1;props.getProperty("editor." + n + ".name") != null;n++)
		editors.add(new EditCommand_d(props.getProperty("editor." + n + ".name"),
			props.getProperty("editor." + n + ".rule", "")));

	return new Pref_d(Boolean.valueOf(props.getProperty("proxy.use", "false")).booleanValue(),
		props.getProperty("proxy.host"), props.getProperty("proxy.port"), editors);
} //* loadPreferences

} //* Scm
