/*
 * Represents one tree connection to a share within an SMB session and a registry of open trees.
 * disconnect sends a tree disconnect for this tree id, waits for the reply, and raises an
 * SMBApiException on a non-success status. The registry entry keyed by session id and tree id is
 * removed in every case, including timeouts and errors.
 */
package smb.tree;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mserref.NtStatus;
import com.hierynomus.mssmb2.SMB2ShareCapabilities;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.protocol.transport.TransportException;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;

import packet.SmbResponse;
import smb2.msg.TreeDisconnectRequest;
import app.future.FutureUtils;
import smb.SmbPath;
import registry.TreeKey;
import registry.TreeRegistry;

import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Represents a connection to a particular share on the remote host.
 */
public class TreeConnect {

  private Session session;
  private long treeId;
  private final Set<SMB2ShareCapabilities> capabilities;
  private Connection transport;
  private final SmbConfig config;
  private final Set<AccessMask> accessMasks;

  /**
   * Shared registry of open trees; this object removes its own entry when disconnecting.
   */
  private final TreeRegistry openTrees;

  private SmbPath share;

  public TreeConnect(long treeId, SmbPath share, Session session, Set<SMB2ShareCapabilities> capabilities, Connection transport, SmbConfig config, TreeRegistry openTrees, Set<AccessMask> accessMasks) {
    this.treeId = treeId;
    this.share = share;
    this.session = session;
    this.capabilities = capabilities;
    this.transport = transport;
    this.config = config;
    this.openTrees = openTrees;
    this.accessMasks = accessMasks;
  }

  /**
   * The request carries the negotiated dialect, the session id and this tree id; waiting failures
   * are wrapped into TransportException.
   */
  void disconnect() throws TransportException {
    try {
      TreeDisconnectRequest treeDisconnect = new TreeDisconnectRequest(this.transport.getNegotiatedProtocol().getDialect(), this.session.getSessionId(), treeId);
      Future<SmbResponse> future = session.send(treeDisconnect);
      // The timeout is read from the config and taken as milliseconds.
      SmbResponse response = FutureUtils.getWithTimeout(future, this.config.getTransactTimeout(), TimeUnit.MILLISECONDS, TransportException.Wrapper::wrap);

      // Any non-success status, not only a specific error, raises an exception carrying the
      // response header and the share.
      if (!NtStatus.isSuccess(response.getHeader().getStatusCode())) {
        throw new SMBApiException(response.getHeader(), "Error closing connection to " + share);
      }
    } finally {
      // Runs even when sending, waiting or the status check fails, so the registry never keeps a
      // tree whose disconnect was attempted.
      openTrees.remove(new TreeKey(session.getSessionId(), treeId));
    }
  }

  Connection getTransport() {
    return transport;
  }

  public Session getSession() {
    return session;
  }

  public String getShareName() {
    return share.getShare();
  }

  public long getTreeId() {
    return treeId;
  }

  @Override
  public String toString() {
    // Example: tree id 5 renders as TreeConnect[5] followed by the share path in parentheses.
    return String.format("TreeConnect[%s](%s)", treeId, share);
  }

}
