package app.protocol;

import com.hierynomus.protocol.commons.buffer.Buffer;

/**
 * Uses the same self-bounded Buffer parameter as BufferCarrier; gives the buffer holding the data.
 */
public interface BufferSource<B extends Buffer<B>> {

    B getBuffer();
}
