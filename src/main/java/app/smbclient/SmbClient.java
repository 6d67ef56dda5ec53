/*
 * Wraps an SMB session with one server for listing its contents, downloading, uploading and
 * printing. authenticate must run first: it opens the connection and session and, for protocol
 * "share", connects the disk share named by the first backslash-separated segment of path. The
 * other methods work on those fields. listShared fills fileNames with either directory entries,
 * whose sizes and times go into arrays with matching indexes, or printer share names, and keeps
 * the printers for printStream. Transfers move chunks sized to the negotiated maximum read or
 * write size and return numeric status codes. Before each chunk they check cancelled for downloads
 * or aborted for uploads.
 */
package app.smbclient;

import app.smb.ShareEnumerator;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mserref.NtStatus;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.msfscc.fileinformation.FileStandardInformation;
import com.hierynomus.security.bc.BCSecurityProvider;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.common.SMBRuntimeException;
import com.hierynomus.smbj.common.SmbPath;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.PrinterShare;
import com.hierynomus.smbj.share.Share;
import com.hierynomus.smbj.share.TreeConnect;
import com.rapid7.client.dcerpc.mssrvs.dto.NetShareInfo0;
import com.rapid7.client.dcerpc.transport.RPCTransport;
import com.rapid7.client.dcerpc.transport.SMBTransportFactories;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

public class SmbClient {
	private Connection connection;
	private Session session;
	private DiskShare share;
	private String shareName;
	private String path;
	/**
	 * Filled only when listShared runs with a protocol other than "share"; printStream searches
	 * this list.
	 */
	private ArrayList<PrinterShare> printers;
	private String serverName;
	/**
	 * downloadFile checks only cancelled, and uploadFile checks only aborted; either flag stops
	 * its transfer with result 4 before the next chunk.
	 */
	private boolean cancelled = false, aborted = false;
	/**
	 * Upload progress in bytes, reset when each upload opens its remote file.
	 */
	private long bytesWritten;
	/**
	 * fileSizes and fileTimes hold the same indexes as fileNames after a share listing; times are
	 * epoch milliseconds.
	 */
	private long[] fileSizes;
	private long[] fileTimes;
	private ArrayList<String> fileNames;
	/**
	 * One configuration using the Bouncy Castle security provider, reused for every connection
	 * authenticate opens.
	 */
	private SmbConfig client;
	
	/**
	 * tPath is backslash-separated, with the share name first and any folder inside the share
	 * after it; "docs\scans" means share "docs", folder "scans".
	 */
	public SmbClient (String tPath,String tServer) {
		serverName = tServer;
		path = tPath;
		client = SmbConfig.builder().withSecurityProvider(new BCSecurityProvider()).build();
	}

