// Stand-in for AndroidX SoftwareKeyboardControllerCompat: the view the keyboard is for.
package keyboard;

import android.view.View;

public final class KeyboardController {
    public final View view;

    public KeyboardController(View view) {
        this.view = view;
    }
}
