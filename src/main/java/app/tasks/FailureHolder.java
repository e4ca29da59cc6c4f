package app.tasks;

import java.util.concurrent.Executor;

/**
 * Holds a failure listener and the executor it runs on; only a failed task is handed on.
 */
final class FailureHolder implements TaskListener {
    private final Executor executor;
    /**
     * Each holder has its own lock.
     */
    private final Object lock = new Object();
    private final OnFailureListener listener;

    FailureHolder(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static Object getLock(FailureHolder holder) {
        return holder.lock;
    }

    static OnFailureListener getListener(FailureHolder holder) {
        return holder.listener;
    }

    @Override
    public void dispatch(Task<?> task) {
        // Completion is checked too, so a pending task is never reported as failed.
        if (task.isComplete() && !task.isSuccessful()) {
            executor.execute(new FailureNotifier(this, task));
        }
    }
}
