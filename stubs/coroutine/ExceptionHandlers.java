// Stand-in for kotlinx.coroutines' CoroutineExceptionHandler companion: the handler's context key.
package coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ExceptionHandlers {
    public static final CoroutineContext.Key<CoroutineExceptionHandler> key = CoroutineExceptionHandler.Key;
}
