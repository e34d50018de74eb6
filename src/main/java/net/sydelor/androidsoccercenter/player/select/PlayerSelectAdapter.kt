/*
 * Binds players to grid cells and tracks the chosen players by id in selectedSet. Tapping a cell
 * flips that player's id in the set and calls onToggle. It then rebinds only that cell, so its
 * background shows the new state.
 */
package net.sydelor.androidsoccercenter.player.select

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.common.collect.Sets

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.player.Player

/**
 * Both lists belong to the caller and are changed in place. onToggle runs after each toggle.
 */
class PlayerSelectAdapter(
    val items: MutableList<Player>,
    val selectedSet: MutableSet<Long> = Sets.newHashSet(),
    val onToggle: () -> Unit
) : RecyclerView.Adapter<PlayerSelectViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerSelectViewHolder {
        return PlayerSelectViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.grid_item_player_select, parent, false)
        )
    }

    override fun onBindViewHolder(holder: PlayerSelectViewHolder, position: Int) {
        // Selection is looked up by player id, not by position. A selected player therefore stays
        // selected when items is reloaded in a different order.
        holder.bind(items[position], selectedSet.contains(items[position].id))
        // The listener reads items at the position captured during binding. Whenever items
        // changes, the adapter must be notified so cells are rebound with current positions.
        holder.itemView.setOnClickListener {
            // To toggle select and unselect
            if (selectedSet.contains(items[position].id)) {
                selectedSet.remove(items[position].id)
            } else {
                selectedSet.add(items[position].id)
            }
            // onToggle runs after the set has been changed, so the caller reads the updated count.
            onToggle.invoke()
            notifyItemChanged(position)
        }
    }

    override fun getItemCount() = items.size
}
