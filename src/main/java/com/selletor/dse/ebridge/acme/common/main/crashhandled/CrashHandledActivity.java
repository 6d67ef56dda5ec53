/*
 * Base activity for the app's screens. On creation it may switch the app to English, opens the
 * app's private preferences file, installs a CrashReportHandler as the JVM-wide default uncaught
 * exception handler, and reads the Application object as shared global state; on destruction it
 * removes that handler only if it is still the installed one. Subclasses call initialToolBar after
 * setting their layout to wire the toolbar with either a drawer toggle or an up arrow. Back and
 * the toolbar home item both go to the declared parent activity when one exists. When the UI is
 * hidden or memory runs out, a stored Wi-Fi Direct SSID is marked as disconnecting and that
 * network is dropped.
 */
package com.selletor.dse.ebridge.acme.common.main.crashhandled;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.os.ConfigurationCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.fetch.WifiConnector;
import app.res.StringIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.discovery.DiscoveryButtonActivity;
import com.selletor.dse.ebridge.acme.common.main.ActivityTarget;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.CrashReportHandler;

import logging.Logger;

import java.util.Locale;

/**
 * A base activity that installs a default uncaught exception handler while it exists.
 * It also provides the shared toolbar and side drawer setup, string preference helpers
 * and language handling used by the derived activities.
 */
public class CrashHandledActivity extends AppCompatActivity {

    protected DrawerLayout mDrawer;
    protected Toolbar mToolbar;
    /**
     * Application object cast to BaseActivity; it holds the print device, the scan device and the
     * activity target that are shared across screens.
     */
    protected BaseActivity mGlobalState;
    /**
     * Current action bar workflow, set by initialToolBar and by
     * updateActionBar(ActionBarWorkflow).
     */
    protected Constants.ActionBarWorkflow m_ActionBarWorkflow;
    protected ActivityTarget m_ActivityClassManager;

    /**
     * Null until onCreate opens it; getStringPref and putStringPref key it by the resolved text of
     * a string resource.
     */
    public SharedPreferences m_AppPrefs;

    /**
     * Kept so onDestroy can tell whether the global default handler is still the one this instance
     * installed.
     */
    private Thread.UncaughtExceptionHandler mCrashHandler;

    /**
     * Takes the text before the first comma of the system locale list and switches to English when
     * that text does not contain the current default language code. For example, with fr_FR in
     * that text and a default language of de, the app switches to en; with a default of fr, it is
     * left unchanged.
     */
    private void setDefaultLanguage() {
        Resources systemResources = Resources.getSystem();
        Configuration systemConfiguration = systemResources.getConfiguration();
        String localeStringFull = ConfigurationCompat.getLocales(systemConfiguration).toString().split(",")[0];
        String defaultLanguage = Locale.getDefault().getLanguage();
        if (!localeStringFull.contains(defaultLanguage)) {
            setLanguage("en");
        }
    }

