/*
 * Two callbacks share one constructor: a pull to refresh reloads the web view of the MainActivity
 * held in target, and a task success passes its result to the function held in target. Each
 * callback casts target without a check, so target must be the type that callback expects.
 */
package activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.ixvanix.partner.MainActivity;

import kotlin.jvm.functions.Function1;

import tasks.PendingTask;

/** Mode 15 reloads the page on a pull to refresh. Mode 16 hands a task's result to its function. */
public final class IndexedListener implements SwipeRefreshLayout.OnRefreshListener, PendingTask.SuccessListener {
    public final int mode;
    public final Object target;

    public IndexedListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onRefresh() {
        ((MainActivity) this.target).binding.webView.reload();
    }

    @Override
    public final void onSuccess(Object result) {
        ((Function1) this.target).invoke(result);
    }
}
