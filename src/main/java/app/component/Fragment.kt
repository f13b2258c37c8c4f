package app.component

import android.app.Activity
import android.os.Bundle
import android.view.View

/** A screen part hosted by an activity, with its arguments and its view once made (a Fragment). */
open class Fragment {
    var activity: Activity? = null
    var arguments: Bundle? = null
    @JvmField var mView: View? = null

    fun requireActivity(): Activity = activity ?: throw IllegalStateException("Fragment $this not attached to an activity.")
}
