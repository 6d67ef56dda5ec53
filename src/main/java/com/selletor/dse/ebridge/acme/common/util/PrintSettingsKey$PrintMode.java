package com.selletor.dse.ebridge.acme.common.util;

import app.res.StringIds;

/**
 * Enumeration of Print Mode print settings
 *
 */

public enum PrintSettingsKey$PrintMode {
    /**
     * Each print mode holds the string resource id for its displayed name.
     */
    NORMAL(StringIds.print_mode_normal),
    HOLD(StringIds.print_mode_hold),

    PRIVATE(StringIds.print_mode_private),

    ANYWHERE(StringIds.print_mode_anywhere)
    ;

    private int resourceId;
    PrintSettingsKey$PrintMode(final int resourceId) {
        this.resourceId = resourceId;
    }
    public int getResourceId() {
        return this.resourceId;
    }
}
