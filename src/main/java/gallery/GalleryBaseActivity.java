package gallery;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import app.evlatra.AppUtils;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.main.Constants;

import java.util.ArrayList;

/**
 * Image picker on the gallery grid: taps pick and unpick images, each picked thumbnail is labelled
 * with its place in the pick order, and the done action hands the picked paths to
 * onFilesSelected. Back hands over to onCancelled.
 */
public abstract class GalleryBaseActivity extends GalleryActivity {

	private ThumbnailGridAdapter adapter;
	private final ArrayList<String> selectedPaths = new ArrayList<String>();

	protected abstract void onCancelled();

	/**
	 * @param path the first picked path
	 * @param filePaths every picked path, in the order picked
	 */
	protected abstract void onFilesSelected(String path, ArrayList<String> filePaths);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityImageExplorer);
		initialToolBar(Constants.ActionBarWorkflow.PHOTO_DOCUMENT);
		adapter = new ThumbnailGridAdapter(this);
		// The grid is wired once here. onStart only creates the dialog and reloads.
		gridView = findViewById(ViewIds.imageGrid);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		progressDialog = AppUtils.createProgressDialog(this, true);
		startLoading();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// button1 is the id of the done action, which onOptionsItemSelected checks for. It always
		// shows in the action bar.
		menu.add(Menu.NONE, android.R.id.button1, Menu.NONE, android.R.string.ok)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Done with nothing picked counts as a cancel.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other item is left to the superclass.
		if (item.getItemId() != android.R.id.button1) {
			return super.onOptionsItemSelected(item);
		}
		if (selectedPaths.isEmpty()) {
			onCancelled();
			finish();
		} else {
			// With picks, the activity isn't finished here. onFilesSelected gets a copy, so later
			// taps can't change it.
			onFilesSelected(selectedPaths.get(0), new ArrayList<String>(selectedPaths));
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// onCancelled runs before the activity finishes, even when images are picked.
		onCancelled();
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Thumbnail thumbnail = adapter.getItem(position);
		thumbnail.toggleChecked();
		if (thumbnail.isChecked()) {
			selectedPaths.add(thumbnail.getPath());
		} else {
			// The argument is a String, so remove(Object) drops that path, not an index.
			selectedPaths.remove(thumbnail.getPath());
		}
		// Unpicking renumbers the rest; unpicked thumbnails get 0.
		for (int i = 0; i < adapter.getCount(); i++) {
			// For example, after picking A, B and C and unpicking A, B gets 1, C gets 2, and A
			// gets 0.
			adapter.getItem(i).setSortKey(selectedPaths.indexOf(adapter.getItem(i).getPath()) + 1);
		}
		adapter.notifyDataSetChanged();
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
