/*
 * Builds and parses the four-byte SMB2 TREE_DISCONNECT body: a 16-bit structure size followed by
 * two reserved bytes. The no-argument constructor serves parsing; the other sets structure size 4
 * along with the dialect, session and tree IDs.
 */
package smb2.msg;

import com.hierynomus.mssmb2.SMB2Dialect;
import com.hierynomus.mssmb2.SMB2MessageCommandCode;
import com.hierynomus.protocol.commons.buffer.Buffer;

import packet.SmbResponse;
import payload.PaddedBuffer;

/**
 * SMB2 TREE_DISCONNECT Request
 *
 */
public class TreeDisconnectRequest
extends SmbResponse
{
	public TreeDisconnectRequest() { }

	public TreeDisconnectRequest(SMB2Dialect dialect, long sessionId, long treeId) {

		super(4, dialect, SMB2MessageCommandCode.SMB2_TREE_DISCONNECT, sessionId, treeId);
	}

	@Override
	protected void readMessage(PaddedBuffer in) throws Buffer.BufferException {
		in.skip(2);				// StructureSize
		in.skip(2);				// Reserved
	}

	@Override
	protected void writeTo(PaddedBuffer out) {

		// structureSize holds the 4 passed by the constructor, which matches the two-plus-two
		// bytes written here.
		out.putUInt16(structureSize);	// StructureSize
		out.putZeros(2);			// Reserved
	}
}
