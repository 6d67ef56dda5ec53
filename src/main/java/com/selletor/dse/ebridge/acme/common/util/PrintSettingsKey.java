/*
 * Groups the values the UI can offer for several print settings, one enum per setting. Each
 * constant is paired with the string resource id that displays it, and that id is the only data a
 * constant holds.
 */
package com.selletor.dse.ebridge.acme.common.util;

import app.res.StringIds;

/**
 * Keys of the print settings: each nested enum lists the values of one setting with the string
 * resource id that shows it.
 */
public final class PrintSettingsKey {

    /**
     * Enumeration of Color Mode print settings
     *
     */

    public static enum ColorMode {
        AUTO(StringIds.color_mode_auto),
        COLOR(StringIds.color_mode_color),

        GRAYSCALE(StringIds.color_mode_grayscale),

        TWINCOLOR(StringIds.color_mode_twin_color),

        FULLCOLOR(StringIds.color_mode_full_color)
        ;

        /**
         * Set once in the constructor and only read through getResourceId; pass it to
         * Context.getString or a TextView's setText to show the value.
         */
        private int resourceId;

        ColorMode(final int resourceId) {
            this.resourceId = resourceId;
        }

        public int getResourceId() {
            return this.resourceId;
        }
    }

    /**
     * Enumeration of Print Mode print settings
     *
     */

    public static enum PrintMode {
        /**
         * The constant names are plain Java identifiers and the screen text comes from the
         * resource id. Renaming a constant leaves the display unchanged but changes name() and
         * valueOf().
         */
        NORMAL(StringIds.print_mode_normal),
        HOLD(StringIds.print_mode_hold),

        PRIVATE(StringIds.print_mode_private),

        ANYWHERE(StringIds.print_mode_anywhere)
        ;

        private int resourceId;
        PrintMode(final int resourceId) {
            this.resourceId = resourceId;
        }
        public int getResourceId() {
            return this.resourceId;
        }
    }

    /**
     * Enumeration of Toner Mode print settings
     *
     */

    public static enum PrintTonerMode {
        /**
         * values() returns constants in declaration order, so a list built from it shows these two
         * toner choices in this order.
         */
        BLACK(StringIds.toner_mode_black),
        ERASABLE_BLUE(StringIds.toner_mode_erasable_blue)
        ;

        private int resourceId;
        PrintTonerMode(final int resourceId) {
            this.resourceId = resourceId;
        }
        public int getResourceId() {
            return this.resourceId;
        }
    }

    public static enum StapleSettings {
        /**
         * The no-staple choice is a constant of its own, listed first, rather than a null setting.
         */
        None(StringIds.staple_none),
        TopLeft(StringIds.staple_top_left),
        TopRight(StringIds.staple_top_right),
        DualTop(StringIds.staple_dual_top),
        DualLeft(StringIds.staple_dual_left);
        private int resourceId;

        StapleSettings(final int resourceId) {
            this.resourceId = resourceId;
        }

        public int getResourceId() {
            return this.resourceId;
        }
    }

    /**
     * Enumeration of Print Settings Option 'Twin Color'
     *
     */

    public static enum TwinColorMode {
        RED(StringIds.twin_color_red),
        GREEN(StringIds.twin_color_green),

        BLUE(StringIds.twin_color_blue),

        CYAN(StringIds.twin_color_cyan),

        MAGENTA(StringIds.twin_color_magenta),

        YELLOW(StringIds.twin_color_yellow),

        WHITE(StringIds.twin_color_white)
        ;

        private int resourceId;
        TwinColorMode(final int resourceId) {
            this.resourceId = resourceId;
        }
        public int getResourceId() {
            return this.resourceId;
        }
    }
}
