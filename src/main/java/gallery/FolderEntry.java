package gallery;

/**
 * A folder in a browsable list; FileEntry is its file counterpart.
 */
public class FolderEntry implements Browsable {

	private final String folderName;

	/**
	 * The name is kept as given. Nothing here checks it for null or empty.
	 */
	public FolderEntry(String folderName) {
		this.folderName = folderName;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	/**
	 * Always 0, the folder type.
	 */
	@Override
	public int getType() {
		return 0;
	}

	public String getFolderName() {
		return folderName;
	}
}
