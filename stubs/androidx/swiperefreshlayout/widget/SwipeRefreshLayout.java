// Stand-in for AndroidX SwipeRefreshLayout: a pull down with the child at its top starts a refresh.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private float pull(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return refreshing || getChildAt(0).canScrollVertically(-1) ? 0 : event.getY() - downY;
    }

    // Takes the gesture from the child once it moves down past the touch slop.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pull(event) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    // Letting go after a pull of 64dp (the real default) starts the refresh.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pull(event) > 64 * getResources().getDisplayMetrics().density
                && event.getActionMasked() == MotionEvent.ACTION_UP) {
            refreshing = true;
            // The listener is called with no null check, unlike AndroidX, which skips a missing
            // listener.
            listener.onRefresh();
        }
        return true;
    }
}
