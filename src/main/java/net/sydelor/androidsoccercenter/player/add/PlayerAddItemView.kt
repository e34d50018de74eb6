/*
 * Builds one row of the add-player form and turns its position label into a popup picker. Choosing
 * an entry from the floating_position menu writes that entry's title into the label.
 * PlayerAddActivity later parses that title with Position.valueOf.
 */
package net.sydelor.androidsoccercenter.player.add

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu

import net.sydelor.androidsoccercenter.R

class PlayerAddItemView(context: Context) : RelativeLayout(context) {

    init {
        // Passing this as the root attaches the inflated views to the row itself, so findViewById
        // on the row reaches them.
        RelativeLayout.inflate(context, R.layout.view_player_add_item, this)
        findViewById<TextView>(R.id.view_player_add_item_position_text).setOnClickListener {
            val target = findViewById<TextView>(R.id.view_player_add_item_position_text)
            showPopupMenu(target)
        }
    }

    private fun showPopupMenu(view: View) {
        val menu = PopupMenu(context, view)
        val menuInflater = menu.menuInflater
        menuInflater.inflate(R.menu.floating_position, menu.menu)
        menu.setOnMenuItemClickListener { item ->
            findViewById<TextView>(R.id.view_player_add_item_position_text).text = item.title
            // Returning true marks the menu click as handled.
            true
        }
        menu.show()
    }
}
