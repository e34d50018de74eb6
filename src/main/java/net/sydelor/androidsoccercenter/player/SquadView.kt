/*
 * A RelativeLayout that inflates view_squad_item into itself and sets the name, number and
 * position texts once, at construction, from the given player. Later changes to that player are
 * not reflected.
 */
package net.sydelor.androidsoccercenter.player

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView

import net.sydelor.androidsoccercenter.R

class SquadView(context: Context, val player: Player) : RelativeLayout(context) {

    init {
        inflate(context, R.layout.view_squad_item, this)

        findViewById<TextView>(R.id.view_squad_name_text).text = player.name
        findViewById<TextView>(R.id.view_squad_number_text).text = player.number
        findViewById<TextView>(R.id.view_squad_position_text).text = player.position.name
    }

}
