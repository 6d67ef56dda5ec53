/*
 * Grid adapter that keeps Thumbnail items in insertion order and renders each with the row layout
 * through a view holder. addThumbnail fills the list and a path set together, so containsPath
 * answers by hash lookup instead of scanning. getView also writes the rendered position back into
 * the item.
 */
package gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.HashSet;

public class ThumbnailGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Thumbnail> thumbnails;
	private HashSet<String> paths;

	public ThumbnailGridAdapter(Context context) {
		this.context = context;
		thumbnails = new ArrayList<Thumbnail>();
		paths = new HashSet<String>();
		inflater = (LayoutInflater)this.context.
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The list and the set stay in step because this is the only way items enter; a repeated path
	 * yields two rows and one set entry.
	 */
	public void addThumbnail(Thumbnail thumbnail) {
		thumbnails.add(thumbnail);
		paths.add(thumbnail.getPath());
	}

	@Override
	public int getCount() {
		return thumbnails.size();
	}

	@Override
	public Thumbnail getItem(int position) {
		return thumbnails.get(position);
	}

	@Override
	public long getItemId(int position) {
		Thumbnail file = getItem(position);
		return file.hashCode();
	}

	/**
	 * Inflating with a null parent is what the suppressed lint check flags; the row's own layout
	 * parameters are not applied against the grid.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Thumbnail file = thumbnails.get(position);
		thumbnails.get(position).setPosition(position);
		ThumbnailHolder holder;
		// Child views are looked up once per inflated row and cached in the tag; recycled rows
		// reuse them.
		if (convertView == null) {
			holder = new ThumbnailHolder();
			convertView = inflater.inflate(LayoutIds.gridview_row, null);
			holder.thumb =
				(ImageView)convertView.findViewById(ViewIds.grid_image);
			holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.overlay = convertView.findViewById(ViewIds.grid_overlay);
			holder.label = (TextView)convertView.findViewById(ViewIds.grid_label);
			convertView.setTag(holder);
		}
		else {
			holder = (ThumbnailHolder)convertView.getTag();
		}
		holder.thumb.setImageBitmap(file.getBitmap());
		holder.setOverlayVisible(file.isChecked());
		holder.setLabel(file.getSortKey());
		return convertView;
	}

	public boolean containsPath(String path) {
		return paths.contains(path);
	}

	/**
	 * Caches the image, overlay and label views of one row so rebinding avoids findViewById.
	 */
	static class ThumbnailHolder {
		ImageView thumb;
		View overlay;
		TextView label;

		/**
		 * A checked item shows the overlay and draws its image at half opacity; unchecked restores
		 * full opacity.
		 */
		public void setOverlayVisible(boolean visible) {
			overlay.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
			thumb.setAlpha(visible ? 0.5F : 1.0F);
		}

		/**
		 * Concatenating with an empty string passes text, since setText(int) would treat the
		 * number as a string resource id.
		 */
		public void setLabel(int index) {
			label.setText(index + "");
		}
	}
}
