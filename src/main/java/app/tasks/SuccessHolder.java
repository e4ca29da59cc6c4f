package app.tasks;

import java.util.concurrent.Executor;

/**
 * Holds a success listener and the executor it runs on; only a successful task is handed on.
 */
final class SuccessHolder<TResult> implements TaskListener {
    private final Executor executor;
    private final Object lock = new Object();
    /**
     * The wildcard lets a listener of a supertype take this result.
     */
    private final OnSuccessListener<? super TResult> listener;

    SuccessHolder(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static Object getLock(SuccessHolder<?> holder) {
        return holder.lock;
    }

    static OnSuccessListener getListener(SuccessHolder<?> holder) {
        return holder.listener;
    }

    @Override
    public void dispatch(Task<?> task) {
        // Only isSuccessful decides here; FailureHolder also checks isComplete.
        if (task.isSuccessful()) {
            executor.execute(new SuccessNotifier(this, task));
        }
    }
}
