package com.selletor.dse.ebridge.acme.common.discovery;

import static com.selletor.dse.ebridge.acme.common.discovery.DiscoveryJobsTest.LOCALHOST;
import static com.selletor.dse.ebridge.acme.common.discovery.DiscoveryJobsTest.configWith;
import static com.selletor.dse.ebridge.acme.common.discovery.DiscoveryJobsTest.openDiscovery;
import static com.selletor.dse.ebridge.acme.common.discovery.DiscoveryJobsTest.showInnerTab;
import static com.selletor.dse.ebridge.acme.common.discovery.DiscoveryJobsTest.typeAddress;
import static com.selletor.dse.ebridge.acme.common.discovery.DiscoveryJobsTest.waitFor;
import static com.selletor.dse.ebridge.acme.common.discovery.DiscoveryJobsTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.selletor.dse.ebridge.acme.common.discovery.subnet.SubnetSettingsActivity;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import app.evlatra.CredentialStore;
import app.res.StringIds;
import app.res.ViewIds;
import mfpstandin.MfpStandIn;

/**
 * The rules the discovery jobs rest on: what a typed address must be, the certificate prompt of
 * an MFP reached only over HTTPS, the subnet range, and a device that asks for credentials.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DiscoveryRulesTest {
    /**
     * The Robolectric application cast to BaseActivity, which holds the selected and print devices
     * the tests assert on.
     */
    BaseActivity app;
    /**
     * Set only by the HTTPS test and null in the others, which is why tearDown checks it before
     * closing.
     */
    ServerSocket httpsFront;

    @Before
    public void setUp() {
        app = (BaseActivity) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        MfpStandIn.stop();
        if (httpsFront != null) {
            httpsFront.close();
        }
    }

    /**
     * Reads the status line inside the fragment's view, so the fragment must already be shown or
     * getView returns nothing to search.
     */
    String status(BaseDiscoveryFragment manual) {
        return ((TextView) manual.getView().findViewById(ViewIds.statusText)).getText().toString();
    }

    @Test
    public void typedAddressMustBeGivenAndIpv4() {
        DiscoveryTabNavigation activity = openDiscovery();
        BaseDiscoveryFragment manual = showInnerTab(activity, ViewIds.manualTab);

        // An empty address first raises the no-input dialog; only after it is confirmed does the
        // status read noAddress.
        typeAddress(manual, "");
        waitForDialog(app.getString(StringIds.noInputTitle)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(StringIds.noAddress), status(manual));

        // "::1" is the IPv6 loopback, which the field rejects as invalid input: no device is
        // selected and the screen stays open.
        typeAddress(manual, "::1");
        waitFor(() -> status(manual).equals(app.getString(StringIds.invalidInput)));
        assertNull(app.getSelectedDevice());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nextKeyInTheAddressFieldStartsNoSearch() {
        DiscoveryTabNavigation activity = openDiscovery();
        BaseDiscoveryFragment manual = showInnerTab(activity, ViewIds.manualTab);
        TextView field = manual.getView().findViewById(ViewIds.ipAddressField);
        field.setText(LOCALHOST);

        // NEXT only moves focus; idling the main looper runs any posted work, so a search started
        // by it would already show the searching status.
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(status(manual).equals(app.getString(StringIds.searching)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void httpsOnlyMfpIsKeptOnceItsCertificateIsAccepted() throws Exception {
        // The MFP's print service answers only over TLS, with a certificate no authority signed.
        MfpStandIn.Options options = new MfpStandIn.Options();
        options.printPort = 50182;
        MfpStandIn mfp = MfpStandIn.start(options);
        httpsFront = startHttpsFront(50082, options.printPort);
        DiscoveryTabNavigation activity = openDiscovery();
        BaseDiscoveryFragment manual = showInnerTab(activity, ViewIds.manualTab);

        // First attempt declines the certificate, so nothing is kept and discovery stays open for
        // another try.
        typeAddress(manual, LOCALHOST);
        waitForDialog(app.getString(StringIds.certificateWarningTitle)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getPrintDevice());
        assertFalse(activity.isFinishing());

        typeAddress(manual, LOCALHOST);
        waitForDialog(app.getString(StringIds.certificateWarningTitle)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog(mfp.get("name")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(app.getPrintDevice().getEndpoint().startsWith("https://" + LOCALHOST + ":50082"));
    }

    @Test
    public void subnetRangeMustNotEndBeforeItStarts() {
        // setup() takes the activity through create, start and resume before the switch is turned
        // on.
        SubnetSettingsActivity activity = Robolectric.buildActivity(SubnetSettingsActivity.class).setup().get();
        ((Switch) activity.findViewById(ViewIds.subnetSwitch)).setChecked(true);
        // Idling applies what turning the switch on posts, such as showing the range fields,
        // before their widths are checked.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem done = ((Toolbar) activity.findViewById(ViewIds.toolbar)).getMenu().findItem(1);
        EditText start = activity.findViewById(ViewIds.subnetStartAddress);
        EditText end = activity.findViewById(ViewIds.subnetEndOctet);
        assertTrue(start.getWidth() > 0 && end.getWidth() > 0);

        // An octet of 300 is over 255, so the field drops the text and stays empty.
        start.setText("127.0.0.300");
        assertEquals("", start.getText().toString());
        start.setText("127.0.0.10");
        end.setText("5");
        assertFalse(done.isEnabled());
        end.setText("20");
        assertTrue(done.isEnabled());

        activity.onOptionsItemSelected(done);
        SharedPreferences prefs = app.getSharedPreferences("PreferenceFileName", 0);
        assertEquals("127.0.0.10", prefs.getString(app.getString(StringIds.subnetStartAddressKey), ""));
        assertEquals("127.0.0.20", prefs.getString(app.getString(StringIds.subnetEndAddressKey), ""));
        assertTrue(SubnetSettingsActivity.isSubnetDiscoveryEnabled(app));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void mfpWithSignInIsKeptOnceTheUserIdIsGiven() throws Exception {
        // The MFP asks for local sign-in; its output management service wants the password too.
        MfpStandIn.Options options = new MfpStandIn.Options();
        options.config = configWith("authType=LOCAL");
        MfpStandIn mfp = MfpStandIn.start(options);
        DiscoveryTabNavigation activity = openDiscovery();
        typeAddress(showInnerTab(activity, ViewIds.manualTab), LOCALHOST);
        waitForDialog(mfp.get("name")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog login = waitForDialog(app.getString(StringIds.loginTitle));
        EditText user = login.findViewById(ViewIds.textInput);

        // An empty user id keeps the login dialog open and no print device is set.
        user.setText("");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(login.isShowing());
        assertNull(app.getPrintDevice());

        // With a user id and password, the password is stored under that id and the device is kept
        // with LOCAL authentication.
        user.setText("alice");
        ((EditText) login.findViewById(ViewIds.passwordInput)).setText("secret");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isShowing());
        assertEquals("secret", CredentialStore.getStoredPassword(app, "alice"));
        assertEquals(mfp.get("model"), app.getPrintDevice().getModel());
        assertEquals(MFPDevice.UserAuthenticationType.LOCAL, app.getPrintDevice().getAuthType());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void dragon3LnicIsToldByTheModelItsAddressGivesOverSnmp() throws Exception {
        MfpStandIn.start(new MfpStandIn.Options());
        assertFalse(MFPDevice.isDr3LNic(LOCALHOST));

        MfpStandIn.Options options = new MfpStandIn.Options();
        options.config = configWith("model=e-STUDIO2323AM");
        MfpStandIn.start(options);
        assertTrue(MFPDevice.isDr3LNic(LOCALHOST));
        assertTrue(MFPDevice.isDr3LNic("https://" + LOCALHOST));
    }

    /**
     * A TLS server on the given port whose connections are passed on to the stand-in's plain
     * port; its key is made by the JDK's keytool.
     */
    static ServerSocket startHttpsFront(int port, int target) throws Exception {
        // Each call makes a fresh temporary directory for the PKCS12 store, so keytool never meets
        // an existing keystore file.
        File keyStoreFile = new File(Files.createTempDirectory("mfp-tls").toFile(), "mfp.p12");
        char[] password = "changeit".toCharArray();
        // keytool is taken from the running JDK's java.home and makes an EC key pair with a
        // self-signed certificate valid for 2 days; the test fails unless it exits with 0.
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "mfp", "-keyalg", "EC", "-dname", "CN=MFP Stand-in", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", "changeit")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // The store is loaded with the same password given to keytool, and that password also
        // unlocks the key for the key manager.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the defaults; the server side needs only
        // its own key.
        tls.init(keys.getKeyManagers(), null, null);
        // Backlog of 20, bound only to LOCALHOST.
        ServerSocket server = tls.getServerSocketFactory().createServerSocket(port, 20, InetAddress.getByName(LOCALHOST));
        // Each accepted TLS client gets a new plain socket to the target port and two pipes, one
        // per direction; once the server is closed, accept throws and the loop condition ends the
        // thread.
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Socket plain = new Socket(LOCALHOST, target);
                    pipe(client.getInputStream(), plain.getOutputStream(), client, plain);
                    pipe(plain.getInputStream(), client.getOutputStream(), client, plain);
                } catch (Exception e) {
                    // closed, or a client that does not speak TLS
                }
            }
        });
        // Daemon, so a server left open never keeps the test JVM alive.
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    /**
     * Copies one direction until end of stream or an error, then closes both sockets, which makes
     * the opposite pipe's blocked read fail and end as well.
     */
    static void pipe(InputStream in, OutputStream out, Socket a, Socket b) {
        Thread copier = new Thread(() -> {
            try {
                in.transferTo(out);
            } catch (Exception e) {
                // a side closed
            }
            try {
                a.close();
                b.close();
            } catch (Exception e) {
                // already closed
            }
        });
        copier.setDaemon(true);
        copier.start();
    }
}
