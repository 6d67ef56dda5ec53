package app.protocol;

import com.hierynomus.protocol.commons.buffer.Buffer;

/**
 * Uses the same self-bounded Buffer parameter as BufferCarrier and declares no methods.
 */
public interface BufferSource<B extends Buffer<B>> {
}
