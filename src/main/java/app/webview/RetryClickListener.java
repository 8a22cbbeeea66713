/*
 * A click listener whose only work is asking the MainActivity held in target to load its home page
 * again; any other target fails the cast.
 */
package app.webview;

import android.view.View;

import co.ixvanix.partner.MainActivity;

/** Mode 4: the error view's Retry button loads the home page again. */
public final class RetryClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public RetryClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        ((MainActivity) this.target).loadHomePage();
    }
}
