// Stand-in for Firebase's RemoteMessage: the push's extras; data() holds its plain keys (those
// not starting with "gcm." or "google.").
package push;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class PushMessage {
    public final Bundle bundle;
    public PushNotification notification;
    private Map<String, String> data;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> data() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Unlike Firebase, from, message_type and collapse_key are kept here.
                if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }
}
