// Stand-in for AndroidX WindowInsetsControllerCompat on API 26-29: status bar icons as before.
package insets;

import android.view.Window;

import keyboard.KeyboardController;

public class BarController26 extends BarControllerBase {
    public BarController26(Window window, KeyboardController keyboard) {
        super(window, keyboard);
    }
}
