package c0

import android.content.Context
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class SharedPreferencesDelegate(
    private val produceMigrations: (Context) -> List<Any>,
    private val scope: I3.f_2
) : ReadOnlyProperty<Context, d0.d_2> {

    private val lock = Any()

    @Volatile
    private var cached: d0.d_2? = null

    /**
     * The volatile read skips the lock once built. The second check inside the lock keeps
     * concurrent first calls from each creating an instance.
     */
    override fun getValue(thisRef: Context, property: KProperty<*>): d0.d_2 {
        val result = cached
        return result ?: synchronized(lock) {
            cached ?: run {
                // The application context is used, so the cached instance does not keep the
                // caller's Context alive.
                val appCtx = thisRef.applicationContext
                val d = Y0.a_2.n(
                    produceMigrations(appCtx),
                    scope,
                    D0.i_2(appCtx,this)
                )
                cached = d
                d
            }
        }
    }
}
