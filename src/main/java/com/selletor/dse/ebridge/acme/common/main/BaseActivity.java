/*
 * Holds app-wide state for the screens: a static application Context, the Firebase analytics
 * instance, and settings from AppUtils.openKeyStore. It also keeps the chosen print and scan
 * devices, their two persistent history caches, a local HTTP server and a device list. All of
 * these are set up in the no-argument onCreate. The caches start null and are built on first use
 * through getRupQueue or getRusQueue. Setting a device can make it current, add it to history, or
 * both; releasing clears that history, drops the current device and sets released.
 */
package com.selletor.dse.ebridge.acme.common.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import app.evlatra.AppUtils;
import app.evlatra.PlistSettingsParser;
import app.discovery.PersistentDeviceCache;
import app.fetch.HttpRequestServer;
import res.AnalyticsIds;
import app.res.StringIds;
import app.res.StyleIds;

import appbase.BaseApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import com.selletor.dse.ebridge.acme.common.mfp.ScanDevice;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public abstract class BaseActivity extends BaseApplication {

    /**
     * Set to the application context in onCreate and null before that, so static readers must run
     * after it.
     */
    public static Context appContext;

    /**
     * Either release method sets it to true, and only setReleased resets it. It does not record
     * which device was released.
     */
    private boolean released = false;
    protected MFPDevice selectedDevice;

    // Printing and Scanning device
    private PrintDevice printDevice;
    private ScanDevice scanDevice;

    // Device DB - One for printing (RUP) and another for scanning (RUS)
    protected PersistentDeviceCache rupQueue, rusQueue;

    protected ActivityTarget activityTarget;

    private HttpRequestServer connection;

    protected PlistSettingsParser settings;

    protected boolean busy = false;
    protected boolean waiting = false;

    /**
     * Starts empty in onCreate. getMfpDevices returns this same list, so changes callers make to
     * it are kept here.
     */
    private ArrayList<MFPDevice> mfpDevices;
    private String deviceName = "";

    private Tracker printDialog;

    /**
     * Static, so one instance is shared. onCreate creates it only while it is null, so the
     * collection flag is applied only at first creation.
     */
    public static FirebaseAnalytics analytics;
    public AsyncTask<Void, Void, String> task;

    /**
     * Logs a "print" event only once analytics exists, and fileType must then be non-null. The
     * image test runs first: "photo.jpg" gives APS-JPEG, "report.pdf" gives APS-PDF, and
     * "a.jpg.pdf" gives APS-JPEG. Any other type logs the event with no content type.
     */
    public static void sendPrintAnalytics(String fileType) {
        Bundle params;

        params = new Bundle();

        if (analytics != null) {
            if (fileType.contains("png") || fileType.contains("jpg") || fileType.contains("jpeg") || fileType.contains("Image")) {
                params.putString("Print_Content_Type", "APS-JPEG");
            } else if (fileType.contains("pdf")) {
                params.putString("Print_Content_Type", "APS-PDF");
            }

            analytics.logEvent("print", params);
        }

    }

    public void releasePrintDevice() {
        // getRupQueue builds the cache if needed, so this works even before any earlier use.
        getRupQueue().clear();
        printDevice = null;

        released = true;
    }

    public void releaseScanDevice() {
        getRusQueue().clear();
        scanDevice = null;

        released = true;
    }

    /**
     * Clears the settings file every screen of the app reads, "PreferenceFileName".
     */
    public void resetPreferences() {
        getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public ActivityTarget getActivityTarget() {
        return this.activityTarget;
    }

    public boolean isReleased() {
        return released;
    }

    public ArrayList<MFPDevice> getMfpDevices() {
        return mfpDevices;
    }

    public String getDeviceName() {
        return deviceName;
    }


    /**
     * Creates the tracker once, on first call. Being synchronized, concurrent first calls still
     * make only one. canPrint selects trackingIdAlt, otherwise trackingId is used, and the app
     * version is set to the device name.
     */
    public synchronized Tracker getPrintDialog() {
        if (printDialog == null) {
            GoogleAnalytics factory = GoogleAnalytics.getInstance(this);
            if (PlatformEnvironment.getInstance().canPrint()) {
                printDialog = factory.newTracker(AnalyticsIds.trackingIdAlt);
            } else {
                printDialog = factory.newTracker(AnalyticsIds.trackingId);

            }
            printDialog.setAppVersion(AppUtils.getDeviceName());
        }

        return printDialog;
    }

    public HttpRequestServer getConnection() {
        return this.connection;
    }

    /**
     * Get the persisted settings params
     * @return the plist settings params
     */
    public PlistSettingsParser getSettings() {
        return this.settings;
    }

    public PrintDevice getPrintDevice() {
        return printDevice;
    }

    /**
     * initRupQueue's own null check means repeated calls create only one cache.
     */
    public PersistentDeviceCache getRupQueue() {
        if (rupQueue == null) initRupQueue();
        return rupQueue;
    }

    public PersistentDeviceCache getRusQueue() {
        if (rusQueue == null) initRusQueue();
        return rusQueue;
    }

    public ScanDevice getScanDevice() {
        return scanDevice;
    }

    public MFPDevice getSelectedDevice() {
        return selectedDevice;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        BaseActivity.appContext = getApplicationContext();
        SharedPreferences preferences = getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
        // Analytics collection stays off unless the preference under analyticsEnabledKey is true.
        boolean flag = preferences.getBoolean(getString(StringIds.analyticsEnabledKey), false);
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
            analytics.setAnalyticsCollectionEnabled(flag);
        }
        setTheme(StyleIds.styleId);

        settings = AppUtils.openKeyStore(this);

        // Devices and caches are reset to null here. The caches are rebuilt lazily by their
        // getters.
        printDevice = null;
        scanDevice = null;

        rupQueue = null;
        rusQueue = null;

        mfpDevices = new ArrayList<MFPDevice>();

        // If the local address cannot be resolved, the exception is printed and connection stays
        // null, so getConnection can return null.
        try {
            if (connection == null) {
                connection = new HttpRequestServer(InetAddress.getByName(AppUtils.getLocalIpAddress()));
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

    }

    public void initRupQueue() {
        if (rupQueue == null) {
            // notifyRestored runs once, right after the cache is first created.
            rupQueue = new PersistentDeviceCache(this, "rup", 5);
            rupQueue.notifyRestored();
        }
    }

    public void initRusQueue() {
        if (rusQueue == null) {
            rusQueue = new PersistentDeviceCache(this, "rus", 5);
            rusQueue.notifyRestored();
        }
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void setReleased(boolean released){
        this.released = released;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * With isFromHistory true the current print device is left unchanged. With savePersistent true
     * the device is added to the print history, so both flags true only records history. A device
     * that is not a PrintDevice throws ClassCastException.
     */
    public void setPrintDevice(MFPDevice printDevice,boolean savePersistent,boolean isFromHistory) {
        if (!isFromHistory)
            this.printDevice = (PrintDevice) printDevice;
        if (savePersistent)
            getRupQueue().putDevice((PrintDevice) printDevice);
    }

    /**
     * Follows the same flag rules as setPrintDevice, using the scan device, the scan history and
     * the ScanDevice cast.
     */
    public void setScanDevice(MFPDevice scanDevice, boolean savePersistent,boolean isFromHistory) {
        if (!isFromHistory)
            this.scanDevice = (ScanDevice) scanDevice;
        if (savePersistent)
            getRusQueue().putDevice((ScanDevice) scanDevice);
    }

    public void setSelectedDevice(MFPDevice selectedDevice) {
        this.selectedDevice = selectedDevice;
    }
}
