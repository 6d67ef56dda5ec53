/*
 * Callback receiving decoded packets through handle, which may throw TransportException, and
 * receiving errors through onError.
 */
package net.renvanix;

import app.protocol.BufferSource;

import com.hierynomus.protocol.transport.TransportException;

public interface PacketHandler<D extends BufferSource<?>> {

    void handle(D packet) throws TransportException;

    void onError(Throwable e);
}
