/*
 * Drives PageRangeActivity under Robolectric against the app's "PreferenceFileName" preferences,
 * which both tests seed and read back through prefs(). open() stores a document length of 10 pages
 * before the activity is built, so every clamping expectation is measured against that bound. The
 * first test reads back what each page field holds after a value is typed into it. The second
 * pauses the activity so that it writes Page_All, Page_Start and Page_End, then resumes and pauses
 * again to check how a reversed range is stored.
 */
package com.selletor.dse.ebridge.acme.common.print;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;

import app.res.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The page range screen: typed pages are kept within the document, and the range is stored. */
@RunWith(RobolectricTestRunner.class)
public class PageRangeTest {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
    }

    private ActivityController<PageRangeActivity> open() {
        // This has to be written before setup so that the activity sees a 10-page limit when it is
        // created. apply() updates the in-memory preferences at once, so the value is already
        // there when the activity reads it.
        prefs().edit().putInt("Max_Doc_Pages", 10).apply();
        return Robolectric.buildActivity(PageRangeActivity.class).setup();
    }

    @Test
    public void typedPagesAreClampedToTheDocument() {
        PageRangeActivity activity = open().get();
        ((RadioButton) activity.findViewById(ViewIds.rangeRadio)).setChecked(true);
        EditText start = activity.findViewById(ViewIds.startPageEdit);
        EditText end = activity.findViewById(ViewIds.endPageEdit);

        // 12 is past the 10-page document and is expected back as 10. The leading zero of "05" is
        // expected to be dropped, and 0 is expected to be raised to the first page, 1.
        end.setText("12");
        assertEquals("10", end.getText().toString());
        end.setText("05");
        assertEquals("5", end.getText().toString());
        start.setText("0");
        assertEquals("1", start.getText().toString());
    }

    @Test
    public void rangeIsStoredOnLeavingAndAReversedOneBecomesAllPages() {
        ActivityController<PageRangeActivity> controller = open();
        PageRangeActivity activity = controller.get();
        ((RadioButton) activity.findViewById(ViewIds.rangeRadio)).setChecked(true);
        ((EditText) activity.findViewById(ViewIds.startPageEdit)).setText("3");
        ((EditText) activity.findViewById(ViewIds.endPageEdit)).setText("7");
        // The range is checked only after pause, because pause is where the stored values are
        // expected to be written.
        controller.pause();
        assertEquals(false, prefs().getBoolean("Page_All", true));
        assertEquals(3, prefs().getInt("Page_Start", 0));
        assertEquals(7, prefs().getInt("Page_End", 0));

        // Start 8 with end 2 is a reversed range, and the end field passes through empty on its
        // way to 2. The stored range is expected to fall back to all pages, 1 to 10.
        controller.resume();
        ((EditText) activity.findViewById(ViewIds.startPageEdit)).setText("8");
        ((EditText) activity.findViewById(ViewIds.endPageEdit)).setText("");
        ((EditText) activity.findViewById(ViewIds.endPageEdit)).setText("2");
        controller.pause();
        assertEquals(1, prefs().getInt("Page_Start", 0));
        assertEquals(10, prefs().getInt("Page_End", 0));
    }
}
