/*
 * Drives two SMB clients, app.smbclient.SmbClient and app.share.SmbClient, against a live Samba on
 * the loopback address with fixed credentials. Each test builds its own client and authenticates
 * or connects before anything else. It then disconnects, mostly in a finally block, so no session
 * stays open on the server. The tests treat a return of 0 as success and check other codes only
 * where they assert them.
 */
package app.smbclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The SMB client against Samba on 127.0.0.1 as samba/start.sh starts it (user scanuser, disk share
 * "scans", printer share "printer" whose jobs are kept in /tmp/samba/printed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmbClientSambaTest {
    private static final String HOST = "127.0.0.1";
    private static final String DOMAIN = "WORKGROUP";
    private static final String USER = "scanuser";
    private static final String PASSWORD = "scanpass";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadedScanIsListedAndReadBack() throws Exception {
        // nanoTime in both the name and the content keeps one run from matching files left on the
        // share by earlier runs.
        byte[] content = ("%PDF-1.4 scan " + System.nanoTime()).getBytes(StandardCharsets.US_ASCII);
        File scan = tmp.newFile("scan-" + System.nanoTime() + ".pdf");
        Files.write(scan.toPath(), content);
        SmbClient client = new SmbClient("scans", HOST);
        assertEquals(0, client.authenticate(DOMAIN, USER, PASSWORD, "share"));
        try {
            assertEquals(0, client.uploadFile(scan));
            // The byte count must equal the file length, so a partial upload fails here.
            assertEquals(content.length, client.getBytesWritten());

            assertEquals(9, client.listShared("share"));
            // getFileNames and getFileSizes line up by index, so the size is read at the same
            // position as the name.
            int index = client.getFileNames().indexOf(scan.getName());
            assertTrue(index >= 0);
            assertEquals(content.length, client.getFileSizes()[index]);

            File back = tmp.newFile();
            // The download is compared byte for byte with what was uploaded, which checks the
            // whole round trip.
            assertEquals(0, client.downloadFile(scan.getName(), back));
            assertArrayEquals(content, Files.readAllBytes(back.toPath()));
        } finally {
            client.disconnect();
        }
    }

    @Test
    public void aScanThatFailsIsNotReportedAsUploadedWhenALaterOneSucceeds() throws Exception {
        File scan = tmp.newFile("scan-" + System.nanoTime() + ".pdf");
        app.share.SmbClient share = new app.share.SmbClient("\\\\" + HOST + "\\scans", "share");
        assertEquals(0, share.connect(USER, PASSWORD, DOMAIN, "share"));
        try {
            // The first file does not exist and the second does. The overall result must still be
            // non-zero, so a later success cannot hide the earlier failure.
            assertNotEquals(0, share.saveFiles(Arrays.asList(new File(tmp.getRoot(), "gone.pdf"), scan)));
        } finally {
            share.disconnectShare();
        }
    }

    @Test
    public void printerShareIsEnumeratedAndJobLandsInSpool() throws Exception {
        // With an empty share name, the later listShared call must give the printer share as the
        // only name.
        SmbClient client = new SmbClient("", HOST);
        assertEquals(0, client.authenticate(DOMAIN, USER, PASSWORD, "printer"));
        assertEquals(9, client.listShared("printer"));
        assertEquals(Collections.singletonList("printer"), client.getFileNames());

        // A minimal PJL job whose name is unique, so it can be told apart from earlier jobs in the
        // spool.
        String job = "\u001b%-12345X@PJL JOB NAME=\"" + System.nanoTime() + "\"\r\n";
        client.printStream("printer", new ByteArrayInputStream(job.getBytes(StandardCharsets.US_ASCII)));
        client.disconnect();

        // Polls up to 50 times at 200 ms, about 10 seconds, because Samba may write the spooled
        // job after printStream returns.
        for (int i = 0; i < 50; i++) {
            for (File printed : new File("/tmp/samba/printed").listFiles()) {
                if (new String(Files.readAllBytes(printed.toPath()), StandardCharsets.US_ASCII).equals(job)) {
                    return;
                }
            }
            Thread.sleep(200);
        }
        throw new AssertionError("job not in /tmp/samba/printed");
    }

    @Test
    public void wrongPasswordOrUnknownShareFailsAuthentication() {
        // A wrong password and an unknown share both give 1. An empty host gives a separate code,
        // 2.
        assertEquals(1, new SmbClient("scans", HOST).authenticate(DOMAIN, USER, "wrong", "share"));
        assertEquals(1, new SmbClient("noshare", HOST).authenticate(DOMAIN, USER, PASSWORD, "share"));
        assertEquals(2, new SmbClient("scans", "").authenticate(DOMAIN, USER, PASSWORD, "share"));
    }
}
