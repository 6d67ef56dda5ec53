/*
 * Wraps two SMB connections, one for a file share and one for a printer, chosen by a mode string
 * of "share" or "printer". The constructor parses the server and folder from a backslash path.
 * Then connect authenticates and keeps the client on success, updateStatus stores the listing
 * result, and getFiles reads names only when that stored status is 9. Share-mode transfers go
 * through retrieveFile and saveFiles, which return the client's error code, with 0 meaning
 * success.
 */
package app.share;

import app.evlatra.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SmbClient {
    private app.smbclient.SmbClient shareClient = null;
    private app.smbclient.SmbClient printerClient = null;
    private String server = "";
    private String folder;
    private String subPath;
    /**
     * Rebuilt on each share-mode getFiles call; holds File objects for the listed names.
     */
    private ArrayList<File> shareFiles;
    private ArrayList<String> fileList;
    private long uploadBytes;
    /**
     * Last result of updateStatus, shared by both modes, so a printer update also changes what a
     * share listing checks.
     */
    private int status;
    private long[]times;
    private long[]sizes;

    /**
     * For share mode with \\srv\dir\sub, removing the leading double backslash gives srv\dir\sub,
     * and splitting on single backslashes yields server srv, folder sub and subPath dir\sub.
     * Printer mode keeps the whole path as the server and leaves folder and subPath null. Any
     * other mode leaves server empty, so connect returns 2.
     */
    public SmbClient(String serverFolderPath, String mode) {  // mode (printer or share)
        // parse
        String svrFld = serverFolderPath;
        if (mode.equals("share")) {
            if (!svrFld.equals("\\\\") && !svrFld.equals("\\")) {
                svrFld = svrFld.replace("\\\\", "");
                String[] arr = svrFld.split("\\\\");
                server = arr[0];
                folder = arr[arr.length - 1];
                FileUtils.logWithCaller("Server path last folder = " + folder);
                subPath = svrFld.replace(server + "\\", "");
            } else {
                // path is only a separator: no server, the path itself is the folder
                server = "";
                folder = serverFolderPath;
                subPath = "";
            }
        } else if (mode.equals("printer")) {
            server = serverFolderPath;
        }
    }

    /**
     * Status 0 means authenticated; only then is the client stored for its mode, replacing any
     * earlier one. An empty server skips authentication and returns 2. Any mode other than share
     * builds a client with an empty sub path.
     */
    public int connect(String username, String password, String domain, String mode) {
        // This local shadows the status field, so connect does not change what getFiles checks.
        int status;
        if (!server.isEmpty()) {
            app.smbclient.SmbClient client;
            if (mode.equals("share")) {
                client = new app.smbclient.SmbClient(subPath, server);
            }else {
                client = new app.smbclient.SmbClient("", server);
            }
            status = client.authenticate(domain, username, password, mode);
            if (status == 0) {
                if (mode.equals("share"))
                    shareClient = client;
                else
                    printerClient = client;
            }
        } else {
            status = 2;
        }
        return status;
    }

    public void disconnectPrinter() {
        if(printerClient != null) {
            printerClient.disconnect();
        }
    }

    public void disconnectShare() {
        if(shareClient != null) {
            shareClient.disconnect();
        }
    }

    public long[] getTimes() {
        return times;
    }

    public long[] getSizes() {
        return sizes;
    }

    public String getFolder() {
        return folder;
    }

    public String getServer() {
        return server;
    }

    /**
     * Returns an empty list unless the mode's client exists and the last updateStatus returned 9,
     * so updateStatus must be called first. In share mode only the last name segment of each entry
     * is returned, and sizes and times are refreshed together with the names. In printer mode the
     * client's list is returned as is.
     */
    public ArrayList<String> getFiles(String mode) {
        fileList = new ArrayList<>();

        if (mode.equals("share")){
            shareFiles = new ArrayList<>();
            ArrayList<String> strFiles;
            if(shareClient != null && status == 9) {
                strFiles = shareClient.getFileNames();
                FileUtils.logWithCaller("Number of share files = " + strFiles.size());
                sizes = shareClient.getFileSizes();
                times = shareClient.getFileTimes();
            } else {
                strFiles = new ArrayList<>();
            }

            int numFiles = strFiles.size();
            for (int i = 0; i < numFiles; i++) {
                String tmpStr = strFiles.get(i);
                File tmpFile = new File(tmpStr);
                FileUtils.logWithCaller("getShareFiles: got file " +
                        i + " of " + numFiles +
                        ", name=" + tmpStr);
                shareFiles.add(tmpFile);
                fileList.add(tmpFile.getName());
            }
        } else {
            if(printerClient != null && status == 9) {
                ArrayList<String> strFiles = printerClient.getFileNames();
                fileList = strFiles;
            }
        }
        return fileList;
    }

    public int updateStatus(String mode) {
        app.smbclient.SmbClient client;
        if (mode.equals("share")) {
            client = shareClient;
        }else {
            client = printerClient;
        }
        // Stores the listing result in the shared status field read by getFiles; the client for
        // the mode must already be connected.
        status = client.listShared(mode);
        return status;
    }

    public app.smbclient.SmbClient getShareClient(){
        return shareClient;
    }

    /**
     * Returns -1 and logs an error when no share client is connected.
     */
    public long getUploadBytes() {
        long bytesUploaded;
        if(shareClient != null) {
            bytesUploaded = (int) shareClient.getBytesWritten();
        }else{
            FileUtils.logWithCaller("Smb Service: ");
            bytesUploaded = -1;
        }

        FileUtils.logWithCaller("getUploadBytes: got bytes=" + bytesUploaded);
        if(bytesUploaded<0) {
            FileUtils.logWithCaller("getUploadBytes: Error getting uploaded bytes!");
        }
        return bytesUploaded;
    }

    /**
     * filePath is built only for the log message; the download uses serverFile and the absolute
     * path of tempFile. The cancel flag is cleared before the download starts.
     */
    public int retrieveFile(String serverFile, File tempFile){
        String filePath;
        filePath = subPath + serverFile + "/";
        uploadBytes = 0;
        shareClient.setCancelled(false);
        File newFile = new File(tempFile.getAbsolutePath());
        int cloudError = shareClient.downloadFile(serverFile, newFile);
        FileUtils.logWithCaller(cloudError == 0 ?
                ("retrieveFile: Success reading file path=" + filePath) :
                ("retrieveFile: Error reading file path=" + filePath));

        return cloudError;
    }

    /**
     * Uploads files in order and returns the first nonzero error; later errors are only logged. If
     * the client reports an abort before a file, the loop stops and returns 4, unless an earlier
     * error is already recorded.
     */
    public int saveFiles(List<File> files){
        String filePath;
        int cloudError = 0;
        // write onto the network
        for (File tempFile : files) {
            filePath = subPath + "/" + tempFile.getName() + "/";
            if(shareClient.isAborted()) {
                FileUtils.logWithCaller("saveFile: Upload aborted before file path=" + filePath);
                if (cloudError == 0) {
                    cloudError = 4;
                }
                break;
            }
            File newFile = new File(tempFile.getAbsolutePath());
            int fileError = shareClient.uploadFile(newFile);
            if (cloudError == 0) {
                cloudError = fileError;
            }
            FileUtils.logWithCaller(fileError == 0 ?
                            ("saveFile: Success reading file path=" + filePath) :
                            ("saveFile: Error reading file path=" + filePath)
            );
        }
        return cloudError;
    }

    public void setUploadBytes(long bytes) {
        uploadBytes = bytes;
    }
}
