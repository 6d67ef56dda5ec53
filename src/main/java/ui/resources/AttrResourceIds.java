/*
 * Holds two fixed three-element arrays of integer attribute resource IDs and a pair of off/on flag
 * values.
 */
package ui.resources;

public final class AttrResourceIds {

  public final static int[] attrsPrimary = new int[]{
    2130903234,
    2130903578,
    2130903579
  };

  public final static int[] attrsSecondary = new int[]{
    2130903174,
    2130903299,
    2130903937
  };

  public final static int flagOff = 0;

  public final static int flagOn = 1;
}
