/*
 * Binds a mutable list of tactics to grid item views; the caller owns the list, changes it in
 * place and must notify the adapter itself.
 */
package net.sydelor.androidsoccercenter.tactic

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.sydelor.androidsoccercenter.R

class TacticAdapter(val items: MutableList<Tactic>) : RecyclerView.Adapter<TacticViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TacticViewHolder {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.grid_item_tactic, parent, false)
        return TacticViewHolder(view)
    }

    override fun onBindViewHolder(holder: TacticViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
