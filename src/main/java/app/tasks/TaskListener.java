package app.tasks;

/**
 * A listener waiting in a task's ListenerQueue; dispatch is called once the task is complete.
 */
interface TaskListener {
    /**
     * Implementations decide from the task's state whether to notify.
     */
    void dispatch(Task<?> task);
}
