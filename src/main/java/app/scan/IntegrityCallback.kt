package app.scan

import com.google.android.gms.tasks.OnSuccessListener

/** Hands the result of a Play services task to [action] (kind 0: the integrity token answer). */
class IntegrityCallback<T>(private val kind: Int, private val action: (T) -> Unit) : OnSuccessListener<T> {
    override fun onSuccess(result: T) {
        action(result)
    }
}
