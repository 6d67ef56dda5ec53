package ndr.io;

import com.rapid7.helper.smbj.io.SMB2Exception;

import java.io.IOException;

/**
 * Transport for sending and receiving raw bytes.
 */
public interface SmbTransport {

  int transceive(byte[] request, byte[] response)
  throws IOException;

  /**
   * Unlike transceive, read reports failure as SMB2Exception.
   */
  int read(byte[] buffer)
  throws SMB2Exception;
}
