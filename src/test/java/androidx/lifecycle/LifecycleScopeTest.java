/*
 * Checks that destroying the activity cancels its config fetch while the server is still holding
 * the request. A local HTTP server signals one latch when the request arrives and waits on another
 * before it answers. That lets the test inspect the running job at a known moment and release the
 * answer only after destroy.
 */
package androidx.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import co.ixvanix.partner.MainActivity;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleScopeTest {
    @Test
    public void destroyCancelsUpdateCheckStillWaitingOnSlowServer() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler waits up to 10 s for the release. It then answers with a moved portal and a
        // high minimum version, so any use of this late answer would show in the config.
        server.createContext("/", exchange -> {
            asked.countDown();
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] body = "{\"portalUrl\":\"https://portal.example/moved\",\"minSupportedVersionCode\":99}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String portal = "http://127.0.0.1:" + server.getAddress().getPort() + "/login";
            RuntimeEnvironment.getApplication().getSharedPreferences("partner_config", 0).edit()
                    .putString("config_raw", "{\"portalUrl\":\"" + portal + "\"}").commit();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            assertTrue(asked.await(5, TimeUnit.SECONDS));

            // With one request in flight, the scope's Job has exactly one child, and it is taken
            // here as the update check.
            LifecycleCoroutineScopeImpl scope = (LifecycleCoroutineScopeImpl) activity.lifecycleRegistry.getInternalScopeRef().get();
            Job scopeJob = JobKt.getJob(scope.getCoroutineContext());
            Job updateCheck = scopeJob.getChildren().iterator().next();
            assertFalse(updateCheck.isCancelled());

            controller.destroy();
            // destroy cancels the scope's Job and, through it, the child, even while the child's
            // request thread is still blocked.
            assertTrue(scopeJob.isCancelled());
            assertTrue(updateCheck.isCancelled());

            // The blocking request still finishes; its answer is then dropped on the main thread.
            answer.countDown();
            long end = System.currentTimeMillis() + 10_000;
            // Cancelling does not end the blocking read, so the child completes only after the
            // answer arrives and the main looper has been idled.
            while (!updateCheck.isCompleted() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(updateCheck.isCompleted());
            // The portal is still the seeded one, so the moved config from the late answer was
            // never applied.
            assertEquals(portal, activity.config.portalUrl);
        } finally {
            server.stop(0);
        }
    }
}
