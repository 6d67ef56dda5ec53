/*
 * Parses a response body by skipping the structure size and reserved fields, reading one unsigned
 * 32-bit value into fileSize, and then skipping eight more bytes.
 */
package smb2.msg;

import com.hierynomus.protocol.commons.buffer.Buffer;

import packet.SmbResponse;
import payload.PaddedBuffer;

public class EchoResponse
extends SmbResponse
{
	private long fileSize;

	@Override
	protected void readMessage(PaddedBuffer in) throws Buffer.BufferException
	{
		in.skip(2);		// StructureSize
		in.skip(2);		// Reserved
		fileSize = in.readUInt32();
		in.skip(4);
		in.skip(2);
		in.skip(2);
	}

	public long getFileSize() { return fileSize; }
}
