/*
 * Binds each ScanFinding to a row that shows its name and message, with a click handler on the row
 * and a skip button on each finding.
 */
package app.scan

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.ScanFinding
import `in`.co.zendalio.cris.hrmsMobileApplication.free.R

/** The issue list of SkipIssueScreen: a row per result; a click selects it, its button skips it. */
class IssueAdapter(val issues: MutableList<ScanFinding>) : RecyclerView.Adapter<ItemViewHolder>() {
    val tag = "IssueStore"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ap_item_issue, parent, false)
        return ItemViewHolder(view, arrayListOf(R.id.ap_item_title, R.id.ap_item_subtitle, R.id.ap_item_skip, R.id.ap_item_icon))
    }

    override fun getItemCount(): Int = issues.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val result = issues[position]
        holder.titleView.text = result.vulnerabilityName
        holder.subtitleView.text = result.vulnerabilityMessage
        // The position is captured at bind time, and the listener keeps it until the row is bound
        // again.
        holder.itemView.setOnClickListener(ScanItemClickListener(this, position))
        holder.actionButton.setOnClickListener(IssueClickListener(result, 2))
        // The button is enabled only for the finding the active screen has selected, compared by
        // identity, and only while that screen is not blocked. With no active screen it stays
        // disabled.
        holder.actionButton.isEnabled = SkipIssueScreen.activeScreen?.let { it.selected === result && !it.isBlocked() } ?: false
    }
}
