/*
 * Producer side of a task: code completes the shared TaskImpl through setResult or setException,
 * and consumers read it through getTask. The Dispatcher constructor posts a Runnable that cancels
 * the task when the dispatcher runs it.
 */
package priteRa;

public class TaskCompletionSource<TResult> {

    public final TaskImpl<TResult> task = new TaskImpl<>();

    public TaskCompletionSource(final Dispatcher dispatcher) {
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                task.cancel();
            }
        });
    }

    public TaskCompletionSource() {
    }

    public TaskResult<TResult> getTask() {
        return this.task;
    }

    public void setException(Exception exc) {
        this.task.setException(exc);
    }

    public void setResult(TResult tresult) {
        this.task.setResult(tresult);
    }
}
