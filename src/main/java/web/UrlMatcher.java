/*
 * Static host rules: a one-entry anchor list and a suffix match bounded by a dot.
 */
package web;

import java.util.Collections;
import java.util.List;

/** Host rules shared by the activity, the page bridge and the link routing. */
public final class UrlMatcher {

    /** The hosts the app trusts: the default portal's host. */
    public static List anchorHosts() {
        return Collections.singletonList("portal.example");
    }

    /** True when host is other or one of its subdomains; compared as given, without lower-casing. */
    public static boolean matchesHost(String host, String other) {
        // E.g. host "a.b.c" matches other "b.c" through ".b.c", while host "ab.c" does not,
        // because the suffix must start with the dot.
        return host.equals(other) || host.endsWith("." + other);
    }
}
