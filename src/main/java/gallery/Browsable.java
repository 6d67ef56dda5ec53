package gallery;

/**
 * An entry that can be browsed.
 */
public interface Browsable {

	/**
	 * Returns true if this entry is a folder.
	 */
	boolean isFolder();

	/**
	 * The entry type; FileEntry treats 0 as a folder.
	 */
	int getType();
}
