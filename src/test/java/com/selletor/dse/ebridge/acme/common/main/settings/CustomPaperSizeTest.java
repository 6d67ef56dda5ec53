package com.selletor.dse.ebridge.acme.common.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.selletor.dse.ebridge.acme.common.main.settings.custompapersize.CustomPaperSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomPaperSizeTest {

    @Test
    public void newSizeNeedsNameUniqueAndPositiveDimensions() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
        // A name that is only whitespace is rejected.
        assertFalse(CustomPaperSize.isValid(" ", 100, 200, prefs));
        // Width and height must both be above zero; 0 and -1 fail.
        assertFalse(CustomPaperSize.isValid("Poster", 0, 200, prefs));
        assertFalse(CustomPaperSize.isValid("Poster", 100, -1, prefs));
        assertTrue(CustomPaperSize.isValid("Poster", 100, 200, prefs));

        CustomPaperSize poster = new CustomPaperSize("Poster", 100, 200, CustomPaperSize.UNIT_MM);
        CustomPaperSize.add(poster, prefs);
        // "Poster " clashes with the stored "Poster" even with valid dimensions, so names are
        // compared trimmed.
        assertFalse(CustomPaperSize.isValid("Poster ", 50, 60, prefs));
        // A stored size is listed by loadEnabled only once its preference key is true.
        prefs.edit().putBoolean(poster.getPreferenceKey(), true).commit();
        // The label is name, width x height and unit, e.g. "Poster (100 x 200 mm)".
        assertEquals("Poster (100 x 200 mm)", CustomPaperSize.loadEnabled(prefs).iterator().next().getLabel());

        CustomPaperSize.remove(poster, prefs);
        assertTrue(CustomPaperSize.load(prefs).isEmpty());
        // Removing a size also drops its enable key.
        assertFalse(prefs.contains(poster.getPreferenceKey()));
    }
}
