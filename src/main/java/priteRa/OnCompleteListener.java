/*
 * Callback that receives a finished TaskResult holding a value of type T.
 */
package priteRa;

public interface OnCompleteListener<T> {
    void onComplete(TaskResult<T> task);
}
