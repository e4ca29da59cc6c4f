/*
 * Checks the task library. Tasks.await blocks until another thread completes a task, and it turns
 * a failure into an ExecutionException carrying the same cause. Listeners run on the main looper
 * only after it is idled, and only those matching the outcome run. A task completes once: a second
 * setResult throws, and trySetResult and trySetException return false. getResult on a failed task
 * throws TaskRuntimeException wrapping the cause.
 */
package app.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    @Test
    public void awaitGivesResultOrThrowsWithCause() throws Exception {
        assertEquals("done", Tasks.await(Tasks.forResult("done")));
        TaskImpl<String> pending = new TaskImpl<>();
        // The result is set from another thread, so await must wait for it instead of finding the
        // task already complete.
        new Thread(() -> pending.setResult("later")).start();
        assertEquals("later", Tasks.await(pending));

        Exception boom = new Exception("boom");
        TaskImpl<String> failing = new TaskImpl<>();
        new Thread(() -> failing.setException(boom)).start();
        try {
            Tasks.await(failing);
            fail();
        } catch (ExecutionException e) {
            assertSame(boom, e.getCause());
        }
    }

    private static List<String> listen(Task<String> task) {
        List<String> calls = new ArrayList<>();
        // Each add returns the task, so the listeners chain; the complete listener records whether
        // it ran on the main looper.
        task.addOnSuccessListener(r -> calls.add("success " + r))
                .addOnFailureListener(e -> calls.add("failure " + e.getMessage()))
                .addOnCompleteListener(t -> calls.add("complete "
                        + (Looper.myLooper() == Looper.getMainLooper())));
        return calls;
    }

    @Test
    public void listenersRunOnMainLooperForTheirOutcomeOnly() {
        List<String> ok = listen(Tasks.forResult("r"));
        TaskImpl<String> pending = new TaskImpl<>();
        List<String> bad = listen(pending);
        pending.setException(new Exception("e"));
        // Nothing has run yet, even for the already-complete task: listeners are posted to the
        // main looper, not called inline.
        assertTrue(ok.isEmpty() && bad.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success r", "complete true"), ok);
        assertEquals(List.of("failure e", "complete true"), bad);
    }

    @Test
    public void completesOnce() {
        TaskImpl<String> task = new TaskImpl<>();
        // getResult before completion throws instead of returning null.
        assertThrows(IllegalStateException.class, task::getResult);
        task.setResult("first");
        assertThrows(IllegalStateException.class, () -> task.setResult("second"));
        assertFalse(task.trySetResult("second"));
        assertFalse(task.trySetException(new Exception()));
        assertEquals("first", task.getResult());

        Exception cause = new Exception("x");
        Task<String> failed = Tasks.forException(cause);
        assertTrue(failed.isComplete() && !failed.isSuccessful());
        assertSame(cause, assertThrows(TaskRuntimeException.class, failed::getResult).getCause());
    }
}
