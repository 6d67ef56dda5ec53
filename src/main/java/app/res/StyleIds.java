/*
 * One int literal constant, inlined at compile time into any class reading it.
 */
package app.res;

public final class StyleIds {

	public static final int styleId = 0x7f110009;
}