    /**
     * Does nothing for a null or empty SSID. Otherwise it clears NFC-added devices, then
     * disconnects only when the SSID matches the current network and that network reports
     * connected.
     */
    protected void DisconnectFromNetwork(String ssid) {
        if (ssid != null && !ssid.isEmpty()) {

            // NFC-added print and scan devices are dropped from global state before the SSID
            // check, so they are cleared even when the SSID does not match the current network.
            if (mGlobalState.getPrintDevice() != null) {
                if (mGlobalState.getPrintDevice().isAddedThroughNFC()) {
                    mGlobalState.setPrintDevice(null, false, false);
                }
            }

            if (mGlobalState.getScanDevice() != null) {
                if (mGlobalState.getScanDevice().isAddedThroughNFC()) {
                    mGlobalState.setScanDevice(null, false, false);
                }
            }

            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);


            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // A match on either the connection info SSID or the Wi-Fi network's extra info is
            // enough; both comparisons ignore case.
            if (ssid.equalsIgnoreCase(wifiManager.getConnectionInfo().getSSID()) ||
                    ssid.equalsIgnoreCase(wifiNetworkInfo.getExtraInfo())){

                //only attempt to disconnect if connected to the specific neworks
                if(wifiNetworkInfo.isConnected()) {
                    Logger.debug(ssid);
                    WifiConnector.disconnectWifi(wifiManager, connectivityManager, ssid);
                }
            }
        }
    }

    /**
     * Returns the value stored under the text of the given string resource, or an empty string
     * when absent. It needs m_AppPrefs, so it only works after onCreate.
     */
    public String getStringPref(int resource) {
        return m_AppPrefs.getString(getString(resource), "");
    }

    /**
     * Must be called after setContentView, because it looks up the toolbar and drawer views in the
     * inflated layout.
     */
    protected void initialToolBar(Constants.ActionBarWorkflow screen) {
        //Initialize menu toolbar
        mToolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(mToolbar);

        //Add workflow tracking
        this.m_ActionBarWorkflow = screen;

        if (getSupportActionBar() != null) {
            // The title comes from the workflow's text resource.
            getSupportActionBar().setTitle(this.m_ActionBarWorkflow.getTextId());
        }

        //Initialize side drawer
        mDrawer = findViewById(ViewIds.drawerLayout);

        // MAIN and MAIN_LITE get a toggle icon that opens the drawer. Every other workflow shows
        // an up arrow, which onOptionsItemSelected routes to onBackPressed.
        if(screen.equals(Constants.ActionBarWorkflow.MAIN) ||
                screen.equals(Constants.ActionBarWorkflow.MAIN_LITE)) {
            //The user can use side drawer icon to open
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                    mDrawer, mToolbar,
                    StringIds.openDrawer,
                    StringIds.closeDrawer);

            mDrawer.setDrawerListener(toggle);
            // syncState makes the toggle icon match whether the drawer is currently open.
            toggle.syncState();
        } else {
            //The user has to use Back button to return to main activity
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {

        // When the manifest declares a parent activity, Back navigates up to it in the same task
        // instead of popping the back stack.
        if (NavUtils.getParentActivityIntent(this) != null) {
            NavUtils.navigateUpFromSameTask(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before subclasses inflate their layouts, so a switch to English applies to this
        // screen's views.
        setDefaultLanguage();

        // Mode 0 is MODE_PRIVATE; the settings fragments open the same file by name.
        m_AppPrefs = getSharedPreferences("PreferenceFileName", 0);

        mCrashHandler = new CrashReportHandler(this);
        // Each new instance replaces the global default with its own handler, so the handler of
        // the most recently created activity is active.
        Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);

        // The cast throws unless the Application class is a BaseActivity.
        this.mGlobalState = (BaseActivity) getApplication();
        this.m_ActivityClassManager = this.mGlobalState.getActivityTarget();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This clears the global handler only when it is still the one this activity installed.
        if (Thread.getDefaultUncaughtExceptionHandler() == mCrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar up or home item is treated exactly like Back.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:

                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        /*Disconnect from the Wi-Fi Direct network when the UI is hidden or memory runs out.
          If an ssid is stored in our pref it is marked as disconnecting and the network is dropped.
        */
        if ((level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) || (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE)) {

            try {
                String ssid = m_AppPrefs.getString("wifi_direct_ssid", "");

                // A missing or empty value means no network is stored. The marker value stops a
                // later trim callback from disconnecting again.
                if (ssid != null && !ssid.isEmpty() && !ssid.equals("Disconnecting from WiFiDirect")) {
                    // The marker is written before disconnecting, so even if DisconnectFromNetwork
                    // throws, the disconnect is not retried on the next trim.
                    m_AppPrefs. edit().putString("wifi_direct_ssid", "Disconnecting from WiFiDirect").apply();
                    DisconnectFromNetwork(ssid);

                    // Discovery screens also forget the device they had selected.
                    if (this instanceof DiscoveryButtonActivity) {
                        ((DiscoveryButtonActivity)this).clearSelectedDevice();
                    }
                }
            } catch (Exception e) {
                // Failures are only logged, so an exception here does not propagate out of
                // onTrimMemory.
                Logger.error("Failed to disconnect from Wifi Direct network");
            }
        }
    }

    /**
     * apply makes the value visible to reads through m_AppPrefs at once, while the disk write
     * happens later.
     */
    public void putStringPref(int resource, String value) {
        m_AppPrefs.edit().putString(getString(resource), value).apply();
    }

    /**
     * Changes both the JVM default locale and this activity's base resources, so strings resolved
     * afterwards use the chosen language; views already inflated keep their text.
     */
    public void setLanguage(String locale_String){
        Locale locale = new Locale(locale_String);
        Locale.setDefault(locale);
        Configuration configuration= new Configuration();
        configuration.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Empty hook in this class; subclasses may override it.
     */
    protected void updateActionBar(int arg1, int arg2) {}

    protected void updateActionBar(int arg1, String arg2) {}

    /**
     * Only records the workflow; the displayed title is left unchanged.
     */
    public void updateActionBar(Constants.ActionBarWorkflow screen) {
        this.m_ActionBarWorkflow = screen;
    }

    protected void updateActionBar(String text) {
        // Null or empty text is ignored, and nothing happens before initialToolBar has set the
        // toolbar.
        if (text != null && !text.isEmpty()) {
            if (mToolbar != null && getSupportActionBar() != null) {
                getSupportActionBar().setTitle(text);
            }
        }
    }
}
