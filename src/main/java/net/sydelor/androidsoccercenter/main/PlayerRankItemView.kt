/*
 * One ranking row showing a player's count, label, name, number, position and photo; tapping the
 * row opens that player's detail screen.
 */
package net.sydelor.androidsoccercenter.main

import android.content.Context
import android.content.Intent
import android.widget.RelativeLayout

import kotlinx.android.synthetic.main.view_item_player_rank.view.*

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.player.PhotoUtils
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.player.PlayerDetailActivity

class PlayerRankItemView(context: Context, type: String, count: Int, player: Player) : RelativeLayout(context) {
    val player: Player

    init {
        // Inflating into this layout must come first, because the synthetic view properties below
        // look up children of this view.
        inflate(context, R.layout.view_item_player_rank, this)
        this.player = player

        view_player_rank_count_text.text = count.toString()
        view_player_rank_name_text.text = player.name
        // The caller's label for the count, such as "Goal" or "Match" from HomeFragment.
        view_player_rank_type_text.text = type
        view_player_rank_number_text.text = player.number
        view_player_rank_position_text.text = player.position.name

        PhotoUtils.setPhoto(view_player_rank_photo_img, player.photoId)

        setOnClickListener {
            val intent: Intent = Intent(context, PlayerDetailActivity::class.java)
            // The player id travels under the "playerId" key, which the receiving screen has to
            // read with the same name.
            intent.putExtra("playerId", player.id)
            context.startActivity(intent)
        }
    }
}
