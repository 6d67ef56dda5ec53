/*
 * Copies the content behind a Uri into a file in Constants.StoragePaths.externalDirPath, named
 * after the Uri's display name. getDisplayName supplies the name, and cacheFile builds the target
 * from it. isInsideCacheDir then rejects any name whose canonical path leaves that directory,
 * before anything is written.
 */
package app.evlatra;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.selletor.dse.ebridge.acme.common.main.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility to copy the content of a URI into a local file.
 */
public class FileCopier {
	public FileCopier() {
	}

	public static File copyUri(Context context, Uri uri) throws IOException {
		File copy = null;
		if (uri != null) {
			copy = copyUriToCache(context, uri);
		}
		return copy;
	}

	public static String getDisplayName(Context context, Uri uri) {
		String displayName = null;
		// For content: URIs the provider's _display_name column of the first row is used. A null
		// or empty cursor leaves the name null, and the path fallback below applies.
		if (uri.getScheme().equals("content")) {
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
					}
				} finally {
					cursor.close();
				}
			}
		}

		if (displayName == null) {
			displayName = uri.getPath();
			int cut = displayName.lastIndexOf('/');
			if (cut != -1) {
				displayName = displayName.substring(cut + 1);
			}
		}
		return displayName;
	}

	public static File cacheFile(String displayName) {
		return new File(Constants.StoragePaths.externalDirPath, displayName);
	}

	public static File copyUriToCache( Context context, Uri uri) throws IOException {
		ContentResolver resolver = context.getContentResolver();
		InputStream inputStream = resolver.openInputStream(uri);
		// The buffer is at least 8192 bytes. A stream whose available() returns 0 gets 8192, while
		// one reporting 1,000,000 available bytes gets a buffer that large.
		int len = Math.max(inputStream.available(), 8192);
		String displayName = getDisplayName(context, uri);
		File cacheFile = cacheFile(displayName);
		// A display name such as "../x.txt" canonicalises outside the directory and is rejected
		// here, before the output file is opened.
		if (!isInsideCacheDir(cacheFile)) {
			inputStream.close();
			throw new IOException("Invalid file name: " + displayName);
		}
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cacheFile, false));
		if (len > 0) {
			byte[] buffer = new byte[len];
			int read;
			// write only the bytes actually read on each pass
			while ((read = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
		}

		bos.flush();
		bos.close();
		bis.close();
		return cacheFile;
	}

	private static boolean isInsideCacheDir(File file) throws IOException {
		String base = cacheFile("").getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			// The trailing separator stops prefix matches on sibling folders: with base
			// /data/cache/, the file /data/cache2/a does not match.
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
