/*
 * Adapts an smbj Promise to Future: get() calls retrieve() and wraps any Throwable in
 * ExecutionException, and isDone() follows isDelivered().
 */
package app.future;

import com.hierynomus.protocol.commons.concurrent.Promise;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class TaskFuture<V> extends AbstractFuture<V> {
    private Promise<V, ?> task;

    public TaskFuture(Promise<V, ?> task) {
        this.task = task;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // This future cannot be cancelled: cancel() always returns false and isCancelled() stays
        // false, whatever mayInterruptIfRunning says.
        return false;
    }

    @Override
    public V get() throws ExecutionException {
        try {
            return this.task.retrieve();
        } catch (Throwable e) {
            throw new ExecutionException(e);
        }
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws ExecutionException {
        try {
            // Because every Throwable is caught, this get() declares no TimeoutException; whatever
            // retrieve throws arrives as the cause of an ExecutionException.
            return this.task.retrieve(timeout, unit);
        } catch (Throwable e) {
            throw new ExecutionException(e);
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return this.task.isDelivered();
    }
}
