/*
 * Waits on a Future and converts its checked failures into the caller's exception type through an
 * ExceptionFactory.
 */
package app.future;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureUtils {

    public static <T, E extends Throwable> T getWithTimeout(Future<T> future, long timeout, TimeUnit unit, ExceptionFactory<E> exceptionFactory) throws E {
        try {
            return future.get(timeout, unit);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before converting, because catching
            // InterruptedException clears it.
            Thread.currentThread().interrupt();
            throw exceptionFactory.create(e);
        } catch (ExecutionException | TimeoutException e) {
            // The ExecutionException or TimeoutException itself is passed to the factory, not its
            // cause. A CancellationException is unchecked and passes through unchanged.
            throw exceptionFactory.create(e);
        }
    }

    public static <T, E extends Throwable> T getOrThrow(Future<T> future, ExceptionFactory<E> exceptionFactory) throws E {
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw exceptionFactory.create(e);
        } catch (ExecutionException e) {
            throw exceptionFactory.create(e);
        }
    }

}
