/*
 * Reads little-endian primitives from a stream while counting every byte consumed, so callers can
 * pad to alignment boundaries measured from the start of the stream. The constructor wraps the
 * input in a counting stream and puts a little-endian DataInput on top of it. Every read, skip and
 * padding byte goes through that DataInput, so the count always equals the stream position that
 * align works from.
 */
package ndr.io;

import com.google.common.io.CountingInputStream;
import com.google.common.io.LittleEndianDataInputStream;
import com.rapid7.client.dcerpc.io.ndr.Alignment;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A wrapper around {@link java.io.DataInput} and {@link InputStream} that supports {@link Alignment} enums, skipping.
 */
class BaseReader {

    /**
     * Bytes consumed since construction; align treats this as the current position.
     */
    private final CountingInputStream countingStream;

    private final DataInput dataInput;

    public BaseReader(InputStream input) {
        if (input == null) {
            throw new IllegalArgumentException("Invalid InputStream: null");
        }
        this.countingStream = new CountingInputStream(input);
        this.dataInput = new LittleEndianDataInputStream(this.countingStream);
    }

    /**
     * Align to a power of two boundary (1, 2, 4, 8, 16 etc.) by skipping padding bytes.
     */
    public void align(Alignment alignment) throws IOException {
        if (alignment == Alignment.ONE) {
            return;
        }
        // Rounds the count up to the next multiple of getOffByOneAlignment() + 1. For example,
        // with an off-by-one value of 3 and a count of 5, (5 + 3) & ~3 gives 8.
        long aligned = (countingStream.getCount() + alignment.getOffByOneAlignment())
                & (~alignment.getOffByOneAlignment());
        // This is zero when the count is already on a boundary. In the example above it is 8 - 5 =
        // 3.
        long padding = aligned - countingStream.getCount();
        while (padding-- > 0L) {
            // Padding is consumed through readByte so the counter moves with it and later
            // alignments stay correct.
            readByte();
        }
    }

    /**
     * Skip precisely, failing with an EOFException should the skip fail.
     */
    public void skipFully(int length) throws IOException {

        // skipBytes may skip fewer bytes than asked, for example at end of stream; any shortfall
        // is reported as EOFException.
        if (length != dataInput.skipBytes(length)) {
            throw new EOFException();
        }
    }

    public byte readByte() throws IOException {
        return dataInput.readByte();
    }

    public char readChar() throws IOException {
        return dataInput.readChar();
    }

    public void readFully(byte[] bytes) throws IOException {
        dataInput.readFully(bytes);
    }

    public void readFully(byte[] bytes, int offset, int length) throws IOException {
        dataInput.readFully(bytes, offset, length);
    }

    public int readInt() throws IOException {
        return dataInput.readInt();
    }

    public short readShort() throws IOException {
        return dataInput.readShort();
    }

    public long readUnsignedInt() throws IOException {
        // The mask widens the signed int without sign extension, so the bytes FF FF FF FF give
        // 4294967295 instead of -1.
        return readInt() & 0xFFFFFFFFL;
    }

}
