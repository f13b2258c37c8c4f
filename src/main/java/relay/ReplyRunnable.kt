package relay

import android.os.Handler
import app.dispatch.ActionRunner
import androidx.core.util.Consumer
import java.util.concurrent.Callable

/**
 * Runs a request off the caller's thread and hands its result (null when it failed) to [consumer]
 * on [handler]'s thread (ActionRunner 2), like androidx's RequestExecutor reply runnable.
 */
class ReplyRunnable<T>(private val callable: Callable<T>, val consumer: Consumer<T?>, private val handler: Handler) : Runnable {
    override fun run() {
        val result = try {
            callable.call()
        } catch (e: Exception) {
            null
        }
        handler.post(ActionRunner(2, this, result))
    }
}
