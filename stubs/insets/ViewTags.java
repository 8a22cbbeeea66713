// Stand-in for AndroidX ViewCompat's static per-view map.
package insets;

import java.util.WeakHashMap;

public final class ViewTags {
    public static final WeakHashMap tags = new WeakHashMap();
}
