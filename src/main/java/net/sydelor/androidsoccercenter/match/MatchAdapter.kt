/*
 * Adapts a mutable list of matches to a RecyclerView: each row inflates list_item_match, and
 * MatchViewHolder binds the Match at that position.
 */
package net.sydelor.androidsoccercenter.match

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.sydelor.androidsoccercenter.R

/**
 * Reads items directly, so callers who change the list must notify the adapter themselves.
 */
class MatchAdapter(
        val items: MutableList<Match>
) : RecyclerView.Adapter<MatchViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        // Passes false so RecyclerView attaches the view itself, while parent still supplies
        // layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_match, parent, false)
        return MatchViewHolder(view)
    }

    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size
}
