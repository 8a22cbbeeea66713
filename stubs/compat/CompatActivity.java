// Stand-in for AndroidX AppCompatActivity: lifecycle, saved state, context listeners, results, back.
package compat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import static androidx.lifecycle.Lifecycle.Event.*;

import activity.BackDispatcher;
import result.ResultLauncher;
import state.StateRegistry;

import java.util.ArrayList;
import java.util.List;

public class CompatActivity extends Activity implements LifecycleOwner {
    public final StateRegistry stateRegistry = new StateRegistry();
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private final List<ContextReadyListener> contextListeners = new ArrayList<>();
    private final List<ResultLauncher> launchers = new ArrayList<>();
    private final BackDispatcher backDispatcher = new BackDispatcher(this);

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public void addContextListener(ContextReadyListener listener) {
        contextListeners.add(listener);
    }

    public ResultLauncher registerForResult(ActivityResultCallback callback, ActivityResultContract contract) {
        // Request codes are list positions, and registering works at any time, whereas AndroidX
        // picks random codes and throws once the activity is started.
        ResultLauncher launcher = new ResultLauncher(this, launchers.size(), callback, contract);
        launchers.add(launcher);
        return launcher;
    }

    public BackDispatcher backDispatcher() {
        return backDispatcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        stateRegistry.restore(savedInstanceState);
        for (ContextReadyListener listener : contextListeners) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
        lifecycleRegistry.handleLifecycleEvent(ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycleRegistry.handleLifecycleEvent(ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(ON_DESTROY);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateRegistry.save(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is taken as a launcher index, so one not issued by registerForResult
        // throws, whereas AndroidX hands unknown codes to super.
        launchers.get(requestCode).callback.onActivityResult(new ActivityResult(resultCode, data));
    }

    // An interrupted request (no results) counts as refused.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        launchers.get(requestCode).callback.onActivityResult(grantResults.length > 0 && grantResults[0] == 0);
    }

    @Override
    public void onBackPressed() {
        backDispatcher.onBackPressed();
    }
}
