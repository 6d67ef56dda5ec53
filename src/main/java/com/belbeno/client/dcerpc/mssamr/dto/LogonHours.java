package com.belbeno.client.dcerpc.mssamr.dto;

/**
 * Logon hours of a SAMR user; UnitsPerWeek tells the unit from the length of the hours bitmap.
 */
public class LogonHours {
    public enum UnitsPerWeek {
        DAYS,
        HOURS,
        MINUTES;

        public static UnitsPerWeek fromLogonHoursLength(int length) {
            // 21 bytes hold 168 bits, one per hour of the week; 1260 bytes hold 10080 bits, one
            // per minute.
            if (length == 1) {
                return DAYS;
            } else if (length == 21) {
                return HOURS;
            } else if (length == 1260) {
                return MINUTES;
            } else {
                // Any other length throws, zero included.
                throw new IllegalArgumentException(String.format("Invalid logonHours length: %d", new Object[]{Integer.valueOf(length)}));
            }
        }
    }
}
