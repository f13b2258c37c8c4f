/*
 * Restyles buttons on the skip-issue screen when a checkbox changes. All of these buttons are
 * static members of SkipIssueScreen, and only isStyleEnabled is read from the owner instance. The
 * mode is chosen at construction and picks one handler for every event. Mode 0 changes the block
 * button's visibility and, when styling is enabled, its background, text color and text sizes.
 * Every other mode hands the skip button to SkipIssueScreen's on or off styler.
 */
package app.scan

import app.context.AppContextHolder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.CompoundButton

/**
 * Listener for toggle checkboxes — restyles the block button (mode 0)
 * or the skip-issue button (other modes).
 */
internal class ButtonStyleToggleListener(
    private val mode: Int,
    private val owner: SkipIssueScreen
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (mode) {
            0 -> handleBlockButtonToggle(isChecked)
            else -> handleSkipButtonToggle(isChecked)
        }
    }

    private fun handleBlockButtonToggle(isChecked: Boolean) {
        val screen = owner
        // The two branches set the block button's background differently: checked gives it an
        // outlined stroke, and unchecked gives it a solid fill. Toggling back and forth therefore
        // swaps between the two looks, but only while styling is enabled.
        if (isChecked) {
            SkipIssueScreen.blkButton.visibility = View.VISIBLE
            if (screen.isStyleEnabled()) {
                SkipIssueScreen.goSetButton.setTextSize(15f)
                // Apply gradient border style
                val gradient = GradientDrawable()
                gradient.shape = GradientDrawable.RECTANGLE
                gradient.cornerRadius = 12f
                gradient.setStroke(2, Color.parseColor("#004880"))
                SkipIssueScreen.blkButton.background = gradient
                SkipIssueScreen.blkButton.setTextColor(Color.parseColor("#004880"))
                SkipIssueScreen.blkButton.setTextSize(15f)
                SkipIssueScreen.btnFixIssue.setTextSize(15f)
            } else {
                // With styling off, only goSetButton's text size changes here; the block button
                // keeps whatever background and text color it already had.
                SkipIssueScreen.goSetButton.setTextSize(12f)
            }
        } else {
            SkipIssueScreen.blkButton.visibility = View.GONE
            if (screen.isStyleEnabled()) {
                // Apply filled dark red style
                val darkRedColor = AppContextHolder.appContext().resources.getIdentifier(
                    "ap_darkred", "color",
                    AppContextHolder.appContext().packageName
                )
                val gradient = GradientDrawable()
                gradient.shape = GradientDrawable.RECTANGLE
                gradient.cornerRadius = 12f
                gradient.setColor(AppContextHolder.appContext().resources.getColorStateList(darkRedColor))
                SkipIssueScreen.blkButton.background = gradient
                SkipIssueScreen.blkButton.setTextColor(Color.parseColor("#FFFFFF"))
                SkipIssueScreen.blkButton.setTextSize(15f)
            }
        }
    }

    private fun handleSkipButtonToggle(isChecked: Boolean) {
        if (!isChecked) {
            owner.javaClass
            SkipIssueScreen.styleSkipButtonOff(SkipIssueScreen.btnSkipIssue)
        } else {
            owner.javaClass
            SkipIssueScreen.styleSkipButtonOn(SkipIssueScreen.btnSkipIssue)
        }
    }
}
