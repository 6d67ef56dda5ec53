/*
 * Maps a failure caught by FutureUtils onto the exception type E that it throws.
 */
package app.future;

public interface ExceptionFactory<T extends Throwable> {
    T create(Throwable throwable);
}
