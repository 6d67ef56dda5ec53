package com.selletor.dse.ebridge.acme.common.fileviewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.selletor.dse.ebridge.acme.common.main.Constants;

import gallery.FileEntry;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The share browser against Samba on 127.0.0.1 (samba/start.sh: user scanuser, share "scans"). */
@RunWith(RobolectricTestRunner.class)
public class SmbShareFileExplorerActivityTest {

    @Test
    public void listsTheShareAndOpensAChosenPdfInItsPreview() throws Exception {
        File pdf = File.createTempFile("explorer", ".pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 explorer".getBytes());
        app.smbclient.SmbClient upload = new app.smbclient.SmbClient("scans", "127.0.0.1");
        assertEquals(0, upload.authenticate("WORKGROUP", "scanuser", "scanpass", "share"));
        assertEquals(0, upload.uploadFile(pdf));
        upload.disconnect();
        RuntimeEnvironment.getApplication().getSharedPreferences("PreferenceFileName", 0).edit()
                .putString("Windows_Share_Filepath", "\\\\127.0.0.1\\scans")
                .putString("Windows_Domain", "WORKGROUP")
                .putString("Windows_Share_Username", "scanuser")
                .putString("Windows_Share_Password", "scanpass").commit();
        Constants.StoragePaths.downloadDir = Files.createTempDirectory("download").toFile();

        ActivityController<SmbShareFileExplorerActivity> controller =
                Robolectric.buildActivity(SmbShareFileExplorerActivity.class).setup();
        SmbShareFileExplorerActivity activity = controller.get();
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int index = -1;
        for (int i = 0; i < 100 && index < 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < list.getCount(); j++) {
                Object item = list.getAdapter().getItem(j);
                if (item instanceof FileEntry && ((FileEntry) item).getPath().equals(pdf.getName())) index = j;
            }
        }
        assertTrue(index >= 0);
        list.performItemClick(null, index, index);
        Intent preview = null;
        for (int i = 0; i < 100 && preview == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            preview = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(new File(Constants.StoragePaths.downloadDir, pdf.getName()).getAbsolutePath(), preview.getStringArrayListExtra("filepaths").get(0));
    }
}
