/*
 * Accepts a device when its model number fits one model pattern, or otherwise when the trailing
 * characters of its serial number reach a fixed lower bound.
 */
package app.fetch;

import com.selletor.dse.ebridge.acme.common.util.MFPDetail;

public class PrinterSsidValidator {


    public static boolean isValidSerial(String serial) {
        if (serial.length() == 13) {
            // For 13 characters, the last five must be four digits and then one ASCII letter or
            // digit. Equal length makes compareTo order the digits numerically, with the last
            // character breaking ties by code (digits, then uppercase, then lowercase). For
            // example, 1031A passes against 10310, while 10309 fails.
            String tempStr = serial.subSequence(serial.length()-5, serial.length()).toString();
            for (int i=0; i<tempStr.length()-1; i++) {
                char character = tempStr.charAt(i);
                if (!('0' <= character && character <= '9')) return false;
            }
            char lastChar = tempStr.charAt(4);
            if (!(('0' <= lastChar && lastChar <= '9') || ('A' <= lastChar && lastChar <= 'Z') || ('a' <= lastChar && lastChar <= 'z'))) return false;
            if (tempStr.compareTo("10310") >= 0) return true;
        } else if (serial.length() == 12) {
            // For 12 characters, the last four must be digits at or above 1031: 1030 fails and
            // 2000 passes. Any other length is rejected.
            String tempStr = serial.subSequence(serial.length()-4, serial.length()).toString();
            for (int i=0; i<tempStr.length(); i++) {
                char character = tempStr.charAt(i);
                if (!('0' <= character && character <= '9')) return false;
            }
            if (tempStr.compareTo("1031") >= 0) return true;
        }
        return false;
    }

    public static boolean isSupportedModel(String modelNumber, String serialNumber) {
        // matches needs the whole model number to fit the pattern, and a match skips the serial
        // check.
        if (modelNumber.matches(MFPDetail.MFPModel.CASPIAN.getPattern())) {
            return true;
        }
        return isValidSerial(serialNumber);
    }
}
