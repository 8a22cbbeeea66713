/*
 * Turns config text into an AppConfig through one static parse call. A private helper treats
 * absent, JSON null and blank strings alike as null, so portalUrl, apkUrl and notice all follow
 * one rule.
 */
package parsing;

import org.json.JSONException;
import org.json.JSONObject;

import app.webview.AppConfig;

/**
 * Reads the portal's app config JSON into an AppConfig.
 */
public final class ConfigParser {

    private ConfigParser() {
    }

    /**
     * Null when the text is no JSON object or carries no portalUrl. Missing version codes read as
     * 0; a missing, null or blank apkUrl or notice reads as null.
     */
    public static AppConfig parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            String portalUrl = text(o, "portalUrl");
            if (portalUrl == null) {
                return null;
            }
            return new AppConfig(portalUrl, o.optInt("minSupportedVersionCode"),
                    o.optInt("latestVersionCode"), text(o, "apkUrl"), text(o, "notice"));
        } catch (JSONException e) {
            return null;
        }
    }

    private static String text(JSONObject o, String name) {
        // isNull is true for a missing key as well as for JSON null, so both become null here;
        // blank text such as "  " is then dropped by the trim check.
        String s = o.isNull(name) ? null : o.optString(name);
        return s == null || s.trim().isEmpty() ? null : s;
    }
}
