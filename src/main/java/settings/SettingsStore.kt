/*
 * The DataStore is built inside lazy, so none is created until store.value is first read.
 */
package settings

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import java.io.File

/**
 * The app's settings: a preferences DataStore kept in [file] (named *.preferences_pb), opened on first use.
 */
class SettingsStore(file: File) {
    val store = lazy { PreferenceDataStoreFactory.create { file } }
}
