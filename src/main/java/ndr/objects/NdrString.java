/*
 * Reads the string in three TransferCallback stages: onProgress skips MaximumCount, onFinish reads
 * Offset and ActualCount, and onStart reads the characters. The stages must run in that order,
 * because onStart relies on the offset and actualCount that onFinish stores. hasTerminator,
 * supplied by each subclass, decides whether the last counted character is dropped.
 */
package ndr.objects;

import com.rapid7.client.dcerpc.io.ndr.Alignment;

import java.io.IOException;
import java.rmi.UnmarshalException;
import java.util.Objects;

import callback.TransferCallback;
import ndr.io.TransferSession;

/**
 * A conformant varying UTF-16 string: MaximumCount, then Offset and ActualCount, then the characters.
 */
public abstract class NdrString implements TransferCallback {
    private String value;
    private int offset;
    private int actualCount;

    public String getValue() {
        return value;
    }

    /**
     * True when the last of the ActualCount characters is a terminating null, which is dropped.
     */
    abstract boolean hasTerminator();

    @Override
    public void onProgress(TransferSession session) throws IOException {
        session.align(Alignment.FOUR);
        session.skipFully(4); // MaximumCount
    }

    @Override
    public void onFinish(TransferSession session) throws IOException {
        session.align(Alignment.FOUR);
        offset = readIndex("Offset", session);
        actualCount = readIndex("ActualCount", session);
    }

    @Override
    public void onStart(TransferSession session) throws IOException {
        session.align(Alignment.TWO);
        // Offset counts UTF-16 units, so an offset of 3 skips 6 bytes before the first character.
        session.skipFully(2 * offset);
        // With a terminator and an ActualCount of 5, four characters are read and the last 2 bytes
        // are skipped; an ActualCount of 0 reads and skips nothing.
        boolean terminated = hasTerminator() && actualCount > 0;
        int length = terminated ? actualCount - 1 : actualCount;
        StringBuilder chars = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            chars.append(session.readChar());
        }
        value = chars.toString();
        // The terminator is consumed here so that the read position ends after the whole string.
        if (terminated) {
            session.skipFully(2);
        }
    }

    private static int readIndex(String name, TransferSession session) throws IOException {
        long index = session.readUnsignedInt();
        // readUnsignedInt can return up to 2^32-1; larger values are refused here, so the int cast
        // never wraps to a negative number.
        if (index > Integer.MAX_VALUE) {
            throw new UnmarshalException(String.format("%s %d > %d", name, index, Integer.MAX_VALUE));
        }
        return (int) index;
    }

    @Override
    public boolean equals(Object o) {
        // Two strings are equal when they are of the same concrete class and hold equal values,
        // including two null values.
        return o != null && o.getClass() == getClass() && Objects.equals(value, ((NdrString) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hasTerminator(), value);
    }

    @Override
    public String toString() {
        return value == null ? "null" : String.format("\"%s\"", value);
    }

    public static class NullTerminated extends NdrString {
        @Override
        boolean hasTerminator() {
            return true;
        }
    }
}
