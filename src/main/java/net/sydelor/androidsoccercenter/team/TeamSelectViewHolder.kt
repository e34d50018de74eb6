/*
 * Binds one team to a list row: logo, name, uniform image and two click handlers. Tapping the row
 * makes the team current in DataManager and finishes the hosting activity without animation. The
 * edit button starts TeamModifyActivity with the team's id in the "teamId" extra.
 */
package net.sydelor.androidsoccercenter.team

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.uniform.UniformUtils

/**
 * One team row. A tap makes the team current and closes the list; the edit button opens it in
 * TeamModifyActivity.
 */
class TeamSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: Team) {
        LogoUtils.setLogo(itemView.findViewById(R.id.item_team_select_logo_img), item.id, item.photoId)
        itemView.findViewById<TextView>(R.id.item_team_select_name_text).text = item.name
        UniformUtils.setUniform(itemView.findViewById(R.id.item_team_select_uniform_img), item.uniform)

        itemView.setOnClickListener {
            DataManager.instance.teamId = item.id
            (itemView.context as? Activity)?.run {
                finish()
                overridePendingTransition(0, 0)
            }
        }

        itemView.findViewById<View>(R.id.item_team_select_edit_btn).setOnClickListener {
            val intent = Intent(itemView.context, TeamModifyActivity::class.java)
            intent.putExtra("teamId", item.id)
            itemView.context.startActivity(intent)
        }
    }
}
