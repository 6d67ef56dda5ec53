package app.future;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class TaskFuture<V> extends AbstractFuture<V> {
    private ValueTask<V, ?> task;

    public TaskFuture(ValueTask<V, ?> task) {
        this.task = task;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public V get() throws ExecutionException {
        try {
            return this.task.getValue();
        } catch (Throwable e) {
            throw new ExecutionException(e);
        }
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws ExecutionException {
        try {
            return this.task.getValue(timeout, unit);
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
        return this.task.isDone();
    }
}
