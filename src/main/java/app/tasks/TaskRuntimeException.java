package app.tasks;

/**
 * Thrown by getResult of a failed task; the cause is the task's exception.
 */
public final class TaskRuntimeException extends RuntimeException {
    public TaskRuntimeException(Throwable cause) {
        // The cause is kept so callers can reach the task's exception.
        super(cause);
    }
}
