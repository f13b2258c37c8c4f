package app.scan

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import s0.X_2

/**
 * ids needs at least four entries, in the order title, subtitle, button, icon. A shorter list
 * throws while the holder is built.
 */
class ItemViewHolder(itemView: View, ids: ArrayList<Int>) : X_2(itemView) {
    val titleView: TextView = itemView.findViewById(ids[0])
    val subtitleView: TextView = itemView.findViewById(ids[1])
    val actionButton: Button = itemView.findViewById(ids[2])
    val iconView: ImageView = itemView.findViewById(ids[3])
}
