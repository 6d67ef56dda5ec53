package smb2.msg;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2Dialect;
import com.hierynomus.mssmb2.SMB2ShareCapabilities;
import com.hierynomus.smb.SMBBuffer;
import com.hierynomus.smbj.io.ArrayByteChunkProvider;

import java.util.Arrays;
import java.util.EnumSet;

import org.junit.Test;

import packet.FileId;
import payload.PaddedBuffer;

/** SMB2 messages written after smbj's 64-byte header and read from their body bytes. */
public class Smb2MessageTest {

    @Test
    public void treeDisconnectBodyIsLittleEndian() {
        SMBBuffer out = new SMBBuffer();
        new TreeDisconnectRequest(SMB2Dialect.SMB_2_1, 5L, 7L).write(out);
        byte[] bytes = out.getCompactData();
        assertEquals(68, bytes.length);
        assertArrayEquals(new byte[] {4, 0, 0, 0}, Arrays.copyOfRange(bytes, 64, 68));
    }

    @Test
    public void writeRequestDataLandsAtDataOffset() throws Exception {
        byte[] data = "hello".getBytes(UTF_8);
        WriteRequest request = new WriteRequest(SMB2Dialect.SMB_2_1, new FileId(new byte[8], new byte[8]),
                5L, 7L, new ArrayByteChunkProvider(data, 0), 65536);
        request.setCreditsAssigned(1);
        SMBBuffer out = new SMBBuffer();
        request.write(out);
        byte[] bytes = out.getCompactData();

        SMBBuffer in = new SMBBuffer(bytes);
        in.rpos(64 + 2);
        assertEquals(112, in.readUInt16());      // DataOffset
        assertEquals(5L, in.readUInt32());       // Length
        assertEquals(112 + 5, bytes.length);
        assertEquals("hello", new String(bytes, 112, 5, UTF_8));
    }

    @Test
    public void responsesReadTheirFourByteFields() throws Exception {
        SMBBuffer treeConnect = new SMBBuffer();
        treeConnect.putUInt16(16).putByte((byte) 1).putByte((byte) 0);
        treeConnect.putUInt32(0x30);                                        // ShareFlags
        treeConnect.putUInt32(SMB2ShareCapabilities.SMB2_SHARE_CAP_DFS.getValue());
        treeConnect.putUInt32(AccessMask.GENERIC_READ.getValue());
        TreeConnectResponse connected = new TreeConnectResponse();
        connected.readMessage(new PaddedBuffer(treeConnect.getCompactData()));
        assertTrue(connected.isDisk());
        assertEquals(EnumSet.of(SMB2ShareCapabilities.SMB2_SHARE_CAP_DFS), connected.getCapabilities());
        assertEquals(EnumSet.of(AccessMask.GENERIC_READ), connected.getMaximalAccess());

        SMBBuffer written = new SMBBuffer();
        written.putUInt16(17).putUInt16(0).putUInt32(5).putUInt32(0).putUInt16(0).putUInt16(0);
        PaddedBuffer body = new PaddedBuffer(written.getCompactData());
        EchoResponse echo = new EchoResponse();
        echo.readMessage(body);
        assertEquals(5L, echo.getFileSize());
        assertEquals(16, body.rpos());
    }
}
