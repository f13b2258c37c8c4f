package app.scan

import android.view.View
import app.model.Rule
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RuleActionRunnable(private val rule: Rule, private val type: Int) : Runnable {

    public override fun run() {
        when (type) {
            // Type 0 runs the rule task on IO only when ScanCore is ready. Otherwise nothing
            // happens.
            0 -> if (ScanCore.isReady()) {
                GlobalScope.launch(
                    Dispatchers.IO,
                    block = RuleResultTask(rule, ScanResultUtils.resultInfo(), null, 0)
                )
            }

            else -> if (rule.ruleaction == NativeInteractor.str37()) {
                // Other types act only when the rule action equals str37(). A null fallbackView is
                // skipped.
                SecurityHelper.getIssueCardView().visibility = View.GONE
                val fallbackView = SkipIssueScreen.fallbackView
                fallbackView?.let { it.visibility = View.VISIBLE }
            }
        }
    }
}
