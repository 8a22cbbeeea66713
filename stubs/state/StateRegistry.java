// Stand-in for AndroidX SavedStateRegistry: saves providers' bundles by key, hands restored ones back once.
package state;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StateRegistry {
    public interface Provider {
        Bundle saveState();
    }

    private static final String KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";
    private final Map<String, Provider> providers = new LinkedHashMap<>();
    private Bundle restored;

    public void registerProvider(String key, Provider provider) {
        // A key already taken is replaced here; AndroidX throws IllegalArgumentException.
        providers.put(key, provider);
    }

    public void restore(Bundle savedState) {
        restored = savedState != null ? savedState.getBundle(KEY) : null;
    }

    public Bundle consume(String key) {
        // Before restore, AndroidX throws; this stub returns null.
        if (restored == null) {
            return null;
        }
        Bundle state = restored.getBundle(key);
        restored.remove(key);
        return state;
    }

    public void save(Bundle outState) {
        Bundle states = new Bundle();
        for (Map.Entry<String, Provider> entry : providers.entrySet()) {
            states.putBundle(entry.getKey(), entry.getValue().saveState());
        }
        outState.putBundle(KEY, states);
    }
}
