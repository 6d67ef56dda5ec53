/*
 * Checks PaperSizeMatcher, which holds a unit, a dimension name and optional inclusive bounds,
 * against CustomPaperSize values given in millimetres or in inches. It also checks that two
 * matchers built from equal arguments count as one in a HashSet. The second test seeds the shared
 * preferences with a JSON list of two sizes and one switch key. It then loads all sizes, loads
 * only the switched-on ones, and looks a size up by its preference key.
 */
package com.selletor.dse.ebridge.acme.common.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.print.PaperSizeMatcher;

import com.selletor.dse.ebridge.acme.common.main.settings.custompapersize.CustomPaperSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Which user-defined paper sizes a device family accepts, and which ones are offered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaperSizeMatchingTest {

    @Test
    public void rangeIsCheckedInTheRuleUnitsWithInclusiveBounds() {
        PaperSizeMatcher widthMm = new PaperSizeMatcher("mm", "Width", 100.0, 297.0);
        // 297 mm sits exactly on the upper bound and matches, while 298 mm is one past it and does
        // not.
        assertTrue(widthMm.matches(new CustomPaperSize("a", 297, 50, CustomPaperSize.UNIT_MM)));
        assertFalse(widthMm.matches(new CustomPaperSize("b", 298, 50, CustomPaperSize.UNIT_MM)));
        // 8.5 in = 215.9 mm; 12 in = 304.8 mm
        assertTrue(widthMm.matches(new CustomPaperSize("c", 8.5, 50, CustomPaperSize.UNIT_INCH)));
        assertFalse(widthMm.matches(new CustomPaperSize("d", 12, 50, CustomPaperSize.UNIT_INCH)));

        // A null lower bound leaves the height open below. 431.8 mm is exactly 17 in, so it
        // matches, while 18 in is past the bound.
        PaperSizeMatcher heightInch = new PaperSizeMatcher("inch", "Height", null, 17.0);
        assertTrue(heightInch.matches(new CustomPaperSize("e", 999, 431.8, CustomPaperSize.UNIT_MM)));
        assertFalse(heightInch.matches(new CustomPaperSize("f", 1, 18, CustomPaperSize.UNIT_INCH)));

        Set<PaperSizeMatcher> rules = new HashSet<>();
        rules.add(new PaperSizeMatcher("mm", "Width", 100.0, 297.0));
        rules.add(widthMm);
        // The set keeps one entry only if equals and hashCode treat matchers with the same unit,
        // dimension and bounds as the same matcher.
        assertEquals(1, rules.size());
    }

    @Test
    public void onlySwitchedOnSizesAreOfferedAndFoundByKey() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
        // Only Card gets a CustomPaperSize_Card switch, so Poster is stored but never enabled.
        // Card is stored with unit 0, and its label is expected in inches.
        prefs.edit().putString(CustomPaperSize.PREFERENCE,
                "[{name:'Poster',width:200,height:300,unit:1},{name:'Card',width:4,height:6.5,unit:0}]")
                .putBoolean("CustomPaperSize_Card", true).apply();

        assertEquals(2, CustomPaperSize.load(prefs).size());
        Set<CustomPaperSize> enabled = CustomPaperSize.loadEnabled(prefs);
        assertEquals(1, enabled.size());
        CustomPaperSize card = enabled.iterator().next();
        assertEquals("Card (4 x 6.5 in)", card.getLabel());
        assertEquals(6.5, CustomPaperSize.find("CustomPaperSize_Card", prefs).height, 0);
        // A key with no matching stored size gives null rather than throwing.
        assertNull(CustomPaperSize.find("CustomPaperSize_None", prefs));
    }
}
