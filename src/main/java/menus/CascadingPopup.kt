package menus

import android.os.Handler
import android.os.Looper

/**
 * Nested menus shown side by side; hover actions are posted on [handler] with the hovered menu as
 * their token.
 */
class CascadingPopup {
    val handler = Handler(Looper.getMainLooper())
    val showingMenus = ArrayList<PopupInfo>()
}
