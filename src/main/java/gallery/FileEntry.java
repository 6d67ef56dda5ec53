package gallery;

import app.evlatra.FileSizeFormatter;

import java.util.Date;
import java.util.Locale;

/**
 * A browsable file entry, ordered by its path ignoring case.
 */
public class FileEntry implements Comparable<FileEntry>, Browsable {

	private String path, name, folderName;
	private String sizeText = "";
	private long size;
	private Date modified = null;
	private int type;

	/**
	 * Creates a new entry from the given attribute values.
	 * @param path - The entry path.
	 * @param name - The entry name.
	 * @param folderName - The folder name.
	 * @param size - The size of the data in bytes.
	 * @param data - Last modification time in milliseconds.
	 * @param type - The entry type, 0 for a folder.
	 */
	public FileEntry(String path, String name, String folderName, long size, long data, int type) {
		this.path = path;
		this.name = name;
		this.folderName = folderName;
		// The formatted size text is computed once and does not change after construction.
		sizeText = FileSizeFormatter.formatSize(size);
		this.size = size;
		modified = new Date(data);
		this.type = type;
	}

	@Override
	public boolean isFolder() {
		// Type 0 is the only value treated as a folder.
		return type == 0;
	}

	@Override
	public int getType() {
		return type;
	}

	/**
	 * Compares paths after lowercasing them with the English locale, so two entries that differ
	 * only in case compare as equal.
	 */
	@Override
	public int compareTo(FileEntry files) {
		return path.toLowerCase(Locale.ENGLISH).compareTo(files.getPath().toLowerCase(Locale.ENGLISH));
	}

	public long getSize() {
		return size;
	}

	/**
	 * Returns the last modification date of this entry.
	 * @return The modification date.
	 */
	public Date getModified() {
		return modified;
	}

	/**
	 * Uses the device locale format, which the Date API marks as deprecated.
	 */
	public String getModifiedText() {
		return modified.toLocaleString();
	}

	/**
	 * Returns the path associated to this instance.
	 * @return The entry path.
	 */
	public String getPath() {
		return path;
	}

	public String getSizeText() {
		return sizeText;
	}
}
