package scm.utilities;

/**
 * Reads the client's settings: a system property of the given name, else the environment
 * variable of that name.
 */
public class SCMEnv {

	public static String getEnv(String name) {
		String value = System.getProperty(name);
		if (value == null)
			value = System.getenv(name);
		return value;
	}
}
