package ndr.io;

import callback.TransferCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link TransferSession} provides key functions for byte array and integer reading.
 */
public class TransferSession
extends ndr.io.BaseReader
{
  /**
   * Creates a {@link TransferSession} with an input. The content of this input will eventually be read by {@link #decode(TransferCallback)}.
   *
   * @param input input to be read.
   */

  public TransferSession(InputStream input) {
    super(input);
  }

  public void readBytes(byte[] bytes)
  throws IOException {
    // This fills the whole array or throws EOFException. A zero-length array reads nothing.
    readFully(bytes, 0, bytes.length);
  }

  public int readInteger()
  throws IOException {
    // Four bytes, little-endian, as set up by BaseReader.
    return readInt();
  }

  public <T extends TransferCallback> T decode(final T callback)
  throws IOException {
    // This passes this session to the callback and returns the same callback, so callers can chain
    // on the result.
    callback.onProgress(this);
    callback.onFinish(this);
    callback.onStart(this);

    return callback;
  }
}
