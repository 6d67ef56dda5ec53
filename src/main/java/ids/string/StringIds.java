/*
 * Holds a single string resource id as a compile-time int constant.
 */
package ids.string;

public final class StringIds {
   public static final int stringResId = 2131755126;
}
