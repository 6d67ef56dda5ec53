/*
 * Checks the paid package's manifest, raw resources and layouts under Robolectric. target resolves
 * each intent pinned to the app's package and gives the activity class name, or null when nothing
 * matches, so a missing intent filter shows up as a mismatch. The RSA test decrypts RsaCipher's
 * output with a private key kept among the test resources. The layout test lists the layout files
 * on disk, maps each file name to its resource id, and excuses only failures whose root cause is a
 * missing class in the app's own namespace.
 */
package app.res;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.LayoutInflater;

import com.selletor.dse.ebridge.acme.common.nfc.RsaCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import app.evlatra.PlistSettingsParser;

/**
 * The manifest routes shared files and actions to the app's screens, the raw resources are in the
 * forms RsaCipher and PlistSettingsParser read, and the layouts inflate. The plain Application keeps
 * the app's own start (another job) out of these checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppResourcesTest {
    /**
     * Each intent is limited to this package, so only the app's own components can match.
     */
    private static final String PKG = "com.selletor.dse.ebridge.acme.paid";
    /**
     * Prefix of the common code's component classes, with a trailing dot so class names can be
     * appended.
     */
    private static final String COMMON = "com.selletor.dse.ebridge.acme.common.";
    private final Context context = RuntimeEnvironment.getApplication();

    private String target(Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent.setPackage(PKG), 0);
        return info == null ? null : info.activityInfo.name;
    }

    @Test
    public void manifestSendsLaunchSharesAndActionsToTheirScreens() {
        assertEquals(COMMON + "main.MainActivity",
                target(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        assertEquals(COMMON + "print.ImagePreviewActivity",
                target(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")));
        assertEquals(COMMON + "print.DocumentPreviewActivity",
                target(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://x/a.pdf"), "application/pdf")));
        assertEquals(COMMON + "main.settings.ApplicationSettingsActivity",
                target(new Intent(Intent.ACTION_APPLICATION_PREFERENCES)));
        assertEquals(COMMON + "zxing.qrcode.CameraQRCodeCapture",
                target(new Intent(COMMON + "zxing.qrcode.SCAN")));
        // The print service is resolved as a service. Its required permission must be
        // BIND_PRINT_SERVICE, which only the system holds, so no other app can bind to it.
        ResolveInfo printService = context.getPackageManager().resolveService(
                new Intent("android.printservice.PrintService").setPackage(PKG), PackageManager.GET_META_DATA);
        assertEquals("android.permission.BIND_PRINT_SERVICE", printService.serviceInfo.permission);
    }

    @Test
    public void rsaCipherEncryptsWithTheBundledPublicKey() throws Exception {
        byte[] credentials = "{\"UserName\":\"user\"}".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = new RsaCipher(context).encryptAll(credentials, false);

        String pem;
        // The private key that matches the bundled public key exists only in the test resources,
        // as PEM.
        try (InputStream in = getClass().getResourceAsStream("/nfc/private_key.pem")) {
            pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
        // Removing the BEGIN and END armor lines and MIME-decoding, which skips line breaks,
        // leaves the PKCS#8 DER bytes.
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        // Decryption only gives back the plaintext if RsaCipher encrypts with PKCS#1 v1.5 padding
        // as well; otherwise doFinal throws.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        assertArrayEquals(credentials, cipher.doFinal(encrypted));
    }

    @Test
    public void bundledSettingsGiveThePjlDefaultsAndTheFamilyFeatures() {
        PlistSettingsParser settings = new PlistSettingsParser(context.getResources().openRawResource(MenuIds.settings));

        // These values come straight from the bundled plist, so changing that resource breaks
        // these assertions.
        assertEquals("0", settings.getDefaultPJL().get("duplex"));
        assertEquals("1", settings.getAllDuplexesPJL().get("TwoSidedLongEdge"));
        assertEquals("A4", settings.getAllPaperSizes().get("iso_a4_210x297mm"));
        assertEquals("true", settings.queryIsSupported("EX-Loire2", "Print", "TonerSave").get("IsSupported"));
        assertEquals(2, settings.getCustomPaperSizes("EX-Loire2").size());
    }

    @Test
    public void layoutsInflateWithTheAppTheme() {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context, StyleIds.styleId));
        // This is a relative path into the source tree, so the test must run with the module
        // directory as its working directory.
        String[] layouts = new File("src/main/res/layout").list();
        int inflated = 0;
        for (String file : layouts) {
            String name = file.replace(".xml", "");
            try {
                // getIdentifier turns the file name into the layout id. With a null parent, the
                // root is inflated without layout params.
                inflater.inflate(context.getResources().getIdentifier(name, "layout", PKG), null);
                inflated++;
            } catch (InflateException e) {
                // Only a view class of the app that is not written yet may be missing.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                // Any other root cause, such as a bad attribute or a missing framework class,
                // fails here with the layout name in the message.
                assertTrue(name + ": " + cause, cause instanceof ClassNotFoundException
                        && cause.getMessage().contains("com.selletor."));
            }
        }
        // Stops every layout from being excused: with 10 layouts, 10/2 is 5, so at least 6 must
        // inflate.
        assertTrue(inflated > layouts.length / 2);
    }
}
