/*
 * Adapts a mutable list of teams to rows inflated from list_item_team_select, and binds each row
 * to the team at its position.
 */
package net.sydelor.androidsoccercenter.team

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.sydelor.androidsoccercenter.R

/**
 * Callers share the list by reference: they edit it in place and must notify afterwards.
 */
class TeamSelectAdapter(val items: MutableList<Team>) : RecyclerView.Adapter<TeamSelectViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamSelectViewHolder {
        return TeamSelectViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_team_select, parent, false))
    }

    override fun onBindViewHolder(holder: TeamSelectViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size
}
