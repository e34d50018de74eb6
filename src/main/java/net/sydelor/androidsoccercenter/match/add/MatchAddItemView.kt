/*
 * Builds one editable goal row for the add-match screen, where the scorer and the assister are
 * each shown as "number. name" text and their player ids are kept as strings in separate id text
 * views. The init block inflates the layout and makes both name fields open a player popup.
 * initView fills the row from an existing Goal using DataManager's player map. A popup pick
 * overwrites both the name and the id view of the field that was clicked, so each name always has
 * its id next to it.
 */
package net.sydelor.androidsoccercenter.match.add

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.match.Goal

class MatchAddItemView(context: Context) : RelativeLayout(context) {

    init {
        inflate(context, R.layout.view_match_goal_item, this)

        // Each field passes its own pair of name and id views to the shared popup, so a pick never
        // changes the other field.
        findViewById<TextView>(R.id.view_match_add_item_goal_text).setOnClickListener {
            val nameView = findViewById<TextView>(R.id.view_match_add_item_goal_text)
            val idView = findViewById<TextView>(R.id.view_match_add_item_goal_id_text)
            showPopupMenu(nameView, idView)
        }
        findViewById<TextView>(R.id.view_match_add_item_assist_text).setOnClickListener {
            val nameView = findViewById<TextView>(R.id.view_match_add_item_assist_text)
            val idView = findViewById<TextView>(R.id.view_match_add_item_assist_id_text)
            showPopupMenu(nameView, idView)
        }
    }

    /**
     * The assist name is written only when the assist id is non-zero and found in the map;
     * otherwise the layout's own text stays. For example, assistPlayerId 0 puts "0" in the id view
     * and leaves the assist name untouched. The goal name is written every time.
     */
    fun initView(goal: Goal) {
        findViewById<TextView>(R.id.view_match_add_item_goal_id_text).text = goal.goalPlayerId.toString()
        findViewById<TextView>(R.id.view_match_add_item_assist_id_text).text = goal.assistPlayerId.toString()
        findViewById<EditText>(R.id.view_match_add_item_time_edit).setText(goal.time.toString())

        if (goal.assistPlayerId != 0L && DataManager.instance.playerMap.containsKey(goal.assistPlayerId)) {
            findViewById<TextView>(R.id.view_match_add_item_assist_text).text =
                "${DataManager.instance.playerMap[goal.assistPlayerId]?.number}. ${DataManager.instance.playerMap[goal.assistPlayerId]?.name}"
        }
        findViewById<TextView>(R.id.view_match_add_item_goal_text).text =
            "${DataManager.instance.playerMap[goal.goalPlayerId]?.number}. ${DataManager.instance.playerMap[goal.goalPlayerId]?.name}"
    }

    /**
     * Fills a popup with the activity's selected players and, on a pick, writes the title into
     * nameView and the player id into idView.
     */
    private fun showPopupMenu(nameView: TextView, idView: TextView) {
        PopupMenu(context, nameView).also { popupMenu ->
            (context as? MatchAddActivity)?.let {
                for (player in it.selectedPlayers) {
                    popupMenu.menu.add("${player.number}. ${player.name}").apply {
                        // The menu item's title holds only display text, so the player id travels
                        // in the item's intent extra.
                        intent = Intent().apply {
                            putExtra("id", player.id)
                        }
                    }
                }
            }
            popupMenu.setOnMenuItemClickListener { item ->
                nameView.text = item.title
                // A missing extra reads as 0L.
                idView.text = item.intent.getLongExtra("id", 0L).toString()
                // Returning true marks the click as handled.
                true
            }
            popupMenu.show()
        }
    }
}
