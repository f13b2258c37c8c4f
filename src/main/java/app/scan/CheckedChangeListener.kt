/*
 * Shows or hides a SkipIssueScreen's action buttons when a yes/no radio choice changes. Mode 0
 * switches between the close button and the skip-issue button, and any other mode switches between
 * b_blk_btn and b_skip_btn. All views are reached through SkipIssueScreen's static members, so
 * they must exist before the listener fires.
 */
package app.scan

import android.graphics.Color
import android.view.View
import android.widget.RadioGroup
import app.apk.Logger
import app.context.AppContextHolder
import app.protect.AppState

class CheckedChangeListener(
    val owner: SkipIssueScreen,
    val mode: Int
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Any mode value other than 0, including negatives, takes the else branch.
        if (mode == 0) {

            // Checked ids matching neither radio button change nothing in either mode.
            if (checkedId == SkipIssueScreen.radioButtonYes.id) {

                try {
                    SkipIssueScreen.hideButton(SkipIssueScreen.btn_Close)
                    SkipIssueScreen.hideSkipCheckbox()
                    // Whatever hideButton did, the close button ends up VISIBLE, and only its
                    // enabled state varies.
                    SkipIssueScreen.btn_Close.setVisibility(View.VISIBLE)
                    // Enabled state follows isCloseAllowed at the moment of the change and is not
                    // rechecked by this listener.
                    if (SkipIssueScreen.isCloseAllowed()) {
                        SkipIssueScreen.enableButton(SkipIssueScreen.btn_Close)
                    } else {
                        SkipIssueScreen.disableButton(SkipIssueScreen.btn_Close)
                    }
                    SkipIssueScreen.btnSkipIssue.setVisibility(View.GONE)
                } catch (e: Exception) {
                    // Exceptions are logged and swallowed, so calls made before the failing one
                    // stay applied.
                    Logger.log("RecyclerViewInteractor", e.toString())
                }
            } else if (checkedId == SkipIssueScreen.radioButtonNo.id) {

                try {
                    SkipIssueScreen.btn_Close.setVisibility(View.GONE)
                    SkipIssueScreen.checkbox_skip.setVisibility(View.VISIBLE)
                    SkipIssueScreen.btnSkipIssue.setVisibility(View.VISIBLE)
                    SkipIssueScreen.btnSkipIssue.setEnabled(true)
                    // disableButton runs after setEnabled(true), so its result decides the
                    // button's final state.
                    SkipIssueScreen.disableButton(SkipIssueScreen.btnSkipIssue)
                } catch (e: Exception) {
                    Logger.log("RecyclerViewInteractor", e.toString())
                }
            }
        } else {

            if (checkedId == SkipIssueScreen.radioButtonYes.id) {
                try {
                    SkipIssueScreen.hideButton(SkipIssueScreen.b_blk_btn)
                    if (SkipIssueScreen.isSkipAllMode()) {
                        val flag = AppState.Companion.flag
                        // getIdentifier returns 0 when no drawable with that name exists, so the
                        // styling is skipped and the button keeps its current background.
                        var id: Int = AppContextHolder.context().getResources().getIdentifier("ap_skip_all_border", "drawable", AppContextHolder.context().getPackageName())

                        if (id != 0) {
                            val drawableToSet = AppContextHolder.context().getDrawable(id)
                            SkipIssueScreen.b_blk_btn.setBackground(drawableToSet)
                            SkipIssueScreen.b_blk_btn.setTextColor(Color.parseColor("#FFFFFFFF"))
                            // With no unit given, setTextSize takes the value in sp.
                            SkipIssueScreen.b_blk_btn.setTextSize(15f)
                        }
                    }
                    SkipIssueScreen.hideSkipCheckbox()
                    SkipIssueScreen.b_blk_btn.setVisibility(View.VISIBLE)
                    SkipIssueScreen.b_skip_btn.setVisibility(View.GONE)
                } catch (e: Exception) {
                    Logger.log("RecyclerViewInteractor", e.toString())
                }
            } else if (checkedId == SkipIssueScreen.radioButtonNo.id) {

                try {
                    SkipIssueScreen.b_blk_btn.setVisibility(View.GONE)
                    SkipIssueScreen.b_skip_btn.setVisibility(View.VISIBLE)
                    SkipIssueScreen.b_skip_btn.setEnabled(true)
                    // As in mode 0, disableButton runs last and overrides the setEnabled(true)
                    // just before it.
                    SkipIssueScreen.disableButton(SkipIssueScreen.b_skip_btn)
                    SkipIssueScreen.checkbox_skip.setVisibility(View.VISIBLE)
                } catch (e: Exception) {
                    Logger.log("RecyclerViewInteractor", e.toString())
                }
            }
        }
    }
}
