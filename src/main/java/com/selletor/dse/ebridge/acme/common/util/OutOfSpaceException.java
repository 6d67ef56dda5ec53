package com.selletor.dse.ebridge.acme.common.util;

import java.io.IOException;

/**
 * An exception to indicate you have run out of space.
 */
public class OutOfSpaceException extends IOException {

    private static final long serialVersionUID = -2987280579115743613L;

}
