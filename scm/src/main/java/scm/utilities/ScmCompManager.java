package scm.utilities;

import java.util.HashMap;

/**
 * The registry of the client's components. Each part is registered under its id when the
 * program starts, and the others locate it there: 2 tree, 4 project bar, 8 server, 9 main
 * window, 11 preferences, 18 file table.
 */
public class ScmCompManager {

	private static HashMap cComponents = new HashMap();

	public static synchronized void register(int id, Object o) {
		cComponents.put(new Integer(id), o);
	}

	/**
	 * Returns the component registered under the id, or null when none is.
	 */
	public static synchronized Object locate(int id) {
		return cComponents.get(new Integer(id));
	}
}
