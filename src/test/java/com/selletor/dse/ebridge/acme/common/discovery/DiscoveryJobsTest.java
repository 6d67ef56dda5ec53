/*
 * Drives DiscoveryTabNavigation in print-workflow mode against the MFP server that MfpStandIn
 * starts on the loopback address. Helpers open the screen, switch ViewPager2 pages (0 history, 1
 * the Wi-Fi and manual inner tabs, 2 QR scan), and wait for list rows or titled dialogs by polling
 * the main looper. confirmDevice then checks the end state: the screen finishing with RESULT_OK,
 * and the app's print device matching the server's model, name and address. Tests reach the device
 * through a system property, shared preferences, a typed address or a generated camera frame. A
 * changed model from configWith instead leads to the entry app, with no print device kept.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.zxing.qrcode.CameraQRCodeCapture;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import app.aldelin.AldeLin;
import app.discovery.WifiDiscoverer;
import app.res.StringIds;
import app.res.ViewIds;
import mfpstandin.MfpStandIn;
import res.Ids;
import res.Strings;

/**
 * Choosing the printer from the discovery screen (DiscoveryTabNavigation, print workflow) against
 * the MFP stand-in on 127.0.0.1: from the recent list, the Wi-Fi probe, the subnet range, a typed
 * address and a scanned QR code, each ending with the stand-in kept as the print device; and a
 * Dragon 3LNIC model, which is handed to the companion entry app instead.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DiscoveryJobsTest {
    /**
     * The loopback address the server listens on. It also serves as the probe target, both subnet
     * bounds and the typed address.
     */
    static final String LOCALHOST = "127.0.0.1";

    MfpStandIn mfp;
    BaseActivity app;

    @Before
    public void startMfp() throws Exception {
        mfp = MfpStandIn.start(new MfpStandIn.Options());
        // The application is cast to BaseActivity, which gives the print device and the device
        // history queue.
        app = (BaseActivity) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopMfp() {
        MfpStandIn.stop();
        // Clearing the probe address keeps later tests from probing the loopback address unless
        // they set it themselves.
        System.clearProperty(WifiDiscoverer.PROBE_ADDRESS_SETTING);
    }

    static DiscoveryTabNavigation openDiscovery() {
        return startDiscovery().get();
    }

    static ActivityController<DiscoveryTabNavigation> startDiscovery() {
        // "PrintWorkflow" set to true is the mode in which confirmDevice expects the chosen device
        // to become the print device.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoveryTabNavigation.class)
                .putExtra("PrintWorkflow", true);
        return Robolectric.buildActivity(DiscoveryTabNavigation.class, intent).setup();
    }

    static Fragment showPage(DiscoveryTabNavigation activity, int page) {
        ((ViewPager2) activity.findViewById(Ids.viewPager)).setCurrentItem(page, false);
        // Page fragments are looked up by the tag "f" + position, the form ViewPager2's
        // FragmentStateAdapter uses for default item ids. The page is created later, so the test
        // polls for it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("f" + page) != null);
        return activity.getSupportFragmentManager().findFragmentByTag("f" + page);
    }

    /** The inner Wi-Fi or manual tab, chosen as a tap on the bottom navigation does. */
    static BaseDiscoveryFragment showInnerTab(DiscoveryTabNavigation activity, int tabId) {
        DiscoveryTabFragment tabs = (DiscoveryTabFragment) showPage(activity, 1);
        tabs.selectTab(tabId);
        // Waits for the inner fragment to be resumed, so its view exists for the clicks that
        // follow.
        waitFor(() -> tabs.getCurrentFragment() != null && tabs.getCurrentFragment().isResumed());
        return (BaseDiscoveryFragment) tabs.getCurrentFragment();
    }

    /**
     * Up to 400 rounds of idling the main looper, sleeping 50 ms while still false, so about 20 s
     * in all. Unlike idleFor, idle() runs only tasks already due and does not advance the clock.
     * An interrupt becomes an AssertionError, so callers need no throws clause.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    static AlertDialog waitForDialog(String title) {
        // Matching on the title keeps an older dialog that is still the latest from satisfying the
        // wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Confirms the device dialog and checks the stand-in is the print device the main screen shows. */
    void confirmDevice(DiscoveryTabNavigation activity) {
        // The device dialog is titled with the server's friendly name, and its positive button
        // accepts the device.
        waitForDialog(mfp.get("name")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(mfp.get("model"), app.getPrintDevice().getModel());
        assertEquals(mfp.get("name"), app.getPrintDevice().getFriendlyName());
        assertTrue(app.getPrintDevice().getBaseUrl().contains(LOCALHOST));
    }

    /** The stand-in's configuration with one setting changed. */
    static File configWith(String setting) throws Exception {
        // The key keeps the '=', so "name=X" yields "name=" and only that setting's line is
        // replaced. A setting without '=' gives indexOf -1 + 1 = 0, an empty key, and every line
        // would be replaced.
        String key = setting.substring(0, setting.indexOf('=') + 1);
        File config = File.createTempFile("mfp", ".properties");
        // Writes to a new temporary file, so the default configuration stays unchanged for other
        // tests.
        Files.write(config.toPath(), Files.readAllLines(new MfpStandIn.Options().config.toPath()).stream()
                .map(line -> line.startsWith(key) ? setting : line).collect(Collectors.toList()));
        return config;
    }

    static void click(Fragment fragment, int viewId) {
        fragment.getView().findViewById(viewId).performClick();
    }

    static void typeAddress(Fragment manual, String address) {
        ((TextView) manual.getView().findViewById(ViewIds.ipAddressField)).setText(address);
        click(manual, ViewIds.discoverButton);
    }

    static ListView waitForRows(Fragment fragment) {
        ListView list = fragment.getView().findViewById(ViewIds.deviceList);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    static void clickRow(ListView list, int position) {
        // performItemClick needs a row view, which getView builds from the adapter without waiting
        // for layout. The position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void recentDeviceIsChosenFromTheHistory() throws Exception {
        // findDevice queries the server at that URL to build the device, which is put in the
        // history queue so page 0 lists it.
        MFPDevice known = BaseDiscoveryFragment.findDevice("http://" + LOCALHOST,
                BaseDiscoveryFragment.createRequester("http://" + LOCALHOST, true), true);
        app.getRupQueue().putDevice(known);
        DiscoveryTabNavigation activity = openDiscovery();
        // The first tab uses a custom TextView, whose text must be tabTitleFirst.
        TextView tab = (TextView) ((TabLayout) activity.findViewById(Ids.discoveryTabs)).getTabAt(0).getCustomView();
        assertEquals(app.getString(Strings.tabTitleFirst), tab.getText().toString());

        clickRow(waitForRows(showPage(activity, 0)), 0);

        confirmDevice(activity);
    }

    @Test
    public void wifiProbeListsTheMfp() {
        // Points the Wi-Fi probe at the loopback address.
        System.setProperty(WifiDiscoverer.PROBE_ADDRESS_SETTING, LOCALHOST);
        DiscoveryTabNavigation activity = openDiscovery();

        clickRow(waitForRows(showInnerTab(activity, ViewIds.wifiTab)), 0);

        confirmDevice(activity);
    }

    @Test
    public void subnetRangeIsProbedAddressByAddress() throws Exception {
        // The MFP does not answer WS-Discovery here: only the subnet probe can find it.
        MfpStandIn.Options options = new MfpStandIn.Options();
        options.discoveryPort = 0;
        mfp = MfpStandIn.start(options);
        System.setProperty(WifiDiscoverer.PROBE_ADDRESS_SETTING, LOCALHOST);
        // Turns subnet discovery on with both bounds set to the loopback address, so exactly one
        // address is probed. commit() writes synchronously before the screen reads the values.
        app.getSharedPreferences("PreferenceFileName", 0).edit()
                .putBoolean(app.getString(StringIds.subnetDiscoveryEnabledKey), true)
                .putString(app.getString(StringIds.subnetStartAddressKey), LOCALHOST)
                .putString(app.getString(StringIds.subnetEndAddressKey), LOCALHOST)
                .commit();
        DiscoveryTabNavigation activity = openDiscovery();

        clickRow(waitForRows(showInnerTab(activity, ViewIds.wifiTab)), 0);

        confirmDevice(activity);
    }

    @Test
    public void typedAddressFindsTheMfp() {
        DiscoveryTabNavigation activity = openDiscovery();

        // Typing the address and pressing discover brings up the device dialog with no list row to
        // click.
        typeAddress(showInnerTab(activity, ViewIds.manualTab), LOCALHOST);

        confirmDevice(activity);
    }

    @Test
    public void scannedQrCodeFindsTheMfp() throws Exception {
        // Camera permission is granted first, so the scan button starts the scanner without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DiscoveryTabNavigation activity = openDiscovery();
        Fragment qr = showPage(activity, 2);
        click(qr, ViewIds.scanButton);
        // The scan is started for a result. The test keeps the intent so it can deliver the
        // scanner's result back later.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.selletor.dse.ebridge.acme.common.zxing.qrcode.SCAN", scan.intent.getAction());

        // The scanner sees a QR code of the MFP's address in its camera preview.
        CameraQRCodeCapture scanner = Robolectric.buildActivity(CameraQRCodeCapture.class, new Intent(scan.intent)).setup().get();
        // The SurfaceView is the first child of the content view's first child. surfaceCreated is
        // called by hand because no real surface is made here, and this is what sets the camera
        // field read next.
        SurfaceView preview = (SurfaceView) ((ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        scanner.surfaceCreated(preview.getHolder());
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // Feeds one frame through the shadow camera's preview callback. Decoding it ends the
        // scanner.
        shadowOf(camera).invokePreviewCallback(previewFrame(camera, "http://" + LOCALHOST));
        waitFor(scanner::isFinishing);
        // Delivers the scanner's result code and intent to the discovery screen as the answer to
        // its request.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        confirmDevice(activity);
    }

    @Test
    public void dragonLnicDeviceLeadsToTheEntryAppInTheStore() throws Exception {
        // A Dragon 3LNIC answers SNMP only; it was kept in the history the way the app makes it.
        MfpStandIn.Options options = new MfpStandIn.Options();
        options.config = configWith("model=e-STUDIO2323AM");
        mfp = MfpStandIn.start(options);
        // createDevice builds the device from the address alone, and it is put in the history so
        // page 0 lists it.
        MFPDevice lnic = BaseDiscoveryFragment.createDevice(LOCALHOST, true);
        app.getRupQueue().putDevice(lnic);
        DiscoveryTabNavigation activity = openDiscovery();

        clickRow(waitForRows(showPage(activity, 0)), 0);
        waitForDialog(lnic.getFriendlyName()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog(app.getString(StringIds.entryAppDialogTitle)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));
        assertNull(app.getPrintDevice());
    }

    @Test
    public void dragonLnicDeviceStartsTheInstalledEntryApp() throws Exception {
        MfpStandIn.Options options = new MfpStandIn.Options();
        options.config = configWith("model=e-STUDIO2323AM");
        mfp = MfpStandIn.start(options);
        // Reads AldeLin's private static package name, so the test follows whatever value it
        // holds.
        String entryPackage = ReflectionHelpers.getStaticField(AldeLin.class, "EBPC_ENTRY_PACKAGE");
        ComponentName entry = new ComponentName(entryPackage, entryPackage + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity <package>.Main for that package, so the entry app counts
        // as installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(entry);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(entry, launcher);
        MFPDevice lnic = BaseDiscoveryFragment.createDevice(LOCALHOST, true);
        app.getRupQueue().putDevice(lnic);
        DiscoveryTabNavigation activity = openDiscovery();

        clickRow(waitForRows(showPage(activity, 0)), 0);
        waitForDialog(lnic.getFriendlyName()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With the entry app installed, confirming the device starts it from the application
        // context, and no store dialog is needed.
        assertEquals(entry, shadowOf(app).getNextStartedActivity().getComponent());
        assertNull(app.getPrintDevice());
    }

    static void tapTab(DiscoveryTabNavigation activity, int position) {
        ((TabLayout) activity.findViewById(Ids.discoveryTabs)).getTabAt(position).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tab chosen on the screen rebuilt after a turn is the tab the discovery screen opens on next time. */
    @Test
    public void tabChosenAfterTheScreenTurnsIsOpenedNextTime() throws Exception {
        app.setPrintDevice(BaseDiscoveryFragment.findDevice("http://" + LOCALHOST,
                BaseDiscoveryFragment.createRequester("http://" + LOCALHOST, true), true), false, false);
        // recreate() rebuilds the activity as a rotation does. The tab is then chosen on the new
        // instance.
        ActivityController<DiscoveryTabNavigation> screen = startDiscovery().recreate();

        tapTab(screen.get(), 2);
        // After a full close, a fresh screen must open on page 2.
        screen.pause().stop().destroy();

        assertEquals(2, ((ViewPager2) openDiscovery().findViewById(Ids.viewPager)).getCurrentItem());
    }

    /** The screen turned while on a tab other than 1 is rebuilt on that tab, before its menu exists. */
    @Test
    public void screenTurnedOnTheQrTabIsRebuiltOnIt() {
        ActivityController<DiscoveryTabNavigation> screen = startDiscovery();
        tapTab(screen.get(), 2);

        // Rebuilding and idling must leave tab 2 selected, not the default.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, ((TabLayout) screen.get().findViewById(Ids.discoveryTabs)).getSelectedTabPosition());
    }

    /** An NV21 preview frame (luminance plane, then neutral chroma) showing the text as a QR code. */
    static byte[] previewFrame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is square, with its side equal to the preview height, so it fits inside the
        // frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 holds width*height luminance bytes plus half as many chroma bytes, e.g. 640x480
        // gives 307200 + 153600 = 460800. Filling with 128 makes the chroma neutral grey.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules get luminance 0 and the rest 255. Columns past the code's width
                // stay white.
                frame[y * size.width + x] = (byte) (x < code.getWidth() && code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}
