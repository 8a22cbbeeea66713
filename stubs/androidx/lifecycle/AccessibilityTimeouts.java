// Stand-in for Material's API 29 helper around AccessibilityManager.getRecommendedTimeoutMillis:
// the timeout the user's accessibility settings recommend for the long duration (0).
package androidx.lifecycle;

import android.view.accessibility.AccessibilityManager;

public final class AccessibilityTimeouts {
    private AccessibilityTimeouts() {
    }

    public static int recommended(AccessibilityManager manager, int flags) {
        return manager.getRecommendedTimeoutMillis(0, flags);
    }
}
