/*
 * Collects one or more new players through a form of stacked rows and saves them to the database.
 * onCreate loads the layout, wires the close, done and add-row buttons, and adds one starting row.
 * Each row is a PlayerAddItemView, held both in playerAddItems and in the item layout. On done,
 * every row must have a number and a name before anything is inserted, so one incomplete row
 * blocks the whole batch. After the inserts, a DataChange event is published on RxBus and the
 * screen closes.
 */
package net.sydelor.androidsoccercenter.player.add

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.common.collect.Lists

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.common.BaseInputActivity
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.player.Position

class PlayerAddActivity : BaseInputActivity() {

    /**
     * Holds the rows oldest first. addRow and each row's delete button keep it in step with the
     * layout's children. addPlayers reads only this list.
     */
    private var playerAddItems = Lists.newArrayList<PlayerAddItemView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_player_add)
        attachButtonEvents()

        addRow()
    }

    private fun attachButtonEvents() {
        findViewById<ImageButton>(R.id.player_add_close_btn).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.player_add_done_btn).setOnClickListener {
            addPlayers()
        }

        findViewById<Button>(R.id.player_add_row_btn).setOnClickListener {
            addRow()
        }
    }

    /**
     * The first pass only validates and returns with a toast at the first empty number or name.
     * Inserting happens only in the second pass, so a failing row stops the whole batch and no
     * rows are saved.
     */
    private fun addPlayers() {
        for (view in playerAddItems) {
            val numberText = view.findViewById<EditText>(R.id.view_player_add_item_number_edit).text
            val nameText = view.findViewById<EditText>(R.id.view_player_add_item_name_edit).text
            if (numberText.isEmpty() || nameText.isEmpty()) {
                Toast.makeText(this, "Please check input.", Toast.LENGTH_LONG).show()
                return
            }
        }
        for (view in playerAddItems) {
            val numberText = view.findViewById<EditText>(R.id.view_player_add_item_number_edit).text
            val nameText = view.findViewById<EditText>(R.id.view_player_add_item_name_edit).text
            if (numberText.isNotEmpty() && nameText.isNotEmpty()) {
                val name = view.findViewById<EditText>(R.id.view_player_add_item_name_edit).text.toString()
                val number = view.findViewById<EditText>(R.id.view_player_add_item_number_edit).text.toString()
                // Position.valueOf needs the label text to match a Position constant name exactly,
                // or it throws IllegalArgumentException. The label is filled by position.name in
                // addRow or by a menu item title in PlayerAddItemView.
                val position =
                    Position.valueOf(view.findViewById<TextView>(R.id.view_player_add_item_position_text).text.toString())
                val player = Player(name, number, position)
                AppDatabase.instance.playerDao().insert(player)
            }
        }
        // The event is published after all inserts, so listeners that reload see every new player.
        RxBus.publish(RxEvent.DataChange())
        finish()
    }

    /**
     * New rows start at MF and are added at index 0, so the newest row shows on top while
     * playerAddItems keeps the oldest first.
     */
    private fun addRow(position: Position = Position.MF) {
        val playerAddItem = PlayerAddItemView(this)
        playerAddItems.add(playerAddItem)
        playerAddItem.findViewById<TextView>(R.id.view_player_add_item_position_text).text = position.name
        playerAddItem.findViewById<ImageButton>(R.id.view_player_add_item_delete_btn).setOnClickListener {
            // The row leaves both the list and the layout, so a deleted row is neither validated
            // nor inserted.
            playerAddItems.remove(playerAddItem)
            val linearLayout = findViewById<LinearLayout>(R.id.player_add_item_layout)
            linearLayout.removeView(playerAddItem)
        }
        findViewById<LinearLayout>(R.id.player_add_item_layout).addView(playerAddItem, 0)
    }
}
