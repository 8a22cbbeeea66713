// Stand-in for AndroidX EdgeToEdgeApi29: transparent bars, the system keeps the nav bar readable.
package activity;

import android.view.Window;

public class EdgeImpl29 extends EdgeImpl28 {
    @Override
    protected void colorBars(BarStyle status, BarStyle navigation, Window window, boolean statusDark,
            boolean navDark) {
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        window.setStatusBarContrastEnforced(false);
        // Fixed to true here; AndroidX enforces it only for an auto navigation style.
        window.setNavigationBarContrastEnforced(true);
    }
}
