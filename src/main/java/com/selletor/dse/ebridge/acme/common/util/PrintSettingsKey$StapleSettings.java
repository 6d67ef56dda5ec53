package com.selletor.dse.ebridge.acme.common.util;

import app.res.StringIds;

public enum PrintSettingsKey$StapleSettings {
    /**
     * Each staple position holds the string resource id for its label. Constant names are in mixed
     * case.
     */
    None(StringIds.staple_none),
    TopLeft(StringIds.staple_top_left),
    TopRight(StringIds.staple_top_right),
    DualTop(StringIds.staple_dual_top),
    DualLeft(StringIds.staple_dual_left);
    private int resourceId;

    PrintSettingsKey$StapleSettings(final int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return this.resourceId;
    }
}
