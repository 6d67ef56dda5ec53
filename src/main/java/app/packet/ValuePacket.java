/*
 * Writes a packet whose body is a null pointer marker followed by one int, in that order;
 * createBody returns a new empty body.
 */
package app.packet;

import ndr.io.NdrWriter;

import java.io.IOException;

import rpc.PacketBody;
import rpc.Packet;

public class ValuePacket extends Packet<PacketBody> {
    private final int value;

    public ValuePacket(short packetType, final int value) {
        super(packetType);
        this.value = value;
    }

    @Override
    public void writeTo(final NdrWriter buffer) throws IOException {
        buffer.writeNullPointer();
        buffer.writeInt(value);
    }

    @Override
    public PacketBody createBody() {
        return new PacketBody();
    }
}
