package app.tasks;

import app.util.base.Preconditions;

import java.util.concurrent.Executor;

/**
 * Single-assignment task: completes once with either a result or an exception, then flushes queued
 * listeners.
 */
final class TaskImpl<ResultT> extends Task<ResultT> {
    private boolean complete;
    private Object result;
    private Exception exception;
    private final Object lock = new Object();
    private final ListenerQueue listeners = new ListenerQueue();

    private final void checkIsComplete() {
        Preconditions.checkState(this.complete, "Task is not yet complete");
    }

    private final void checkNotComplete() {
        Preconditions.checkState(!this.complete, "Task is already complete");
    }

    /**
     * Drains only after completion; before that, listeners wait in the queue until a set method
     * drains them.
     */
    private final void notifyIfComplete() {
        Object object = this.lock;
        synchronized (object) {
            if (!this.complete) {
                return;
            }
        }
        this.listeners.drain((Task<?>) this);
    }

    @Override
    public final Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        // Complete listeners always run on the main thread, regardless of caller.
        Executor executor = Executors.mainThread;
        this.listeners.enqueue(new CompleteHolder<ResultT>(executor, listener));
        this.notifyIfComplete();
        return this;
    }

    @Override
    public final Task<ResultT> addOnFailureListener(final Executor executor, final OnFailureListener onFailureListener) {
        this.listeners.enqueue(new FailureHolder(executor, onFailureListener));
        this.notifyIfComplete();
        return this;
    }

    @Override
    public final Task<ResultT> addOnSuccessListener(final Executor executor, final OnSuccessListener<? super ResultT> onSuccessListener) {
        this.listeners.enqueue(new SuccessHolder<ResultT>(executor, onSuccessListener));
        this.notifyIfComplete();
        return this;
    }

    @Override
    public final Exception getException() {
        Object object = this.lock;
        synchronized (object) {
            return this.exception;
        }
    }

    @Override
    public final ResultT getResult() {
        synchronized (this.lock) {
            this.checkIsComplete();
            if (this.exception != null) {
                // A failed task rethrows its exception wrapped as TaskRuntimeException instead of
                // returning null.
                throw new TaskRuntimeException(this.exception);
            }
            return (ResultT) this.result;
        }
    }

    @Override
    public final boolean isComplete() {
        Object object = this.lock;
        synchronized (object) {
            return this.complete;
        }
    }

    @Override
    public final boolean isSuccessful() {
        Object object = this.lock;
        synchronized (object) {
            final boolean complete = this.complete;
            boolean b = false;
            if (complete && this.exception == null) {
                b = true;
            }
            return b;
        }
    }

    public final void setException(final Exception exception) {
        Object object = this.lock;
        synchronized (object) {
            // Throws IllegalStateException when called a second time; use trySetException to
            // tolerate races.
            this.checkNotComplete();
            this.complete = true;
            this.exception = exception;
        }
        // Drained outside the lock so listeners may call back into this task.
        this.listeners.drain((Task<?>) this);
    }

    public final void setResult(final ResultT result) {
        Object object = this.lock;
        synchronized (object) {
            // A second completion throws; trySetResult is the non-throwing variant.
            this.checkNotComplete();
            this.complete = true;
            this.result = result;
        }
        this.listeners.drain((Task<?>) this);
    }

    public final boolean trySetException(final Exception exception) {
        Object object = this.lock;
        synchronized (object) {
            // Returns false and leaves the first outcome in place when already completed.
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.exception = exception;
        }
        this.listeners.drain((Task<?>) this);
        return true;
    }

    public final boolean trySetResult(final ResultT result) {
        Object object = this.lock;
        synchronized (object) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.result = result;
        }
        this.listeners.drain((Task<?>) this);
        return true;
    }
}
