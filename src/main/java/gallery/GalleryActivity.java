/*
 * Loads JPEG thumbnails on a background task by merging two newest-first sources: files found by
 * walking a storage directory tree, and JPEG rows from the device media store. Each thumbnail is
 * square-cropped to itemHeight, rotated, and handed to the subclass through showThumbnails on the
 * UI thread, while hasThumbnail lets the subclass skip paths it already has. startLoading launches
 * the task, first showing any thumbnails retained across a configuration change, and onStop
 * cancels it and drops the dialog. initMetrics must run before scaling, which onPreExecute
 * ensures.
 */
package gallery;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import app.evlatra.ImageUtils;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class GalleryActivity extends NfcActivity
		implements AdapterView.OnItemClickListener {

	/**
	 * Must be assigned by the subclass before startLoading runs with no retained instance, since
	 * that path shows it; onStop sets it to null.
	 */
	protected AlertDialog progressDialog;
	protected int itemHeight;
	protected double itemWidth;
	protected int screenWidth;
	protected GridView gridView;
	protected MediaScanTask loadTask;
	protected boolean loaded = false;
	private static final Handler mainHandler = new Handler();

	/**
	 * Sizes are in pixels: with density 2.0, itemWidth is 200.0 and itemHeight is (int) 178.0 =
	 * 178.
	 */
	private void initMetrics() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		float dp = displaymetrics.density;
		itemWidth = 100.0 * dp;
		itemHeight = (int)(89 * dp);
	}

	/**
	 * Scans on a worker thread and publishes one Thumbnail per progress update; the column indexes
	 * stay -1 until doInBackground resolves them from the cursor.
	 */
	class MediaScanTask extends AsyncTask<Void, Thumbnail, Void>
	{
		private Cursor cursor;
		private boolean showProgress;
		private int idColumn = -1;
		private int dataColumn = -1;
		private int sizeColumn = -1;

		public MediaScanTask(boolean showProgress) {
			this.showProgress = showProgress;
		}

		/**
		 * The decoder returns null for files it cannot read, and those files are skipped.
		 */
		private void createThumbnail(File f) {
			String filePath = f.getAbsolutePath();
			Bitmap bmThumbnail =
				ThumbnailUtils.createImageThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
			if (bmThumbnail != null)
				publishThumbnail(bmThumbnail, filePath);
		}

		/**
		 * Runs on the worker thread, so a subclass's hasThumbnail is called off the UI thread;
		 * extractThumbnail centre-crops to an itemHeight square before the rotation from
		 * ImageUtils is applied.
		 */
		private void publishThumbnail(Bitmap bmThumbnail, String path) {
			if (hasThumbnail(path))
				return;
			int h = itemHeight;
			Bitmap scaled = ThumbnailUtils.extractThumbnail(bmThumbnail, h, h);
			if (scaled == null)
				return;
			Matrix rotateMatrix = new Matrix();
			rotateMatrix.postRotate(ImageUtils.getImageRotation(path));
			final Bitmap rotated = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), rotateMatrix, true);
			// Published from this thread, so the updates arrive in the order the thumbnails were made.
			publishProgress(new Thumbnail(rotated, path, 0));
		}

		/**
		 * Asks the media store for its mini thumbnail of the row id; a null result, such as when
		 * none can be produced, publishes nothing.
		 */
		private void loadMediaThumbnail(int imageId, String path) {
			ContentResolver resolver = getContentResolver();
			Bitmap bmThumbnail =
					MediaStore.Images.Thumbnails.getThumbnail(resolver, imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
			if (bmThumbnail != null)
				publishThumbnail(bmThumbnail, path);
		}

		@Override
	    protected Void doInBackground(Void... params) {
			// Both sources are newest first: the local list by modification time, the cursor by
			// date added.
			List<File> imageList = listImageFiles();
			int fileCount = imageList.size();
			Uri mediaUri = Media.EXTERNAL_CONTENT_URI;
			String[] columns = {
				Media.MIME_TYPE, Media._ID, ImageColumns.SIZE, Media.DATA
			};
			// Matches any MIME type containing image/jpeg; getColumnIndexOrThrow below throws if
			// the provider lacks a requested column.
			String condition = Media.MIME_TYPE + " like ?";
			String[] args = { "%image/jpeg%" };
			cursor =
				getContentResolver().
					query(mediaUri, columns, condition, args, Media.DATE_ADDED + " DESC");
			idColumn = cursor.getColumnIndexOrThrow(Media._ID);
			dataColumn = cursor.getColumnIndexOrThrow(Media.DATA);
			sizeColumn = cursor.getColumnIndexOrThrow(ImageColumns.SIZE);
			int mediaCount = cursor.getCount();
			int j = 0;
			int i = 0;
			// Local files at least as new as the current media row are shown before it
			while (j < mediaCount) {
				cursor.moveToPosition(j);
				int id = cursor.getInt(idColumn);
				String mediaPath = cursor.getString(dataColumn);
				File mediaFile = new File(mediaPath);
				if (mediaFile.exists()) {
					// Example with local times 50, 30 and media file times 40, 20: local 50 wins
					// over media 40, then media 40 beats local 30 and j advances, then local 30
					// beats media 20, and media 20 goes last. Missing local files are skipped
					// without advancing j.
					if (i < fileCount) {
						File file = imageList.get(i);
						if (!file.exists()) {
							i += 1;
							continue;
						}
						long mediaFileTime = mediaFile.lastModified();
						long fileTime = file.lastModified();
						if (mediaFileTime <= fileTime) {
							createThumbnail(imageList.get(i));
							i += 1;
							continue;
						}
					}
					loadMediaThumbnail(id, mediaPath);
				}
				++j;
			}
			// Emits the local files older than every media row, or all of them when the cursor is
			// empty.
			while (i < fileCount) {
				File file = imageList.get(i);
				if (file.exists())
					createThumbnail(file);
				i += 1;
			}
	        return null;
	    }

		@Override
	    public void onPostExecute(Void param) {
			// The cursor stays open across the whole scan and is closed only here or on
			// cancellation.
			cursor.close();
			System.gc();
	    }

	    @Override
	    public void onProgressUpdate(Thumbnail...params) {
	    	// Drops updates still queued when the task was cancelled, so nothing is shown after
	    	// onStop.
	    	if (!isCancelled())
				showThumbnails(params);
	    }

	    @Override
	    public void onCancelled() {
	    	// The cursor is null when cancellation came before doInBackground assigned it.
	    	if (cursor != null) {
	    		cursor.close();
	    	}
	    	System.gc();
	    }

	    @Override
	    protected void onPreExecute() {
	    	// Runs on the UI thread before the scan, so itemHeight is set before any thumbnail is
	    	// scaled.
	    	initMetrics();
	    	if (showProgress) {
	    		progressDialog.show();
	    		// The dialog is dismissed after one second whether or not the scan has finished;
	    		// the null check covers onStop clearing it first.
	    		mainHandler.postDelayed(new Runnable() {
	    			@Override
	    			public void run() {
	    				if (progressDialog != null && progressDialog.isShowing())
	    					progressDialog.dismiss();
	    			}
	    		}, 1000);
	    	}
	    }
	}

	protected abstract void showThumbnails(Thumbnail...params);
	protected abstract boolean hasThumbnail(String path);

	private List<File> listImageFiles() {
		File imageDir = Constants.StoragePaths.externalDir;
		List<File> imageFiles = collectImages(imageDir);
		// Sorts newest first: with t1 = 10 and t2 = 20, t2 < t1 is false, so 1 is returned and the
		// newer o2 comes first; equal times fall back to ascending name order.
		Collections.sort(imageFiles, new Comparator<File>() {
			public int compare(File o1, File o2) {
				long t1 = o1.lastModified();
				long t2 = o2.lastModified();
				if (t1 == t2)
					return o1.getName().compareTo(o2.getName());
				return t2 < t1 ? -1 : 1;
			}
		});
		return imageFiles;
	}

	/**
	 * Recurses through the tree, skipping any directory whose name starts with a dot; listFiles
	 * returns null on an I/O error, which yields no files.
	 */
	private List<File> collectImages(File dirPath) {
		List<File> files = new ArrayList<File>();
		if (dirPath.isDirectory()) {
			String dirName = dirPath.getName();
			if (!dirName.startsWith(".")) {
				File[] children = dirPath.listFiles();
				if (children != null)
					for (File f: children)
						files.addAll(collectImages(f));
			}
		}
		else {
			// The extension match ignores case, so PHOTO.JPG and x.jpeg are both collected.
			String fileName = dirPath.getName().toLowerCase(Locale.ENGLISH);
			if (dirPath.exists()) {
				if (fileName.endsWith(".jpg") ||
					fileName.endsWith(".jpeg")) {
					files.add(dirPath);
					dirPath.getAbsolutePath();
				}
			}
		}
		return files;
	}

	@Override
	public void onResume() {
		super.onResume();
		loaded = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (loadTask != null) {
			// Cancelling with interruption, then clearing the field, lets the next startLoading
			// create a fresh task.
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	protected void startLoading() {
		// Holds whatever the previous instance retained across a configuration change; the cast
		// requires it to be a Thumbnail array.
		Object o = getLastCustomNonConfigurationInstance();
		if (o == null) {
			loadTask = new MediaScanTask(true);
			loadTask.execute();
		}
		else {
			// Retained thumbnails are shown at once and the rescan runs without the dialog,
			// relying on hasThumbnail to skip paths already present.
			showThumbnails((Thumbnail[])o);
			loadTask = new MediaScanTask(false);
			loadTask.execute();
		}
	}
}
