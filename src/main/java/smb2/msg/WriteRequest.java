package smb2.msg;

import com.hierynomus.mssmb2.SMB2Dialect;
import com.hierynomus.mssmb2.SMB2MessageCommandCode;

import chunk.ChunkSource;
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
	private final FileId dataWriter;
	private final ChunkSource buffer;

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
								FileId dataWriter,
								long sessionId, long treeId,
								ChunkSource buffer,
								int maxWriteSize)
	{
		// The payload is capped at maxWriteSize. For example, 100000 bytes left with a 65536 limit
		// sends 65536 bytes.
		super(
			49, dialect, SMB2MessageCommandCode.SMB2_WRITE,
			sessionId, treeId,
			Math.min(maxWriteSize, buffer.bytesLeft()));
		this.dataWriter = dataWriter;
		this.buffer = buffer;
	}

	@Override
	protected void writeTo(PaddedBuffer out)
	{
		out.writeShort(structureSize);		// StructureSize
		// 112 is the 64-byte SMB2 header plus the 48 fixed bytes of the write body, so the data
		// starts right after them.
		out.writeShort(112);		// DataOffset
		out.writeLong(getPayloadSize());		// Length
		out.writeInt(buffer.getOffset());		// file Offset
		dataWriter.write(out);
		out.writeLong(0);		// Channel
		// This is what remains after this request, never negative. In the example above it is
		// 100000 - 65536 = 34464.
		out.writeLong(Math.max(0, buffer.bytesLeft() - getPayloadSize()));	// RemainingBytes
		out.writeShort(0);			// WriteChannelInfoOffset
		out.writeShort(0);			// WriteChannelInfoLength
		out.writeLong(0);	// Flags
		// The data goes last so that it lands at DataOffset.
		buffer.writeChunks(out, getCredits());
	}
}
