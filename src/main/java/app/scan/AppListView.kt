/*
 * Turns a list of package names into rows. Each row inflates the item layout, and binding looks
 * the package up through the package manager to show its label and icon. Callers fill the public
 * items list, then call redraw or update so the RecyclerView picks up the change.
 */
package app.scan

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.ScanFinding
import `in`.co.zendalio.cris.hrmsMobileApplication.free.R

/** The apps listed under one issue: a row per package with the app's name and icon. */
class AppListView(val response: ScanFinding) : RecyclerView.Adapter<AppItemViewHolder>(), ActionCallback {
    val tag = "AppBlockListing"
    val items = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppItemViewHolder =
        AppItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ap_item_app, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: AppItemViewHolder, position: Int) {
        val packageName = items[position]
        val packageManager = holder.itemView.context.packageManager
        try {
            val info = packageManager.getApplicationInfo(packageName, 0)
            holder.textView.text = packageManager.getApplicationLabel(info)
            holder.imageView.setImageDrawable(packageManager.getApplicationIcon(info))
        } catch (e: Exception) {
            // When the lookup fails, such as for a package that is not installed, the row shows
            // the raw package name and the image view is not set here.
            holder.textView.text = packageName
        }
    }

    /** Redraws the list after its items changed. */
    override fun redraw() = notifyDataSetChanged()

    fun update() = notifyDataSetChanged()
}
