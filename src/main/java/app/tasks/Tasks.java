/*
 * Static helpers that build already-finished tasks and block the calling thread until a task
 * finishes. await returns at once for a complete task. Otherwise it registers a BlockingWaiter as
 * both success and failure listener on the immediate executor, waits, and then returns the result
 * or throws ExecutionException wrapping the task's exception.
 */
package app.tasks;

import app.util.base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class Tasks {

    public static <ResultT> ResultT await(Task<ResultT> task) throws InterruptedException, ExecutionException {
        Preconditions.checkNotNull(task, "Task must not be null");

        if (task.isComplete()) {
            return getResult(task);
        }

        BlockingWaiter blockingWaiter = new BlockingWaiter();
        attachWaiter(task, blockingWaiter);
        blockingWaiter.await();
        return getResult(task);
    }

    public static <ResultT> Task<ResultT> forException(Exception exception) {
        TaskImpl<ResultT> taskImpl = new TaskImpl<ResultT>();
        taskImpl.setException(exception);
        return taskImpl;
    }

    public static <TResult> Task<TResult> forResult(TResult tResult) {
        TaskImpl<TResult> taskImpl = new TaskImpl<TResult>();
        taskImpl.setResult(tResult);
        return taskImpl;
    }

    /**
     * isSuccessful is checked first so getResult is reached only for a task without an exception.
     */
    private static <ResultT> ResultT getResult(Task<ResultT> task) throws ExecutionException {
        if (task.isSuccessful()) {
            return task.getResult();
        }
        throw new ExecutionException(task.getException());
    }

    private static <ResultT> void attachWaiter(Task<ResultT> task, CompletionWaiter waiter) {
        // The immediate executor runs the waiter's callbacks on whichever thread completes the
        // task, not the main thread.
        Executor executor = Executors.immediate;
        task.addOnSuccessListener(executor, waiter);
        task.addOnFailureListener(executor, waiter);
    }
}
