// Stand-in for SystemBarStyle.auto's dark-mode check (kind 1, the only one used): night mode on.
package coroutine;

import android.content.res.Configuration;
import android.content.res.Resources;

import functions.UnaryFunction;

public final class IndexedLambda implements UnaryFunction {
    public IndexedLambda(int kind) {
    }

    @Override
    public Object invoke(Object resources) {
        return (((Resources) resources).getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
