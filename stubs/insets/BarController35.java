// Stand-in for AndroidX WindowInsetsControllerCompat from API 35: sets icons as from API 30.
package insets;

import android.view.Window;

import keyboard.KeyboardController;

public class BarController35 extends BarController30 {
    public BarController35(Window window, KeyboardController keyboard) {
        super(window, keyboard);
    }
}
