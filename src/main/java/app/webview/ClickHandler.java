/*
 * Handles clicks on the app-update prompt by passing the configured APK URL to
 * LinkUtils.openExternalLink. The wrapping mode runs an inner handler first and then dismisses the
 * TransientBar that holds it.
 */
package app.webview;

import android.net.Uri;
import android.view.View;

import co.ixvanix.partner.MainActivity;

import snackbar.TransientBar;

/**
 * Mode 0 opens the APK URL only when it is set, and mode 1 opens it unconditionally. Other modes
 * treat config as the update bar and target as a wrapped ClickHandler.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final Object config;
    public final Object target;

    /**
     * The field types depend on mode: for modes 0 and 1, config is an AppConfig and target a
     * MainActivity; otherwise config is a TransientBar and target a ClickHandler. A wrong pairing
     * only fails, with ClassCastException, when the click happens.
     */
    public ClickHandler(int i, Object obj, Object obj2) {
        this.mode = i;
        this.config = obj;
        this.target = obj2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        Object obj = this.target;
        Object obj2 = this.config;
        switch (i) {
            case 0: {
                AppConfig appConfig = (AppConfig) obj2;
                MainActivity mainActivity = (MainActivity) obj;
                if (appConfig.apkUrl != null) {
                    Uri uri = Uri.parse(appConfig.apkUrl);
                    LinkUtils.openExternalLink(mainActivity, uri);
                }
                return;
            }
            case 1: {
                MainActivity mainActivity2 = (MainActivity) obj;
                AppConfig appConfig2 = (AppConfig) obj2;
                // Performs the same action as mode 0, but without the null check on apkUrl.
                Uri uri2 = Uri.parse(appConfig2.apkUrl);
                LinkUtils.openExternalLink(mainActivity2, uri2);
                return;
            }
            default: {
                TransientBar snackbar = (TransientBar) obj2;
                ((ClickHandler) obj).onClick(view);
                // Runs after the inner action, so the bar closes whether or not a link was opened.
                snackbar.dispatchDismiss(1);
                return;
            }
        }
    }

    /**
     * Shortcut constructor for mode 1; its arguments come in the opposite order from the general
     * constructor's.
     */
    public ClickHandler(MainActivity target, AppConfig config) {
        this.mode = 1;
        this.target = target;
        this.config = config;
    }
}
