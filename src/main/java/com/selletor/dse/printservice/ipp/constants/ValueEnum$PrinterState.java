package com.selletor.dse.printservice.ipp.constants;

public enum ValueEnum$PrinterState {
    IDLE(3),
    PROCESSING(4),
    STOPPED(5),
    PRINTER_STATE_NOT_RECOGNIZED(-1);

    private final int mStatusCode;

    ValueEnum$PrinterState(final int statusCode) {
        mStatusCode = statusCode;
    }

    /**
     * Codes 3 to 5 map to their states; any other value gives PRINTER_STATE_NOT_RECOGNIZED rather
     * than null.
     */
    public static ValueEnum$PrinterState fromStatusCode(int statusCode) {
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
