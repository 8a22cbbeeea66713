// Stand-in for AndroidX OnBackPressedCallback from a lambda: while enabled, back calls fn with it.
package androidx.activity;

import kotlin.jvm.functions.Function1;

/**
 * Unlike AndroidX, this callback has no remove().
 */
public final class OnBackPressedCallback {
    public boolean enabled = true;
    private final Function1 fn;

    public OnBackPressedCallback(Function1 fn) {
        this.fn = fn;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void handleOnBackPressed() {
        fn.invoke(this);
    }
}
