package app.ui

import app.security.BarAppearance

/**
 * The system bar style the Flutter side asks for (SystemChrome.setSystemUIOverlayStyle); a null
 * field leaves that setting as it is.
 */
class StatusBarConfig(
    val statusBarColor: Int?,
    val statusAppearance: BarAppearance?,
    val statusContrast: Boolean?,
    val navBarColor: Int?,
    val navAppearance: BarAppearance?,
    val navDividerColor: Int?,
    val navContrast: Boolean?,
)
