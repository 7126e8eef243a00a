/* Sample file of the Demo project served by the stand-in of the server. */
package app;

public class Hello {
	public static void main(String[] args) {
		System.out.println(util.Strings.greet("world"));
	}
}
