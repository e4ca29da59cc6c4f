/*
 * Tests small helpers. Preconditions formats its message only when a check fails.
 * SemaphoreExecutor hands a task to its delegate while a permit is free, runs it on the caller
 * when no permit is free or the delegate rejects it, and frees the permit when a delegated task
 * ends, even by throwing. ScopeComparator orders scope strings case-sensitively. The shared
 * stackless exception has an empty stack trace.
 */
package app.util.base;

import static org.junit.Assert.*;

import app.auth.scope.ScopeComparator;
import com.google.android.gms.common.api.Scope;
import common.exception.SharedStacklessException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseHelpersTest {
    @Test
    public void preconditionsFormatOnlyOnFailure() {
        // "%d" with a String argument would fail to format, so passing silently shows success
        // skips formatting.
        Preconditions.checkArgument(true, "%d", "not a number");
        assertEquals("bad 5", assertThrows(IllegalArgumentException.class,
                () -> Preconditions.checkArgument(false, "bad %d", 5)).getMessage());
        Preconditions.checkNotNull("x", "%d", "not a number");
        assertNull(assertThrows(NullPointerException.class, () -> Preconditions.checkNotNull(null)).getMessage());
        // The (Object) cast selects the overload that uses the object itself as the message,
        // without formatting.
        assertEquals("m", assertThrows(NullPointerException.class,
                () -> Preconditions.checkNotNull(null, (Object) "m")).getMessage());
        assertEquals("a 1.5", assertThrows(NullPointerException.class,
                () -> Preconditions.checkNotNull(null, "a %.1f", 1.5)).getMessage());
    }

    @Test
    public void semaphoreExecutorRunsOnCallerBeyondPermitsOrOnRejection() {
        List<String> ran = new ArrayList<>();
        List<Runnable> queued = new ArrayList<>();
        boolean[] reject = {true};
        // There is one permit; the delegate rejects only its first task and queues every later
        // one.
        SemaphoreExecutor executor = new SemaphoreExecutor(1, r -> {
            if (reject[0]) {
                reject[0] = false;
                throw new RejectedExecutionException();
            }
            queued.add(r);
        });
        // "rejected" is refused by the delegate and runs on the caller; "delegated" takes the only
        // permit and is queued; "beyond" finds no permit and runs at once.
        executor.execute(() -> ran.add("rejected"));
        executor.execute(() -> ran.add("delegated"));
        executor.execute(() -> ran.add("beyond"));
        assertEquals(List.of("rejected", "beyond"), ran);
        assertEquals(1, queued.size());
        queued.remove(0).run();
        // Running the queued task gave its permit back, so "freed" is queued rather than run
        // inline.
        executor.execute(() -> ran.add("freed"));
        assertEquals(1, queued.size());
        assertEquals(List.of("rejected", "beyond", "delegated"), ran);
        queued.remove(0).run();
        executor.execute(() -> { throw new IllegalStateException(); });
        // The task's exception reaches whoever runs the queued wrapper.
        assertThrows(IllegalStateException.class, () -> queued.remove(0).run());
        executor.execute(() -> ran.add("after a throw"));
        assertEquals(1, queued.size()); // the thrown task gave its permit back
    }

    @Test
    public void scopesSortCaseSensitivelyAndSharedExceptionIsStackless() {
        List<Scope> scopes = new ArrayList<>(Arrays.asList(new Scope("b"), new Scope("B"), new Scope("a")));
        scopes.sort(ScopeComparator.INSTANCE);
        // Uppercase "B" sorts before "a" and "b" because character codes are compared.
        assertEquals("B a b", scopes.get(0).getScopeUri() + " " + scopes.get(1).getScopeUri()
                + " " + scopes.get(2).getScopeUri());
        assertEquals(0, SharedStacklessException.getInstance().getStackTrace().length);
    }
}
