/*
 * Receives the result of a task that completed successfully.
 */
package priteRa;

public interface TaskSuccessListener<T> {
    void onSuccess(T result);
}
