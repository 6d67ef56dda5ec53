package app.smb;

import com.hierynomus.protocol.transport.TransportException;
import com.belbeno.client.dcerpc.mserref.SystemErrorCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.mutable.MutableLong;

import net.valvodex.shares.c_2;
import net.valvodex.shares.d_2;

public class ShareEnumerator extends r5.a_2 {
	public ShareEnumerator(s5.a_2 transport) {
		super(transport);
	}

	private n5.a_2 toShareInfo(p5.b_2 summary) {
		if (summary == null) {
			return null;
		}
		return new n5.a_2(c(summary.d()));
	}

	public List<n5.a_2> listShares() throws IOException {
		// This value is passed as the first argument of every query.
		ServerShareEnumerator enumerator = new ServerShareEnumerator(1048576);

		enumerator.enumerateAll();

		return enumerator.getShares();
	}

	/**
	 * Abstract class implementing operation enumerating shares from a server.
	 * 
	 * @param <S>
	 *            Share info class.
	 * @param <N>
	 *            Share item class.
	 */
	private abstract class ShareEnumeratorBase<S extends c_2, N extends n5.b_2> {
		private final long initialHandle;

		private final List<N> shares;

		ShareEnumeratorBase(long initialHandle) {
			this.initialHandle = initialHandle;
			this.shares = new ArrayList<>();
		}

		ShareEnumeratorBase<S, N> enumerateAll() throws IOException {
			// Starts at 0 for the first query.
			MutableLong resumeHandle = new MutableLong();
			for(;;) {
				o5.a_2<? extends p5.a_2<? extends d_2<S>>> request = openQuery(this.initialHandle, resumeHandle.getValue());

				// Both more data and success are passed to b; the status check below tells them
				// apart.
				o5.b_2 response = (o5.b_2) b(request, getOperationName(), SystemErrorCode.ERROR_MORE_DATA, SystemErrorCode.ERROR_SUCCESS);

				p5.a_2<? extends d_2<S>> info = response.g();
				// A missing level at any point in the response counts as no entries for this page.
				if (info != null) {
					d_2<S> base = info.f();
					if (base != null) {
						c_2[] entries = base.f();
						if (entries != null) {
							for (c_2 holder : entries) {
								// Entries are added before the status check, so the last page is
								// kept. toShareInfo maps a null entry to null.
								shares.add(convert((S) holder));
							}
						}
					}
				}

				if (SystemErrorCode.ERROR_SUCCESS.is(response.b())) {
					break;
				}

				Long currentResume = response.f();
				if (currentResume == null) {
					throw new TransportException("NetrShareEnum resume handle null.");
				}

				// An unchanged handle would request the same page forever, so it is treated as an
				// error.
				if (currentResume.longValue() == resumeHandle.getValue().longValue()) {
					throw new TransportException("NetrShareEnum resume handle not updated.");
				}
				resumeHandle.add(currentResume);
			}
			return this;
		}

		abstract String getOperationName();

		abstract o5.a_2<? extends p5.a_2<? extends d_2<S>>> openQuery(long serverHandle, Long resumeHandle);

		abstract N convert(S entry);

		List<N> getShares() {
			return this.shares;
		}
	}

	/**
	 * Class implementing operation enumerating shares from a server using remote
	 * procedure call.
	 */
	private class ServerShareEnumerator extends ShareEnumeratorBase<p5.b_2, n5.a_2> {
		ServerShareEnumerator(long initialHandle) {
			super(initialHandle);
		}

		@Override
		o5.a_2<? extends p5.a_2<? extends d_2<p5.b_2>>> openQuery(long serverHandle, Long resumeHandle) {
			return new o5.a_2.a_3(serverHandle, resumeHandle);
		}

		@Override
		String getOperationName() {
			return "NetrShareEnum[0]";
		}

		@Override
		n5.a_2 convert(p5.b_2 summary) {
			return ShareEnumerator.this.toShareInfo(summary);
		}
	}
}
