package ndr.io;

import java.io.IOException;

/**
 * Encodes data to be sent to an NDR writer.
 */
public interface NdrWritable
{
    /**
     * Write to the supplied NdrWriter.
     *
     * @param writer the NdrWriter to which data should be written
     */
    void writeTo(NdrWriter writer)
    throws IOException;
}
