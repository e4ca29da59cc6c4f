package app.util.base;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;

/**
 * An executor that limits how many tasks are handed to the delegate executor at the same time.
 *
 * Tasks beyond that limit, and tasks the delegate rejects, run directly on the calling thread.
 */
class SemaphoreExecutor implements Executor {

    private final Semaphore semaphore;
    private final Executor delegate;

    /**
     * Creates a new {@link SemaphoreExecutor} instance
     *
     * @param concurrency the number of tasks that may run on the delegate at the same time.
     * @param delegate the executor to run tasks on.
     */
    SemaphoreExecutor(int concurrency, Executor delegate) {
        this.semaphore = new Semaphore(concurrency);
        this.delegate = delegate;
    }

    @Override
    public void execute(final Runnable command) {
        // A permit is held from hand-off until the task finishes on the delegate. This keeps at
        // most concurrency tasks queued or running there.
        if (semaphore.tryAcquire()) {
            try {
                delegate.execute(() -> runAndRelease(command));
            } catch (RejectedExecutionException e) {
                // A rejected task runs synchronously on the caller instead of being dropped.
                semaphore.release();
                command.run();
            }
        } else {
            // With no permit free, the caller runs the task itself, which slows down submitters.
            command.run();
        }
    }

    private void runAndRelease(Runnable command) {
        try {
            command.run();
        } finally {
            // Release the semaphore so other commands can execute, also after a task that throws.
            semaphore.release();
        }
    }
}
