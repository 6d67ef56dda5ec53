/*
 * Lists the share names on a server over the DCE/RPC server service, following resume handles
 * until the server reports that the listing is complete. listShares drives a paging loop held in a
 * generic private base class. The single concrete subclass builds level-0 enumeration requests and
 * maps each level-0 entry to a NetShareInfo0 holding only the decoded name.
 */
package app.smb;

import com.hierynomus.protocol.transport.TransportException;
import com.rapid7.client.dcerpc.mserref.SystemErrorCode;
import com.rapid7.client.dcerpc.mssrvs.dto.NetShareInfo;
import com.rapid7.client.dcerpc.mssrvs.dto.NetShareInfo0;
import com.rapid7.client.dcerpc.mssrvs.messages.NetrShareEnumRequest;
import com.rapid7.client.dcerpc.mssrvs.messages.NetrShareEnumResponse;
import com.rapid7.client.dcerpc.mssrvs.objects.ShareEnumStruct;
import com.rapid7.client.dcerpc.mssrvs.objects.ShareInfo;
import com.rapid7.client.dcerpc.mssrvs.objects.ShareInfo0;
import com.rapid7.client.dcerpc.mssrvs.objects.ShareInfoContainer;
import com.rapid7.client.dcerpc.service.Service;
import com.rapid7.client.dcerpc.transport.RPCTransport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.mutable.MutableLong;

public class ShareEnumerator extends Service {
	public ShareEnumerator(RPCTransport transport) {
		super(transport);
	}

	/**
	 * A null entry maps to null, which is still added to the result list.
	 */
	private NetShareInfo0 toShareInfo(ShareInfo0 summary) {
		if (summary == null) {
			return null;
		}
		return new NetShareInfo0(parseWChar(summary.getNetName()));
	}

	public List<NetShareInfo0> listShares() throws IOException {
		// The value 1048576 is passed unchanged as the first argument of every request.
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
	private abstract class ShareEnumeratorBase<S extends ShareInfo, N extends NetShareInfo> {
		private final long initialHandle;

		private final List<N> shares;

		ShareEnumeratorBase(long initialHandle) {
			this.initialHandle = initialHandle;
			this.shares = new ArrayList<>();
		}

		/**
		 * The resume handle starts at 0, and each request carries the handle from the previous
		 * response. Entries from every page are appended, skipping pages whose struct, container
		 * or buffer is null. The loop ends on ERROR_SUCCESS; on ERROR_MORE_DATA a missing or
		 * unchanged resume handle throws, which keeps the loop from requesting the same page
		 * forever.
		 */
		ShareEnumeratorBase<S, N> enumerateAll() throws IOException {
			MutableLong resumeHandle = new MutableLong();
			for(;;) {
				NetrShareEnumRequest<? extends ShareEnumStruct<? extends ShareInfoContainer<S>>> request = openQuery(this.initialHandle, resumeHandle.getValue());

				// Both more-data and success are passed as expected return codes, since a partial
				// page is a normal reply during paging.
				NetrShareEnumResponse response = (NetrShareEnumResponse) callExpect(request, getOperationName(), SystemErrorCode.ERROR_MORE_DATA, SystemErrorCode.ERROR_SUCCESS);

				ShareEnumStruct<? extends ShareInfoContainer<S>> info = response.getShareEnumStruct();
				if (info != null) {
					ShareInfoContainer<S> base = info.getShareInfoContainer();
					if (base != null) {
						ShareInfo[] entries = base.getBuffer();
						if (entries != null) {
							for (ShareInfo holder : entries) {
								// The cast to S is unchecked and relies on the entries matching
								// the level the request asked for.
								shares.add(convert((S) holder));
							}
						}
					}
				}

				if (SystemErrorCode.ERROR_SUCCESS.is(response.getReturnValue())) {
					break;
				}

				Long currentResume = response.getResumeHandle();
				if (currentResume == null) {
					throw new TransportException("NetrShareEnum resume handle null.");
				}

				if (currentResume.longValue() == resumeHandle.getValue().longValue()) {
					throw new TransportException("NetrShareEnum resume handle not updated.");
				}
				resumeHandle.setValue(currentResume);
			}
			return this;
		}

		abstract String getOperationName();

		abstract NetrShareEnumRequest<? extends ShareEnumStruct<? extends ShareInfoContainer<S>>> openQuery(long serverHandle, Long resumeHandle);

		abstract N convert(S entry);

		/**
		 * Returns the live list, not a copy; it fills up as enumerateAll runs.
		 */
		List<N> getShares() {
			return this.shares;
		}
	}

	/**
	 * Class implementing operation enumerating shares from a server using remote
	 * procedure call.
	 */
	private class ServerShareEnumerator extends ShareEnumeratorBase<ShareInfo0, NetShareInfo0> {
		ServerShareEnumerator(long initialHandle) {
			super(initialHandle);
		}

		@Override
		NetrShareEnumRequest<? extends ShareEnumStruct<? extends ShareInfoContainer<ShareInfo0>>> openQuery(long serverHandle, Long resumeHandle) {
			return new NetrShareEnumRequest.NetShareEnumRequest0(serverHandle, resumeHandle);
		}

		@Override
		String getOperationName() {
			return "NetrShareEnum[0]";
		}

		@Override
		NetShareInfo0 convert(ShareInfo0 summary) {
			return ShareEnumerator.this.toShareInfo(summary);
		}
	}
}
