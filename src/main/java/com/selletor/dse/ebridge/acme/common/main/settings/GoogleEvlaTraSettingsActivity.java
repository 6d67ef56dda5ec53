/*
 * Declares an empty class with no fields or methods.
 */
package com.selletor.dse.ebridge.acme.common.main.settings;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class GoogleEvlaTraSettingsActivity {
}
