package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.selletor.dse.ebridge.acme.common.capture.ReRiteHelper;
import com.selletor.dse.ebridge.acme.common.main.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The ReRite conversion request: the document and its config go, through the FileProvider, to the
 * share target the settings name.
 */
@RunWith(RobolectricTestRunner.class)
public class FileShareHelperTest {

    @Test
    public void reRiteRequestSharesDocumentAndConfigWithTheTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots per process: cleared to follow this test's storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File dir = app.getExternalFilesDir(null);
        Constants.StoragePaths.rewriteConfigDir = new File(dir, "rerite_config");
        File scan = new File(dir, "scan.pdf");
        Files.write(scan.toPath(), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));

        File config = ReRiteHelper.writeReRiteConfig(scan.getName(), ReRiteHelper.ReRiteLanguage.BASQUE,
                ReRiteHelper.ReRiteFormat.DOCX, "me@example.com", "Scan", null);
        String xml = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<field2 name='format'>DOCX</field2>"));
        assertTrue(xml.contains("<field7 name='deliveryaddress'>me@example.com</field7>"));

        FileShareHelper.shareFiles(app, "com.example.rerite", new ArrayList<>(Arrays.asList(scan, config)));

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("com.example.rerite", sent.getPackage());
        ArrayList<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals(app.getPackageName() + ".provider", streams.get(1).getAuthority());
        assertTrue(streams.get(1).getPath().endsWith("scan.xml"));
    }
}
