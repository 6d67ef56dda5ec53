/*
 * Turns a Base64-encoded JSON handover payload into a connection to a device, and reports the
 * outcome through HandoverCallback. run() decodes the payload with Gson into
 * NFCWifiHandoverResponse. It then picks either the Wi-Fi Direct details or the infrastructure
 * details, based on allowWifiDirect and whether each section is valid. The Wi-Fi Direct path joins
 * that network through WifiConnector and probes the device only from its success callback, while
 * the infrastructure path probes straight away. connectToMfp checks the address, runs
 * DeviceProbeTask in place and maps a null result to onFailure.
 */
package com.selletor.dse.ebridge.acme.common.nfc;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selletor.dse.ebridge.acme.common.discovery.DeviceProbeTask;
import com.selletor.dse.ebridge.acme.common.discovery.nfc.structures.Infrastructure;
import com.selletor.dse.ebridge.acme.common.discovery.nfc.structures.NFCWifiHandoverResponse;
import com.selletor.dse.ebridge.acme.common.discovery.nfc.structures.WiFiDirect;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;

import logging.Logger;
import app.evlatra.SecurityUtils;
import app.fetch.WifiConnector;

import java.security.InvalidParameterException;

public class HandoverConnectTask implements Runnable {
    private final byte[] payload;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    /**
     * When false, valid Wi-Fi Direct details are ignored and only the infrastructure section is
     * used.
     */
    private final boolean allowWifiDirect;
    private final HandoverCallback callback;
    private final MFPDevice.Type type;
    /**
     * Passed unchanged to WifiConnector.connectWifi and not used on the infrastructure path.
     */
    private final String interfaceName;

    public HandoverConnectTask(byte[] payload,
                               WifiManager wifiManager,
                               ConnectivityManager connectivityManager,
                               boolean allowWifiDirect,
                               MFPDevice.Type type,
                               String interfaceName,
                               HandoverCallback callback) {
        this.payload = payload;
        this.wifiManager = wifiManager;
        this.connectivityManager = connectivityManager;
        this.allowWifiDirect = allowWifiDirect;
        this.callback = callback;
        this.type = type;
        this.interfaceName = interfaceName;
    }

    public interface HandoverCallback {
        /**
         * isWifiDirectNetwork is true only when the probed address came from the Wi-Fi Direct
         * section after that network was joined.
         */
        void onSuccess(MFPDevice mfp, boolean isWifiDirectNetwork);
        void onFailure(String message);
    }

    @Override
    public void run() {

        String payloadStr;
        // Checked before decoding, so a null manager fails even for payloads that would take the
        // infrastructure path, which never uses it.
        if (wifiManager == null) {
            Logger.warn("Invalid wifi manager");
            callback.onFailure("Invalid wifi manager");
            return;
        }

        final NFCWifiHandoverResponse response;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input and Gson throws
            // JsonParseException on bad JSON, and both map to the same failure message; the
            // decoded bytes become a String in the platform default charset.
            payloadStr = new String(Base64.decode(payload, Base64.DEFAULT));
            response = new Gson().fromJson(
                    payloadStr,
                    NFCWifiHandoverResponse.class);
        } catch (IllegalArgumentException | JsonParseException e) {
            Logger.warn("Invalid handover payload");
            callback.onFailure("Failed to retrieve MFP info");
            return;
        }
        // Gson returns null instead of throwing for empty or blank JSON, so an empty payload is
        // caught here.
        if (response == null) {
            Logger.warn("Empty handover payload");
            callback.onFailure("Failed to retrieve MFP info");
            return;
        }

        Logger.debug("%s\n%b", payloadStr, allowWifiDirect);

        // Kept in a variable so the else branch can tell "Wi-Fi Direct allowed but unusable" apart
        // from "Wi-Fi Direct not allowed".
        boolean isValidWifiDirectInfo = WiFiDirect.isValidWifiDirectInfo(response.WiFiDirect);
        if (allowWifiDirect && isValidWifiDirectInfo) {
            // A bad Wi-Fi Direct IP fails the whole handover; there is no fallback to
            // infrastructure in this case.
            if (!SecurityUtils.isValidIpAddress(response.WiFiDirect.IPAddress)) {
                this.callback.onFailure("Failed to retrieve MFP info");
                return;
            }
            try {
                // Connect directly to MFP using the wifi direct network
                WifiConnector
                        .connectWifi(
                                response.WiFiDirect.SSID,
                                response.WiFiDirect.Passphrase,
                                wifiManager,
                                connectivityManager,
                                interfaceName,
                                new WifiConnector.ConnectionCallback() {
                                    @Override
                                    public void onFailure() {
                                        Logger.warn("Failed to connect to wifi direct network");
                                        callback.onFailure("Failed to connect to wifi direct network");
                                    }

                                    @Override
                                    public void onSuccess() {
                                        connectToMfp(response.WiFiDirect.IPAddress, type, true);
                                    }
                                });
                // run() ends here, and the outcome is reported only through the
                // ConnectionCallback, whose onSuccess probes the Wi-Fi Direct address.
                return;
            }
            catch (InvalidParameterException ipe) {
                // Try to connect with infrastructure
                if (!Infrastructure.isValidInfrastructureInfo(response.Infrastructure)) {
                    // When connectWifi throws InvalidParameterException and the infrastructure
                    // section is valid, control falls out of the if/else to the infrastructure
                    // probe at the end of run().
                    callback.onFailure("Failed to retrieve MFP info");
                    return;
                }
            }
        } else {
            // notify that the callback has only Infra and that's why it's being used
            if (allowWifiDirect && !isValidWifiDirectInfo) {
                // This onFailure is only a notice and does not return, so the same callback may
                // next get onSuccess, or a second onFailure from the infrastructure checks.
                callback.onFailure("WiFi Direct network not available");
            }

            if (!Infrastructure.isValidInfrastructureInfo(response.Infrastructure)) {
                callback.onFailure("Failed to retrieve MFP info");
                return;
            }

            Logger.debug("Connecting to %s\n", response.Infrastructure.IPAddress);
        }

        // Reached from the else branch or after a failed Wi-Fi Direct attempt, so
        // isWifiDirectNetwork is false here.
        connectToMfp(response.Infrastructure.IPAddress, type, false);
    }

    private void connectToMfp(final String host_ip, final MFPDevice.Type type, boolean isWifiDirectNetwork) {
        Logger.debug("IP address: %s", host_ip);

        if (SecurityUtils.isValidIpAddress(host_ip) == false) {
            Logger.warn("Invalid IP Address");
            callback.onFailure("Failed to retrieve MFP info");
            return;
        } else {
            DeviceProbeTask task = new DeviceProbeTask(host_ip, type);
            // call() runs on the current thread, so whoever called connectToMfp (run() or
            // WifiConnector's callback) waits for the probe; a null device is reported as failure.
            MFPDevice device = task.call();

            if (device != null) {
                Logger.debug("Successfully connected to MFP");
                callback.onSuccess(device, isWifiDirectNetwork);
            } else {
                Logger.warn("Failed to retrieve MFP info");
                callback.onFailure("Failed to retrieve MFP info");
            }
        }
    }
}
