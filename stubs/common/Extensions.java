// Stand-in for inlined library helpers: CoroutineContext.plus and Tasks.forException.
package common;

import kotlin.coroutines.CoroutineContext;

import tasks.PendingTask;

public final class Extensions {
    public static CoroutineContext plus(CoroutineContext a, CoroutineContext b) {
        return a.plus(b);
    }

    public static PendingTask failedTask(Exception error) {
        PendingTask task = new PendingTask();
        task.complete(null, error);
        return task;
    }
}
