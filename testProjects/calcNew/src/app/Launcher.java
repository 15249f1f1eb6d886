/*
 * Adds an empty main method absent from calcOld, a new root.
 */
package app;

public class Launcher {
	public static void main(String[] args) {
	}
}
