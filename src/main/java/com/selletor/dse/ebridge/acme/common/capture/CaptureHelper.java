/*
 * Declares a final class with no declared fields, methods or constructors.
 */
package com.selletor.dse.ebridge.acme.common.capture;

public final class CaptureHelper {
}
