/*
 * Four int literal constants, each inlined at compile time into any class using it.
 */
package app.res;

public final class LayoutIds2 {

	public static final int layoutIdA = 0x7f0c0001;

	public static final int layoutIdB = 0x7f0c0003;

	public static final int layoutIdC = 0x7f0c0007;

	public static final int layoutIdD = 0x7f0c0008;
}
