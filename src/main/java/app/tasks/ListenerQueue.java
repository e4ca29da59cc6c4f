/*
 * Queues task listeners under a lock and drains them one at a time, dispatching each to the given
 * task. The draining flag lets only one caller drain at a time: others return at once, and the
 * active drainer also picks up listeners they enqueue. Each dispatch runs outside the lock, so a
 * listener can enqueue again without blocking on it.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

final class ListenerQueue {
    private boolean draining;
    private Queue<TaskListener> queue;
    private final Object lock = new Object();

    public final void enqueue(TaskListener listener) {
        synchronized (this.lock) {
            if (this.queue == null) {
                this.queue = new ArrayDeque<TaskListener>();
            }
            this.queue.add(listener);
            return;
        }
    }

    public final void drain(final Task<?> task) {
        synchronized (this.lock) {
            if (this.queue != null && !this.draining) {
                this.draining = true;
            } else {
                return;
            }
        }
        while (true) {
            TaskListener listener;
            synchronized (this.lock) {
                listener = this.queue.poll();
                if (listener == null) {
                    this.draining = false;
                    return;
                }
            }
            // Polling inside the lock but dispatching here keeps the lock free while listener code
            // runs.
            listener.dispatch(task);
        }
    }
}
