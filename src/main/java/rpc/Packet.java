package rpc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import ndr.io.NdrWritable;
import ndr.io.NdrWriter;

/**
 * An RPC request: its operation number, the NDR stub its fields are written to, and the body its
 * reply is read into.
 *
 * @param <B> the reply body
 */
public abstract class Packet<B> implements NdrWritable {
    private final short opNum;

    public Packet(short opNum) {
        this.opNum = opNum;
    }

    public short getOpNum() {
        return opNum;
    }

    /**
     * The request's fields, NDR-encoded by writeTo.
     */
    public byte[] getStub() throws IOException {
        ByteArrayOutputStream stub = new ByteArrayOutputStream();
        writeTo(new NdrWriter(stub));
        return stub.toByteArray();
    }

    /**
     * Called for each reply, which is read into the body it returns.
     */
    public abstract B createBody();
}
