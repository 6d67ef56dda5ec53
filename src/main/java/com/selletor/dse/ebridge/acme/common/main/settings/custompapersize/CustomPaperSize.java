package com.selletor.dse.ebridge.acme.common.main.settings.custompapersize;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A paper size defined by the user. The definitions are kept as a JSON array in the preference
 * "CustomPaperSizes"; whether a size is offered for printing is the boolean preference under its
 * preference key.
 */
public class CustomPaperSize {
    public static final String PREFERENCE = "CustomPaperSizes";
    public static final int UNIT_INCH = 0;
    public static final int UNIT_MM = 1;

    public String name;
    public double width;
    public double height;
    /** {@link #UNIT_INCH} or {@link #UNIT_MM}. */
    public int unit;

    public CustomPaperSize(String name, double width, double height, int unit) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.unit = unit;
    }

    /** For example "Poster (200 x 300 mm)". */
    public String getLabel() {
        // Locale.ENGLISH keeps the label the same in every device language.
        return String.format(Locale.ENGLISH, "%s (%s x %s %s)", name, format(width), format(height),
                unit == UNIT_INCH ? "in" : "mm");
    }

    /**
     * The key is built from the name, so changing name detaches the size from its on/off
     * preference.
     */
    public String getPreferenceKey() {
        return "CustomPaperSize_" + name;
    }

    private static String format(double value) {
        // Whole numbers drop the ".0": 200.0 gives "200", 8.5 gives "8.5".
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }

    /** All user-defined sizes, in the order they were defined. */
    public static Set<CustomPaperSize> load(SharedPreferences prefs) {
        // CustomPaperSize has no equals, so the set removes no duplicates; it only keeps the
        // stored order.
        Set<CustomPaperSize> sizes = new LinkedHashSet<>();
        // A malformed entry or a missing field ends the loop: the sizes read before it are
        // returned and the rest are left out.
        try {
            // A missing preference reads as an empty array.
            JSONArray array = new JSONArray(prefs.getString(PREFERENCE, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                sizes.add(new CustomPaperSize(o.getString("name"), o.getDouble("width"),
                        o.getDouble("height"), o.getInt("unit")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sizes;
    }

    /** The user-defined sizes that are switched on for printing. */
    public static Set<CustomPaperSize> loadEnabled(SharedPreferences prefs) {
        Set<CustomPaperSize> sizes = new LinkedHashSet<>();
        for (CustomPaperSize size : load(prefs)) {
            // An unset key counts as off, so a newly added size is not offered until it is
            // switched on.
            if (prefs.getBoolean(size.getPreferenceKey(), false)) {
                sizes.add(size);
            }
        }
        return sizes;
    }

    /**
     * A new size needs a name no stored size has (the name makes its preference key) and a
     * width and height above zero.
     */
    public static boolean isValid(String name, double width, double height, SharedPreferences prefs) {
        // name must not be null. The check uses the trimmed name, so " A4 " is tested as
        // "CustomPaperSize_A4".
        return !name.trim().isEmpty() && find("CustomPaperSize_" + name.trim(), prefs) == null && width > 0 && height > 0;
    }

    /** Stores the size after the ones already defined. */
    public static void add(CustomPaperSize size, SharedPreferences prefs) {
        Set<CustomPaperSize> sizes = load(prefs);
        // Added last, because load keeps the stored order.
        sizes.add(size);
        save(sizes, prefs);
    }

    /** Drops the stored size of this name and its on/off preference. */
    public static void remove(CustomPaperSize size, SharedPreferences prefs) {
        Set<CustomPaperSize> sizes = load(prefs);
        // Matched by key (that is, by name), because the set has no equals to match on.
        sizes.removeIf(s -> s.getPreferenceKey().equals(size.getPreferenceKey()));
        save(sizes, prefs);
        // Dropping the flag means a later size with the same name starts switched off.
        prefs.edit().remove(size.getPreferenceKey()).commit();
    }

    private static void save(Set<CustomPaperSize> sizes, SharedPreferences prefs) {
        JSONArray array = new JSONArray();
        try {
            for (CustomPaperSize size : sizes) {
                // JSONObject.put throws for a NaN or infinite double; the loop then stops and only
                // the entries before it are saved.
                array.put(new JSONObject().put("name", size.name).put("width", size.width)
                        .put("height", size.height).put("unit", size.unit));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // commit writes synchronously, so a load right after sees the new array.
        prefs.edit().putString(PREFERENCE, array.toString()).commit();
    }

    /** The size stored under the preference key, or null. */
    public static CustomPaperSize find(String key, SharedPreferences prefs) {
        // Each call parses the whole stored array again.
        for (CustomPaperSize size : load(prefs)) {
            if (size.getPreferenceKey().equals(key)) {
                return size;
            }
        }
        return null;
    }
}
