package com.selletor.dse.printservice.ipp.constants;

public enum ValueEnum$Orientation {
    PORTRAIT(3),
    LANDSCAPE(4),
    REVERSE_LANDSCAPE(5),
    REVERSE_PORTRAIT(6),
    ORIENTATION_NOT_RECOGNIZED(-1);

    private final int mStatusCode;

    ValueEnum$Orientation(final int statusCode) {
        mStatusCode = statusCode;
    }

    /**
     * Codes 3 to 6 map to the matching constant; any other value gives ORIENTATION_NOT_RECOGNIZED
     * rather than null.
     */
    public static ValueEnum$Orientation fromStatusCode(int statusCode) {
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
