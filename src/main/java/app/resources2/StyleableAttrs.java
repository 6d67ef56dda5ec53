/*
 * Holds static tables of attribute ids for several styleables, plus fixed positions into two of
 * them. The index constants name slots in fragmentAttrs (0 to 2, matching its three entries) and
 * fragmentContainerAttrs (0 and 1, matching its two). Changing the order or length of those arrays
 * therefore requires updating the matching indices. Every value is assigned once in the static
 * initializer.
 */
package app.resources2;

/**
 * Attribute arrays of styleables and the indices of single attributes in them.
 */
public final class StyleableAttrs {
	public static final int fragmentNameIndex;

	public static final int fragmentIdIndex;

	public static final int fragmentTagIndex;

	public static final int fragmentContainerNameIndex;

	public static final int fragmentContainerTagIndex;

	public static final int[] colorItemAttrs;

	public static final int[] fontFamilyAttrs;

	public static final int[] fontFamilyFontAttrs;

	public static final int[] fragmentAttrs;

	public static final int[] fragmentContainerAttrs;

	public static final int[] gradientColorAttrs;

	public static final int[] gradientColorItemAttrs;

	static {
		fragmentNameIndex = 0;
		fragmentIdIndex = 1;
		fragmentTagIndex = 2;
		fragmentContainerNameIndex = 0;
		fragmentContainerTagIndex = 1;
		colorItemAttrs = new int[] {16843173, 16843551, 16844359, 2130903090, 2130903632};
		fontFamilyAttrs = new int[] {2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533};
		fontFamilyFontAttrs = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130903525, 2130903534, 2130903535, 2130903536, 2130904204};
		fragmentAttrs = new int[] {16842755, 16842960, 16842961};
		fragmentContainerAttrs = new int[] {16842755, 16842961};
		gradientColorAttrs = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
		gradientColorItemAttrs = new int[] {16843173, 16844052};
	}
}
