package com.selletor.dse.ebridge.acme.common.discovery;

import static com.selletor.dse.ebridge.acme.common.discovery.DiscoveryJobsTest.click;
import static com.selletor.dse.ebridge.acme.common.discovery.DiscoveryJobsTest.clickRow;
import static com.selletor.dse.ebridge.acme.common.discovery.DiscoveryJobsTest.openDiscovery;
import static com.selletor.dse.ebridge.acme.common.discovery.DiscoveryJobsTest.showInnerTab;
import static com.selletor.dse.ebridge.acme.common.discovery.DiscoveryJobsTest.showPage;
import static com.selletor.dse.ebridge.acme.common.discovery.DiscoveryJobsTest.typeAddress;
import static com.selletor.dse.ebridge.acme.common.discovery.DiscoveryJobsTest.waitFor;
import static com.selletor.dse.ebridge.acme.common.discovery.DiscoveryJobsTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.MainActivity;
import com.selletor.dse.ebridge.acme.common.print.ImagePreviewActivity;
import com.selletor.dse.ebridge.acme.common.smb.SMBPrinter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.res.StringIds;
import app.res.ViewIds;

/**
 * The Windows shared printer against Samba on 127.0.0.1 (samba/start.sh: user scanuser, printer
 * share "printer" whose jobs are kept in /tmp/samba/printed): found through manual discovery's
 * Windows print switch or a scanned smb:// address, chosen, shown on the main screen, printed to.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbPrinterJobsTest {
    /**
     * The tests seed domain, address and credentials in this preferences file before opening any
     * screen.
     */
    private final BaseActivity app = (BaseActivity) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("PreferenceFileName", 0);

    /**
     * Fills user and password in a sign-in dialog and presses its positive button; the result
     * arrives asynchronously, so callers wait afterwards.
     */
    private void signIn(AlertDialog login, String password) {
        ((EditText) login.findViewById(ViewIds.user_name)).setText("scanuser");
        ((EditText) login.findViewById(ViewIds.password)).setText(password);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The app's main screen, its agreements accepted before. */
    public static MainActivity mainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The agreement flags are keyed by the current version code; commit writes them
        // synchronously, so they are in place before MainActivity is built.
        int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        context.getSharedPreferences("PreferenceFileName", 0).edit().putBoolean("EULA" + version, true)
                .putBoolean("PrivacyPolicyEULA" + version, true).putBoolean("GAEULA" + version, true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The main screen shows the chosen printer by name. */
    private void assertShownOnMainScreen(String name) throws Exception {
        // findViewsWithText matches by containment, ignoring case, and adds to the same list on
        // every poll, so an exact text match is checked afterwards.
        MainActivity main = mainScreen();
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            main.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            return found.stream().anyMatch(view -> ((TextView) view).getText().toString().equals(name));
        });
    }

    @Test
    public void windowsPrintSwitchListsSambaPrintersAndSelectsOne() throws Exception {
        DiscoveryTabNavigation discovery = openDiscovery();
        BaseDiscoveryFragment manual = showInnerTab(discovery, ViewIds.manualTab);
        // The domain is set before the address is entered.
        click(manual, ViewIds.windowsPrintSwitch);
        ((TextView) manual.getView().findViewById(ViewIds.domainField)).setText("WORKGROUP");
        typeAddress(manual, "127.0.0.1");
        // Manual discovery starts the SMB list screen for a result; the test builds it from that
        // intent, and its sign-in is the latest dialog.
        ShadowActivity.IntentForResult started = shadowOf(discovery).getNextStartedActivityForResult();
        SmbPrintDiscoveryTabActivity smb = Robolectric.buildActivity(SmbPrintDiscoveryTabActivity.class, started.intent).setup().get();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();

        // A wrong password brings the sign-in back with the code's message.
        signIn(login, "wrong");
        TextView error = login.findViewById(ViewIds.adminAccountError);
        waitFor(() -> login.isShowing() && error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(StringIds.error_local_user_password), error.getText().toString());

        // With the right password exactly one share is listed, and clicking it sets RESULT_OK on
        // the list screen.
        signIn(login, "scanpass");
        ListView list = smb.findViewById(ViewIds.deviceList);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        clickRow(list, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(smb).getResultCode());
        // The result is passed back by hand; discovery then finishes, and the endpoint is the host
        // followed by the share name.
        shadowOf(discovery).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(discovery.isFinishing());
        assertTrue(app.getPrintDevice() instanceof SMBPrinter);
        assertEquals("127.0.0.1/printer", app.getPrintDevice().getEndpoint());
        assertShownOnMainScreen("printer");
    }

    @Test
    public void keepingTheRenamedNameAfterTheScreenTurnsSelectsThePrinter() throws Exception {
        // Address and domain are seeded as manual discovery would leave them, and a device for the
        // same host and share, named Office, is put in the RUP queue first.
        prefs.edit().putString("IP_Address", "127.0.0.1").putString("Windows_Domain", "WORKGROUP").commit();
        SMBPrinter renamed = new SMBPrinter("WORKGROUP", "127.0.0.1", "printer");
        renamed.setRenameFriendly("Office");
        app.getRupQueue().putDevice(renamed);
        ActivityController<SmbPrintDiscoveryTabActivity> smb = Robolectric.buildActivity(SmbPrintDiscoveryTabActivity.class).setup();
        signIn(ShadowAlertDialog.getLatestAlertDialog(), "scanpass");
        ListView list = smb.get().findViewById(ViewIds.deviceList);
        waitFor(() -> list.getAdapter().getCount() > 0);
        clickRow(list, 0);

        // recreate() acts like a screen rotation after the row click; confirming the dialog shown
        // afterwards must still select the printer under the name Office.
        smb.recreate();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(smb.get()).getResultCode());
        assertEquals("Office", app.getPrintDevice().getFriendlyName());
    }

    @Test
    public void scannedSmbAddressSelectsThePrinterShare() throws Exception {
        // The saved password is wrong, so the scan route must fall back to the sign-in dialog.
        prefs.edit().putString("Windows_Domain", "WORKGROUP").putString("Windows_Print_Username", "scanuser")
                .putString("Windows_Print_Password", "wrong").commit();
        // Camera permission lets the scan button on page 2 start the scanner; its result is
        // delivered by hand with the address in the "ipaddr" extra.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DiscoveryTabNavigation discovery = openDiscovery();
        click(showPage(discovery, 2), ViewIds.scanButton);
        ShadowActivity.IntentForResult scan = shadowOf(discovery).getNextStartedActivityForResult();

        shadowOf(discovery).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("ipaddr", "smb://127.0.0.1/printer"));

        // The wrong saved password brings the sign-in with the reason, as on the manual route.
        AlertDialog login = waitForDialog(app.getString(StringIds.loginTitle));
        assertEquals(app.getString(StringIds.error_local_user_password),
                ((TextView) login.findViewById(ViewIds.authErrorText)).getText().toString());
        signIn(login, "scanpass");
        // After sign-in, a dialog titled with the share name confirms the choice.
        waitForDialog("printer").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(discovery).getResultCode());
        assertTrue(app.getPrintDevice() instanceof SMBPrinter);
        assertEquals("127.0.0.1/printer", app.getPrintDevice().getEndpoint());
    }

    @Test
    public void printButtonSendsPjlAndTheFileToThePrinterShare() throws Exception {
        // Correct saved credentials, and the printer is set directly, so printing needs no
        // discovery or sign-in.
        prefs.edit().putString("Windows_Domain", "WORKGROUP").putString("Windows_Print_Username", "scanuser")
                .putString("Windows_Print_Password", "scanpass").commit();
        app.setPrintDevice(new SMBPrinter("WORKGROUP", "127.0.0.1", "printer"), false, false);
        // An 8 by 8 black JPEG in a temporary file is passed as the single entry of "filepaths".
        File image = File.createTempFile("smbprint", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", image);
        Intent intent = new Intent(app, ImagePreviewActivity.class)
                .putStringArrayListExtra("filepaths", new ArrayList<>(Collections.singletonList(image.getAbsolutePath())));
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        View print = preview.findViewById(ViewIds.printButton);
        // Printing is clicked only once the preview has enabled the button.
        waitFor(print::isEnabled);

        print.performClick();

        // Samba's print command moves the job into /tmp/samba/printed after the job is closed.
        String header = "@PJL JOB NAME=\"" + image.getName() + "\"";
        waitFor(() -> {
            for (File job : new File("/tmp/samba/printed").listFiles()) {
                try {
                    String data = new String(Files.readAllBytes(job.toPath()), StandardCharsets.ISO_8859_1);
                    if (data.contains(header)) return data.startsWith("\u001b%-12345X@PJL") && data.contains("%PDF");
                } catch (java.io.IOException e) {
                    // moved or still written: read again
                }
            }
            // No job with this header yet, so waitFor polls again.
            return false;
        });
    }
}
