package c0

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import java.io.File
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class SharedPreferencesDelegate(
    private val name: String,
    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {

    private val lock = Any()

    @Volatile
    private var cached: DataStore<Preferences>? = null

    /**
     * The volatile read skips the lock once built. The second check inside the lock keeps
     * concurrent first calls from each creating an instance.
     */
    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
        val result = cached
        return result ?: synchronized(lock) {
            cached ?: run {
                // The application context is used, so the cached instance does not keep the
                // caller's Context alive.
                val appCtx = thisRef.applicationContext
                val store = PreferenceDataStoreFactory.create(
                    null,
                    produceMigrations(appCtx),
                    scope,
                    { File(appCtx.filesDir, "datastore/$name.preferences_pb") }
                )
                cached = store
                store
            }
        }
    }
}
