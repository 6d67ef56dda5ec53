/*
 * Checks the Samba share browser end to end: a folder is made directly in the share's directory on
 * disk, a PDF is uploaded into it with SmbClient, and preferences configure the share. The main
 * screen's share button starts the explorer, which is built from that intent; clickEntry opens the
 * folder and then the file. The test polls until a preview is started and expects its first path
 * to be the file's copy in the redirected download directory.
 */
package com.selletor.dse.ebridge.acme.common.fileviewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.discovery.SmbPrinterJobsTest;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.MainActivity;

import gallery.Browsable;
import gallery.FileEntry;
import gallery.FolderEntry;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The share browser against Samba on 127.0.0.1 (samba/start.sh: user scanuser, share "scans"). */
@RunWith(RobolectricTestRunner.class)
public class SmbShareFileExplorerActivityTest {

    /** Waits for the listing and clicks the first entry that matches. */
    private static void clickEntry(ListView list, Predicate<Browsable> entry) throws InterruptedException {
        // Polls up to 100 times 50 ms, about 5 seconds, idling the main looper so listings posted
        // to it are applied; within one pass the last matching row wins.
        int index = -1;
        for (int i = 0; i < 100 && index < 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < list.getCount(); j++) {
                if (entry.test((Browsable) list.getAdapter().getItem(j))) index = j;
            }
        }
        assertTrue(index >= 0);
        // Clicks with no view, using the index as both position and id.
        list.performItemClick(null, index, index);
    }

    @Test
    public void shareButtonListsTheShareOpensAFolderAndPreviewsAChosenPdf() throws Exception {
        // A folder of the share (made on the server's disk) holding a PDF uploaded through the client.
        String folder = "folder" + System.nanoTime();
        File dir = new File("/tmp/samba/scans", folder);
        // Writable by everyone so the Samba user can create the uploaded file inside a folder made
        // by the test's own user.
        assertTrue(dir.mkdir() && dir.setWritable(true, false));
        File pdf = File.createTempFile("explorer", ".pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 explorer".getBytes());
        app.smbclient.SmbClient upload = new app.smbclient.SmbClient("scans\\" + folder, "127.0.0.1");
        // authenticate and uploadFile return 0 on success, as asserted.
        assertEquals(0, upload.authenticate("WORKGROUP", "scanuser", "scanpass", "share"));
        assertEquals(0, upload.uploadFile(pdf));
        upload.disconnect();
        RuntimeEnvironment.getApplication().getSharedPreferences("PreferenceFileName", 0).edit()
                .putBoolean("Windows_Share_Enable", true).putBoolean("Windows_Share_Configured", true)
                .putString("Windows_Share_Filepath", "\\\\127.0.0.1\\scans")
                .putString("Windows_Domain", "WORKGROUP")
                .putString("Windows_Share_Username", "scanuser")
                .putString("Windows_Share_Password", "scanpass").commit();
        // Downloads go to a fresh temporary directory, which is where the final assertion expects
        // the chosen PDF.
        Constants.StoragePaths.downloadDir = Files.createTempDirectory("download").toFile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        MainActivity main = SmbPrinterJobsTest.mainScreen();
        main.findViewById(ViewIds.smbShareButton).performClick();
        SmbShareFileExplorerActivity activity = Robolectric.buildActivity(SmbShareFileExplorerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The list is the first child of the activity's content view.
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        clickEntry(list, item -> item instanceof FolderEntry && ((FolderEntry) item).getFolderName().equals(folder));
        clickEntry(list, item -> item instanceof FileEntry && ((FileEntry) item).getPath().equals(pdf.getName()));
        Intent preview = null;
        // Polls up to about 5 seconds for the preview the file click starts.
        for (int i = 0; i < 100 && preview == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            preview = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(new File(Constants.StoragePaths.downloadDir, pdf.getName()).getAbsolutePath(), preview.getStringArrayListExtra("filepaths").get(0));
    }
}
