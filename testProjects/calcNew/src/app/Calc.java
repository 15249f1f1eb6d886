package app;

/**
 * Reached from main only.
 */
public class Calc {
	static int compute() {
		int base = 1;
		return base + 2;
	}

	static int unchanged() {
		int base = 1;
		return base;
	}
}
