/*
 * Robolectric tests for the rules behind the main screen's choice of URL: host matching in
 * UrlMatcher, LinkUtils.isPortalUrl, and which cached portal URL and lead id produce which first
 * load. A second group checks how the file chooser turns activity results into the Uri array
 * handed to the page. loaded stores an optional cached config, starts MainActivity with a leadId
 * extra and returns what its WebView loaded. pick wires the chooser's callback to answers, opens
 * the chooser and feeds back one result.
 */
package co.ixvanix.partner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import app.webview.LinkUtils;
import java.io.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import web.UrlMatcher;

/** The rules the main screen rests on: hosts, the portal URL, lead ids, the file chooser's results. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every Uri[] the chooser hands back, in order, null answers included.
     */
    final List<Uri[]> answers = new ArrayList<>();

    /** The media store the camera writes into. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself; the test points it at a
         * temp file first.
         */
        static File file;
        public boolean onCreate() { return true; }
        /**
         * Every insert gets id 1, so the camera's output URI is known in advance:
         * EXTERNAL_CONTENT_URI/1.
         */
        public Uri insert(Uri uri, ContentValues v) { return Uri.withAppendedPath(uri, "1"); }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only whatever mode is asked for, so the file's contents decide what a
            // capture returns.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A null cachedConfig leaves the stored config as it was. The return value is the WebView's
     * last load after setup.
     */
    String loaded(String cachedConfig, String leadId) {
        if (cachedConfig != null) {
            app.getSharedPreferences("partner_config", 0).edit().putString("config_raw", cachedConfig).commit();
        }
        Intent intent = new Intent(app, MainActivity.class).putExtra("leadId", leadId);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return shadowOf(activity.binding.webView).getLastLoadedUrl();
    }

    @Test
    public void hostMatchesItselfAndSubdomainsAsGiven() {
        assertEquals(List.of("portal.example"), UrlMatcher.anchorHosts());
        assertTrue(UrlMatcher.matchesHost("portal.example", "portal.example"));
        // Subdomains of any depth match, but only at a dot boundary, so evilportal.example does
        // not.
        assertTrue(UrlMatcher.matchesHost("a.b.portal.example", "portal.example"));
        assertFalse(UrlMatcher.matchesHost("evilportal.example", "portal.example"));
        // The relation is one-way and case-sensitive: neither a parent of the anchor nor a host
        // with a capital letter matches.
        assertFalse(UrlMatcher.matchesHost("portal.example", "a.portal.example"));
        assertFalse(UrlMatcher.matchesHost("Portal.example", "portal.example"));
    }

    @Test
    public void portalUrlsAreHttpsOnThePortalHostElseLogin() {
        assertTrue(LinkUtils.isPortalUrl(Uri.parse("HTTPS://M.Portal.Example/x"), "portal.example"));
        assertFalse(LinkUtils.isPortalUrl(Uri.parse("https://other.example/x"), "portal.example"));
        assertFalse(LinkUtils.isPortalUrl(Uri.parse("https://portal.example/x"), "Portal.example"));
        // A cached config that is not JSON falls back to the login page.
        assertEquals("https://portal.example/login", loaded("not json", null));
    }

    @Test
    public void leadIdMustBeDigitsOnAnAnchoredPortal() {
        // A blank or non-digit lead id is ignored.
        assertEquals("https://portal.example/login", loaded(null, " "));
        assertEquals("https://portal.example/login", loaded(null, "12a"));
        // Digits on an anchored portal keep the scheme, host and port 8443 and replace the path
        // /in with /leads/5.
        assertEquals("https://portal.example:8443/leads/5", loaded("{\"portalUrl\":\"https://portal.example:8443/in\"}", "5"));
        // A cached portal on a host that is not anchored loads unchanged, and the lead id is
        // dropped.
        assertEquals("https://other.example/in", loaded("{\"portalUrl\":\"https://other.example/in\"}", "5"));
    }

    Uri[] pick(MainActivity activity, boolean camera, int resultCode, Intent data) {
        // Sets the chooser's callback directly, so no page request is needed; the last collected
        // answer is returned.
        activity.fileChooser.filePathCallback = answers::add;
        activity.fileChooser.openChooser(camera);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, resultCode, data);
        return answers.get(answers.size() - 1);
    }

    @Test
    public void chooserResultsCameraFileCancelAndSeveral() throws Exception {
        Media.file = File.createTempFile("camera", ".jpg");
        // Registered under the authority media, so inserts into MediaStore's external images URI
        // reach Media.
        Robolectric.buildContentProvider(Media.class).create("media");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Uri camera = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        // The camera wrote nothing, then wrote the photo.
        assertNull(pick(activity, true, -1, null));
        new FileOutputStream(Media.file).write(1);
        // Opened only to inspect the capture intent placed first among the chooser's initial
        // intents.
        activity.fileChooser.openChooser(true);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(camera, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Once the file holds one byte, the same result answers with the camera URI.
        assertArrayEquals(new Uri[]{camera}, pick(activity, true, -1, null));
        // 0 is RESULT_CANCELED, which gives null even though a photo file exists.
        assertNull(pick(activity, true, 0, null));
        Intent several = new Intent();
        // Several picks arrive as ClipData items and are answered in item order.
        several.setClipData(ClipData.newRawUri(null, Uri.parse("content://d/1")));
        several.getClipData().addItem(new ClipData.Item(Uri.parse("content://d/2")));
        assertArrayEquals(new Uri[]{Uri.parse("content://d/1"), Uri.parse("content://d/2")},
                pick(activity, false, -1, several));
    }
}
