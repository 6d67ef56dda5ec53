/*
 * One int constant; as a compile-time literal it is inlined into every caller.
 */
package app.res;

public final class DimenIds {

	public static final int resId = 0x7f060094;
}
