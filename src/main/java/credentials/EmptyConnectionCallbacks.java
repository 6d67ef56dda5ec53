/*
 * Implements ClientCallbacks with an empty body and declares no members of its own.
 */
package credentials;

import callbacks.ClientCallbacks;

public final class EmptyConnectionCallbacks implements ClientCallbacks {
}
