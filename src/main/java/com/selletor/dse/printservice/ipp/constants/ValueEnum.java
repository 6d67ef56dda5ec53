/*
 * Maps integer codes of three print attributes to names. Orientation and PrinterState turn a code
 * into an enum constant, falling back to a NOT_RECOGNIZED constant with code -1, and render it
 * with toString. Staple instead turns a code straight into a keyword string.
 */
package com.selletor.dse.printservice.ipp.constants;

/**
 * IPP enum values (orientation, printer state, staple) with their status codes.
 */
public class ValueEnum {

    public enum Orientation {
        PORTRAIT(3),
        LANDSCAPE(4),
        REVERSE_LANDSCAPE(5),
        REVERSE_PORTRAIT(6),
        ORIENTATION_NOT_RECOGNIZED(-1);

        private final int mStatusCode;

        Orientation(final int statusCode) {
            mStatusCode = statusCode;
        }

        /**
         * Any code outside 3 to 6 gives ORIENTATION_NOT_RECOGNIZED, so
         * fromStatusCode(7).getStatusCode() is -1. Each constant's own code, -1 included, maps
         * back to that constant.
         */
        public static Orientation fromStatusCode(int statusCode) {
            switch (statusCode) {
                case 3:
                    return PORTRAIT;

                case 4:
                    return LANDSCAPE;

                case 5:
                    return REVERSE_LANDSCAPE;

                case 6:
                    return REVERSE_PORTRAIT;

                default:
            }

            return ORIENTATION_NOT_RECOGNIZED;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        @Override
        public String toString() {
            // Known codes give the constant's name with underscores; the fallback text uses spaces
            // instead.
            switch (mStatusCode) {
                case 3:
                    return "PORTRAIT";

                case 4:
                    return "LANDSCAPE";

                case 5:
                    return "REVERSE_LANDSCAPE";

                case 6:
                    return "REVERSE_PORTRAIT";

                default:
            }

            return "ORIENTATION NOT RECOGNIZED";
        }
    }

    public enum PrinterState {
        IDLE(3),
        PROCESSING(4),
        STOPPED(5),
        PRINTER_STATE_NOT_RECOGNIZED(-1);

        private final int mStatusCode;

        PrinterState(final int statusCode) {
            mStatusCode = statusCode;
        }

        /**
         * Codes other than 3, 4 and 5 give PRINTER_STATE_NOT_RECOGNIZED.
         */
        public static PrinterState fromStatusCode(int statusCode) {
            switch (statusCode) {
                case 3:
                    return IDLE;

                case 4:
                    return PROCESSING;

                case 5:
                    return STOPPED;

                default:
            }

            return PRINTER_STATE_NOT_RECOGNIZED;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        @Override
        public String toString() {
            switch (mStatusCode) {
                case 3:
                    return "IDLE";

                case 4:
                    return "PROCESSING";

                case 5:
                    return "STOPPED";

                default:
            }

            return "PRINTER STATE NOT RECOGNIZED";
        }
    }

    /**
     * Unlike the other two, Staple keeps Enum's default toString, so a constant prints as its
     * name, such as STAPLE_TOP_LEFT.
     */
    public enum Staple {
        STAPLE_TOP_LEFT(20),
        STAPLE_BOTTOM_LEFT(21),
        STAPLE_DUAL_LEFT(28),
        STAPLE_DUAL_TOP(29),
        STAPLE_NOT_RECOGNIZED(-1);

        private final int mStatusCode;

        Staple(final int statusCode) {
            mStatusCode = statusCode;
        }

        /**
         * Returns a keyword string, not a constant. 3 gives "none" though no constant holds 3, and
         * the four staple codes give their hyphenated keywords. Any other code comes back as its
         * decimal text, so 50 gives "50" and -1 gives "-1".
         */
        public static String fromStatusCode(int statusCode) {
            switch (statusCode) {
                case 3:
                    return "none";

                case 20:
                    return "staple-top-left";

                case 21:
                    return "staple-bottom-left";

                case 28:
                    return "staple-dual-left";

                case 29:
                    return "staple-dual-top";

                default:
            }

            return Integer.toString(statusCode);
        }

        public int getStatusCode() {
            return mStatusCode;
        }
    }
}
