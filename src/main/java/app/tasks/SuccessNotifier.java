/*
 * Runnable that, while holding the holder's lock, passes the task's result to the holder's success
 * listener if that listener is still non-null, and otherwise does nothing.
 */
package app.tasks;

final class SuccessNotifier implements Runnable {
    final SuccessHolder owner;
    final Task task;

    SuccessNotifier(final SuccessHolder owner, final Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (SuccessHolder.getLock(this.owner)) {
            if (SuccessHolder.getListener(this.owner) != null) {
                SuccessHolder.getListener(this.owner).onSuccess(this.task.getResult());
            }
            return;
        }
    }
}
