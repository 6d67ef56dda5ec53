/*
 * Checks two pieces of the NDR code: the stub bytes a ValuePacket writes, and a SHARE_INFO_0
 * container that TransferSession decodes from bytes built with NdrWriter. The container bytes
 * follow NDR's deferred layout: fixed fields and referent pointers come first, and the strings
 * they point to follow in entry order after the array.
 */
package net.valvodex.shares;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import app.packet.ValuePacket;
import ndr.io.NdrWriter;
import ndr.io.TransferSession;

/** NDR written by the project's writer and SHARE_INFO_0 enumerations read by its reader. */
public class NdrShareInfoTest {

    @Test
    public void valuePacketStubIsNullPointerThenLittleEndianInt() throws IOException {
        // 0x02000000 written little-endian gives 00 00 00 02 after four zero bytes; the short 2
        // does not appear in the stub.
        byte[] stub = new ValuePacket((short) 2, 0x02000000).getStub();
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 2}, stub);
    }

    @Test
    public void shareInfo0ContainerReadsEveryShareName() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NdrWriter out = new NdrWriter(bytes);
        out.writeInt(0);                 // level
        out.writeInt(0);                 // union switch
        out.writeReferentPointer();      // container
        out.writeInt(2);                 // EntriesRead
        out.writeReferentPointer();      // buffer
        out.writeInt(2);                 // MaximumCount
        out.writeReferentPointer();      // shi0_netname of entry 1
        out.writeReferentPointer();      // shi0_netname of entry 2
        // The strings come after both pointers, in the same order as the entries whose referents
        // they fill.
        writeString(out, "docs");
        writeString(out, "IPC$");

        ShareInfoBase.ShareInfo0Container container = new TransferSession(
                new ByteArrayInputStream(bytes.toByteArray())).decode(new ShareInfoBase.ShareInfo0Container());

        ShareInfo0Summary[] shares = container.getInfo().getBuffer();
        assertEquals(2, shares.length);
        assertEquals("docs", shares[0].getContainer().getValue());
        assertEquals("IPC$", shares[1].getContainer().getValue());
        // toString labels the structure and puts the share name in quotes.
        assertEquals("SHARE_INFO_0{shi0_netname: \"docs\"}", shares[0].toString());
    }

    private static void writeString(NdrWriter out, String value) throws IOException {
        // The count includes the terminating NUL: "docs" gives 5 UTF-16 units, which is 10 bytes.
        int count = value.length() + 1;
        out.writeInt(count);             // MaximumCount
        out.writeInt(0);                 // Offset
        out.writeInt(count);             // ActualCount
        out.write((value + "\0").getBytes(StandardCharsets.UTF_16LE));
        // An odd count leaves the data 2 bytes short of a 4-byte boundary: 5 units is 10 bytes,
        // padded to 12, and "IPC$" also has 5 units.
        if (count % 2 != 0) {
            out.writeShort(0);           // pad to four bytes
        }
    }
}
