/*
 * Forwards each candidate point that ZXing reports during decoding to the viewfinder through
 * addPossibleResultPoint.
 */
package com.selletor.dse.ebridge.acme.common.zxing.qrcode;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

final class ViewfinderResultPointCallback implements ResultPointCallback
{
    private final ViewfinderView viewfinder;

    ViewfinderResultPointCallback(ViewfinderView viewfinder)
    {
        this.viewfinder = viewfinder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point)
    {
        viewfinder.addPossibleResultPoint(point);
    }
}
