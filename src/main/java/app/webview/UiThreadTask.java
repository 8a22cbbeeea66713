/*
 * A runnable that picks its action by mode: 16 starts the notification permission request through
 * the bridge's activity launcher, and every other mode destroys the WebView held in target.
 */
package app.webview;

import android.os.Build;
import android.webkit.WebView;

/**
 * Mode 16 asks for the notification permission for the page bridge (API 33 and up). Mode 17
 * destroys a popup WebView once its navigation was handed on.
 */
public final class UiThreadTask implements Runnable {
    public final int mode;
    public final Object target;

    public UiThreadTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 16:
                // The notification permission exists only from API 33 on, so older versions return
                // without asking.
                if (Build.VERSION.SDK_INT >= 33) {
                    ((AppBridge) this.target).activity.launcher.launch("android.permission.POST_NOTIFICATIONS");
                }
                return;
            default:
                ((WebView) this.target).destroy();
        }
    }
}
