// Stand-in for AndroidX DataStore's SharedPreferencesMigration MIGRATE_ALL_KEYS: the sentinel key
// set meaning "every key", told apart from other sets by identity.
package x0;

import java.util.LinkedHashSet;
import java.util.Set;

public final class j {
    public static final Set<String> a = new LinkedHashSet<>();
}
