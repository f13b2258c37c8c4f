/*
 * Handles a tap on one row of the issue list by passing the finding at the stored position to the
 * shared SkipIssueScreen instance. That instance must already exist, or the !! throws.
 */
package app.scan

import android.view.View
import app.apk.Logger
import app.model.ScanFinding

/**
 * Click handler for an issue item in the list.
 */
class ScanItemClickListener(
    private val adapter: IssueAdapter,
    private val position: Int
) : View.OnClickListener {


    override fun onClick(v: View) {
        Logger.log(this.adapter.tag, "info clicked")
        val skipIssueScreen: SkipIssueScreen = SkipIssueScreen.instance!!
        val issues: MutableList<ScanFinding> = this.adapter.issues
        skipIssueScreen.select(issues[this.position])
        // When the finding's vulnerability code is skippable, hideSkipCheckbox runs, the radio
        // selection is cleared and the skip button is disabled. A failure in the last two steps is
        // only logged.
        if (ScanVariables.isSkippable.invoke(issues[this.position].vulnerabilityCode!!)) {
            SkipIssueScreen.hideSkipCheckbox()
            try {
                SkipIssueScreen.radioGroupContainer.clearCheck()
                SkipIssueScreen.btnSkipIssue.isEnabled = false
            } catch (e: Exception) {
                Logger.error("RecyclerViewInteractor", e.toString())
            }
        }
    }


}
