/*
 * Declares an empty final class with no fields or methods.
 */
package com.selletor.dse.printservice.discovery;

public final class DiscoveryHelper {

}
