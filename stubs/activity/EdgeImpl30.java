// Stand-in for AndroidX EdgeToEdgeApi30: the window's decor fitting and insets controller, all cutouts.
package activity;

import android.view.View;
import android.view.Window;

public class EdgeImpl30 extends EdgeImpl29 {
    @Override
    protected void fitContent(Window window, View decor) {
        window.setDecorFitsSystemWindows(false);
    }

    // 8 is APPEARANCE_LIGHT_STATUS_BARS and 16 APPEARANCE_LIGHT_NAVIGATION_BARS.
    @Override
    protected void lightIcons(Window window, View decor, boolean status, boolean nav) {
        window.getInsetsController().setSystemBarsAppearance((status ? 8 : 0) | (nav ? 16 : 0), 24);
    }

    // 3 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS.
    @Override
    public void configureWindow(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode = 3;
    }
}
