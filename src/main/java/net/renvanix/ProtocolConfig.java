/*
 * Immutable bundle of the three parts of a packet protocol: a serializer that turns outgoing
 * packets into buffers, a codec that reads incoming bytes into packets, and a handler for those
 * packets and their errors. None of the three is null-checked.
 */
package net.renvanix;

import app.protocol.BufferCarrier;
import app.protocol.BufferSource;

public class ProtocolConfig<D extends BufferSource<?>, P extends BufferCarrier<?>> {
    private final BufferSerializer<P, ?> serializer;
    private final PacketHandler<D> handler;
    private final PacketCodec<D> codec;

    public ProtocolConfig(BufferSerializer<P, ?> serializer, PacketHandler<D> handler,
                          PacketCodec<D> codec) {

        this.serializer = serializer;
        this.handler = handler;
        this.codec = codec;
    }

    public PacketCodec<D> getCodec() {
        return codec;
    }

    public PacketHandler<D> getHandler() {
        return handler;
    }

    public BufferSerializer<P, ?> getSerializer() {
        return serializer;
    }
}
