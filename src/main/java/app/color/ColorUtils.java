package app.color;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;

/**
 * A ColorUtils class to help with the manipulation of colors.
 */
public class ColorUtils {
    /**
     * Apply an alpha channel to a color.
     *
     * @param color The color to which the alpha is being applied.
     * @param alpha The alpha scale with a range of 0 - 255, applied to the color's own alpha.
     * @return The new color with the applied alpha channel.
     */
    public static int applyAlpha(int color, int alpha) {
        // Scales the color's existing alpha instead of replacing it. Alpha 128 with alpha 255
        // stays 128, and with alpha 128 it becomes 128*128/255 = 64, since integer division
        // truncates. Alpha 0 always gives full transparency.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha / 255));
    }

    /**
     * Resolves the current value stored for an attribute associated with an int-based TypedValue, or returns <code>defaultValue</code> if the attribute could not be resolved.
     *
     * @param context      The theme where the attribute is defined.
     * @param attr         The attribute identifier.
     * @param defaultValue The value that will be returned if the attribute cannot be resolved.
     * @return The resolved value or <code>defaultValue</code> if the attribute cannot be resolved.
     */
    public static int resolveDataOrDefault(Context context, int attr, int defaultValue) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attr);
        // Only a null TypedValue falls back to defaultValue. A resolved attribute returns its raw
        // data field whatever its type.
        return typedValue != null ? typedValue.data : defaultValue;
    }

    /**
     * Resolve the current value stored for an attribute associated with a named color.
     *
     * @param context      The theme where the attribute is defined.
     * @param attr         The attribute identifier.
     * @param defaultValue A string passed to the resolver together with the attribute.
     * @return The resolved color.
     */
    public static int resolveNamedColor(Context context, int attr, String defaultValue) {
        return MaterialAttributes.resolveOrThrow(context, attr, defaultValue);
    }

    /**
     * Resolve the current value stored for an attribute in an android view.
     *
     * @param view The view to resolve the color for.
     * @param attr The attribute identifier.
     * @return The resolved color.
     */
    public static int resolveViewColor(View view, int attr) {
        return MaterialAttributes.resolveOrThrow(view, attr);
    }

    /**
     * Resolve the current value stored for an attribute in the theme of a view. If the attribute cannot be resolved, return a default value.
     *
     * @param view         The view to resolve the color for.
     * @param attr         The attribute identifier.
     * @param defaultValue The value to be returned if the attribute cannot be resolved.
     * @return The resolved color or the <code>defaultValue</code> if the attribute cannot be resolved.
     */
    public static int resolveViewColorOrDefault(View view, int attr, int defaultValue) {
        // Goes through the view's Context and resolveDataOrDefault, not the view resolver that
        // resolveViewColor uses.
        return resolveDataOrDefault(view.getContext(), attr, defaultValue);
    }

    /**
     * Determine if a provided color is a light color.
     *
     * @param color The color to check.
     * @return True if the provided color is a light color, false otherwise.
     */
    public static boolean isLight(int color) {
        // A color int of 0 is never light, whatever its luminance. Otherwise luminance must be
        // strictly above 0.5.
        return (color != 0) && (androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5);
    }

    /**
     * Overlays color2 on top of color1.
     *
     * @param color1 Color 1 - the lower level color.
     * @param color2 Color 2 - the higher level color.
     * @return The overlayed color integer.
     */
    public static int overlay(int color1, int color2) {
        // color2 is passed first as the upper layer. Swapping the arguments would put color1 on
        // top.
        return androidx.core.graphics.ColorUtils.compositeColors(color2, color1);
    }

    /**
     * Blends Color1 with Color2 with a given ratio.
     *
     * @param color1 The first color to be blended.
     * @param color2 The second color to be blended.
     * @param ratio  The blend ratio.
     * @return The overlayed color integer.
     */
    public static int blend(int color1, int color2, float ratio) {
        // The ratio scales color2's own alpha before it is laid over color1. Ratio 0.5 on an
        // opaque color2 gives alpha round(127.5) = 128. The ratio is not clamped here.
        return overlay(color1, androidx.core.graphics.ColorUtils.setAlphaComponent(color2, Math.round(ratio * Color.alpha(color2))));
    }

    /**
     * Blends both of the colors found using an attribute and applies a blend ratio.
     *
     * @param view   The view to resolve the color attributes from.
     * @param attr1  The first attribute to grab the color.
     * @param attr2  The second attribute to grab the color.
     * @param ratio  The blend ratio to apply
     * @return The overlayed color integer.
     */
    public static int blendViewColors(View view, int attr1, int attr2, float ratio) {
        // Both colors are resolved without a default, so a failed attribute is still blended.
        int color1 = resolveViewColor(view, attr1);
        int color2 = resolveViewColor(view, attr2);
        return blend(color1, color2, ratio);
    }
}
