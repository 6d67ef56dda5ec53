/*
 * An IOException carrying a fixed message that a file already exists and overwriting was not
 * expected.
 */
package com.selletor.dse.ebridge.acme.common.util;

import java.io.IOException;

public class FileExistsAlreadyException extends IOException {

    private static final long serialVersionUID = 2029564647268513636L;

    public FileExistsAlreadyException() {
        super("Error: File already exists and was not expecting to overwrite.");
    }

}
