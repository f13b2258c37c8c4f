/*
 * Starts a ButtonCountdown on the given button when the dialog appears, passing it the button's
 * current text, the finding, the repository and the delay widened to Long.
 */
package app.scan

import android.content.DialogInterface
import android.widget.Button
import app.model.ScanFinding

class DialogShowListener(
    private val button: Button,
    private val delay: Int,
    private val response: ScanFinding,
    private val owner: RuleRepository
) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        val buttonText = button.text
        ButtonCountdown(button, buttonText, response, owner, delay.toLong()).start()
    }
}
