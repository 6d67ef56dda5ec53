package com.selletor.dse.ebridge.acme.common.zxing.qrcode;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * The barcode formats the scanner decodes: QR codes only (the scanner is started in QR_CODE_MODE).
 */
final class DecodeFormats
{
    /**
     * An unmodifiable EnumSet, so no caller can change the shared set.
     */
    static final Collection<BarcodeFormat> FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.QR_CODE));

    private DecodeFormats()
    {
    }
}
