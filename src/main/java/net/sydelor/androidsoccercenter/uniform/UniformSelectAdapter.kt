/*
 * Adapts a list of uniform names to grid cells inflated from grid_item_uniform. Each cell is bound
 * through UniformSelectViewHolder, which loads the image and returns the name on a tap.
 */
package net.sydelor.androidsoccercenter.uniform

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.team.UniformSelectViewHolder

class UniformSelectAdapter(val items : MutableList<String>) : RecyclerView.Adapter<UniformSelectViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UniformSelectViewHolder {
        return UniformSelectViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.grid_item_uniform, parent, false))
    }

    /**
     * The position indexes items directly, so the list must match what the grid was last notified
     * of.
     */
    override fun onBindViewHolder(holder: UniformSelectViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size
}
