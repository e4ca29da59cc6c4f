package app.tasks;

import java.util.concurrent.Executor;

/**
 * Shared executors for task listeners; cannot be instantiated.
 */
final class Executors {
    /** Posts to the main looper; listeners run later, never inline. */
    static final Executor mainThread = new MainThreadExecutor();

    /** Runs on the calling (completing) thread at once. */
    static final Executor immediate = Runnable::run;

    private Executors() {
    }
}
