/*
 * Restyles buttons when a compound button's checked state changes. In mode 0 it tints its own
 * target Button dark or light to match the new state. In any other mode it treats the target as a
 * scan result and, for registered vulnerability codes, restyles the buttons reached through
 * SkipIssueScreen. The listener keeps no state of its own, so each call depends only on its
 * constructor arguments, the new checked state and the current SkipIssueScreen buttons.
 */
package app.scan

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import app.context.AppContextHolder
import app.model.ScanFinding
import androidx.core.view.ViewCompat

/**
 * mode 0 expects target to be a Button; any other mode casts it to ScanFinding, so a mismatched
 * target throws ClassCastException on the first check change.
 */
class ButtonStyleListener(
    private val target: Any,
    private val mode: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                val btn = target as Button
                if (isChecked) {
                    val color = "#074cab"
                    // When checked, the tint becomes the darker blue. ColorStateList.valueOf
                    // applies one color to every state, so pressed or disabled states look the
                    // same.
                    ViewCompat.setBackgroundTintList(btn, ColorStateList.valueOf(Color.parseColor(color)))
                } else {
                    // When unchecked, the tint becomes the light color, so each toggle overwrites
                    // the previous tint.
                    val color = "#e8f6ff"
                    ViewCompat.setBackgroundTintList(btn, ColorStateList.valueOf(Color.parseColor(color)))
                }
            }
            else -> {
                val item = target as ScanFinding

                // Only results whose vulnerabilityCode is a key of VulnerabilityRegistry.lookup
                // restyle the shared SkipIssueScreen buttons; other results leave them untouched.
                if (VulnerabilityRegistry.lookup.keys.contains(item.vulnerabilityCode)) {
                    if (!isChecked) {
                        // getIdentifier returns 0 when the color resource is missing from the app
                        // package, and getColorStateList below then throws
                        // Resources.NotFoundException.
                        val identifier = AppContextHolder.getContext().resources.getIdentifier(
                            "ap_btn_disable_gray_bg",
                            "color",
                            AppContextHolder.getContext().packageName
                        )
                        // Both branches enable and show the skip button, so any state change of a
                        // registered finding makes it usable even if it was hidden before.
                        SkipIssueScreen.btnSkipIssue.isEnabled = true
                        SkipIssueScreen.btnSkipIssue.visibility = View.VISIBLE
                        // When unchecked, the skip button gets a filled rounded rectangle in the
                        // looked-up gray with white text.
                        val gradientDrawable =
                            GradientDrawable().apply {
                                shape = GradientDrawable.RECTANGLE
                                // cornerRadius is given in pixels, not dp, so the visible rounding
                                // varies with screen density.
                                cornerRadius = 12f
                                setColor(AppContextHolder.getContext().resources.getColorStateList(identifier))
                            }
                        SkipIssueScreen.btnSkipIssue.background = gradientDrawable
                        SkipIssueScreen.btnSkipIssue.setTextColor(Color.parseColor("#FFFFFF"))
                        SkipIssueScreen.btnFixIssue.textSize = 15F
                    } else {
                        SkipIssueScreen.btnSkipIssue.isEnabled = true
                        SkipIssueScreen.btnSkipIssue.visibility = View.VISIBLE
                        SkipIssueScreen.btnFixIssue.textSize = 12F
                        // When checked, the skip button gets an outline only: a 2 px dark-blue
                        // stroke with no fill, and text in the same color as the stroke.
                        val gradientDrawable =
                            GradientDrawable().apply {
                                shape = GradientDrawable.RECTANGLE
                                cornerRadius = 12f
                                setStroke(2, Color.parseColor("#004880"))
                            }
                        SkipIssueScreen.btnSkipIssue.background = gradientDrawable
                        SkipIssueScreen.btnSkipIssue.setTextColor(Color.parseColor("#004880"))
                        SkipIssueScreen.btnFixIssue.textSize = 15F
                    }
                }
            }
        }
    }
}
