/*
 * Serves as both an activity-result callback and a window-insets listener. The result is ignored.
 * The insets handler pads its view so content sits inside the system bars, and it hands the insets
 * on unconsumed.
 */
package push;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.activity.result.ActivityResultCallback;

/**
 * Mode 26 pads the root view by the system bars' insets. Mode 27 takes the result of the
 * notification permission request; nothing depends on the granted flag.
 */
public final class IndexedCallback implements ActivityResultCallback, View.OnApplyWindowInsetsListener {
    public final int mode;

    public IndexedCallback(int i) {
        this.mode = i;
    }

    @Override
    public final void onActivityResult(Object granted) {
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // The typed insets call exists from API 30; older versions read the four system-window
        // values instead, giving the same padding.
        if (Build.VERSION.SDK_INT >= 30) {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        } else {
            view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        return insets;
    }
}
