/*
 * Groups three layout resource ids as compile-time int constants.
 */
package ids.layout;

public final class LayoutIds {
   public static final int layoutIdFirst = 2130903090;
   public static final int layoutIdSecond = 2130903632;
   public static final int layoutIdThird = 2130903840;
}
