package app.tasks;

import java.util.concurrent.Executor;

/**
 * The outcome of an operation that completes once, with a result or an exception. Listeners added
 * before or after completion are called once it completes.
 */
public abstract class Task<TResult> {

    /** Called on the main thread once the task completes, either way. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /** Called on the executor if the task fails. */
    public abstract Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener);

    /** Called on the executor with the result if the task succeeds. */
    public abstract Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener);

    /** The failure, or null while pending or on success. */
    public abstract Exception getException();

    /** The result; throws IllegalStateException while pending, TaskRuntimeException on failure. */
    public abstract TResult getResult();

    /**
     * True once the task has a result or an exception.
     */
    public abstract boolean isComplete();

    /**
     * True only when it completed without an exception.
     */
    public abstract boolean isSuccessful();

    /** Called on the main thread if the task fails. */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        // Main-thread executor: the listener is posted, never run inline.
        return addOnFailureListener(Executors.mainThread, listener);
    }

    /** Called on the main thread with the result if the task succeeds. */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        // Main-thread executor: the listener is posted, never run inline.
        return addOnSuccessListener(Executors.mainThread, listener);
    }
}
