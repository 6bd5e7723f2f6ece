/*
 * TaskImpl keeps one outcome and its pending callbacks under a single lock. Success and failure
 * listeners are wrapped as TaskListener objects bound to MAIN_LOOPER. Each wrapper checks
 * isSuccessful when the task completes, so only one of the two kinds ever calls its listener.
 * Completion hands the queued callbacks out after the lock is released, so they run on the
 * completing thread.
 */
package priteRa;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * The task that a TaskCompletionSource completes. The first of setResult, setException and cancel
 * wins; its CompletionCallbacks fire once, and one added later fires at once. A cancelled task
 * fails with a CancellationException.
 */
public class TaskImpl<T> extends TaskResult<T> {

    /** Runs on the main looper: at once when already there, else posted to it. */
    public static final Executor MAIN_LOOPER = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            // Comparing loopers tells whether the caller is on the main thread; if so the runnable
            // runs synchronously rather than waiting in the queue.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                // A fresh Handler on the main looper queues the runnable behind work already
                // posted there.
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    };

    /**
     * Guards every field below, so a completion on one thread and a listener added on another see
     * one consistent state.
     */
    private final Object lock = new Object();
    private final List<CompletionCallback<T>> callbacks = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public void setResult(T result) {
        complete(result, null);
    }

    public void setException(Exception exception) {
        complete(null, exception);
    }

    public void cancel() {
        complete(null, new CancellationException("task cancelled"));
    }

    private void complete(T result, Exception exception) {
        List<CompletionCallback<T>> waiting;
        synchronized (lock) {
            if (complete) {
                return;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            // The list is copied and cleared under the lock and called outside it, so callbacks
            // run without holding the lock and cannot change the list being iterated.
            waiting = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (CompletionCallback<T> callback : waiting) {
            callback.onComplete(this);
        }
    }

    /**
     * An open task queues the callback; a completed one calls it right away on the caller's
     * thread.
     */
    private TaskResult<T> addCallback(CompletionCallback<T> callback) {
        synchronized (lock) {
            if (!complete) {
                callbacks.add(callback);
                return this;
            }
        }
        callback.onComplete(this);
        return this;
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            // Both an incomplete task and a failed one report false, but failure listeners only
            // reach this check after completion.
            return complete && exception == null;
        }
    }

    @Override
    public T getResult() {
        synchronized (lock) {
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public TaskResult<T> addOnSuccessListener(final TaskSuccessListener<T> listener) {
        return addCallback(new TaskListener<>(MAIN_LOOPER, new OnCompleteListener<T>() {
            @Override
            public void onComplete(TaskResult<T> task) {
                // A failed task skips the success listener entirely; no result is delivered.
                if (task.isSuccessful()) {
                    listener.onSuccess(task.getResult());
                }
            }
        }));
    }

    @Override
    public TaskResult<T> addOnFailureListener(final TaskFailureListener listener) {
        return addCallback(new TaskListener<>(MAIN_LOOPER, new OnCompleteListener<T>() {
            @Override
            public void onComplete(TaskResult<T> task) {
                if (!task.isSuccessful()) {
                    listener.onFailure(task.getException());
                }
            }
        }));
    }
}
