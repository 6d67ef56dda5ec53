/*
 * Base for operations that send SMB2 messages over one smbj session and wait for replies. The
 * constructor captures the negotiated dialect, the session id and the transact timeout once. send
 * hands a message to the session, awaitResponse waits up to that timeout, and sendExpecting chains
 * the two and checks the reply status. Checked I/O failures are rethrown through sneakyThrow
 * without being declared.
 */
package transport;

import com.hierynomus.mserref.NtStatus;
import com.hierynomus.mssmb2.SMB2Dialect;
import com.hierynomus.mssmb2.SMB2PacketHeader;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.session.Session;
import com.rapid7.helper.smbj.io.SMB2Exception;

import packet.SmbResponse;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.channels.InterruptedByTimeoutException;
import java.util.EnumSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class SmbOperation {

	private final Session connection;
	private final SMB2Dialect dialect;
	private final long timeoutMillis;
	private final long sessionId;

	public SmbOperation(Session connection, SmbConfig config) {
		// Reads the dialect from the connection's negotiated protocol, so negotiation must already
		// be complete.
		this.dialect = connection.getConnection().getNegotiatedProtocol().getDialect();
		this.connection = connection;
		this.sessionId = connection.getSessionId();
		// awaitResponse treats this value as milliseconds.
		this.timeoutMillis = config.getTransactTimeout();
	}

	public SMB2Dialect getDialect() {
		return dialect;
	}

	public Session getConnection() {
		return connection;
	}

	public long getSessionId() {
		return sessionId;
	}

	@SuppressWarnings("unchecked")
	public <T extends SmbResponse> T awaitResponse(Future<T> future) {
		try {
			return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			InterruptedIOException uioe = new InterruptedIOException();
			uioe.initCause(e);
			throw sneakyThrow(uioe);
		} catch (TimeoutException e) {
			InterruptedByTimeoutException ioe = new InterruptedByTimeoutException();
			ioe.initCause(e);
			throw sneakyThrow(ioe);
		} catch (ExecutionException e) {
			throw sneakyThrow(new IOException(e));
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends SmbResponse> Future<T> send(SmbResponse req) {
		try {
			return getConnection().send(req);
		} catch (IOException e) {
			throw sneakyThrow(e);
		} catch (Exception e) {
			throw sneakyThrow(new IOException(e));
		}
	}

	public <T extends SmbResponse> T sendExpecting(SmbResponse req,
			EnumSet<NtStatus> expectedStatuses) throws SMB2Exception {
		T res = awaitResponse(send(req));
		SMB2PacketHeader header = res.getHeader();
		// The reply's raw status code is mapped to an NtStatus, and a status outside the expected
		// set throws SMB2Exception carrying the reply header.
		if (!expectedStatuses.contains(NtStatus.valueOf(header.getStatusCode()))) {
			throw new SMB2Exception(header, "expected=" + expectedStatuses);
		}
		return res;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
		throw (E) thrown;
	}

}
