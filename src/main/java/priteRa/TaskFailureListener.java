/*
 * Receives the exception of a task that failed or was cancelled.
 */
package priteRa;

public interface TaskFailureListener {
    void onFailure(Exception e);
}
