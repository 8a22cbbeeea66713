/*
 * Immutable value that holds the portal URL, the minimum and latest version codes, an optional APK
 * download URL and an optional notice. Equality, hashing and toString compare or print all five
 * fields, in the style of a Kotlin data class.
 */
package app.webview;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

/**
 * Portal address and app update settings read by the activity.
 */
public final class AppConfig {
    /**
     * Must be non-null, because hashCode dereferences it without a check.
     */
    public final String portalUrl;
    public final int minSupportedVersionCode;
    public final int latestVersionCode;
    /**
     * May be null; ClickHandler mode 0 checks for null before opening it.
     */
    public final String apkUrl;
    public final String notice;

    public AppConfig(String portalUrl, int minSupportedVersionCode, int latestVersionCode,
              String apkUrl, String notice) {
        this.portalUrl = portalUrl;
        this.minSupportedVersionCode = minSupportedVersionCode;
        this.latestVersionCode = latestVersionCode;
        this.apkUrl = apkUrl;
        this.notice = notice;
    }

    /**
     * Parsed on every call, not cached; a URL with no host, such as one without a scheme, gives ""
     * rather than null.
     */
    public final String getPortalHost() {
        String host = Uri.parse(portalUrl).getHost();
        return host != null ? host : "";
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppConfig)) return false;
        AppConfig other = (AppConfig) o;
        if (!Intrinsics.areEqual(portalUrl, other.portalUrl)) return false;
        if (minSupportedVersionCode != other.minSupportedVersionCode) return false;
        if (latestVersionCode != other.latestVersionCode) return false;
        if (!Intrinsics.areEqual(apkUrl, other.apkUrl)) return false;
        if (!Intrinsics.areEqual(notice, other.notice)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields are combined in declaration order with the usual multiplier of 31; a null apkUrl
        // or notice adds 0, consistent with equals treating two nulls as equal.
        int result = portalUrl.hashCode() * 31;
        result = (Integer.hashCode(minSupportedVersionCode) + result) * 31;
        result = (Integer.hashCode(latestVersionCode) + result) * 31;
        result = (result + (apkUrl == null ? 0 : apkUrl.hashCode())) * 31;
        return result + (notice != null ? notice.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return new StringBuilder("AppConfig(portalUrl=").append(portalUrl).append(", minSupportedVersionCode=")
                .append(minSupportedVersionCode).append(", latestVersionCode=").append(latestVersionCode)
                .append(", apkUrl=").append(apkUrl).append(", notice=").append(notice).append(")").toString();
    }
}
