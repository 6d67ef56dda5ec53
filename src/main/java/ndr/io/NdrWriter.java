package ndr.io;

import java.io.IOException;
import java.io.OutputStream;

public class NdrWriter extends BaseWriter
{
    /**
     * Referent IDs start here and grow by 4 per non-null pointer, e.g. 0x00020000, then
     * 0x00020004. They are never reset for the lifetime of this writer.
     */
    private int nextReferentId = 0x00020000;

    public NdrWriter(OutputStream output)
    {
        super(output);
    }

    /**
     * Write a null pointer.
     */
    public void writeNullPointer() throws IOException
    {
        // Zero is the NDR null pointer. Referent IDs start above zero, so the two stay distinct.
        writeInt(0);
    }

    /**
     * Write a pointer with nextReferentId and increment
     */
    public void writeReferentPointer() throws IOException
    {
        writeInt(nextReferentId);
        nextReferentId += 4;
    }

    /**
     * Write a pointer calculating the Referent ID.
     *
     * @param pointer Must be either {@code null} or a valid object ref.
     * @return {@code true} if {@code pointer} was not null, {@code false} otherwise
     */
    public boolean writePointer(Object pointer)
            throws IOException
    {
        // Only the pointer ID is written here. The return value tells the caller whether referent
        // data must follow.
        if (pointer == null) {
            writeNullPointer();
            return false;
        }
        else {
            writeReferentPointer();
            return true;
        }
    }
}
