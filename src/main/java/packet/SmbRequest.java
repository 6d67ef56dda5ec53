package packet;

import com.hierynomus.mssmb2.SMB2Dialect;
import com.hierynomus.mssmb2.SMB2MessageCommandCode;

/**
 * A message whose payload may use several credits (smbj's SMB2MultiCreditPacket): the payload is
 * capped both by maxPayloadSize and by the credits the server granted.
 */
public class SmbRequest extends SmbResponse {
    private final int maxPayloadSize;

    public SmbRequest(int structureSize, SMB2Dialect dialect, SMB2MessageCommandCode messageType, long sessionId, long treeId, int maxPayloadSize) {
        super(structureSize, dialect, messageType, sessionId, treeId);
        this.maxPayloadSize = maxPayloadSize;
    }

    @Override
    public int getMaxPayloadSize() {
        return maxPayloadSize;
    }

    protected int getPayloadSize() {
        // At 65536 bytes per credit with 2 credits granted, a 1 MiB maxPayloadSize is cut to
        // 131072. With no credits the payload is 0.
        return Math.min(maxPayloadSize, SINGLE_CREDIT_PAYLOAD_SIZE * getCreditsAssigned());
    }
}
