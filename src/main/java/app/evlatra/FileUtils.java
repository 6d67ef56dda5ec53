/*
 * Static helpers for files: name parsing and suffixing, copying with free-space and
 * existing-target checks, several deletion strategies, a storage summary and caller-tagged
 * logging. The copy methods build the target and check usable space against the source length.
 * They then hand both streams to copyStream, which closes them. Errors are signalled by
 * OutOfSpaceException and FileExistsAlreadyException. readAllBytes reports read failures as null,
 * which writeFileToUri turns back into an IOException.
 */
package app.evlatra;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.util.FileExistsAlreadyException;
import com.selletor.dse.ebridge.acme.common.util.OutOfSpaceException;

import logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
@SuppressLint({"DefaultLocale", "SimpleDateFormat", "UseValueOf"})
public class FileUtils {
    private static boolean wifiConnected;
    private static String deviceLocale;

    // Appends "_index" to the piece before the last dot. ("scan.page.pdf", 2) splits into scan,
    // page, pdf and gives "scan.page_2.pdf". A name with no dot, ("report", 3), has i = -1 clamped
    // to 0 and gives "report_3".
    public static String withIndexSuffix(String fileName,int index){
        String[] namePieces = fileName.split("\\.");
        int i = namePieces.length-2;
        if(i<0)i=0;
        namePieces[i]+="_"+index;
        return InputUtils.join(namePieces ,".");
    }


    private static long getBusyMemory() {
        // StatFs is taken on Environment.getRootDirectory(), the system partition, so these three
        // figures describe that partition's storage rather than RAM.
        StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        // Block count and block size are cast to long before multiplying, since their int product
        // would overflow past 2 GB.
        long total = (long) statFs.getBlockCount() * statFs.getBlockSize();
        long availible = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();

        return total - availible;
    }

    private static long getTotalMemory() {
        StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        long total = (long) statFs.getBlockCount() * statFs.getBlockSize();

        return total;
    }

    private static long getFreeMemory() {
        StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        long available = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();

        return available;
    }

    // Uses the same 1024-based ladder as FileSizeFormatter with other unit names: 1536 gives "1.5
    // Kb" and 3221225472 gives "3 Gb".
    private static String formatBytes(long bytes1) {
        String retStr = "";
        double bytes = 1.0 * bytes1;
        if (bytes1 < 1024L) {
            retStr = formatDecimal(bytes1) + " byte";
        } else if (bytes1 >= 1024L && bytes1 < 1048576L) {
            retStr = formatDecimal(bytes / 1024.0) + " Kb";
        } else if (bytes1 >= 1048576L && bytes1 < 1073741824L) {
            retStr = formatDecimal(bytes / 1048576.0) + " Mb";
        } else if (bytes1 >= 1073741824L && bytes1 < 1099511627776L) {
            retStr = formatDecimal(bytes / 1.073741824E9) + " Gb";
        } else if (bytes1 >= 1099511627776L && bytes1 < 1125899906842624L) {
            retStr = formatDecimal(bytes / 1.099511627776E12) + " Tb";
        } else if (bytes1 >= 1125899906842624L && bytes1 < 1152921504606846976L) {
            retStr = formatDecimal(bytes / 1.125899906842624E15) + " Pb";
        } else if (bytes1 >= 1152921504606846976L) {
            retStr = formatDecimal(bytes / 1.152921504606847E18) + " Eb";
        } else {
            retStr = "???";
        }
        return retStr;
    }

