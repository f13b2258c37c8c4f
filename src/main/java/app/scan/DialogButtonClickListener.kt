/*
 * Handles taps on a finding's dialog buttons. The mode decides how the untyped owner and
 * dialogOrView fields are cast, so each mode needs matching arguments or onClick throws
 * ClassCastException. Mode 0 needs a RuleRepository and an AlertDialog, mode 1 a CheckBox and an
 * AlertDialog, and other modes a RuleRepository and a View to hide. The secondary constructor
 * fixes the mode to 1 for the checkbox case. Opening settings goes through the activity in
 * ActivityHolder, which the !! requires to be non-null.
 */
package app.scan

import v1.ActivityHolder

import app.context.AppContextHolder

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import app.apk.Logger
import app.protect.ScanTask
import app.model.ScanFinding

/**
 * Click listener for dialog buttons:
 * 0 dismisses the dialog, 1 accepts the issue once the force-accept checkbox
 * is confirmed and dismisses the dialog, any other mode opens the settings
 * screen that matches the vulnerability code.
 */
internal class DialogButtonClickListener(
    private val mode: Int,
    private val response: ScanFinding,
    private val owner: Any,
    private val dialogOrView: Any
) : View.OnClickListener {

    constructor(box: CheckBox, response: ScanFinding, dialog: AlertDialog) : this(
        mode = 1,
        response = response,
        owner = box,
        dialogOrView = dialog
    )

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val repo = owner as RuleRepository
                val dialog = dialogOrView as AlertDialog
                repo.javaClass
                RuleRepository.dismissDialog(dialog)
            }
            1 -> {
                val box = owner as CheckBox
                val dialog = dialogOrView as AlertDialog
                // A hidden checkbox needs no confirmation. A visible but unchecked one stops here:
                // it posts ScanTask(17) to the UI thread, and the dialog stays open.
                if (box.visibility == View.VISIBLE && !box.isChecked) {
                    ActivityHolder.activity?.runOnUiThread(ScanTask(17))
                    return
                }
                // vulnerabilityCode must be non-null; otherwise the !! throws before the dialog is
                // dismissed.
                SkipIssueScreen.handleVulnerability(response.vulnerabilityCode!!)
                dialog.dismiss()
            }
            else -> {
                val repo = owner as RuleRepository
                val view = dialogOrView as View
                // A code with no branch below, such as 99, keeps this empty Intent. That Intent
                // resolves to no activity, so the view is hidden.
                var intent = Intent()
                val code = response.vulnerabilityCode
                if (code == 30) {
                    intent = Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS")
                } else if (code == 25) {
                    intent = Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS")
                } else if (code == 44) {
                    intent = Intent("android.settings.ACCESSIBILITY_SETTINGS")
                } else if (code == 41) {
                    intent = Intent("android.settings.DATE_SETTINGS")
                } else if (code == 31) {
                    intent = Intent("android.app.action.SET_NEW_PASSWORD")
                } else if (code == 24) {
                    intent = Intent("android.settings.VPN_SETTINGS")
                } else if (code == 35) {
                    intent = Intent().setComponent(
                        ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettings")
                    )
                } else if (code == 217 || code == 5) {
                    intent = RuleRepository.settingsIntent()
                }
                // Checking resolution first avoids the ActivityNotFoundException that
                // startActivity would throw. When nothing can handle the intent, the view is
                // hidden instead.
                if (intent.resolveActivity(ActivityHolder.activity!!.packageManager) == null) {
                    Logger.warn("Application_Developer", "No Activity to handle Intent action")
                    view.visibility = View.GONE
                    return
                }
                ActivityHolder.activity!!.startActivity(intent)
            }
        }
    }
}
