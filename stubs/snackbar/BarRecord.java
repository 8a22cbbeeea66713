// Stand-in for Material's SnackbarManager.SnackbarRecord: a queued bar's duration and its callback,
// held weakly.
package snackbar;

import java.lang.ref.WeakReference;

import support.QueueManager;

public final class BarRecord {
    public int duration;
    public final WeakReference<QueueManager.Callback> callback;

    public BarRecord(int duration, QueueManager.Callback callback) {
        this.duration = duration;
        this.callback = new WeakReference<>(callback);
    }
}
