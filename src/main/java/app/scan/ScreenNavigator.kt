package app.scan

import android.content.Context
import app.apk.Logger
import app.model.Rule
import app.protect.AppState

/** Opens the module's screens; "SecondScreen" is the issue screen with the block list (rule 215). */
class ScreenNavigator(val context: Context) {

    fun navigate(rule: Rule, screen: String) {
        Logger.log("NewUUi", "navigate to " + screen + " for " + rule.ruleid)
        SkipIssueScreen.open(context, AppState.ruleRepository!!.toResult(rule))
    }

    companion object {
        @JvmField var instance: ScreenNavigator? = null
    }
}
