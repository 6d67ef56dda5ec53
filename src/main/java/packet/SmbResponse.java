package packet;

import com.hierynomus.mssmb2.SMB2Dialect;
import com.hierynomus.mssmb2.SMB2MessageCommandCode;
import com.hierynomus.mssmb2.SMB2Packet;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.smb.SMBBuffer;

import payload.PaddedBuffer;

/**
 * An SMB2 message (smbj's SMB2Packet, so a session sends it) whose body the message types write and
 * read through a PaddedBuffer; the header stays smbj's SMB2PacketHeader.
 */
public class SmbResponse extends SMB2Packet {

    public SmbResponse() {
    }

    public SmbResponse(int structureSize, SMB2Dialect dialect, SMB2MessageCommandCode messageType, long sessionId, long treeId) {
        super(structureSize, dialect, messageType, sessionId, treeId);
    }

    @Override
    protected final void writeTo(SMBBuffer buffer) {
        // smbj has already written the header. The body is built separately and its bytes are
        // appended after the header.
        PaddedBuffer body = new PaddedBuffer();
        writeTo(body);
        buffer.putRawBytes(body.getCompactData());
    }

    protected void writeTo(PaddedBuffer out) {
        // Message types that are only ever received don't need to override this.
        throw new UnsupportedOperationException("Should be implemented by specific message type");
    }

    /**
     * The body is read from the same bytes and position, so offsets counted from the header stay valid.
     */
    @Override
    protected final void readMessage(SMBBuffer buffer) throws Buffer.BufferException {
        PaddedBuffer body = new PaddedBuffer(buffer.array());
        body.rpos(buffer.rpos());
        readMessage(body);
        // The position is copied back, so smbj carries on reading right after the body.
        buffer.rpos(body.rpos());
    }

    protected void readMessage(PaddedBuffer in) throws Buffer.BufferException {
        throw new UnsupportedOperationException("Should be implemented by specific message type");
    }
}
