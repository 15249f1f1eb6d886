/*
 * Loops with two for updaters and a do-while, same in both.
 */
package app;

class Loops {
	void forTwoUpdaters() {
		for (int i = 0; i < 3; i++, tick()) {
			i = i + 0;
		}
	}

	void doWhile() {
		int i = 0;
		do {
			i++;
		} while (i < 3);
	}

	void tick() {
	}
}
