/*
 * Wraps another AbstractFuture so it can be cancelled through a Canceller callback, while get()
 * and the done state come from the wrapped future. The write lock in cancel() keeps isDone() and
 * isCancelled() from seeing the flag before the canceller has run or been rolled back.
 */
package app.future;

import com.hierynomus.smbj.common.SMBRuntimeException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CancellableFuture<V> extends AbstractFuture<V> {
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private final AbstractFuture<V> future;
    private final Canceller canceller;

    public CancellableFuture(AbstractFuture<V> future, Canceller canceller) {
        this.future = future;
        this.canceller = canceller;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        lock.writeLock().lock();
        try {
            // While holding the write lock, this thread can still take the read lock inside
            // isDone(), as ReentrantReadWriteLock allows. getAndSet makes a second cancel() return
            // false without running the canceller again.
            if (this.isDone() || this.cancelled.getAndSet(true)) {
                return false;
            }
            this.canceller.cancel();
            return true;
        } catch (Throwable e) {
            // The flag is cleared when the canceller throws, so a later cancel() can try again.
            // The error is rethrown wrapped by SMBRuntimeException.Wrapper.
            this.cancelled.set(false);
            throw SMBRuntimeException.Wrapper.wrap(e);
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        // Cancellation does not change get(): it still waits on the wrapped future.
        return this.future.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.future.get(timeout, unit);
    }

    @Override
    public boolean isCancelled() {
        this.lock.readLock().lock();

        boolean result;
        try {
            result = this.cancelled.get();
        } finally {
            this.lock.readLock().unlock();
        }

        return result;
    }

    @Override
    public boolean isDone() {
        this.lock.readLock().lock();

        boolean isdone;
        try {
            isdone = this.cancelled.get() || this.future.isDone();
        } finally {
            this.lock.readLock().unlock();
        }

        return isdone;
    }

    public interface Canceller {
        void cancel();
    }
}
