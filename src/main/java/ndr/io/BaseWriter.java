/*
 * Writes little-endian primitives to an output stream through a byte-counting layer, mirroring the
 * reader side. Each write method hands its value straight to the little-endian DataOutput, which
 * is built on the counting stream in the constructor.
 */
package ndr.io;

import com.google.common.io.CountingOutputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A wrapper around {@link java.io.DataOutput} and {@link java.io.OutputStream}.
 */
public class BaseWriter {

    private final CountingOutputStream countingStream;

    private final DataOutput dataOutput;

    public BaseWriter(OutputStream output) {
        if (output == null) {
            throw new IllegalArgumentException("Invalid OutputStream: null");
        }
        this.countingStream = new CountingOutputStream(output);
        this.dataOutput = new LittleEndianDataOutputStream(this.countingStream);
    }

    public void write(byte[] bytes) throws IOException {
        dataOutput.write(bytes);
    }

    public void writeByte(int b) throws IOException {
        dataOutput.writeByte(b);
    }

    public void writeInt(int i) throws IOException {
        dataOutput.writeInt(i);
    }

    public void writeLongAsInt(long l) throws IOException {
        // The cast keeps only the low 32 bits, so 4294967295L is written as the int -1, that is,
        // the bytes FF FF FF FF.
        writeInt((int) l);
    }

    public void writeShort(int s) throws IOException {
        // Only the low 16 bits of s are written, in little-endian order.
        dataOutput.writeShort(s);
    }


}
