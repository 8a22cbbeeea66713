// Stand-in for AndroidX DataStore's SharedPreferencesMigration MIGRATE_ALL_KEYS: the sentinel key
// set meaning "every key", told apart from other sets by identity.
package androidx.datastore.migrations

@JvmField
val MIGRATE_ALL_KEYS: Set<String> = LinkedHashSet()
