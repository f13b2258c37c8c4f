package menus

import android.widget.PopupWindow

/** One menu showing inside a CascadingPopup, with its window. */
class PopupInfo(val menu: MenuModel, val window: PopupWindow)
