package packet;

import com.hierynomus.mssmb2.SMB2FileId;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.smb.SMBBuffer;

/**
 * smbj's SMB2FileId that also writes its 16 bytes (persistent, then volatile handle) into any buffer.
 */
public class FileId extends SMB2FileId {

    public FileId(byte[] persistentHandle, byte[] volatileHandle) {
        super(persistentHandle, volatileHandle);
    }

    public void write(Buffer<?> buffer) {
        // SMB2FileId writes only into an SMBBuffer, so it goes into a scratch buffer first and its
        // 16 bytes are then copied across.
        SMBBuffer id = new SMBBuffer();
        super.write(id);
        buffer.putRawBytes(id.getCompactData());
    }
}
