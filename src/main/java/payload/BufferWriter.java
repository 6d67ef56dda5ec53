/*
 * Contract for objects that write their content into a given buffer.
 */
package payload;

import com.hierynomus.protocol.commons.buffer.Buffer;

public interface BufferWriter {
	
	public void write(Buffer<?> buffer);
	
}
