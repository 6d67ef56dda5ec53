package com.selletor.dse.printservice.ipp.constants;

public enum ValueEnum$Staple {
    STAPLE_TOP_LEFT(20),
    STAPLE_BOTTOM_LEFT(21),
    STAPLE_DUAL_LEFT(28),
    STAPLE_DUAL_TOP(29),
    STAPLE_NOT_RECOGNIZED(-1);

    private final int mStatusCode;

    ValueEnum$Staple(final int statusCode) {
        mStatusCode = statusCode;
    }

    /**
     * Returns a keyword, not an enum constant. Code 3 gives "none" although no constant has that
     * code. An unknown code comes back as its decimal text, for example 7 gives "7".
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
