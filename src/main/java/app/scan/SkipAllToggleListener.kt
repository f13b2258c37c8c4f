package app.scan

import android.view.View
import android.widget.CompoundButton

/**
 * Shows or hides [SkipIssueScreen.btnSkipAll] depending on the checked state
 * and syncs its enabled state with [SkipIssueScreen.cbSkipAll].
 */
internal class SkipAllToggleListener : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            SkipIssueScreen.btnSkipAll.visibility = View.VISIBLE
            // Both branches copy cbSkipAll's checked state, so enablement follows that checkbox
            // whichever way this toggle goes.
            SkipIssueScreen.btnSkipAll.isEnabled = SkipIssueScreen.cbSkipAll.isChecked
        } else {
            SkipIssueScreen.btnSkipAll.visibility = View.GONE
            SkipIssueScreen.btnSkipAll.isEnabled = SkipIssueScreen.cbSkipAll.isChecked
        }
    }
}
