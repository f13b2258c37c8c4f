package core

import app.protect.AppState
import app.scan.AppProtecttTask
import kotlinx.coroutines.CoroutineScope

/** A background block of the SDK's start; 1 = check the stored server key (AppProtecttTask step 4). */
class InteractorJob(private val interactor: AppState, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            1 -> AppProtecttTask(interactor, 4).invoke(scope)
        }
    }
}
