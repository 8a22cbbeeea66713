// Stand-in for AndroidX WindowInsetsControllerCompat from API 30: icons through the insets controller.
package insets;

import android.view.Window;

import keyboard.KeyboardController;

public class BarController30 extends BarControllerBase {
    public BarController30(Window window, KeyboardController keyboard) {
        super(window, keyboard);
    }

    // 8 is WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS.
    @Override
    public void setLightStatusBars(boolean light) {
        // The decor flag is left untouched, whereas AndroidX updates it too.
        window.getInsetsController().setSystemBarsAppearance(light ? 8 : 0, 8);
    }
}
