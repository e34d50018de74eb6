/*
 * Fills one player row and wires up its click actions. A tap opens PlayerDetailActivity with the
 * player's id under the "playerId" extra. A long press shows a one-item popup whose Delete removes
 * the player from the database along with its photo. It then publishes DataChange so that
 * subscribers such as PlayerFragment reload.
 */
package net.sydelor.androidsoccercenter.player

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.AppDatabase

class PlayerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(item: Player) {
        itemView.isLongClickable = true

        itemView.findViewById<TextView>(R.id.item_player_name_text).text = item.name
        itemView.findViewById<TextView>(R.id.item_player_number_text).text = item.number
        itemView.findViewById<TextView>(R.id.item_player_position_text).text = item.position.name
        // Shows the six-stat average to one decimal place; for example, every stat at 50 except
        // speed at 80 gives 330 / 6 = 55.0.
        itemView.findViewById<TextView>(R.id.item_player_stat_text).text = String.format("%.1f", item.stat.average())

        PhotoUtils.setPhoto(itemView.findViewById(R.id.item_player_photo_img), item.photoId)

        // Listeners are replaced on every bind, so a recycled row always acts on the player it
        // currently shows.
        itemView.setOnClickListener {
            val intent = Intent(itemView.context, PlayerDetailActivity::class.java)
            intent.putExtra("playerId", item.id)
            itemView.context.startActivity(intent)
        }

        itemView.setOnLongClickListener {
            val popup = PopupMenu(itemView.context, itemView)
            popup.menu.add("Delete")
            popup.setOnMenuItemClickListener {
                AppDatabase.instance.playerDao().delete(item.id)
                PhotoUtils.delete(item.photoId)

                RxBus.publish(RxEvent.DataChange())
                true
            }
            popup.show()
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            true
        }

    }
}
