/**
 * One method per statement kind, for TestStatementJIG.
 */
public class TestCasesCFG {

	private int counter;

	public void setUp() throws Exception {
	}

	public void tearDown() throws Exception {
		counter = 0;
	}

	public void test_for() {
		// continue label_i goes to the outer update, break label_j leaves the inner loop only.
		label_i: for (int i = 0; i < 5; i++) {
			label_j: for (int j = 0; j < 5; j++) {
				System.out.println("test_for i=" + i + " j=" + j);
				if (2 < i) {
					continue label_i;
				}
				if (j == 3) {
					break label_j;
				}
			}
		}
	}

	public void test_while() {
		int i = 0;
		while (i < 5) {
			i++;
		}
	}

	public void test_doWhile() {
		int i = 0;
		do {
			i++;
		} while (i < 5);
	}

	public void test_if() {
		if (counter > 0) {
			counter--;
		} else {
			counter++;
		}
	}

	public void test_assert() {
		assert counter >= 0 : "negative counter";
	}

	public void test_switch() {
		switch (counter) {
		case 0:
			counter = 1;
			break;
		case 1:
			counter = 2;
		// case 1 has no break, so it falls through and ends with counter 0.
		default:
			counter = 0;
		}
	}

	public void test_synchronized() {
		synchronized (this) {
			counter++;
		}
	}

	public void test_tryCatch() {
		try {
			Integer.parseInt("x");
		} catch (NumberFormatException e) {
			counter = -1;
		} finally {
			counter++;
		}
	}
}
