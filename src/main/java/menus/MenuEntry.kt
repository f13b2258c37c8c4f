package menus

/** One entry of a MenuModel; an entry with a submenu opens the next cascading menu. */
class MenuEntry(val menu: MenuModel, val title: CharSequence) {
    var subMenu: MenuModel? = null
}