	private ArrayList<PrinterShare> getPrinters() {
		return printers;
	}
	// 0 on success, 2 without a server, 12 on a timeout or refused connection, 1 on other failures
	public int authenticate(String tDomain, String tDomainUsername, String tPassword, String tProtocol) {
		int authenticateResult = 0;
		if(serverName.isEmpty()) {
			authenticateResult = 2;
		} else {
			try {
				// Each call builds a new SMBClient and connection and overwrites the connection
				// and session fields.
				connection = new SMBClient(client).connect(serverName);
				AuthenticationContext authenticationContext = new AuthenticationContext(tDomainUsername, tPassword.toCharArray(), tDomain);
				session = connection.authenticate(authenticationContext);
				DebugLog.log("Authenticating with domain= "+tDomain+" and given username and password");
				if(tProtocol.equals("share")) {
					// The regex "\\\\" matches a single backslash, so "docs\scans" gives "docs".
					shareName = path.split("\\\\")[0];
					// The cast requires a disk share; a share of another type throws
					// ClassCastException, which the generic catch reports as 1.
					share = (DiskShare) session.connectShare(shareName);
				}
			} catch (SocketTimeoutException tSocketTimeoutException) {
				DebugLog.log(tSocketTimeoutException.toString());
				authenticateResult = 12;
			}
			catch (java.net.ConnectException tConnectException) {
				DebugLog.log(tConnectException.toString());
				authenticateResult = 12;
			} catch (Exception tException) {
				DebugLog.log(tException.toString());
				authenticateResult = 1;
			}
		}
		return authenticateResult;
	}
	public void disconnect() {
		try {
			connection.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public long[] getFileTimes() {
		return fileTimes;
	}
	public long[] getFileSizes() {
		return fileSizes;
	}
	public ArrayList<String> getFileNames() {
		return fileNames;
	}

	// 9 when listed, 10 on a failure
	public int listShared(String tProtocol) {
		int retVal = 9;
		fileNames = new ArrayList<>();
		if(tProtocol.equals("share")) {
			DebugLog.log("getting files shared on server " + serverName);
			// shareName is matched literally, so regex characters in it have no special meaning.
			String currentPath = path.replaceFirst(Pattern.quote(shareName), "");

			// Removing the share name leaves a leading backslash, so "docs\scans" becomes "\scans"
			// and then "scans". A bare share name leaves "", which lists the share root.
			if (!currentPath.equalsIgnoreCase("")) {
				currentPath = currentPath.replaceFirst("\\\\", "");
			}

			try {
				List<FileIdBothDirectoryInformation> entries = share.list(currentPath);
				fileSizes = new long[entries.size()];
				fileTimes = new long[entries.size()];
				for (int i = 0; i < entries.size(); i++) {
					String newFileName = entries.get(i).getFileName();
					// Folder names may end in "/", which is trimmed so names can be joined into
					// paths directly.
					if (newFileName.endsWith("/")) { //like for folders
						newFileName = newFileName.substring(0, newFileName.length() - 1);
					}
					// fileNames is recreated empty at the start, so inserting at i appends and
					// keeps its indexes in step with the two arrays.
					fileNames.add(i, newFileName);
					DebugLog.log("***Added file name = " + newFileName);
					fileSizes[i] = entries.get(i).getEndOfFile();
					long entryTime = entries.get(i).getLastWriteTime().toDate().getTime();
					fileTimes[i] = entryTime;
				}
			} catch (SMBApiException e) {
				DebugLog.log(e.toString());
				retVal = 10;
			}
		} else {
			DebugLog.log("getting printers shared on server "+serverName);
			printers = new ArrayList<>();
			try {
				// Share enumeration goes through the server service pipe over the already
				// authenticated session.
				final RPCTransport transport = SMBTransportFactories.SRVSVC.getTransport(session);

				ShareEnumerator enumerator = new ShareEnumerator(transport);

				for (NetShareInfo0 info : enumerator.listShares()) {
					try {
						// Each enumerated share is connected only to learn its type; only printer
						// shares are kept, and their names go into fileNames.
						Share tTest3 = session.connectShare(info.getNetName());
						if (tTest3 instanceof PrinterShare) {
							TreeConnect treeConnect = tTest3.getTreeConnect();
							SmbPath newSmbPath = new SmbPath(serverName);
							PrinterShare newPrinter = new PrinterShare(newSmbPath, treeConnect);
							printers.add(newPrinter);
							fileNames.add(info.getNetName());
						}
					} catch (RuntimeException e) {
						DebugLog.log(e.toString());
					}
				}
			} catch (IOException e) {
				retVal = 10;
				DebugLog.log(e.toString());
			} catch (NegativeArraySizeException nase) {
				DebugLog.log(nase.toString());
			}
		}

		return retVal;
	}
	public long getBytesWritten() {
		return bytesWritten;
	}
	public boolean isAborted() {
		return aborted;
	}

	// 0 on success, otherwise a non-zero status code
	public int downloadFile(String tFullPath, File tFile) {
		int downloadFileResult = 0;
		// downloadFile returns 4 on cancel, interrupt or close failure, 7 on other local I/O
		// errors, 11 when the remote name is not found, and 13 on other SMB errors.
		String currentPath = path.replaceFirst(Pattern.quote(shareName), "");

		// With path "docs\scans" and tFullPath "a.pdf", currentPath is "\scans" and the joined
		// name is "scans\a.pdf". With path "docs", the name stays unchanged.
		String residualPath = currentPath.replaceAll("\\\\", ""); //remove all backslashes, to check if a residual path is still there or not
		if (!residualPath.equals("")) { //if residual path exists
			tFullPath = currentPath.replaceFirst("\\\\","") +
					"\\" + tFullPath;
		}

		com.hierynomus.smbj.share.File tRemoteFile = null;
		try {
			tRemoteFile = share.openFile(tFullPath,
					EnumSet.of(AccessMask.GENERIC_READ),
					null, //attributes
					SMB2ShareAccess.ALL,
					SMB2CreateDisposition.FILE_OPEN,
					null); //create options

			// The negotiated maximum read size sets the largest chunk a single read may request.
			int packetSize = share.getTreeConnect().getSession().getConnection().getNegotiatedProtocol().getMaxReadSize();
			byte[] buffer = new byte[packetSize];

			// The loop is driven by the remote size, not by reaching end of stream.
			long bytesLeft = tRemoteFile.getFileInformation(FileStandardInformation.class).getEndOfFile();
			long offset = 0;
			FileOutputStream fout = new FileOutputStream(tFile);
			boolean bReadFileComplete = true;
			while (bytesLeft > 0 && bReadFileComplete) {
				if (cancelled) {
					bReadFileComplete = false;
					downloadFileResult = 4;
				} else {
					// The last chunk shrinks to what remains. For 100000 bytes with a 65536-byte
					// packet size, the reads are 65536 and then 34464 bytes, so the int cast
					// applies only once bytesLeft fits.
					int bytesUp = tRemoteFile.read(buffer, offset, 0, bytesLeft > packetSize ? packetSize : (int) bytesLeft);
					// A -1 read stops the loop without changing the result.
					if (bytesUp == -1) {
						bReadFileComplete = false;
						break;
					}
					try {
						fout.write(buffer, 0, (int) bytesUp);
						bytesLeft -= bytesUp;
						offset += bytesUp;
					} catch (IOException tIOException) {
						DebugLog.log("IOException, offset=" + offset + ",\n" + tIOException.toString());
						// An interrupt is recognised only by its text in the exception message.
						if (tIOException.toString().contains("java.lang.InterruptedException")) {
							DebugLog.log("Was cancelled as per interrupt exception");
							downloadFileResult = 4;
						} else {
							DebugLog.log("Timed out due to network error");
							downloadFileResult = 7;
						}
						bReadFileComplete = false;
					}
				}
			}

			try {
				fout.close();
			} catch (IOException tIOException) {
				DebugLog.log("Failed to close output");
				downloadFileResult = 4;
			}
		} catch (SMBApiException tSMBApiException) {
			if (tSMBApiException.getStatus() == NtStatus.STATUS_OBJECT_NAME_NOT_FOUND) {
				DebugLog.log(tSMBApiException.toString());
				downloadFileResult = 11;
			} else {
				DebugLog.log(tSMBApiException.toString());
				downloadFileResult = 13;
			}
		} catch (SMBRuntimeException e) {
			downloadFileResult = 13;
			DebugLog.log(e.toString());
		} catch (FileNotFoundException tFileNotFoundException) {
			DebugLog.log("FileNotFoundException: tFile="+tFile.getAbsolutePath());
			DebugLog.log("FileNotFoundException: "+tFileNotFoundException.toString());
			downloadFileResult = 7;
		} finally {
			// The remote handle is closed on every exit path that opened it.
			if (tRemoteFile != null) {
				try {
					tRemoteFile.close();
				} catch (SMBRuntimeException e) {
					DebugLog.log(e.toString());
				}
			}
		}
		return downloadFileResult;
	}
	// 0 on success, otherwise a non-zero status code
	public int uploadFile(File tFile) {
		// uploadFileResult uses 5 for access denied, 3 for disk full, 6 for a sharing violation,
		// 12 for other SMB errors, 4 for abort or interrupt and 7 for other local I/O errors.
		int uploadFileResult = 0;
		String currentPath = path.replaceFirst(Pattern.quote(shareName), "");

		String residualPath = currentPath.replaceAll("\\\\", ""); //remove all backslashes, to check if a residual path is still there or not
		String fileName = tFile.getName();
		// Builds the remote name the same way downloadFile does, so with path "docs\scans" a local
		// "a.pdf" becomes "scans\a.pdf".
		if (!residualPath.equals("")) { //if residual path exists
			fileName = currentPath.replaceFirst("\\\\","") +
					"\\" + fileName;
		}
		com.hierynomus.smbj.share.File tRemoteFile;
		int packetSize;
		byte[] buffer;
		long bytesLeft;
		try {
			// FILE_OVERWRITE_IF creates the remote file or truncates an existing one.
			tRemoteFile = share.openFile(fileName,
					EnumSet.of(AccessMask.GENERIC_WRITE),
					null, //attributes
					SMB2ShareAccess.ALL, //share access
					SMB2CreateDisposition.FILE_OVERWRITE_IF, //disposition
					null); //create options
			packetSize = share.getTreeConnect().getSession().getConnection().getNegotiatedProtocol().getMaxWriteSize();
			buffer = new byte[packetSize];
			bytesWritten = 0;
			bytesLeft = tFile.length();
		} catch (SMBApiException tSMBApiException) {
			if (tSMBApiException.getStatus() == NtStatus.STATUS_ACCESS_DENIED) {
				uploadFileResult = 5;
			} else if (tSMBApiException.getStatus() == NtStatus.STATUS_DISK_FULL) {
				uploadFileResult = 3;
			} else if (tSMBApiException.getStatus() == NtStatus.STATUS_SHARING_VIOLATION) {
				uploadFileResult = 6;
			} else {
				DebugLog.log(tSMBApiException.toString());
				uploadFileResult = 12;
			}
			return uploadFileResult;
		}
		FileInputStream fis = null;
		try {
			long offset = 0;
			fis = new FileInputStream(tFile);

			boolean bWriteFileComplete = true;
			while (bytesLeft > 0 && bWriteFileComplete) {
				if (aborted) {
					bWriteFileComplete = false;
					uploadFileResult = 4;
				} else {
					try {
						// Reads at most one packet from the local file, or only what remains if
						// that is smaller.
						int bytesUp = fis.read(buffer, 0, bytesLeft > packetSize ? packetSize : (int) bytesLeft);
						if (bytesUp == -1) {
							bWriteFileComplete = false;
							break;
						}
						// The chunk is written at the running offset, so the remote file grows in
						// the same order as the local reads.
						tRemoteFile.write(buffer, offset, 0, bytesUp);
						bytesLeft -= bytesUp;
						offset += bytesUp;
						// Lets getBytesWritten report progress while the upload is still running.
						bytesWritten = offset;
					} catch (IOException tIOException) {
						DebugLog.log("IOException, offset=" + offset + ",\n" + tIOException.toString());
						if (tIOException.toString().contains("java.lang.InterruptedException")) {
							DebugLog.log("Was cancelled as per interrupt exception");
							uploadFileResult = 4;
						} else {
							uploadFileResult = 7;
						}
						bWriteFileComplete = false;
					}
				}
			}
			if (tRemoteFile != null) {
				tRemoteFile.close();
			}
		} catch (SMBRuntimeException e) {
			uploadFileResult = 12;
			DebugLog.log("SMBRuntimeException:"+e.toString());
		} catch (FileNotFoundException tFileNotFoundException) {
			String whatResult = "FileNotFoundException:"+tFileNotFoundException.toString();
			DebugLog.log(whatResult);
			uploadFileResult = 7;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException tIOException) {
					DebugLog.log(tIOException.toString());
				}
			}
		}
		DebugLog.log("Success saving file "+fileName);
		return uploadFileResult;
	}
	/**
	 * Compares tPrinterName without regard to case against the printers kept by the last printer
	 * listing. If more than one matches, the last match is used.
	 */
	public void printStream(String tPrinterName, InputStream tInputStream) {
		PrinterShare targetPrinter = null;
		ArrayList<PrinterShare> printers = getPrinters();
		for (PrinterShare printer : printers) {
			if (printer.getTreeConnect().getShareName().equalsIgnoreCase(tPrinterName)) {
				targetPrinter = printer;
			}
		}
		targetPrinter.print(tInputStream);
	}
	public boolean isCancelled() {
		return cancelled;
	}
	public void setCancelled(boolean pCancelled) {
		cancelled = pCancelled;
	}
	public void setAborted(boolean pAborted) {
		aborted = pAborted;
	}

}
