/*
 * Fills one cell of the player-select grid with a player's name, position name, number and photo.
 * It marks selection through the cell background: background_selected_button when selected,
 * background_uniform_item otherwise. Every bind sets all of these fields.
 */
package net.sydelor.androidsoccercenter.player.select

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.player.PhotoUtils
import net.sydelor.androidsoccercenter.player.Player

class PlayerSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: Player, selected: Boolean) {
        itemView.findViewById<TextView>(R.id.item_player_select_name_text).text = item.name
        itemView.findViewById<TextView>(R.id.item_player_select_position_text).text = item.position.name
        itemView.findViewById<TextView>(R.id.item_player_select_number_text).text = item.number
        // The photo comes from PhotoUtils using the player's photoId.
        PhotoUtils.setPhoto(itemView.findViewById<ImageView>(R.id.item_player_select_photo_img), item.photoId)

        // Both branches set a background, so a recycled cell that last showed a selected player is
        // reset when it binds an unselected one.
        if (selected) {
            itemView.findViewById<RelativeLayout>(R.id.item_player_select_layout)
                .setBackgroundResource(R.drawable.background_selected_button)
        } else {
            itemView.findViewById<RelativeLayout>(R.id.item_player_select_layout)
                .setBackgroundResource(R.drawable.background_uniform_item)
        }
    }
}
