package menus

import android.content.Context

/** A menu: its entries in order (a MenuBuilder). */
open class MenuModel(val context: Context) {
    val entries = ArrayList<MenuEntry>()

    fun add(title: CharSequence): MenuEntry = MenuEntry(this, title).also { entries.add(it) }
}
