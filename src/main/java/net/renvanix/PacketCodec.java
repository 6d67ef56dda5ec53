/*
 * Decodes raw bytes into a packet; accepts tests whether bytes suit this codec.
 */
package net.renvanix;

import app.protocol.BufferSource;

import java.io.IOException;

public interface PacketCodec<D extends BufferSource<?>> {
    boolean accepts(byte[] data);

    D read(byte[] data) throws IOException;
}
