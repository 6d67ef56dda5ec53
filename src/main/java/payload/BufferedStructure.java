/*
 * Base class that holds the buffer-writing handler, whose type is shared with its packet type, and
 * exposes it.
 */
package payload;

import app.protocol.BufferCarrier;

public abstract class BufferedStructure<D extends StructurePacket<H>, H extends BufferWriter>
		implements
			BufferCarrier<PaddedBuffer> {

	protected H handler;

	public BufferedStructure(H handler) {
		this.handler = handler;
	}

	public H getHandler() {
		return handler;
	}

}
