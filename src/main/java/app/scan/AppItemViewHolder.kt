package app.scan

import androidx.recyclerview.widget.RecyclerView
import app.protect.AppState

class AppItemViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Ids are resolved by name at runtime; an unknown name gives 0, and the non-null view lookup
     * then fails.
     */
    val textView: android.widget.TextView = itemView.findViewById<android.widget.TextView>(
        AppState.getContext().resources.getIdentifier(
            "item_text_view",
            "id",
            AppState.getContext().packageName
        )
    )!!
    val imageView: android.widget.ImageView = itemView.findViewById<android.widget.ImageView>(
        AppState.getContext().resources.getIdentifier(
            "b_iv_image",
            "id",
            AppState.getContext().packageName
        )
    )!!
}
