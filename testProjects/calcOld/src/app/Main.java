/*
 * Main root of calcOld, calling Calc.compute as calcNew does.
 */
package app;

public class Main {
	public static void main(String[] args) {
		Calc.compute();
	}
}
