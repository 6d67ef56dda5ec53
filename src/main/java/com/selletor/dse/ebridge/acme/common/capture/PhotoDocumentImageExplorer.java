/*
 * Gallery screen that hands the paths the user picks back to the caller as an activity result and
 * then closes; cancelling sets a canceled result instead.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import android.content.Intent;
import android.os.Bundle;

import gallery.GalleryBaseActivity;

import com.selletor.dse.ebridge.acme.common.print.ImagePreviewActivity;

import java.util.ArrayList;

public class PhotoDocumentImageExplorer extends GalleryBaseActivity {

    @Override
    protected void onCancelled() {
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onFilesSelected(String path, ArrayList<String> filePaths) {
        // The intent only carries result data through setResult and is not used to start
        // ImagePreviewActivity here.
        final Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
        // The receiver has to read the list under this exact "filepaths" key.
        intent.putStringArrayListExtra("filepaths", filePaths);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
