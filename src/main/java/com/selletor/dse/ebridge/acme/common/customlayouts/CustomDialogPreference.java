package com.selletor.dse.ebridge.acme.common.customlayouts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

/**
 * A text preference whose dialog is the app's own InputDialogFragment, opened by the settings
 * fragments' onDisplayPreferenceDialog; the value is stored under the preference's key.
 */
public class CustomDialogPreference extends EditTextPreference {

    /**
     * Both constructors only pass through; inflating the preference from XML needs the
     * AttributeSet one.
     */
    public CustomDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDialogPreference(Context context) {
        super(context);
    }
}
