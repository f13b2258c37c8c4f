/*
 * Runs one of three checks selected by step, each wrapped so that exceptions are logged rather
 * than propagated. Step 0 reports rule 1010 through ScanHelper when the command contains
 * doAffirmation and AppState is not yet affirmed. Step 1 finds rule 232 and launches a
 * RuleResultTask with the command followed by the result details. Any other step passes the
 * command to the Java-side logger call and then to the native NDKProtect call.
 */
package app.scan

import v1.ActivityHolder

import app.context.AppContextHolder

import android.util.Log
import app.apk.Logger
import app.protect.AppState
import app.model.Rule
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class RuleTestTask(
    private val step: Int,
    private val command: String
) {

    suspend fun run() {
        when (step) {
            0 -> runDebugCheck()
            1 -> runSanityCheck()
            else -> runNdkProtect()
        }
    }

    private fun runDebugCheck() {
        try {
            val repo = AppState.ruleRepository
            // A null repository is treated like a missing rule, so nothing is reported; step 1
            // handles this case differently.
            val rule = if (repo != null) {
                repo.findRule(1010)
            } else {
                null
            }
            if (rule == null || !command.contains("doAffirmation") || AppState.affirmed) return
            ScanHelper.reportRule(rule, "")
        } catch (e: Exception) {
            Logger.error("ScanCore", e.toString())
        }
    }

    private fun runSanityCheck() {
        try {
            Log.i("ScanCore", "Sanity_test..100")
            // Unlike step 0, a null ruleRepository throws here and is only logged, so the
            // AppState.rules fallback below is never reached.
            val rule = AppState.ruleRepository!!.findRule(232)
            val scope = GlobalScope
            if (rule != null) {
                val resultInfo = command + " " + ScanHelper.resultDetails()
                val task = RuleResultTask(rule, resultInfo, 0)
                // The launch on GlobalScope is not awaited, so run returns before the result task
                // finishes.
                scope.launch(Dispatchers.Default) { task.run() }
                return
            }
            // Fall back to the configured rule list
            var matchedRule: Rule? = null
            // This is a linear scan that keeps the first rule whose ruleid is 232; later
            // duplicates are ignored.
            val rules = AppState.rules
            if (rules != null) {
                val iterator = rules.iterator()
                while (iterator.hasNext()) {
                    val rule = iterator.next()
                    if (rule.ruleid == 232) {
                        matchedRule = rule
                        break
                    }
                }
            }
            if (matchedRule != null) {
                val resultInfo = command + " " + ScanHelper.resultDetails()
                val task = RuleResultTask(matchedRule, resultInfo, 0)
                scope.launch(Dispatchers.Default) { task.run() }
                return
            }
            Logger.warn("ScanCore", "Rule not configured...")
        } catch (e: Exception) {
            Logger.error("ScanCore", e.toString())
        }
    }

    private fun runNdkProtect() {
        try {
            // The logger is attached only when no instance exists yet, so that the call below has
            // a target.
            if (ActivityLogger.loggerInstance == null) {
                ActivityLogger.attach(AppContextHolder.appContext())
            }
            val methodName = NativeInteractor.str42()
            val args = arrayOf<Any?>(ActivityHolder.activity, command)
            // The Java-side call receives the current activity, which may be null, together with
            // the command. If this call throws, NDKProtect is skipped and only the error is
            // logged.
            ActivityLogger.call(methodName, args)
            NativeInteractor.NDKProtect(AppContextHolder.appContext(), command)
        } catch (e: Exception) {
            Logger.logException(">>>>>>>>>>>> isDebugger: Error: ", e, "TAG")
        }
    }
}
