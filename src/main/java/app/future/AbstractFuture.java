/*
 * Declares no members; CancellableFuture and TaskFuture extend it.
 */
package app.future;

import java.util.concurrent.Future;

public abstract class AbstractFuture<V> implements Future<V> {

}
