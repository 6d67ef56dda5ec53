package com.selletor.dse.ebridge.acme.common.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.selletor.dse.ebridge.acme.common.discovery.BaseDiscoveryFragment;
import com.selletor.dse.ebridge.acme.common.discovery.DeviceStatus;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.evlatra.AppUtils;
import app.res.StringIds;
import app.res.ViewIds;
import mfpstandin.MfpStandIn;
import com.selletor.dse.ebridge.acme.paid.R;

/**
 * The selected device row of the main screen: the printer chosen before (the MFP stand-in on
 * 127.0.0.1) shown with its status refreshed, shown offline without Wi-Fi, and renamed.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainScreenDeviceRowTest {
    private final BaseActivity app = (BaseActivity) RuntimeEnvironment.getApplication();
    private MfpStandIn mfp;
    private MainActivity activity;

    @Before
    public void startWithChosenPrinter() throws Exception {
        mfp = MfpStandIn.start(new MfpStandIn.Options());
        int version = AppUtils.getVersionCode(app);
        app.getSharedPreferences("PreferenceFileName", 0).edit().putBoolean("EULA" + version, true)
                .putBoolean("PrivacyPolicyEULA" + version, true).putBoolean("GAEULA" + version, true).apply();
        MFPDevice printer = BaseDiscoveryFragment.findDevice("http://127.0.0.1",
                BaseDiscoveryFragment.createRequester("http://127.0.0.1", true), true);
        // A new DeviceStatus is set before the screen opens; the wait below then needs the screen
        // to show idle.
        printer.setDeviceStatus(new DeviceStatus());
        app.setPrintDevice(printer, true, false);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(R.id.device_state).equals(app.getString(StringIds.statusIdle)));
    }

    @After
    public void stopMfp() {
        MfpStandIn.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(ViewIds.discoveryHeader).findViewById(id)).getText().toString();
    }

    /**
     * Up to 400 polls of 50 ms, about 20 seconds, idling the main looper first each time; fails
     * with a message if the condition is still false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    @Test
    public void chosenPrinterIsShownWithItsRefreshedStatus() {
        assertEquals(mfp.get("name"), text(R.id.device_friendly_name));
        assertTrue(app.getPrintDevice().getDeviceStatus().toString().startsWith("Idle"));
    }

    @Test
    public void withoutWifiThePrinterIsShownOffline() {
        // Clearing all networks removes Wi-Fi; switching to the second tab and back makes the row
        // show its state again, now offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        TabLayout tabs = activity.findViewById(ViewIds.tabLayout);

        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(StringIds.statusOffline), text(R.id.device_state));
    }

    @Test
    public void renameOfThePrinterIsKept() throws Exception {
        // A long click on the header text opens the rename dialog.
        activity.findViewById(ViewIds.discoveryHeaderText).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(ViewIds.textInput)).setText("Reception printer");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Reception printer", text(R.id.device_friendly_name));
        assertEquals("Reception printer", app.getPrintDevice().getFriendlyName());
        // The rename must also reach this serialized file; reading it as ISO-8859-1 maps each byte
        // to one character, and a missing or half-written file counts as not yet.
        File history = new File(app.getFilesDir(), "rup_rudm.ser");
        waitFor(() -> {
            try {
                return new String(Files.readAllBytes(history.toPath()), StandardCharsets.ISO_8859_1)
                        .contains("Reception printer");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
