// Stand-in for Material's SnackbarManager: one bar shows at a time (primary), one waits (secondary);
// a shown bar is dismissed after its duration, and a dismissed one makes way for the next.
package support;

import android.os.Handler;
import android.os.Looper;

import snackbar.BarRecord;

public final class QueueManager {
    /** What a bar does when the manager shows or dismisses it. */
    public interface Callback {
        void show();

        void dismiss(int event);
    }

    private static QueueManager instance;

    public final Object owner = new Object();
    public final Handler handle = new Handler(Looper.getMainLooper(), msg -> {
        timeout((BarRecord) msg.obj);
        return true;
    });
    public BarRecord primary;
    public BarRecord secondary;

    public static synchronized QueueManager getInstance() {
        if (instance == null) {
            instance = new QueueManager();
        }
        return instance;
    }

    public boolean isCurrent(Callback callback) {
        return primary != null && primary.callback.get() == callback;
    }

    /** -2 never times out; 0 is the long duration (2750 ms), a positive one is in ms. */
    public void scheduleTimeout(BarRecord record) {
        if (record.duration == -2) {
            return;
        }
        handle.removeCallbacksAndMessages(record);
        // Negative durations other than -2 get 2750 ms here; Material gives -1, its short length,
        // 1500 ms.
        handle.sendMessageDelayed(handle.obtainMessage(0, record), record.duration > 0 ? record.duration : 2750);
    }

    public boolean cancel(BarRecord record, int event) {
        Callback callback = record.callback.get();
        if (callback == null) {
            return false;
        }
        handle.removeCallbacksAndMessages(record);
        callback.dismiss(event);
        return true;
    }

    public void showNext() {
        if (secondary != null) {
            primary = secondary;
            secondary = null;
            Callback callback = primary.callback.get();
            if (callback != null) {
                callback.show();
            } else {
                primary = null;
            }
        }
    }

    public void dismiss(Callback callback, int event) {
        synchronized (owner) {
            if (isCurrent(callback)) {
                cancel(primary, event);
            } else if (secondary != null && secondary.callback.get() == callback) {
                cancel(secondary, event);
            }
        }
    }

    public void onShown(Callback callback) {
        synchronized (owner) {
            if (isCurrent(callback)) {
                scheduleTimeout(primary);
            }
        }
    }

    public void onDismissed(Callback callback) {
        synchronized (owner) {
            if (isCurrent(callback)) {
                primary = null;
                showNext();
            }
        }
    }

    private void timeout(BarRecord record) {
        synchronized (owner) {
            if (primary == record || secondary == record) {
                cancel(record, 2);
            }
        }
    }
}
