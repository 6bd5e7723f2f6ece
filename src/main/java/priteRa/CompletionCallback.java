package priteRa;

/** Told by a TaskImpl once, when it completes. */
public interface CompletionCallback<T> {
    void onComplete(TaskResult<T> task);
}
