// Stand-in for AndroidX OnBackPressedDispatcher: the last enabled callback takes back, else finish().
package activity;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public final class BackDispatcher {
    private final Activity activity;
    private final List<OnBackPressedCallback> callbacks = new ArrayList<>();

    public BackDispatcher(Activity activity) {
        this.activity = activity;
    }

    // As in the real dispatcher, a callback counts only while its owner is started.
    public void addCallback(OnBackPressedCallback callback, LifecycleOwner owner) {
        // Unlike AndroidX, an owner that is already destroyed still gets the observer, and the
        // observer is never removed on ON_DESTROY.
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_START) {
                callbacks.add(callback);
            } else if (event == Lifecycle.Event.ON_STOP) {
                callbacks.remove(callback);
            }
        });
    }

    public void onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).enabled) {
                callbacks.get(i).handleOnBackPressed();
                return;
            }
        }
        activity.finish();
    }
}
