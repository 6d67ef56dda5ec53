package smb2.msg;

import com.hierynomus.mssmb2.SMB2Dialect;
import com.hierynomus.mssmb2.SMB2MessageCommandCode;
import com.hierynomus.smbj.io.ByteChunkProvider;

import packet.FileId;
import packet.SmbRequest;
import payload.PaddedBuffer;

/**
 * <pre>
 * 	SMB2 Write Request.
 * </pre>
 *
 */
public class WriteRequest
extends SmbRequest
{
	private final FileId fileId;
	private final ByteChunkProvider buffer;

	/*

	Typical SMB2_WRITE request fields:

			StructureSize		49
			DataOffset				112
			Length						Payload size
			Offset						Current file pointer
			FileId						...
			Channel						0
			RemainingBytes		Bytes left after this part
			WriteChannelInfoOffset	0
			WriteChannelInfoLength	0
			Flags							0
			Buffer						File Part data
	 */
	public WriteRequest(SMB2Dialect dialect,
								FileId fileId,
								long sessionId, long treeId,
								ByteChunkProvider buffer,
								int maxWriteSize)
	{
		// The payload is capped at maxWriteSize. For example, 100000 bytes left with a 65536 limit
		// sends 65536 bytes.
		super(
			49, dialect, SMB2MessageCommandCode.SMB2_WRITE,
			sessionId, treeId,
			Math.min(maxWriteSize, buffer.bytesLeft()));
		this.fileId = fileId;
		this.buffer = buffer;
	}

	@Override
	protected void writeTo(PaddedBuffer out)
	{
		out.putUInt16(structureSize);		// StructureSize
		// 112 is the 64-byte SMB2 header plus the 48 fixed bytes of the write body, so the data
		// starts right after them.
		out.putUInt16(112);		// DataOffset
		out.putUInt32(getPayloadSize());		// Length
		out.putUInt64(buffer.getOffset());		// file Offset
		fileId.write(out);
		out.putUInt32(0);		// Channel
		// This is what remains after this request, never negative. In the example above it is
		// 100000 - 65536 = 34464.
		out.putUInt32(Math.max(0, buffer.bytesLeft() - getPayloadSize()));	// RemainingBytes
		out.putUInt16(0);			// WriteChannelInfoOffset
		out.putUInt16(0);			// WriteChannelInfoLength
		out.putUInt32(0);	// Flags
		// The data goes last so that it lands at DataOffset.
		buffer.writeChunks(out, getCreditsAssigned());
	}
}
