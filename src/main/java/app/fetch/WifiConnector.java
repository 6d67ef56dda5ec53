/*
 * Connects the device to a passphrase network by SSID through WifiManager's saved-configuration
 * calls, blocking the calling thread while it waits. connectWifi looks up or adds a saved
 * configuration, leaves the current network, enables the target and polls until it is connected.
 * It reports through onSuccess or onFailure unless it throws. disconnectWifi and findNetworkId
 * match saved networks by quoted SSID.
 */
package app.fetch;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import logging.Logger;

import java.security.InvalidParameterException;
import java.util.Iterator;
import java.util.List;

public class WifiConnector {

    public interface ConnectionCallback {
        void onSuccess();
        void onFailure();
    }

    public static void connectWifi(String ssid, String password, WifiManager wifiManager, ConnectivityManager connManager,
                                   String previousSSID, ConnectionCallback callback) {
        if (ssid.isEmpty()) {
            throw new InvalidParameterException("SSID_CANNOT_BE_EMPTY");
        }

        // Android stores SSIDs and passphrases inside double quotes, and getSSID returns the SSID
        // quoted, so every comparison below uses the quoted form.
        String formattedSSID = String.format("\"%s\"", ssid);
        String formattedPassword = String.format("\"%s\"", password);

        int wifiState = wifiManager.getWifiState();
        // A radio that is still enabling counts as on, since the connection is polled afterwards
        // anyway.
        if (wifiState != WifiManager.WIFI_STATE_ENABLED
                && wifiState !=  WifiManager.WIFI_STATE_ENABLING){
            // Wi-Fi is not enabled: report failure and stop
            callback.onFailure();
            return;
        }

        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int connectedNetworkId = -1;
        if (wifiInfo != null) {
            connectedNetworkId = wifiInfo.getNetworkId();
        }

        // The connection work is skipped only when already connected to this SSID, compared
        // case-insensitively. A null wifiInfo counts as not connected.
        if (wifiInfo == null || !formattedSSID.equalsIgnoreCase(wifiInfo.getSSID())
                || (formattedSSID.equalsIgnoreCase(wifiInfo.getSSID()) && !networkInfo.isConnected())){

            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = formattedSSID;
            conf.preSharedKey = formattedPassword;

            // An existing saved configuration is reused as it is. conf, with this password, is
            // added only when no saved network matches.
            int networkId = findNetworkId(wifiManager, formattedSSID);
            if (networkId == -1) {
                networkId = wifiManager.addNetwork(conf);
                Logger.d("Added network with ssid: %s", ssid);
            }

            if (networkId != -1) {

                // If the saved network is the current one and already connected, nothing more is
                // done and success follows.
                if (connectedNetworkId != networkId || !networkInfo.isConnected()) {

                    // disconnect
                    if (connectedNetworkId != networkId) {
                        String disconnectedSSID = wifiInfo != null ? wifiInfo.getSSID() : null;
                        boolean disconnected;

                        // previousSSID must already be quoted to match a saved network. When it
                        // matches, that network is disconnected and also removed from the saved
                        // list. The result only drives logging; enabling goes ahead either way.
                        if (previousSSID != null && !previousSSID.isEmpty()) {
                            disconnected = disconnectWifi(wifiManager, connManager, previousSSID);
                        } else {
                            disconnected = wifiManager.disconnect();
                        }

                        if (disconnected) {
                            Logger.d("Disconnected from network with ssid: %s", disconnectedSSID);
                        }
                    }

                    // Passing true disables the other saved networks so the system tries this one.
                    boolean enabled = wifiManager.enableNetwork(networkId, true);

                    if (enabled) {
                        long connectingTime = System.currentTimeMillis();

                        wifiInfo = wifiManager.getConnectionInfo();
                        networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        int newConnectedNetworkId = -1;

                        if (wifiInfo != null) {
                            newConnectedNetworkId = wifiInfo.getNetworkId();
                        }

                        // Polls every 5 seconds and checks elapsed time before each sleep. Checks
                        // at about 0, 5, 10, 15 and 20 s lead to a sleep, and the check at 25 s
                        // reports failure.
                        while (newConnectedNetworkId != networkId || !networkInfo.isConnected()) {

                            newConnectedNetworkId = wifiInfo != null ? wifiInfo.getNetworkId() : -1;

                            try {
                                long currTime = System.currentTimeMillis();
                                int timeout = 25000;

                                // Give up once the timeout has passed
                                if (currTime - connectingTime >= timeout) {
                                    Logger.logMessage("Failed to connect");
                                    callback.onFailure();
                                    return;
                                }
                                Thread.sleep(5000);
                                wifiInfo = wifiManager.getConnectionInfo();
                                networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            } catch (InterruptedException e) {
                                // An interrupt does not cancel the attempt; polling continues
                                // against the wall-clock timeout.
                                Logger.logThrowable(e);
                            }
                        }

                        Logger.d("Connected to network with ssid: %s", ssid);

                    } else {
                        // did not enable
                        callback.onFailure();
                        return;
                    }
                }

            } else {
                // connect failed
                callback.onFailure();
                return;

            }
        }
        callback.onSuccess();
    }

    public static boolean disconnectWifi(WifiManager wifiManager, ConnectivityManager connManager, String formattedSSID) {

        boolean disconnect = false;

        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Acts only while Wi-Fi is connected and the SSID has a saved configuration. After
        // disconnecting, that entry is disabled and removed, and only the disconnect result is
        // returned.
        if (networkInfo.isConnected()) {
            int netID = WifiConnector.findNetworkId(wifiManager, formattedSSID);
            if (netID != -1) {
                disconnect = wifiManager.disconnect();
                wifiManager.disableNetwork(netID);
                wifiManager.removeNetwork(netID);
            }
        }

        return disconnect;
    }

    /**
     * Finds network ID for the provided SSID
     *
     * @param wifiManager  - WifiManager
     * @param formattedSSID   SSID which formatted with surrounding quotes
     * @return netID   network ID.  If network ID cannot be found, returns -1
     */
    private static int findNetworkId(WifiManager wifiManager, String formattedSSID) {

        if (formattedSSID.isEmpty()) {
            throw new IllegalArgumentException("formattedSSID cannot be empty");
        }

        int netID = -1;

        // getConfiguredNetworks can return null, for example while Wi-Fi is off, which gives -1.
        // When entries repeat, the first case-insensitive match wins.
        List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
        if (wifiList != null) {
            for (WifiConfiguration wifi : wifiList) {
                if (wifi.SSID.equalsIgnoreCase(formattedSSID)) {
                    netID = wifi.networkId;
                    break;
                }
            }
        }
        return netID;

    }

}
