/*
 * Base for print fragments. It works out which file to print from the launching intent and keeps
 * it in filePath, while originalFilePath holds the path that getFiles returns. onCreate takes the
 * path from fragment arguments or saved state, else from a filepaths list extra when the intent
 * has no action, else from share, view or NFC intents through loadIntentFiles. resolveUriToPath
 * turns content URIs into paths: it uses a provider source URL that lies outside the app's data
 * directory, or else copies the content into a local file. Subclasses supply the copy count and
 * onFilesReady, and the stored copy count is reset to 1 when the activity finishes.
 */
package com.selletor.dse.ebridge.acme.common.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.evlatra.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

// Common super-class for the various Fragments that manages the process of printing something
// from the current workflow.
public abstract class PrintFileFragment extends Fragment {

    /**
     * File paths for the file(s) being sent to the printer via this Fragment.
     */
    protected String filePath;
    /**
     * Path that getFiles hands out. It is kept across activity recreation through the saved state.
     */
    protected String originalFilePath;
    protected SharedPreferences prefs;
    /**
     * Stays empty until getPaperSize first reads it from preferences, and is then cached.
     */
    protected String paperSize;

    abstract public void onFilesReady();

    /**
     * Share and view intents set filePath from their URI, and a multiple share uses only its first
     * URI. An action that matches no case, or a missing type, leaves filePath unchanged.
     */
    private void loadIntentFiles() {
        // Get intent, action and MIME type
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri != null) filePath = resolveUriToPath(imageUri, type);
        } else if (Intent.ACTION_VIEW.equals(action) && type != null) {
            Uri EBPCUri = intent.getData();
            filePath = resolveUriToPath(EBPCUri, type);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (imageUris != null && imageUris.size() > 0) {
                filePath = resolveUriToPath(imageUris.get(0), type);
            }
        } else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            // For a tag, filePath is set to the device name stored on the application object.
            filePath = ((BaseActivity) getActivity().getApplication()).getDeviceName();
        }

        // For every action except a tag, including no action, a non-empty filePath is written back
        // as the application's device name.
        if (!NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            BaseActivity application = (BaseActivity) getActivity().getApplication();
            if (filePath != null && !filePath.isEmpty()) application.setDeviceName(filePath);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Reset before any source is read, so the fields start empty rather than null when no
        // source applies.
        filePath = "";
        originalFilePath = "";
        paperSize = "";
        prefs = getActivity().getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);

        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Load the paths from the fragment arguments or, if the activity was re-created, from the saved state.
        Bundle arguments = getArguments();
        // Arguments take precedence over the saved-state bundle. When the chosen bundle holds
        // filepaths, both paths come from it and the intent is ignored.
        Bundle inBundle = (arguments != null ? arguments : bundle);
        if (inBundle != null && inBundle.containsKey("filepaths")) {
            filePath = inBundle.getString("filepaths");
            originalFilePath = inBundle.getString("original_filepaths");
            return;
        }

        // Otherwise if no action passed for share intent, get file list from intent extra info
        if (action == null) {
           // Without an action, only the first entry of the filepaths list extra is used. A
           // missing or empty list leaves both paths empty.
           List<String> filepaths = intent.getStringArrayListExtra("filepaths");
            if (filepaths != null && filepaths.size() > 0) {
               filePath = filepaths.get(0);
               originalFilePath = filePath;

            }
        }
        else {
            // The path resolved from the intent also becomes the original path.
            loadIntentFiles();
            originalFilePath = filePath;
        }
    }

    /**
     * Reset number of copies to 1 when the activity is finishing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // commit writes synchronously, so the reset is stored before the activity goes away. A
        // configuration change does not reset the count, because isFinishing is false then.
        if (getActivity().isFinishing()) prefs.edit().putInt("Copies", 1).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        // The intent is read again on every resume, so an intent newly set on the activity can
        // replace filePath. originalFilePath follows it only when the intent has an action.
        loadIntentFiles();
        if (action != null) {
            originalFilePath = filePath;
        }
    }

    /*
     * Keep the original file path while the activity is not finishing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        FileUtils.logWithCaller("Entering... outState is " + outState);
        super.onSaveInstanceState(outState);
        // A finishing activity drops the key, so no earlier path is carried into a later state
        // bundle.
        if (!getActivity().isFinishing()) outState.putString("original_filepaths", originalFilePath);
        else outState.remove("original_filepaths");
    }

    /**
     * Returns all the selected files as a list of Java File objects.
     *
     * @return A List of all files to be printed.
     */
    public List<File> getFiles() {
        // Start with the file list from the input parameters
        List<File> files = new ArrayList<>();
        // Holds at most one file, and is skipped only when the path is null. An empty path still
        // yields a File with an empty name.
        String path = getOriginalFilePath();
        if (path != null) files.add(new File(path));
        return files;
    }

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPaperSize() {
        // Loaded lazily. When the preference is missing, the empty result causes a fresh read on
        // every call.
        if ( paperSize.isEmpty() )
            paperSize = prefs.getString("Paper_Size", "");
        return paperSize;
    }

    public abstract int getCopyCount();
    public void setFilePath(String newPath) { filePath = newPath; }
    public void setOriginalFilePath(String newPath) { originalFilePath = newPath; }

    /**
     * For a non-content URI the URI's path is returned as is. For a content URI it queries the
     * provider for a source_url column and a name column, then either uses that source URL or
     * copies the stream into a local file. Failures are only logged, so the result can be empty or
     * null when nothing was resolved or copied.
     */
    public String resolveUriToPath(Uri uri, String type) {
        Cursor cursor = null;
        String name = "";
        // This local shadows the field, so resolving never changes the field by itself; callers
        // assign the result.
        String filePath = "";
        String scheme = "";
        if (uri.getScheme().equalsIgnoreCase("content")) {
            boolean file_from_chrome = false;
            // Screenshots shared from Chrome are written to the external storage directory.
            if (uri.getHost().contains("chrome") && uri.getPath().contains("screenshot")) {
                file_from_chrome = true;
            }
            try {
                cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index_path = cursor.getColumnIndex("source_url");
                    int index_file = cursor.getColumnIndex("filename");
                    // Without a filename column, the last column whose name contains "name" is
                    // used, for example _display_name.
                    if (index_file < 0) {
                        for (String col : cursor.getColumnNames()) {
                            if (col.contains("name")) {
                                index_file = cursor.getColumnIndex(col);
                            }
                        }
                    }
                    if (index_path > -1) {
                        scheme = cursor.getString(index_path);
                    }
                    if (index_file > -1) {
                        name = cursor.getString(index_file);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
                // Use the source URL if the provider gives one outside the app's own data, otherwise copy the content into a local file.
                filePath = scheme;
                // A source path inside the app's own data directory is discarded, so the content
                // is copied instead.
                if (filePath != null && !filePath.isEmpty() && isInAppDataDir(filePath)) {
                    filePath = "";
                }
                if (filePath == null || filePath.isEmpty()) {
                    try {
                        InputStream is = getActivity().getContentResolver().openInputStream(uri);
                        File outputDir = getActivity().getFilesDir();
                        FileUtils.deleteMediaFiles(outputDir);
                        // Keep only the last path segment of the name given by the provider.
                        if ( name != null ) {
                            name = new File(name).getName();
                        }
                        if ( name == null || name.isEmpty() ) {
                            // Without a name, a timestamped name is built, ending in .pdf for PDF
                            // content and .jpg for any other type.
                            name = FileUtils.appendTimestamp("eBPC");
                            if (type.equalsIgnoreCase("application/pdf"))
                                name += ".pdf";
                            else
                                name += ".jpg";
                        }

                        File outputFile;
                        if (file_from_chrome) {
                            // A Chrome screenshot is written to the external storage path instead
                            // of the app's files directory.
                            outputFile = new File(Constants.StoragePaths.externalDirPath, name);
                        }
                        else {
                            outputFile = new File(outputDir, name);
                        }

                        FileOutputStream fos = new FileOutputStream(outputFile);

                        // Copies in 1 KiB chunks until read returns -1 at the end of the stream.
                        byte[] buffer = new byte[1024];
                        int length;

                        while ((length = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, length);
                        }

                        fos.close();

                        filePath = outputFile.getAbsolutePath();

                        if (file_from_chrome) {

                            // The copied screenshot is decoded and rewritten as JPEG at quality
                            // 100 under the same external path and name, replacing the raw copy.
                            Bitmap bmap = BitmapFactory.decodeFile(filePath);
                            outputFile = new File(Constants.StoragePaths.externalDirPath, name);
                            fos = new FileOutputStream(outputFile);
                            bmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                            filePath = outputFile.getAbsolutePath();
                        }


                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Other schemes, such as file, use the URI's path directly without copying.
            filePath = uri.getPath();
        }

        return filePath;
    }

    /**
     * True when the path, after stripping a file: prefix and canonicalising it, equals the app
     * data directory or lies below it. Appending the separator keeps a sibling such as
     * /data/x/app2 from matching /data/x/app. An IOException counts as inside, so the caller
     * copies the content instead.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String localPath = path;
            // Case-insensitive check for a file: URI prefix. Such a path is parsed as a URI to get
            // its plain file path.
            if (localPath.regionMatches(true, 0, "file:", 0, 5)) {
                localPath = Uri.parse(localPath).getPath();
                if (localPath == null) return false;
            }
            String canonical = new File(localPath).getCanonicalPath();
            String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }
}
