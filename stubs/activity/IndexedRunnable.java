// Stand-in for a Firebase runnable chosen by an int: 2 fetches the token on the client's
// executor and completes the task source with it.
package activity;

import com.google.firebase.messaging.FirebaseMessaging;

import tasks.TaskSource;

public final class IndexedRunnable implements Runnable {
    private final int kind;
    private final Object first;
    private final Object second;

    public IndexedRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        // A thrown exception escapes run here; Firebase sets it on the task source.
        if (kind == 2) ((TaskSource) second).setResult(((FirebaseMessaging) first).blockingGetToken());
    }
}
