// Stand-in for AppCompatActivity's context listener: takes back the state StateSaver saved.
package compat;

import android.content.Context;

public final class ContextReadyListener {
    private final CompatActivity activity;

    public ContextReadyListener(CompatActivity activity) {
        this.activity = activity;
    }

    public void onContextAvailable(Context context) {
        // The bundle is dropped, whereas AppCompat's delegate takes it.
        activity.stateRegistry.consume("androidx:appcompat");
    }
}
