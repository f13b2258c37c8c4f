package app.scan

import android.graphics.drawable.GradientDrawable
import android.view.View
import app.apk.Logger
import app.context.AppContextHolder
import app.model.ScanFinding
import app.protect.AppState
import app.protect.ScanTask
import v1.ActivityHolder

class IssueClickListener(
    private val target: Any,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // Close button on issues view: hide it and restyle the skip/fix buttons when blocked.
                val screen = target as SkipIssueScreen
                SecurityHelper.showCloseAppOnFixButton()
                SkipIssueScreen.btn_Close.visibility = View.GONE
                if (screen.isBlocked()) {
                    val colorId = AppContextHolder.context().getResources().getIdentifier(
                        "ap_darkred", "color", AppContextHolder.context().getPackageName()
                    )
                    SkipIssueScreen.btnSkipIssue.isEnabled = false
                    SkipIssueScreen.btnSkipIssue.visibility = View.GONE
                    val background = GradientDrawable()
                    background.shape = GradientDrawable.RECTANGLE
                    background.cornerRadius = 12f
                    background.color = AppContextHolder.context().getResources().getColorStateList(colorId)
                    SkipIssueScreen.btnSkipIssue.background = background
                    SkipIssueScreen.btnSkipIssue.setTextColor(android.graphics.Color.parseColor("#FFFFFF"))
                    SkipIssueScreen.btnFixIssue.setTextSize(15f)
                }
            }
            1 -> {
                // Skip-all button: dismiss all listed issues.
                val screen = target as SkipIssueScreen
                val items = SkipIssueScreen.items
                if (!screen.isBlocked()) SkipIssueScreen.cbSkipAll.isChecked = false
                try {
                    val iterator = items.iterator()
                    do {
                        if (!iterator.hasNext()) {
                            items.clear()
                            // Post the list refresh on the UI thread.
                            checkNotNull(AppState.listRefresher)
                            ActivityHolder.activity!!.runOnUiThread(ScanTask(15))
                            break
                        }
                        SkipIssueScreen.dismissIssue(iterator.next().vulnerabilityCode!!)
                    } while (true)
                } catch (exception: Exception) {
                    Logger.log("RecyclerViewInteractor", exception.toString())
                }
            }
            else -> {
                // Per-row dismiss click: target is the ScanResult.
                SkipIssueScreen.instance!!.skipIssue(target as ScanFinding)
            }
        }
    }
}
