package explorer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.evlatra.AppUtils;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.main.Constants;

import gallery.GalleryActivity;
import gallery.Thumbnail;
import gallery.ThumbnailGridAdapter;

import java.util.ArrayList;

/**
 * Image grid in which several images are picked: a tap toggles an image, Back hands the picked
 * paths (the first one also as the file name) to the subclass, or leaves when none is picked.
 */
public abstract class BaseImageExplorer extends GalleryActivity {
    private ThumbnailGridAdapter adapter;
    /**
     * Picked paths in the order they were picked, which is the order they are handed over.
     */
    private final ArrayList<String> selected = new ArrayList<>();

    protected abstract void onSetupComplete();

    protected abstract void onFilesSelected(String fileName, ArrayList<String> paths);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityImageExplorer);
        initialToolBar(Constants.ActionBarWorkflow.IMAGE);
        adapter = new ThumbnailGridAdapter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        progressDialog = AppUtils.createProgressDialog(this, true);
        gridView = (GridView) findViewById(ViewIds.imageGrid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        startLoading();
        // Runs after the grid, adapter and dialog are wired and loading has started.
        onSetupComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Thumbnail thumbnail = adapter.getItem(position);
        thumbnail.toggleChecked();
        if (thumbnail.isChecked()) {
            selected.add(thumbnail.getPath());
        } else {
            // The argument is a String, so remove(Object) drops that path, not an index.
            selected.remove(thumbnail.getPath());
        }
        // Each picked image is labelled with its place in the pick order, which is its page's.
        for (int i = 0; i < adapter.getCount(); i++) {
            // indexOf gives -1 for unpicked images, so they get 0. After picking A, B and C and
            // then unpicking A, B gets 1 and C gets 2.
            adapter.getItem(i).setSortKey(selected.indexOf(adapter.getItem(i).getPath()) + 1);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (selected.isEmpty()) {
            super.onBackPressed();
        } else {
            // Back with picks doesn't leave the screen; the subclass decides what happens. It gets
            // a copy, so later taps don't change what it holds.
            onFilesSelected(selected.get(0), new ArrayList<>(selected));
        }
    }

    @Override
    protected void showThumbnails(Thumbnail... thumbnails) {
        for (Thumbnail thumbnail : thumbnails) {
            adapter.addThumbnail(thumbnail);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean hasThumbnail(String path) {
        return adapter.containsPath(path);
    }
}
