/*
 * Probes one network address for a print or scan device and returns it once the discovery callback
 * reports it ready, so it can run as a Callable on an executor. call() tries a device lookup over
 * plain HTTP, then over HTTPS, then a full printer discovery over HTTP. After the first attempt
 * that reports success, it blocks on connectedLatch. onDeviceReady, which comes through the
 * callback, stores the device and releases the latch, and call() then returns that device. A
 * failed lookup or an interruption is logged, and call() returns null.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import app.evlatra.AppUtils;
import logging.Logger;

import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;
import com.selletor.dse.ebridge.acme.common.ws.RequestException;
import com.selletor.dse.ebridge.acme.common.ws.ResponseException;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class DeviceProbeTask implements Callable<MFPDevice>, BaseDiscoveryFragment.DiscoveryCallback {

    String address;
    private final MFPDevice.Type type;
    private MFPDevice device;
    /**
     * Count of one: the first onDeviceReady releases call(), and later calls only replace device.
     */
    CountDownLatch connectedLatch = new CountDownLatch(1);

    public DeviceProbeTask(String address, MFPDevice.Type type) {
        this.address = address;
        this.type = type;
    }

    @Override
    public MFPDevice call() {

        MFPDevice result = null;

        try {
            boolean isPrinter = true;
            // Only SCANNER makes this a scan probe; every other type is probed as a printer.
            switch(type) {
                case SCANNER:
                    isPrinter = false;
            }

            String url = "http://" + this.address;
            DPWSRequester requester = BaseDiscoveryFragment.createRequester(url, isPrinter);
            MFPDevice finder = BaseDiscoveryFragment.findDevice(url, requester, isPrinter);
            // A successful probe is followed by a wait for onDeviceReady, which supplies the
            // result. If the callback never comes, call() blocks forever.
            boolean foundHttp = BaseDiscoveryFragment.acceptSupportedDevice(finder, false, this);

            if (!foundHttp) {
                // Do the search again for https
                url = "https://" + this.address;
                requester = BaseDiscoveryFragment.createRequester(url, isPrinter);
                finder = BaseDiscoveryFragment.findDevice(url, requester, isPrinter);
                boolean foundHttps = BaseDiscoveryFragment.acceptSupportedDevice(finder, true, this);

                if(!foundHttps){
                    url = "http://" + this.address;
                    requester = BaseDiscoveryFragment.createRequester(url, isPrinter);
                    // Last attempt, made only after both lookups fail: a full discovery over plain
                    // HTTP; false here returns null without waiting on the latch.
                    boolean foundAllUrls = BaseDiscoveryFragment.discoverPrinter(url,requester,true,isPrinter, this,null);
                    if(foundAllUrls){
                        connectedLatch.await();
                        result = this.device;
                    }
                }else{
                    connectedLatch.await();
                    result = this.device;
                }
            } else {
                connectedLatch.await();
                result = this.device;
            }
        } catch (IOException | RequestException | ResponseException | InterruptedException e) {
            Logger.logException(e);
        }

        return result;
    }

    @Override
    public void onDeviceReady(MFPDevice device) {
        if (AppUtils.isValidIpv4Address(this.address)) {
            this.address = "http://" + this.address;
        }
        this.device = device;
        // Counting down after the assignment makes the stored device visible to the thread
        // returning from await().
        connectedLatch.countDown();
    }



    @Override
    public void onCertificateHtml(String message) {
    }
}
