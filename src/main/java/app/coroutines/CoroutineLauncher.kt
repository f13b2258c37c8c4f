package app.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * kotlinx launch for the SDK's task objects, which are written as suspend (CoroutineScope) -> Any
 * blocks; the last argument is the default-argument mask of the compiled launch call (2 or 3: the
 * start is the default one, 3: the context too). The CoroutineLaunchers of the other packages are this.
 */
object CoroutineLauncher {
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: suspend (CoroutineScope) -> Any?, mask: Int): Job =
        scope.launch(if (mask and 1 != 0 || context == null) EmptyCoroutineContext else context) { block(this) }
}

/** The dispatchers the SDK's background work runs on. */
object DispatchersHolder {
    @JvmField val dispatcher: CoroutineDispatcher = Dispatchers.IO
    @JvmField val background: CoroutineDispatcher = Dispatchers.IO
}
