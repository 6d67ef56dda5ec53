/*
 * Holds one grid item: its bitmap, source path, selection flag, the position last rendered by an
 * adapter, and a sort key that drives both ordering and the displayed label.
 */
package gallery;

import android.graphics.Bitmap;

public class Thumbnail implements Comparable<Thumbnail>
{
	private Bitmap bitmap = null;
	private int position = -1;
	private String path = "";
	private long lastModified = -1;
	private int sortKey = -1;
	private boolean checked;

	public Thumbnail() {
	}

	public Thumbnail(Bitmap bitmap, String path, long time) {
		this.bitmap = bitmap;
		this.path = path;
		lastModified = time;
		checked = false;
	}

	/**
	 * A key left unset at -1 orders before any non-negative key.
	 */
	@Override
	public int compareTo(Thumbnail thumbnail) {
		if (sortKey < thumbnail.getSortKey())
			return -1;
		else if (sortKey == thumbnail.getSortKey())
			return 0;
		else
			return 1;
	}

	public int getPosition() {
		return position;
	}

	public String getPath() {
		return path;
	}

	public int getSortKey() {
		return sortKey;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	public void toggleChecked() {
		checked = !checked;
	}

	/**
	 * Equality depends on the path alone, so two items with different bitmaps but the same path
	 * are equal.
	 */
	@Override
	public boolean equals(Object other) {
		return
			other instanceof Thumbnail &&
			path.equals(((Thumbnail)other).getPath());
	}
}
