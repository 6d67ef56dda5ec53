/*
 * Contract for a packet link: connect to a default or given socket address, query its state, and
 * send packets.
 */
package net.renvanix;

import app.protocol.BufferCarrier;

import java.io.IOException;
import java.net.InetSocketAddress;

public interface Connection<P extends BufferCarrier<?>> {

    void send(P packet);

    boolean isConnected();

    void connect() throws IOException;

    void connectTo(InetSocketAddress address) throws IOException;
}
