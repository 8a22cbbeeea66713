// Stand-in for AppCompatActivity's delegate state provider; with no delegate the bundle is empty.
package compat;

import android.os.Bundle;

import state.StateRegistry;

public final class StateSaver implements StateRegistry.Provider {
    public StateSaver(CompatActivity activity) {
    }

    @Override
    public Bundle saveState() {
        return new Bundle();
    }
}
