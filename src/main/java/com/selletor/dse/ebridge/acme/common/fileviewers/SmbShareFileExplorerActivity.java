/*
 * Lists the share path stored in the preferences in a plain ListView. listFolder and openFile each
 * open a new SmbClient connection on a new thread, using the user, password and domain read in
 * onCreate. Each then posts its result back to the UI thread, where the progress dialog is
 * dismissed and either the listing is replaced or the preview opens. currentPath is set only after
 * a listing succeeds, so clicks and back presses work from the listing on screen. Folder paths
 * grow by a backslash and the folder name, and back removes the last segment.
 */
package com.selletor.dse.ebridge.acme.common.fileviewers;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.evlatra.AppUtils;
import app.evlatra.FileUtils;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.share.SmbClient;

import com.selletor.dse.ebridge.acme.common.cloud.CloudItem;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;

import gallery.Browsable;
import gallery.FileEntry;
import gallery.FolderEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Browses the Windows share set in the preferences (Windows_Share_Filepath, e.g. \\server\share):
 * lists its folders and the PDF and JPEG files in them, opens folders, and fetches a chosen file
 * into the download folder to open its print preview. Network work runs on a worker thread.
 */
public class SmbShareFileExplorerActivity extends NfcActivity implements AdapterView.OnItemClickListener {

    /** FileEntry types: 0 is a folder (see FileEntry), 1 a JPEG, 2 a PDF. */
    static final int TYPE_JPG = 1;
    static final int TYPE_PDF = 2;

    /**
     * Backing list of the adapter; it is changed only on the UI thread, inside the listing
     * callback.
     */
    private final ArrayList<Browsable> items = new ArrayList<>();
    private FileItemAdapter adapter;
    private AlertDialog progressDialog;
    /**
     * Share root from the preferences; back stops going up once currentPath is no longer longer
     * than this.
     */
    private String rootPath;
    /**
     * Path of the listing on screen; null until the first listing succeeds.
     */
    private String currentPath;
    /**
     * These are read once in onCreate, so later changes to the preferences take effect only when
     * the activity is created again.
     */
    private String user, password, domain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = m_AppPrefs;
        rootPath = prefs.getString("Windows_Share_Filepath", "");
        domain = prefs.getString("Windows_Domain", "");
        user = prefs.getString("Windows_Share_Username", "");
        password = prefs.getString("Windows_Share_Password", "");
        setTitle(StringIds.titleSmb);

        ListView listView = new ListView(this);
        adapter = new FileItemAdapter(this, LayoutIds.fileListItem, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        // One dialog serves every listing and download; it is shown before each worker thread
        // starts.
        progressDialog = AppUtils.createProgressDialog(this, true);
        listFolder(rootPath);
    }

    /**
     * The listing gives names, sizes and times only: a name without an extension is taken as a
     * folder, PDF and JPEG names as files; other files and "." / ".." are left out.
     */
    static int typeOf(String name) {
        // The fixed ENGLISH locale keeps the lower-casing of extensions the same in every device
        // locale.
        String lower = name.toLowerCase(Locale.ENGLISH);
        if (lower.endsWith(".pdf")) {
            return TYPE_PDF;
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return TYPE_JPG;
        }
        // For example, "Reports" gives 0, "scan.PDF" gives 2, "photo.jpeg" gives 1, and both
        // "notes.txt" and "." give -1.
        return name.indexOf('.') < 0 ? 0 : -1;
    }

    private void listFolder(final String path) {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Entries are gathered off the UI thread and replace the shown items only if the
                // UI thread accepts the result.
                final ArrayList<Browsable> entries = new ArrayList<>();
                SmbClient client = new SmbClient(path, "share");
                int status = client.connect(user, password, domain, "share");
                if (status == 0) {
                    // The status from updateStatus replaces the connect status, and it is the
                    // value the UI thread checks.
                    status = client.updateStatus("share");
                    ArrayList<String> names = client.getFiles("share");
                    for (int i = 0; i < names.size(); i++) {
                        String name = names.get(i);
                        int type = typeOf(name);
                        if (type == 0) {
                            entries.add(new FolderEntry(name));
                        } else if (type > 0) {
                            // Sizes and times are arrays that line up with the full names list, so
                            // i indexes the unfiltered names, not entries.
                            entries.add(new FileEntry(name, name, client.getFolder(),
                                    client.getSizes()[i], client.getTimes()[i], type));
                        }
                    }
                    client.disconnectShare();
                }
                FileUtils.logWithCaller("Listing " + path + ", status=" + status);
                final int result = status;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // 9 means listed; anything else keeps the last listing shown.
                        if (result != 9) {
                            Toast.makeText(SmbShareFileExplorerActivity.this,
                                    StringIds.connectionFailed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The path becomes current only here, so opening a folder that fails
                        // leaves the user in the previous folder.
                        currentPath = path;
                        items.clear();
                        items.addAll(entries);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void openFile(final FileEntry entry) {
        progressDialog.show();
        // currentPath is taken on the UI thread, so the worker uses the folder whose listing the
        // user tapped, even if currentPath changes later.
        final String path = currentPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The local copy goes into the download folder under the entry's path.
                final File file = new File(Constants.StoragePaths.downloadDir, entry.getPath());
                SmbClient client = new SmbClient(path, "share");
                int status = client.connect(user, password, domain, "share");
                if (status == 0) {
                    status = client.retrieveFile(entry.getPath(), file);
                    client.disconnectShare();
                }
                final int result = status;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // An empty local file also counts as a failure, even when the client
                        // returned 0.
                        if (result != 0 || file.length() == 0) {
                            Toast.makeText(SmbShareFileExplorerActivity.this,
                                    StringIds.fileOpenError, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Only PDF and JPEG entries reach this point, so every entry that is not a
                        // PDF opens as a JPG preview.
                        AppUtils.openPreview(SmbShareFileExplorerActivity.this, file.getAbsolutePath(),
                                entry.getType() == TYPE_PDF ? CloudItem.FileType.PDF : CloudItem.FileType.JPG,
                                DrawableIds.icon_storage_smb);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Browsable item = adapter.getItem(position);
        if (item.isFolder()) {
            // For example, tapping Scans while in \\server\share lists \\server\share\Scans.
            listFolder(currentPath + "\\" + ((FolderEntry) item).getFolderName());
        } else {
            openFile((FileEntry) item);
        }
    }

    /**
     * Back goes up one folder until the share set in the preferences is reached.
     */
    @Override
    public void onBackPressed() {
        // For example, back in \\server\share\Scans\Old lists \\server\share\Scans; at
        // \\server\share the lengths are equal, so the activity closes.
        if (currentPath != null && currentPath.length() > rootPath.length()) {
            listFolder(currentPath.substring(0, currentPath.lastIndexOf('\\')));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here so its window does not outlive the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
