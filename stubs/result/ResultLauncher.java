// Stand-in for AndroidX ActivityResultRegistry's launcher: starts the contract's request under its code.
package result;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

public final class ResultLauncher extends ActivityResultLauncher {
    private final Activity activity;
    private final int requestCode;
    public final ActivityResultCallback callback;
    private final ActivityResultContract contract;

    public ResultLauncher(Activity activity, int requestCode, ActivityResultCallback callback, ActivityResultContract contract) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.callback = callback;
        this.contract = contract;
    }

    /**
     * A permission already held reaches the callback before launch returns, unlike AndroidX, which
     * posts that result to the main thread.
     */
    @Override
    public void launch(Object input) {
        if (contract.kind == 3) {
            activity.startActivityForResult((Intent) input, requestCode);
        } else if (activity.checkSelfPermission((String) input) == 0) {
            // A permission already held is answered at once (the contract's synchronous result).
            callback.onActivityResult(true);
        } else {
            activity.requestPermissions(new String[]{(String) input}, requestCode);
        }
    }
}
