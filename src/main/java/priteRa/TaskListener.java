/*
 * Passes a task's completion on to an OnCompleteListener by running the call on the given executor
 * rather than on the completing thread.
 */
package priteRa;

import java.util.concurrent.Executor;

public final class TaskListener<TResult> implements CompletionCallback<TResult> {
    public final Object lock = new Object();
    public Executor executor;
    public OnCompleteListener<TResult> listener;

    public TaskListener(Executor executor, OnCompleteListener<TResult> listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void onComplete(final TaskResult<TResult> task) {
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                // The listener is read and called while holding lock, and a null listener is
                // skipped.
                synchronized (TaskListener.this.lock) {
                    if (TaskListener.this.listener != null) {
                        TaskListener.this.listener.onComplete(task);
                    }
                }
            }
        });
    }
}
