/*
 * Grid adapter that appends Thumbnail items and renders each with the row layout, reusing the
 * holder type of ThumbnailGridAdapter. The list and a path set are filled together by
 * addThumbnail, so containsPath answers by hash lookup instead of scanning. Items are never
 * removed, so the set only grows.
 */
package gallery;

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

public class ThumbnailAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Thumbnail> thumbnails;
	private HashSet<String> paths;

	public ThumbnailAdapter(Context context) {
		this.context = context;
		thumbnails = new ArrayList<Thumbnail>();
		paths = new HashSet<String>();
		inflater = (LayoutInflater)this.context.
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Adding the same path twice adds two grid items but only one set entry.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Thumbnail file = thumbnails.get(position);
		// Records the rendered position on the item so callers holding the item can find its grid
		// cell.
		thumbnails.get(position).setPosition(position);
		ThumbnailGridAdapter.ThumbnailHolder holder;
		// A recycled view already carries its holder in its tag, so child lookups happen only when
		// a row is first inflated.
		if (convertView == null) {
			holder = new ThumbnailGridAdapter.ThumbnailHolder();
			convertView = inflater.inflate(LayoutIds.gridview_row, null);
			holder.thumb =
				(ImageView)convertView.findViewById(ViewIds.grid_image);
			holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.overlay = convertView.findViewById(ViewIds.grid_overlay);
			holder.label = (TextView)convertView.findViewById(ViewIds.grid_label);
			convertView.setTag(holder);
		}
		else {
			holder = (ThumbnailGridAdapter.ThumbnailHolder)convertView.getTag();
		}
		holder.thumb.setImageBitmap(file.getBitmap());
		holder.setOverlayVisible(file.isChecked());
		// The label shows the sort key, which is -1 when it was never set.
		holder.setLabel(file.getSortKey());
		return convertView;
	}

	public boolean containsPath(String path) {
		return paths.contains(path);
	}
}
