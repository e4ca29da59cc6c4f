package app.tasks;

import java.util.concurrent.Executor;

/**
 * Holds a complete listener and the executor it runs on; CompleteNotifier reads the listener under
 * the lock.
 */
final class CompleteHolder<TResult> implements TaskListener {
    private final Executor executor;
    /**
     * Each holder has its own lock.
     */
    private final Object lock = new Object();
    private final OnCompleteListener<TResult> listener;

    CompleteHolder(Executor executor, OnCompleteListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static Object getLock(CompleteHolder<?> holder) {
        return holder.lock;
    }

    static OnCompleteListener getListener(CompleteHolder<?> holder) {
        return holder.listener;
    }

    @Override
    public void dispatch(Task<?> task) {
        // A pending task is ignored; only completion triggers the notifier.
        if (task.isComplete()) {
            // The listener runs on the executor, not inside dispatch.
            executor.execute(new CompleteNotifier(this, task));
        }
    }
}
