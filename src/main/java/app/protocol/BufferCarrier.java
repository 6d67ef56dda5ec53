/*
 * Something that writes itself into a self-typed Buffer it is given.
 */
package app.protocol;

import com.hierynomus.protocol.commons.buffer.Buffer;

public interface BufferCarrier<B extends Buffer<B>> {

    void write(B buffer);
}
