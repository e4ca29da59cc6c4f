/*
 * Holds a task's single outcome, a result or an exception, guarded by one lock, plus a
 * ListenerQueue of listener holders. Adding a listener enqueues it and drains the queue only if
 * the task is already complete. Completing the task sets the outcome under the lock and then
 * drains outside it. Either way each listener is dispatched whether it was added before or after
 * completion. The set methods fail through Preconditions.checkState when the task is already
 * complete, while the try methods return false instead.
 */
package app.tasks;

import app.util.base.Preconditions;

import java.util.concurrent.Executor;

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
     * The lock covers only the completion check; draining happens after it is released.
     */
    private final void notifyIfComplete() {
        synchronized (this.lock) {
            if (!this.complete) {
                return;
            }
        }
        this.listeners.drain(this);
    }

    @Override
    public final Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        // This overload always uses the main-thread executor, so complete listeners run on the
        // main thread.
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
        synchronized (this.lock) {
            return this.exception;
        }
    }

    @Override
    public final ResultT getResult() {
        synchronized (this.lock) {
            this.checkIsComplete();
            // A stored exception takes priority, so a failed task surfaces it here instead of
            // returning a result.
            if (this.exception != null) {
                throw new TaskRuntimeException(this.exception);
            }
            return (ResultT) this.result;
        }
    }

    @Override
    public final boolean isComplete() {
        synchronized (this.lock) {
            return this.complete;
        }
    }

    @Override
    public final boolean isSuccessful() {
        synchronized (this.lock) {
            // Success means complete with no exception, so setResult(null) still counts as
            // successful.
            return this.complete && this.exception == null;
        }
    }

    public final void setException(final Exception exception) {
        synchronized (this.lock) {
            this.checkNotComplete();
            this.complete = true;
            this.exception = exception;
        }
        // Draining after the lock is released keeps listener dispatch out of the task's critical
        // section.
        this.listeners.drain(this);
    }

    public final void setResult(final ResultT result) {
        synchronized (this.lock) {
            this.checkNotComplete();
            this.complete = true;
            this.result = result;
        }
        this.listeners.drain(this);
    }

    public final boolean trySetException(final Exception exception) {
        synchronized (this.lock) {
            // The first completion wins: e.g. trySetResult after setException returns false and
            // the exception stays.
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.exception = exception;
        }
        this.listeners.drain(this);
        return true;
    }

    public final boolean trySetResult(final ResultT result) {
        synchronized (this.lock) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.result = result;
        }
        this.listeners.drain(this);
        return true;
    }
}
