package app.tasks;

import java.util.concurrent.CountDownLatch;

/**
 * Releases await() once the task it listens to completes, either way.
 */
final class BlockingWaiter implements CompletionWaiter {
    /**
     * Count of one: the first outcome releases waiters; later calls change nothing.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    @Override
    public void onSuccess(Object result) {
        latch.countDown();
    }

    @Override
    public void onFailure(Exception e) {
        latch.countDown();
    }

    void await() throws InterruptedException {
        // No timeout.
        latch.await();
    }
}
