/*
 * Holds three fixed integer resource IDs as named constants.
 */
package ui.resources;

public final class ThemeResourceIds {

  public final static int id1 = 2131034171;

  public final static int id2 = 2131034176;

  public final static int id3 = 2131034181;
}
