/*
 * Shows image thumbnails in a grid and opens a preview screen for the one tapped. onStart checks a
 * permission: if it is granted, loading starts and the grid is wired up; if not, the user is sent
 * back to MainActivity with an isPermission flag. The loading superclass pushes batches through
 * showThumbnails and asks hasThumbnail whether a path is already shown. Both calls go through the
 * ThumbnailAdapter created in onCreate. onDestroy clears the cell images and drops the grid and
 * adapter references.
 */
package com.selletor.dse.ebridge.acme.common.fileviewers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import app.evlatra.AppUtils;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.MainActivity;
import com.selletor.dse.ebridge.acme.common.print.ImagePreviewActivity;

import gallery.GalleryActivity;
import gallery.Thumbnail;
import gallery.ThumbnailAdapter;

import java.util.ArrayList;

public class ImageExplorerActivity extends GalleryActivity {
    /**
     * Created in onCreate, attached in setupGridView and nulled in onDestroy. showThumbnails,
     * hasThumbnail, onItemClick and the retain method all dereference it.
     */
    private ThumbnailAdapter adapter;

    /**
     * gridView is an inherited field. This runs from onStart after startLoading, so the listener
     * and adapter are set again on every start.
     */
    private void setupGridView() {
        gridView = (GridView) findViewById(ViewIds.imageGrid);
        gridView.setFocusableInTouchMode(false);
        gridView.setClipToPadding(true);

        // Taps are routed to this activity's onItemClick.
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // loaded is an inherited flag. While it is true, Back is ignored; only when it is false
        // does the default handling run.
        if(!loaded) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityImageExplorer);
        // The IMAGE workflow's icon is later passed to the preview screen in onItemClick.
        initialToolBar(Constants.ActionBarWorkflow.IMAGE);

        adapter = new ThumbnailAdapter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the drawable of each grid cell's thumbnail image so the cells stop holding
        // images. The cast requires every child to contain a thumbnailImage ImageView.
        if (gridView != null && gridView.getChildCount() > 0) {
            for (int i = 0; i < gridView.getChildCount(); i++) {
                ((ImageView) gridView.getChildAt(i).findViewById(ViewIds.thumbnailImage)).setImageDrawable(null);
            }
        }
        gridView = null;
        adapter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The preview takes a list of paths, so a single tap sends a one-element list under
        // "filepaths".
        ArrayList<String> selectedImages = new ArrayList<>();
        selectedImages.add(adapter.getItem(i).getPath());

        Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
        intent.putStringArrayListExtra("filepaths", selectedImages);

        // A nested bundle under "ActionBarBundle" carries this workflow's tool bar icon and a
        // workflow value of 1.
        Bundle ActionBarBundle = new Bundle();
        ActionBarBundle.putInt("actionIcon", m_ActionBarWorkflow.getIconId());
        ActionBarBundle.putInt("ActionWorkflow", 1);
        intent.putExtra("ActionBarBundle", ActionBarBundle);
        startActivity(intent);
    }

    /**
     * Return the thumbnails to keep across configuration changes (such as screen orientation changes).
     *
     * @return the thumbnails to persist (to avoid re-loading on screen orientation changes).
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Copies items 0 up to the grid's count minus one from the adapter into an array. The
        // array is returned to the next instance after a configuration change.
        final Thumbnail[] thumbnails = new Thumbnail[gridView.getCount()];
        for (int i = 0; i < thumbnails.length; i++) {
            thumbnails[i] = adapter.getItem(i);
        }
        return thumbnails;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // progressDialog is inherited, and a new one is created on each start.
        progressDialog = AppUtils.createProgressDialog(this, true);

        // check the required permission before loading the thumbnails
        int permissionType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 23 : 24;
        // The permission type is one of two values, chosen by whether the device runs Android Q or
        // later. MainFragment uses the same rule.
        boolean canDisplayFilenames = AppUtils.hasPermission(this, permissionType);

        // Without the permission nothing loads and the grid is not set up. MainActivity is started
        // in a new, cleared task with isPermission set to true.
        if (canDisplayFilenames) {
            startLoading();
            setupGridView();
        } else {
            final Intent intent = new Intent(ImageExplorerActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("isPermission", true);
            ImageExplorerActivity.this.startActivity(intent);
        }
    }

    @Override
    protected void showThumbnails(Thumbnail... thumbnails) {
        // All thumbnails in the batch are added first and the adapter is notified once, so the
        // grid refreshes per batch rather than per item.
        for(final Thumbnail thumbnail:thumbnails) adapter.addThumbnail(thumbnail);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean hasThumbnail(String path) {
        // Lets the loader skip any path the adapter already holds.
        return adapter.containsPath(path);
    }
}
