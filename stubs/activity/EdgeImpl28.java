// Stand-in for AndroidX EdgeToEdgeApi28: also lays the window into short-edge display cutouts.
package activity;

import android.view.Window;

public class EdgeImpl28 extends EdgeImpl26 {
    // 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES.
    @Override
    public void configureWindow(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode = 1;
    }
}
