/*
 * Library buffer that always uses little-endian order, with helpers for zero padding, UTF-16
 * strings and their byte lengths.
 */
package payload;

import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.protocol.commons.buffer.Endian;

import com.hierynomus.protocol.commons.Charsets;

import java.util.Arrays;

/**
 * Buffer fixed to little-endian byte order (as SMB2 is) for every value written through it.
 */
public class PaddedBuffer extends Buffer<PaddedBuffer> {

	private static final byte[] ZERO_SHORT = { 0x00, 0x00 };
	private static final byte[] ZERO_INT = { 0x00, 0x00, 0x00, 0x00 };

	public PaddedBuffer() {
		super(Endian.LE);
	}

	public PaddedBuffer(final byte[] buffer) {
		super(buffer, Endian.LE);
	}

	/**
	 * Writes number zero bytes. Zero writes nothing, and a negative count throws
	 * NegativeArraySizeException from the array allocation.
	 */
	public Buffer<PaddedBuffer> putZeros(int number) {
		byte[] zeros = new byte[number];
		java.util.Arrays.fill(zeros, (byte) 0);
		putRawBytes(zeros);
		return this;
	}

	public Buffer<PaddedBuffer> putShortZero() {
		putRawBytes(ZERO_SHORT);
		return this;
	}

	public Buffer<PaddedBuffer> putIntZero() {
		putRawBytes(ZERO_INT);
		return this;
	}

	public Buffer<PaddedBuffer> putString(String string) {
		return putString(string, Charsets.UTF_16);
	}

	/**
	 * Writes the byte length of the UTF-16 text as an unsigned 16-bit value, at two bytes per
	 * char: "abc" gives 6 and null gives 0.
	 */
	public Buffer<PaddedBuffer> putStringLength(String string) {
		int length = string == null ? 0 : string.length() * 2;
		return putUInt16(length);
	}

}
