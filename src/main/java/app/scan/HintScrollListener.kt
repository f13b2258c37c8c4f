package app.scan

import android.view.View
import android.widget.TextView

/**
 * Scroll-change listener that hides the hint TextView once the scrolled view
 * can no longer scroll down, and shows it again otherwise.
 */
internal class HintScrollListener(
    private val hintTextView: TextView
) : View.OnScrollChangeListener {

    override fun onScrollChange(
        v: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // canScrollVertically(1) is false once the bottom edge is reached, so the hint hides
        // exactly when nothing remains below.
        if (!v!!.canScrollVertically(1)) {
            hintTextView.visibility = View.GONE
        } else {
            hintTextView.visibility = View.VISIBLE
        }
    }
}
