/*
 * Wraps the given bytes in a little-endian buffer and lets its handler write into it during
 * construction.
 */
package payload;

import app.protocol.BufferSource;

public abstract class StructurePacket<H extends BufferWriter>
		implements
			BufferSource<PaddedBuffer> {

	private H handler;
	protected PaddedBuffer buffer;

	public StructurePacket(H handler, byte[] data) {
		this.handler = handler;
		buffer = new PaddedBuffer(data);
		// A subclass override of writeBuffer runs here, before that subclass's own fields are
		// assigned.
		writeBuffer();
	}

	@Override
	public PaddedBuffer getBuffer() {
		return buffer;
	}

	public H getHandler() {
		return handler;
	}

	protected void writeBuffer() {
		handler.write(buffer);
	}

}
