package priteRa;

/**
 * The result of an asynchronous call, as the HMS channel receives them. Success and failure
 * listeners are told once, on the main looper, when the task completes; one added after completion
 * runs at once.
 */
public abstract class TaskResult<T> {

    public abstract boolean isSuccessful();

    public abstract T getResult();

    public abstract Exception getException();

    public abstract TaskResult<T> addOnSuccessListener(TaskSuccessListener<T> listener);

    public abstract TaskResult<T> addOnFailureListener(TaskFailureListener listener);
}
