/*
 * Executor that posts each runnable to a Handler on the main looper, so it runs later on the main
 * thread and never inline.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

final class MainThreadExecutor implements Executor {
    private final Handler handler;

    public MainThreadExecutor() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void execute(final Runnable runnable) {
        this.handler.post(runnable);
    }
}
