package com.selletor.dse.ebridge.acme.common.util;

import app.res.StringIds;

/**
 * Enumeration of Print Settings Option 'Twin Color'
 *
 */

public enum PrintSettingsKey$TwinColorMode {
    /**
     * Each twin-color option holds the string resource id for its displayed color name.
     */
    RED(StringIds.twin_color_red),
    GREEN(StringIds.twin_color_green),

    BLUE(StringIds.twin_color_blue),

    CYAN(StringIds.twin_color_cyan),

    MAGENTA(StringIds.twin_color_magenta),

    YELLOW(StringIds.twin_color_yellow),

    WHITE(StringIds.twin_color_white)
    ;

    private int resourceId;
    PrintSettingsKey$TwinColorMode(final int resourceId) {
        this.resourceId = resourceId;
    }
    public int getResourceId() {
        return this.resourceId;
    }
}