    // The pattern #.## keeps at most two decimals and drops trailing zeros: 2.0 gives "2" and
    // 1.256 gives "1.26". The decimal separator follows the default locale.
    private static String formatDecimal(double number) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        return decimalFormat.format(number);
    }

    /**
     * Deletes all pdf, jpg, jpeg files inside the provided directory.
     *
     * @param directory the directory to clean
     * @return true if files are deleted in the directory.
     */
    public static boolean deleteMediaFiles(File directory) {
        boolean isDeleted = false;
        if (directory == null) {
            return false;
        }
        // open all files in the directory
        File[] files = directory.listFiles();
        if (files == null) {
            // return false if the directory could not be listed
            return isDeleted;
        }
        // Only direct children are checked, so media in subfolders stays. The name test lowercases
        // with Locale.ENGLISH, so PHOTO.JPG matches too. isDeleted turns true on any match even if
        // delete() fails.
        for (File file : files) {
            // delete pdf, jpg, jpeg files
            if (file.getAbsolutePath().toLowerCase(Locale.ENGLISH).endsWith(".pdf")
                    || file.getAbsolutePath().toLowerCase(Locale.ENGLISH).endsWith(".jpg")
                    || file.getAbsolutePath().toLowerCase(Locale.ENGLISH).endsWith(".jpeg")) {
                file.delete();
                isDeleted = true;
            }
        }
        return isDeleted;
    }


    /**
     * Reads the whole file into memory.
     *
     * @param file the file to read
     * @return the file content, or null if it could not be read
     */
    @SuppressLint("NewApi")
    private static byte[] readAllBytes(File file) {
        // Reads in 1 KB chunks until read() returns -1. Any exception is printed and reported as
        // null.
        try (FileInputStream fileInputStream = new FileInputStream(file);) {

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = fileInputStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, read);
            }
            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File copyFile(File source, File dest, boolean overwrite) throws IOException {
        // Paths are compared as strings, so copying a file onto its own path returns it untouched
        // instead of truncating it through the output stream.
        if (dest.getPath().equals(source.getPath())) {
            return source;
        }
        else if (!dest.isDirectory() && (!dest.exists() || overwrite)) {
            dest.getParentFile().mkdirs();

            long usableSpace = dest.getParentFile().getUsableSpace();
            // Space is checked against the full source length before any stream is opened, even
            // when an existing file would be replaced.
            if (usableSpace >= source.length()) {
                FileInputStream input = new FileInputStream(source);
                FileOutputStream out = new FileOutputStream(dest);
                copyStream(input, out);
            } else {
                throw new OutOfSpaceException();
            }

            return dest;
        } else {
            throw new FileExistsAlreadyException();
        }
    }

    public static File copyFileToDir(File source, File destDir, boolean overwrite) throws IOException {
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // The target keeps the source's name inside destDir and follows the same same-path, space
        // and existence rules as copyFile.
        File file = new File(destDir.getPath() + "/" + source.getName());
        if (file.getPath().equals(source.getPath())) {
            return source;
        } else if (!file.exists() || overwrite) {
            long usableSpace = destDir.getUsableSpace();
            if (usableSpace >= source.length()) {
                FileInputStream input = new FileInputStream(source);
                FileOutputStream out = new FileOutputStream(file);
                copyStream(input, out);
            } else {
                throw new OutOfSpaceException();
            }

            return file;
        } else {
            throw new FileExistsAlreadyException();
        }
    }

    public static List<File> copyFiles(List<File> files, File destDir, boolean reverse, boolean overwrite) throws IOException {
        destDir.mkdirs();
        List<File> copiedFiles = new ArrayList<>();

        for (int i = 0; i < files.size(); ++i) {
            // With reverse set, i = 0, 1, 2 over three files picks indexes 2, 1, 0. The returned
            // list is in copy order, and a failure partway leaves the earlier copies on disk.
            File file = reverse ? files.get(files.size() - i - 1) : files.get(i);
            copiedFiles.add(copyFileToDir(file, destDir, overwrite));
        }

        return copiedFiles;
    }

    public static void deleteRecursively(File f) {
        // Children are removed first because File.delete() only removes empty directories.
        if (f.isDirectory()) {
            File[] files = f.listFiles();

            for (File file : files) {
                deleteRecursively(file);
            }
        }

        f.delete();
    }

    public static void deleteContents(File path) {
        if ( path.isDirectory() ) {
            if(path.listFiles() != null && path.listFiles().length > 0) {
                for (File child : path.listFiles()) {
                    deleteRecursively(child);
                }
            }
        }
    }

    /**
     * Deletes safely the provided {@code directory} and its contents. If the provided {@code directory}
     * is a file, then it is directly deleted.
     *
     * @param directory the directory to be deleted
     */
    public static void deleteSafely(File directory) {
        if (directory.exists()) {
            if (directory.isDirectory() ) {
                // The directory is renamed to a sibling named todelete plus a timestamp before
                // anything is deleted, so its original path is gone at once while its contents are
                // still being removed.
                File temporary = new File(directory.getParentFile(),
                        appendTimestamp("todelete"));
                directory.renameTo(temporary);
                if(temporary.listFiles() != null && temporary.listFiles().length > 0) {
                    // Each child goes through deleteSafely, so nested directories are renamed
                    // inside the temporary one and emptied the same way.
                    for (File file : temporary.listFiles()) {
                        deleteSafely(file);
                    }
                }
                temporary.delete();
            } else {
                directory.delete();
            }
        }
    }

    public static String appendTimestamp(String name) {
        // The timestamp text comes from AppUtils.createDateFormat(). timestampedFileName adds "."
        // and the extension, so ("scan", "pdf") gives "scan_<timestamp>.pdf".
        return name + "_" + AppUtils.createDateFormat().format(new Date());
    }

    public static String timestampedFileName(String baseName, String extension) {
        return appendTimestamp(baseName) + "." + extension;
    }

    public static String getExtension(String filePath) {
        int index;
        String extension;
        // 46 is the char code of '.', and the whole path is searched. "photo.JPG" gives "JPG",
        // while ".nomedia" (dot at index 0) and "notes" both give an empty string.
        index = filePath.lastIndexOf(46);
        if (index > 0) {
            extension = filePath.substring(index + 1);
        } else {
            extension = "";
        }
        return extension;
    }

    public static String getFileNameOnly(String filePath) {
        // Backslashes become slashes only to find the last separator, so "C:\docs\a.pdf" gives
        // "a.pdf". The index is valid in the original string because the replacement keeps the
        // length.
        final int lastSeparator = filePath.replaceAll("\\\\","/").lastIndexOf("/");
        if (lastSeparator >= 0) {// only if there is at least one / in the
            // path
            filePath = filePath.substring(lastSeparator+1);
        }
        return filePath;
    }

    public static String getBaseName(String filePath) {
        int index;
        String baseName;

        index = filePath.lastIndexOf(46);
        // Keeps everything before the last dot, directory included: "/x/photo.jpg" gives
        // "/x/photo". With no dot, or only a leading dot, the result is an empty string, not the
        // name.
        if (index > 0) {
            baseName = filePath.substring(0, index);
        } else {
            baseName = "";
        }
        return baseName;
    }

    public static String getSystemInfo() {
        return "Android version: " + Build.VERSION.SDK + " \n" +
                "Device locale: " + deviceLocale + " \n"
                + "Total Memory: " + formatBytes(getTotalMemory()) + " \n" +
                "Free Memory: " + formatBytes(getFreeMemory()) + " \n" +
                "Busy Memory: " + formatBytes(getBusyMemory()) + " \n" +
                "Wifi connectivity: " + wifiConnected;

    }

    public static void initialize(Context c){
    }

    public static String getMimeType(File file){
        String type = "";
        String extension = getExtension(file.getName());
        // MimeTypeMap is queried with the lowercased extension and returns null for an unknown
        // one. A file with no extension keeps the empty string.
        if (extension != ""){
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }
    /**
     * Deletes the files inside the provided directory. In the photo document and scan
     * directories, files whose names start with "eBRIDGE_" are kept.
     *
     * @param directory the directory to be cleared
     */
    public static void clearDirectory(File directory) {
        // the name prefix of files to exclude from deletion
        String prefixToExclude = null;

        if (directory == null || !directory.isDirectory()) {
            // check the parameters
            return;
        }

        // determine which files to exclude, based on the directory
        if (directory == Constants.StoragePaths.ebpcPhotoDocDir
                || directory == Constants.StoragePaths.ebpcScanDir) {
            prefixToExclude = "eBRIDGE_";
        }

        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        // Only direct children are touched, and a non-empty subdirectory survives because
        // File.delete() fails on it.
        for (File file : files) {
            if (prefixToExclude != null && file.getName().startsWith(prefixToExclude)) {
                // do not delete the file with this name
                continue;
            }
            // delete the rest
            file.delete();
        }
    }

    public static void logWithCaller(String message) {
        // Index 3 is counted from the top of this thread's trace, so calling this through another
        // helper shifts the reported caller by one frame.
        String callerClass = Thread.currentThread().getStackTrace()[3].getClassName();
        if (message != null) {
            Long timestamp = (new Date()).getTime();
            String caller = callerClass + ":" + Thread.currentThread().getStackTrace()[3].getMethodName() + ":" + Thread.currentThread().getStackTrace()[3].getLineNumber();
            // Each line reads <epoch millis>::<class>:<method>:<line>::<message>. A null message
            // logs nothing.
            Logger.i(timestamp.toString() + "::" + caller + "::" + message + "\n");
        }
    }

    public static void copyStream( InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];

        int bytesReaded;
        // The loop stops on the first read that returns 0 or -1. Both streams are closed
        // afterwards, so callers hand over ownership of them.
        while ((bytesReaded = input.read(buffer)) > 0) {
            output.write(buffer, 0, bytesReaded);
        }

        input.close();
        output.close();
    }

    public static void writeFileToUri(File file, Context context, Uri uri) throws IOException {
        byte[] bytes = readAllBytes(file);
        if (bytes == null) {
            throw new IOException("Could not read file: " + file);
        }
        ContentResolver resolver = context.getContentResolver();
        OutputStream outputStream = resolver.openOutputStream(uri);
        outputStream.write(bytes);
        outputStream.close();
    }
}
