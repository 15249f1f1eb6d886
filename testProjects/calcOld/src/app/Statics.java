package app;

/**
 * Reached from its static initialization only.
 */
public class Statics {
	static int value = init();

	static int init() {
		int a = 1;
		return a + 1;
	}
}
