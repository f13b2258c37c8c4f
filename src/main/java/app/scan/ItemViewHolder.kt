/*
 * Holds the four views of one RecyclerView row, looked up once from ids passed in by the caller.
 */
package app.scan

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * ids must hold at least four entries, in the order title, subtitle, button, icon. Too few
 * entries, or an id that is not found, makes construction throw.
 */
class ItemViewHolder(itemView: View, ids: ArrayList<Int>) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById<TextView>(ids[0])!!
    val subtitleView: TextView = itemView.findViewById<TextView>(ids[1])!!
    val actionButton: Button = itemView.findViewById<Button>(ids[2])!!
    val iconView: ImageView = itemView.findViewById<ImageView>(ids[3])!!
}
