/* Sample file of the Demo project served by the stand-in of the server. */
package util;

public class Strings {
	public static String greet(String name) {
		return "Hello, " + name + "!";
	}
}
