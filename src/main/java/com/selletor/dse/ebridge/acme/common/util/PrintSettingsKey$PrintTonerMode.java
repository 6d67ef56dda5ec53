package com.selletor.dse.ebridge.acme.common.util;

import app.res.StringIds;

/**
 * Enumeration of Toner Mode print settings
 *
 */

public enum PrintSettingsKey$PrintTonerMode {
    /**
     * Each toner mode holds the string resource id for its label.
     */
    BLACK(StringIds.toner_mode_black),
    ERASABLE_BLUE(StringIds.toner_mode_erasable_blue)
    ;

    private int resourceId;
    PrintSettingsKey$PrintTonerMode(final int resourceId) {
        this.resourceId = resourceId;
    }
    public int getResourceId() {
        return this.resourceId;
    }
}
