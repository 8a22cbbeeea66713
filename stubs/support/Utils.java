// Stand-in for AndroidX ViewBindings.findChildViewById: the view with that id among root's descendants.
package support;

import android.view.View;
import android.view.ViewGroup;

public final class Utils {
    public static View findChildView(View root, int id) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = group.getChildAt(i).findViewById(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
