/*
 * Runnable that, while holding the holder's lock, passes the task's exception to the holder's
 * failure listener if that listener is still non-null, and otherwise does nothing.
 */
package app.tasks;

final class FailureNotifier implements Runnable {
    final FailureHolder owner;
    final Task task;

    FailureNotifier(final FailureHolder owner, final Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (FailureHolder.getLock(this.owner)) {
            if (FailureHolder.getListener(this.owner) != null) {
                FailureHolder.getListener(this.owner).onFailure(this.task.getException());
            }
            return;
        }
    }
}
