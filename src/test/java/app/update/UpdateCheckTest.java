/*
 * Drives the app's config fetch end to end against a local HTTP server. serve records each
 * request's path and version header in hits and answers with the current body and status. It also
 * seeds the cached config with a portal at this server, so every activity asks it first. start
 * builds an activity and idles the main looper until the lifecycle scope has no running children.
 * The tests then read the web view, the update blocker, the snackbar and the cache.
 */
package app.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.*;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;
import app.webview.AppConfig;
import co.ixvanix.partner.MainActivity;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.sun.net.httpserver.HttpServer;
import in.co.ixvanix.partner.R;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.*;
import kotlinx.coroutines.Job;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import parsing.ConfigParser;
import push.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private HttpServer server;
    private String origin, seed;
    /**
     * The server thread reads body and status while the test thread sets them, hence volatile.
     */
    private volatile String body;
    private volatile int status = 200;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("X-Partner-App-Version"));
            byte[] b = body.getBytes("UTF-8");
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        seed = "{\"portalUrl\":\"" + origin + "/\"}";
        new PreferenceStore(RuntimeEnvironment.getApplication()).preferences.edit().putString("config_raw", seed).commit();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String cached() {
        return new PreferenceStore(RuntimeEnvironment.getApplication()).preferences.getString("config_raw", null);
    }

    /** A config at the seeded portal with the given extra fields. */
    private String at(String fields) {
        // Inserts the fields before the seed's closing brace; e.g. at("\"latestVersionCode\":9")
        // gives the seed with that field after portalUrl.
        return seed.replace("}", "," + fields + "}");
    }

    /** Starts the activity and runs the main looper until its update check is done. */
    private MainActivity start(String served) throws InterruptedException {
        body = served;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls every 20 ms and ends once the scope's Job has no children, or after 20 s.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Job job = ((LifecycleCoroutineScopeImpl) a.lifecycleRegistry.getInternalScopeRef().get()).getCoroutineContext().get(Job.Key);
            if (!job.getChildren().iterator().hasNext()) break;
        }
        return a;
    }

    private static SnackbarContentLayout bar(MainActivity a) {
        // A shown snackbar is added to the content frame after the binding's root. So the last
        // child is either the root, meaning no bar, or the snackbar, whose first child is its
        // content layout.
        ViewGroup content = a.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last == a.binding.root ? null : (SnackbarContentLayout) ((ViewGroup) last).getChildAt(0);
    }

    @Test
    public void updateCheckThroughActivity() throws Exception {
        String served = "{\"portalUrl\":\"" + origin + "/home\",\"minSupportedVersionCode\":7,"
                + "\"apkUrl\":\"" + origin + "/app.apk\",\"notice\":\"Please update\"}";
        MainActivity a = start(served);
        // Exactly one request went out: the config path, with the app's version in the header.
        assertEquals(List.of("/api/v1/app/config 1.0.5"), hits);
        assertEquals(origin + "/home", shadowOf(a.binding.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.binding.updateBlocker.getVisibility());
        assertEquals("Please update", a.binding.updateMessage.getText().toString());
        a.binding.updateAction.performClick();
        assertEquals(origin + "/app.apk", shadowOf(a).getNextStartedActivity().getDataString());
        // The answer is cached, and the next start begins from it.
        assertEquals(served, cached());
        // A new activity, built without waiting for its own check, already uses the served portal,
        // so the portal comes from the cache.
        assertEquals(origin + "/home", Robolectric.buildActivity(MainActivity.class).setup().get().config.portalUrl);
    }

    @Test
    public void configParserBranches() {
        // An array, non-JSON text and an object without portalUrl all give null. The last case
        // shows a JSON null apkUrl and a missing notice both read as null, with both version codes
        // 0.
        assertNull(ConfigParser.parse("[1]"));
        assertNull(ConfigParser.parse("not json"));
        assertNull(ConfigParser.parse("{\"notice\":\"x\"}"));
        assertEquals(new AppConfig("p", 2, 9, "a", "n"), ConfigParser.parse(
                "{\"portalUrl\":\"p\",\"minSupportedVersionCode\":2,\"latestVersionCode\":9,\"apkUrl\":\"a\",\"notice\":\"n\"}"));
        assertEquals(new AppConfig("p", 0, 0, null, null), ConfigParser.parse("{\"portalUrl\":\"p\",\"apkUrl\":null}"));
    }

    @Test
    public void blockerOverBarAndButtonNeedsApk() throws Exception {
        // The minimum of 7 brings up the blocker and no bar, even though version 9 is offered. The
        // button is enabled only because an apkUrl is present; the second start has none and
        // leaves it disabled.
        MainActivity a = start(at("\"minSupportedVersionCode\":7,\"latestVersionCode\":9,\"apkUrl\":\"a.apk\""));
        assertEquals(View.VISIBLE, a.binding.updateBlocker.getVisibility());
        assertEquals(a.getString(R.string.update_required_body), a.binding.updateMessage.getText().toString());
        assertTrue(a.binding.updateAction.isEnabled());
        assertNull(bar(a));
        a = start(at("\"minSupportedVersionCode\":7"));
        assertEquals(View.VISIBLE, a.binding.updateBlocker.getVisibility());
        assertFalse(a.binding.updateAction.isEnabled());
    }

    @Test
    public void updateBarActsDismissesAndTimesOut() throws Exception {
        String served = at("\"latestVersionCode\":9,\"apkUrl\":\"" + origin + "/app.apk\"");
        MainActivity a = start(served);
        SnackbarContentLayout shown = bar(a);
        assertEquals(a.getString(R.string.update_available), shown.messageView.getText().toString());
        assertEquals(a.getString(R.string.update_action), shown.actionView.getText().toString());
        shown.actionView.performClick();
        assertEquals(origin + "/app.apk", shadowOf(a).getNextStartedActivity().getDataString());
        assertNull(bar(a));
        a = start(served);
        // The bar is still up at 2700 ms and gone 50 ms later, so its timeout lies between the
        // two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
        assertNotNull(bar(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertNull(bar(a));
        // A newer version without an apkUrl shows neither the bar nor the blocker.
        a = start(at("\"latestVersionCode\":9"));
        assertNull(bar(a));
        assertEquals(View.GONE, a.binding.updateBlocker.getVisibility());
    }

    @Test
    public void failingOriginsChangeNothing() throws Exception {
        // A 500 answer and then unparsable text are each served; neither changes the portal, the
        // blocker or the cache.
        status = 500;
        MainActivity a = start(at("\"minSupportedVersionCode\":7"));
        status = 200;
        MainActivity b = start("not json");
        for (MainActivity m : new MainActivity[] {a, b}) {
            assertEquals(origin + "/", m.config.portalUrl);
            assertEquals(View.GONE, m.binding.updateBlocker.getVisibility());
        }
        // The current portal is asked first, then the others (portal.example, unreachable here).
        assertEquals(2, hits.size());
        assertEquals(seed, cached());
    }
}
