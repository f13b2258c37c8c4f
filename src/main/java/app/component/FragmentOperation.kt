package app.component

import android.view.View
import android.view.ViewGroup

/** One change of a screen part's view: the state (callback) to put its view in (a SpecialEffectsController.Operation). */
class FragmentOperation(val callback: State, val fragment: Fragment) {
    enum class State {
        REMOVED, VISIBLE, GONE, INVISIBLE;

        fun onApply(view: View?, container: ViewGroup) {
            if (view == null) return
            when (this) {
                REMOVED -> (view.parent as ViewGroup?)?.removeView(view)
                VISIBLE -> {
                    if (view.parent == null) container.addView(view)
                    view.visibility = View.VISIBLE
                }
                GONE -> view.visibility = View.GONE
                INVISIBLE -> view.visibility = View.INVISIBLE
            }
        }
    }
}
