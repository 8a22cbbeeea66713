// Stand-in for AndroidX EdgeToEdgeBase: below API 26 this app leaves the window as it is.
package activity;

import android.view.View;
import android.view.Window;

public class EdgeImplBase {
    public void applyBarStyles(BarStyle status, BarStyle navigation, Window window, View decor,
            boolean statusDark, boolean navDark) {
    }

    public void configureWindow(Window window) {
    }
}
