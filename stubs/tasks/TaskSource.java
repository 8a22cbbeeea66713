// Stand-in for Google Play services' TaskCompletionSource: the producer side of a task.
package tasks;

public final class TaskSource {
    public final PendingTask task = new PendingTask();

    public void setResult(Object result) {
        task.complete(result, null);
    }
}
