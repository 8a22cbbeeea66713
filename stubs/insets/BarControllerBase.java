// Stand-in for AndroidX WindowInsetsControllerCompat before API 30: light status bar icons by decor flag.
package insets;

import android.view.View;
import android.view.Window;

import keyboard.KeyboardController;

public class BarControllerBase {
    protected final Window window;

    public BarControllerBase(Window window, KeyboardController keyboard) {
        this.window = window;
    }

    public void setLightStatusBars(boolean light) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags);
    }
}
