package app;

/**
 * Reached through the external code node only: it overrides a method of Object.
 */
public class Printable {
	@Override
	public String toString() {
		String s = "a";
		return s + 2;
	}
}
