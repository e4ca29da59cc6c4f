/*
 * Runnable that, while holding the holder's lock, passes the task to the holder's complete
 * listener if that listener is still non-null, and otherwise does nothing.
 */
package app.tasks;

final class CompleteNotifier implements Runnable {
    final CompleteHolder owner;
    final Task task;

    CompleteNotifier(final CompleteHolder owner, final Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (CompleteHolder.getLock(this.owner)) {
            if (CompleteHolder.getListener(this.owner) != null) {
                CompleteHolder.getListener(this.owner).onComplete(this.task);
            }
            return;
        }
    }
}
