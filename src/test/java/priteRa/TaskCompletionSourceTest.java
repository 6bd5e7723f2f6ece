/*
 * Checks that a TaskCompletionSource delivers only its first outcome to listeners, and that
 * delivery runs on the main looper even when completion happens on another thread. The listeners
 * append a line to heard naming the outcome and whether they ran on the main looper. Sources are
 * completed on a joined worker thread and the main looper is then idled to run the posted
 * delivery. The last case passes its own Dispatcher that only collects runnables, so the test runs
 * them by hand.
 */
package priteRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Success, failure and cancel reach the task's listeners once, on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class TaskCompletionSourceTest {

    /**
     * Shared by both listeners of every task; cleared between cases.
     */
    private final List<String> heard = new ArrayList<>();

    private <T> void listen(TaskResult<T> task) {
        task.addOnSuccessListener(new TaskSuccessListener<T>() {
            @Override
            public void onSuccess(T result) {
                heard.add("success " + result + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
        task.addOnFailureListener(new TaskFailureListener() {
            @Override
            public void onFailure(Exception e) {
                heard.add("failure " + e.getClass().getSimpleName() + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
    }

    /**
     * Joining makes the completion finish before the test goes on, so only the delivery posted to
     * the main looper is left pending.
     */
    private static void onWorker(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
    }

    @Test
    public void outcomesReachListenersOnceOnTheMainLooper() throws Exception {
        final TaskCompletionSource<String> ok = new TaskCompletionSource<>();
        listen(ok.getTask());
        onWorker(new Runnable() {
            @Override
            public void run() {
                ok.setResult("r");
                ok.setException(new IllegalStateException());   // too late: the first outcome stays
            }
        });
        assertTrue("delivery waits for the main looper", heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success r main=true"), heard);

        heard.clear();
        final TaskCompletionSource<String> failed = new TaskCompletionSource<>();
        listen(failed.getTask());
        onWorker(new Runnable() {
            @Override
            public void run() {
                failed.setException(new IllegalStateException());
                failed.setResult("late");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failure IllegalStateException main=true"), heard);

        // a listener added after completion runs at once
        heard.clear();
        // failed is already complete, so the new listener is called at once on the test thread,
        // which reports main=true.
        listen(failed.getTask());
        assertEquals(List.of("failure IllegalStateException main=true"), heard);

        heard.clear();
        final List<Runnable> posted = new ArrayList<>();
        // This source gets a Dispatcher that queues each runnable in posted and reports idle only
        // while that list is empty.
        TaskCompletionSource<String> cancelled = new TaskCompletionSource<>(new Dispatcher() {
            @Override
            public Dispatcher post(Runnable runnable) {
                posted.add(runnable);
                return this;
            }

            @Override
            public boolean isIdle() {
                return posted.isEmpty();
            }
        });
        listen(cancelled.getTask());
        // The first runnable the source posted is run twice; the task ends cancelled, the listener
        // hears CancellationException once, and the later setResult is ignored.
        posted.get(0).run();
        posted.get(0).run();
        cancelled.setResult("late");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failure CancellationException main=true"), heard);
        assertTrue(cancelled.getTask().getException() instanceof CancellationException);
    }
}
