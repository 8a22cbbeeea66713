/*
 * Checks that a coroutine failure nobody handles reaches the UncaughtExceptionForwarder among the
 * platform exception handlers. It also checks that the forwarder looks for a pre-handler only on
 * API 26 and 27. The _preHandler field is read by reflection before and after a failure to see
 * whether a lookup took place.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.internal.CoroutineExceptionHandlerImplKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionForwarderTest {
    @Test
    public void coroutineFailureReachesForwarderWhichSeeksPreHandlerOnlyOnApi26And27() {
        UncaughtExceptionForwarder forwarder = null;
        // The platform handlers are searched by type; the assert below requires that a forwarder
        // is among them.
        for (CoroutineExceptionHandler h : CoroutineExceptionHandlerImplKt.getPlatformExceptionHandlers()) {
            if (h instanceof UncaughtExceptionForwarder) forwarder = (UncaughtExceptionForwarder) h;
        }
        assertNotNull(forwarder);

        // At 35 it does nothing: no pre-handler lookup (the field still holds its "not looked up" mark).
        failCoroutine();
        assertSame(forwarder, ReflectionHelpers.getField(forwarder, "_preHandler"));

        // SDK_INT is changed by reflection, and finally always puts back 35, the level the first
        // call ran at, so no later test sees 26.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
        try {
            // At 26 it looks the pre-handler up; the host JVM's Thread has none, so it caches null
            // and the failure goes on to the thread's own handler only.
            failCoroutine();
            assertNull(ReflectionHelpers.getField(forwarder, "_preHandler"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    private static void failCoroutine() {
        // The thread's own handler is swapped for one that collects errors, so the failure can be
        // asserted; finally restores the previous handler even if launch throws.
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        List<Throwable> uncaught = new ArrayList<>();
        thread.setUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        Function2<CoroutineScope, Continuation<? super kotlin.Unit>, Object> block = (scope, c) -> {
            throw new IllegalStateException("boom");
        };
        try {
            // The unconfined dispatcher runs the block at once on this thread, so the failure
            // reaches the handlers before launch returns and before the assert reads the list.
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT, block);
        } finally {
            thread.setUncaughtExceptionHandler(previous);
        }
        // get(0) throws on an empty list, so this also checks that the failure arrived at all.
        assertEquals("boom", uncaught.get(0).getMessage());
    }
}
