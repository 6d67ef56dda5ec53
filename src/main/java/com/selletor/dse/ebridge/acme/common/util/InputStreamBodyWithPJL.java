package com.selletor.dse.ebridge.acme.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * A multipart body that wraps an input stream in a PJL header and trailer.
 */
public class InputStreamBodyWithPJL extends AbstractContentBody {

    private final InputStream inputStream;
    private final String header;
    private final String filename;
    private final Charset charset;
    private final String jobCommand;
    private final String jobSuffix;

    /**
     * Creates a new InputStreamBody.
     *
     * @param in         Input stream to be sent
     * @param filename   Filename used for sending a file
     * @param mimeType   the MIME type of the file.
     * @param header     This is the PJL header.
     * @param charset    Character encoding type used for the PJL header
     * @param jobCommand This is the PJL job command
     * @param jobSuffix  This is the PJL job suffix
     */
    public InputStreamBodyWithPJL(final InputStream in, final String filename,
                                  final String mimeType, final String header, final Charset charset,
                                  final String jobCommand, final String jobSuffix) {
        super(mimeType);
        if (in == null) {
            throw new IllegalArgumentException("Input stream may not be null");
        }
        this.inputStream = in;
        this.header = header;
        this.charset = charset;
        this.filename = filename;
        this.jobCommand = jobCommand;
        this.jobSuffix = jobSuffix;

    }

    /**
     * Creates a new InputStreamBody.
     *
     * @param in         Input stream to send.
     * @param filename   Filename used for sending a file.
     * @param header     This is the PJL header.
     * @param charset    Character encoding type used for the PJL header
     * @param jobCommand This is the PJL job command
     * @param jobSuffix  This is the PJL job suffix
     */
    public InputStreamBodyWithPJL(final InputStream in, final String filename,
                                  final String header, final Charset charset, final String jobCommand, final String jobSuffix) {
        this(in, filename, "application/octet-stream", header, charset, jobCommand, jobSuffix);
    }

    /**
     * No charset.
     *
     * @return Always returns null.
     */
    @Override
    public String getCharset() {
        // A null charset leaves the charset out of the part header.
        return null;
    }

    /**
     * The size of the input stream is not known.
     *
     * @return Always returns -1.
     */
    @Override
    public long getContentLength() {
        // A length of -1 tells the multipart writer the size is unknown.
        return -1;
    }

    /**
     * Returns the filename required for sending files.
     *
     * @return The filename.
     */
    @Override
    public String getFilename() {
        return this.filename;
    }

    /**
     * Provides the transfer encoding for this file. In other words, this is
     * binary.
     *
     * @return Always returns "binary".
     */
    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    /**
     * Writes a PJL file to an output stream.
     *
     * @param out An output stream to send to.
     * @exception IOException The exception thrown when there is an error with
     *                        the output stream.
     */
    @Override
    public void writeTo(final OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        try {
            // Write a UEL.
            out.write("\u001b%-12345X".getBytes());
            // Write the PJL header.
            out.write(this.header.getBytes(charset));

            // Shovel the file's contents.
            final byte[] tmp = new byte[4096];
            int l;
            while ((l = this.inputStream.read(tmp)) != -1) {
                out.write(tmp, 0, l);
            }

            //Check if PJL JCL command and PJL SUFFIX need to be added, and append if necessary, followed by an EOJ and UEL.
            String pjlJclSubstring;
            // The job command and suffix are added only when both are non-empty; either one alone
            // is dropped. A null value here throws NullPointerException.
            if (!jobCommand.isEmpty() && !jobSuffix.isEmpty()) {
                //add UEL after the JCL suffix
                pjlJclSubstring = "\u001b%-12345X" + jobCommand.trim() + jobSuffix + "@PJL EOJ\n\u001b%-12345X";
            } else {
                pjlJclSubstring = "\u001b%-12345X@PJL EOJ\n\u001b%-12345X";
            }
            out.write(pjlJclSubstring.getBytes());
            out.flush();
        } finally {
            // The input stream is closed even when a write fails, so this body can be written only
            // once.
            this.inputStream.close();
        }
    }

}
