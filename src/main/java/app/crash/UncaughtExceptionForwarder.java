/*
 * Acts as a coroutine-context exception handler registered under ExceptionHandlers.key. Each
 * handled exception goes to whatever handler the reflective getter on Thread returns, paired with
 * the current thread.
 */
package app.crash;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import context.ContextElement;
import context.ExceptionHandler;
import coroutine.ExceptionHandlers;

// On API 26 and 27, forwards exceptions to the thread's uncaught-exception pre-handler,
// which is looked up reflectively once and cached.
public final class UncaughtExceptionForwarder extends ContextElement implements ExceptionHandler {

    /**
     * Holding this object means the lookup has not run yet; afterwards the field holds the found
     * Method or null.
     */
    private volatile Object _preHandler = this;

    public UncaughtExceptionForwarder() {
        super(ExceptionHandlers.key);
    }

    public final void handleException(Throwable exception) throws IllegalAccessException, InvocationTargetException {
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) return;

        Object handler = _preHandler;
        if (handler == this) {
            Method m;
            try {
                m = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                // Only a public static method is kept, since it is invoked with no receiver.
                if (!Modifier.isPublic(m.getModifiers()) || !Modifier.isStatic(m.getModifiers()))
                    m = null;
            } catch (Throwable ignored) {
                m = null;
            }
            // A failed lookup caches null, so it is not retried on later calls.
            _preHandler = handler = m;
        }
        Method m = (Method) handler;
        // Reflection errors from the call propagate to the caller.
        Object result = (m != null) ? m.invoke(null) : null;
        Thread.UncaughtExceptionHandler h =
                (result instanceof Thread.UncaughtExceptionHandler)
                        ? (Thread.UncaughtExceptionHandler) result
                        : null;
        if (h != null) h.uncaughtException(Thread.currentThread(), exception);
    }
}
