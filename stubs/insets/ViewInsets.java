// Stand-in for AndroidX ViewCompat.setOnApplyWindowInsetsListener: hands the listener to the view.
package insets;

import android.view.View;

public final class ViewInsets {
    public static void setInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
