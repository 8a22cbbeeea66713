/*
 * Opens the "partner_config" preferences file in private mode; the tests seed and read that same
 * file directly by name.
 */
package push;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's private preferences; "config_raw" holds the last fetched config text. */
public final class PreferenceStore {
    public final SharedPreferences preferences;

    public PreferenceStore(Context c) {
        this.preferences = c.getSharedPreferences("partner_config", 0);
    }
}
