/*
 * RecyclerView adapter that shows players from a list it holds by reference. Each row is inflated
 * from list_item_player and filled by PlayerViewHolder.bind. A caller that changes items must
 * notify the adapter so the list redraws.
 */
package net.sydelor.androidsoccercenter.player

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.sydelor.androidsoccercenter.R

class PlayerAdapter(val items: MutableList<Player>) : RecyclerView.Adapter<PlayerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view =
            inflater.inflate(R.layout.list_item_player, parent, false)

        return PlayerViewHolder(view)
    }

    override fun onBindViewHolder(holder: PlayerViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size
}
