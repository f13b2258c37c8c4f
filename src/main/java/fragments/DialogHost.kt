package fragments

import android.app.Dialog
import android.view.View

/** A screen part that can show its view inside a dialog (a DialogFragment). */
open class DialogHost {
    var showsDialog = true
    var dialog: Dialog? = null
    var view: View? = null

    fun requireView(): View = view ?: throw IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().")
}
