package app.scan

import android.os.CountDownTimer
import android.widget.Button
import app.model.ScanFinding
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The alert dialog's block button countdown: the button shows the seconds left and is disabled;
 * at the end the app's data is cleared (clearDataFlag) or the app closes.
 */
class ButtonCountdown(
    private val button: Button,
    private val name: CharSequence,
    private val response: ScanFinding,
    private val owner: RuleRepository,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 100) {

    override fun onTick(millisUntilFinished: Long) {
        button.isEnabled = false
        button.text = String.format(Locale.getDefault(), "%s (%d)", name, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1)
    }

    override fun onFinish() {
        button.isEnabled = true
        button.text = name
        if (response.clearDataFlag) {
            owner.clearDataAndClose(2, response)
            return
        }
        SkipIssueScreen.finishSkip()
    }
}
