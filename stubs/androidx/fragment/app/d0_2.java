// Stand-in for AndroidX OnBackPressedCallback from a lambda: while enabled, back calls fn with it.
package androidx.fragment.app;

import kotlin.jvm.functions.Function1;

public final class d0_2 {
    public boolean enabled = true;
    private final Function1 fn;

    public d0_2(Function1 fn) {
        this.fn = fn;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public void handleOnBackPressed() {
        fn.invoke(this);
    }
}
