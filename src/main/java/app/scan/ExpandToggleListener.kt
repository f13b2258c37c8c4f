/*
 * Toggles a SkipIssueScreen text view between a collapsed, end-ellipsized height and its full
 * length on each click. Mode 0 drives tv_threatDesc at 3 lines, and any other mode drives b_msg at
 * 4 lines.
 */
package app.scan

import android.text.TextUtils
import android.view.View

class ExpandToggleListener(val mode: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            // Any maxLines other than exactly 3, including the starting value, counts as collapsed
            // here, so that click expands the view.
            0 -> if (SkipIssueScreen.tv_threatDesc.maxLines == 3) {
                SkipIssueScreen.tv_threatDesc.maxLines = Int.MAX_VALUE
                SkipIssueScreen.tv_threatDesc.ellipsize = null
            } else {
                SkipIssueScreen.tv_threatDesc.maxLines = 3
                SkipIssueScreen.tv_threatDesc.ellipsize = TextUtils.TruncateAt.END
            }
            else -> if (SkipIssueScreen.b_msg.maxLines == 4) {
                SkipIssueScreen.b_msg.maxLines = Int.MAX_VALUE
                SkipIssueScreen.b_msg.ellipsize = null
            } else {
                SkipIssueScreen.b_msg.maxLines = 4
                SkipIssueScreen.b_msg.ellipsize = TextUtils.TruncateAt.END
            }
        }
    }
}
