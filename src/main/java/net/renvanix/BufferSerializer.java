/*
 * Turns a packet into its buffer form, typed by that buffer.
 */
package net.renvanix;

import app.protocol.BufferCarrier;

import com.hierynomus.protocol.commons.buffer.Buffer;

public interface BufferSerializer<P extends BufferCarrier<B>, B extends Buffer<B>> {
    B serialize(P packet);
}
