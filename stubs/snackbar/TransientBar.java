// Stand-in for Material's Snackbar (BaseTransientBottomBar): a frame holding the content at the
// bottom of its parent, added when support.QueueManager shows it and removed when it is dismissed.
package snackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import support.QueueManager;

public final class TransientBar {
    /** The button and text styles; the framework's stand in for Material's snackbar styles. */
    public static final int[] THEME_ATTRS = {android.R.attr.buttonStyle, android.R.attr.textViewStyle};

    public final ViewGroup view;
    public boolean hasAction;
    public final AccessibilityManager accessibilityManager;
    public final QueueManager.Callback managerCallback;

    /** contentCallback drives Material's animations; this stand-in shows and hides without them. */
    public TransientBar(Context context, ViewGroup parent, View content, Object contentCallback) {
        view = new FrameLayout(context);
        view.addView(content);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        managerCallback = new QueueManager.Callback() {
            @Override
            public void show() {
                parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                QueueManager.getInstance().onShown(this);
            }

            @Override
            public void dismiss(int event) {
                parent.removeView(view);
                QueueManager.getInstance().onDismissed(this);
            }
        };
    }

    /** Dismisses the bar (event 1: its action was taken). */
    public void dispatchDismiss(int event) {
        QueueManager.getInstance().dismiss(managerCallback, event);
    }
}
