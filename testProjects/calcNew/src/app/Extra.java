package app;

/**
 * Reached by nothing: only as an additional method.
 */
public class Extra {
	void helper() {
		new Q();
		int x = 1;
		x = x + 2;
	}

	void added() {
	}
}
