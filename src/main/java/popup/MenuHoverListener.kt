package popup

import menus.MenuEntry
import menus.MenuModel

/** Told when the pointer enters or leaves an entry of a cascading menu (a MenuItemHoverListener). */
interface MenuHoverListener {
    fun onItemHoverEnter(menu: MenuModel?, item: MenuEntry?)

    fun onItemHoverExit(menu: MenuModel?, item: MenuEntry?)
}
