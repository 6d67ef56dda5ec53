package com.selletor.dse.ebridge.acme.common.nfc;

/**
 * Used to receive NDEF messages.
 */
public interface NdefReceiver {
    /**
     * Return NDEF data
     * @param data receiving byte data from NFC message
     */
    void onNdefMessage(byte[] data);
}
