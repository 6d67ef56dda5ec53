package app.resources2;

/**
 * Resource ids of views.
 */
public final class ViewIds {
	/**
	 * Compile-time constants, so callers inline the values and must be recompiled after a change.
	 */
	public static final int dialogId = 0x7f080160;

	public static final int titleId = 0x7f080350;

	public static final int listId = 0x7f0803e2;
}
