package scm.utilities;

import java.util.Vector;

/**
 * A user's permissions in a project, parsed from the comma separated list of permission names
 * that the server gives.
 */
public class ParsePerms {

	public static final String CHECK_OUT_FILES = "checkout";

	private Vector m_Perms = new Vector();

	public ParsePerms(String perms) {
		if (perms == null)
			return;
		String[] names = perms.split(",");
		for (int i = 0; i < names.length; i++)
			if (names[i].trim().length() > 0)
				m_Perms.add(names[i].trim());
	}

	public boolean IsCheckOutFilesSet() {
		return m_Perms.contains(CHECK_OUT_FILES);
	}
}
