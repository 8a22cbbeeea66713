/*
 * A plain holder for the main layout's views, set once through the constructor and read elsewhere,
 * for example by the refresh and retry listeners and the test harness. The fields are final, so a
 * binding always hands out the same views. The error view goes with its retry button, and the
 * update blocker goes with its message and action button; the tests read these together.
 */
package databinding;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** The views of layout/activity_main, looked up once by MainActivity. */
public final class ActivityMainBinding {
    public final FrameLayout root;
    public final Button errorRetry;
    public final LinearLayout errorView;
    public final SwipeRefreshLayout swipeRefresh;
    public final Button updateAction;
    public final LinearLayout updateBlocker;
    public final TextView updateMessage;
    public final WebView webView;

    public ActivityMainBinding(FrameLayout root, Button errorRetry, LinearLayout errorView,
            SwipeRefreshLayout swipeRefresh, Button updateAction, LinearLayout updateBlocker,
            TextView updateMessage, WebView webView) {
        this.root = root;
        this.errorRetry = errorRetry;
        this.errorView = errorView;
        this.swipeRefresh = swipeRefresh;
        this.updateAction = updateAction;
        this.updateBlocker = updateBlocker;
        this.updateMessage = updateMessage;
        this.webView = webView;
    }
}
