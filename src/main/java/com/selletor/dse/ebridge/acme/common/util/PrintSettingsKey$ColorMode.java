package com.selletor.dse.ebridge.acme.common.util;

import app.res.StringIds;

/**
 * Enumeration of Color Mode print settings
 *
 */

public enum PrintSettingsKey$ColorMode {
    /**
     * Each color mode holds the string resource id used to show it.
     */
    AUTO(StringIds.color_mode_auto),
    COLOR(StringIds.color_mode_color),

    GRAYSCALE(StringIds.color_mode_grayscale),

    TWINCOLOR(StringIds.color_mode_twin_color),

    FULLCOLOR(StringIds.color_mode_full_color)
    ;

    private int resourceId;

    PrintSettingsKey$ColorMode(final int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return this.resourceId;
    }
}
