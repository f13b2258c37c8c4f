package runnables

import app.platform.PlatformHandler
import menus.CascadingPopup
import menus.MenuEntry
import menus.MenuModel
import menus.PopupInfo

/**
 * Runs when the pointer has rested on an entry: the menu shown after the hovered one (next) is
 * closed, so only the hovered menu and those before it stay open.
 */
class HoverAction(
    val owner: PlatformHandler,
    val next: PopupInfo?,
    val item: MenuEntry?,
    val menu: MenuModel?,
) : Runnable {
    override fun run() {
        if (next != null) {
            next.window.dismiss()
            (owner.delegate as CascadingPopup).showingMenus.remove(next)
        }
    }
}
