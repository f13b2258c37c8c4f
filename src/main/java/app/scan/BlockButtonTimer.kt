package app.scan

import android.os.CountDownTimer
import app.model.ScanFinding
import app.protect.AppState
import java.util.Locale
import java.util.concurrent.TimeUnit

class BlockButtonTimer(
    private val name: CharSequence,
    private val result: ScanFinding,
    private val screen: SkipIssueScreen,
    millisInFuture: Long
) :
    CountDownTimer(millisInFuture, 100) {
    public override fun onFinish() {
        // With clearDataFlag, the result goes to the repository with mode 2 instead of closing the
        // skip screen.
        if (result.clearDataFlag) {
            AppState.ruleRepository!!.clearDataAndClose(2, result)
            return
        }
        SkipIssueScreen.finishSkip()
    }

    public override fun onTick(millisUntilFinished: Long) {
        SkipIssueScreen.c_blk_btn.isEnabled = false
        // Adds one so the label never shows 0: 2500 ms left shows 3, 400 ms shows 1.
        SkipIssueScreen.c_blk_btn.text = String.format(
            Locale.getDefault(),
            "%s (%d)", name, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1
        )
    }
}
