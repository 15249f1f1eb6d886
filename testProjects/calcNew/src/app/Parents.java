/*
 * P() changes; Q and R reach it through implicit super().
 */
package app;

class P {
	P(int size) {
		int k = size;
	}

	P() {
		int k = 0;
		k = k + 2;
	}
}

class Q extends P {
}

class R extends P {
	R() {
	}
}
