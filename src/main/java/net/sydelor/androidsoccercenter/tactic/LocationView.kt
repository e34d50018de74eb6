/*
 * Shows one player marker on the tactic board that the user can drag, or long-press to assign a
 * player. The touch listener moves the view, writes its centre back into the shared Location as a
 * percentage of tacticLayout's size, and arms a long-press that opens a popup of the team's
 * players. Picking an entry updates the Location and refreshes the labels. onLayout turns the
 * stored percentages back into pixels.
 */
package net.sydelor.androidsoccercenter.tactic

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu

import kotlin.math.abs

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.uniform.UniformUtils

class LocationView(context: Context, private val tacticLayout: ViewGroup, private val location: Location, var uniform: String) : RelativeLayout(context) {
    /**
     * Delays the runnable to detect a long press; it is cancelled on lift or when the finger
     * moves.
     */
    private val longPressHandler = Handler()
    private var mLastX: Float = 0f
    private var mLastY: Float = 0f

    private val runnable = Runnable { showPopupMenu() }

    private val listener = View.OnTouchListener { v, event ->

        when {
            event.action == MotionEvent.ACTION_MOVE -> {
                v.y = event.rawY - v.height / 2
                v.x = event.rawX - v.width / 2
                // Stores the centre as a percentage of the board: with board width 1000, view
                // width 100 and v.x 450, this gives (450 + 50) / 1000 * 100 = 50.
                location.x = ((v.x + width / 2) / tacticLayout.width * 100f).toInt()
                location.y = ((v.y + height / 2) / tacticLayout.height * 100f).toInt()
                // Moving more than 15 px from the touch-down point counts as a drag and cancels
                // the pending popup.
                if (abs(mLastX - v.x) > 15 || abs(mLastY - v.y) > 15) longPressHandler.removeCallbacks(runnable)
            }
            event.action == MotionEvent.ACTION_DOWN -> {
                mLastX = event.rawX - v.width / 2
                mLastY = event.rawY - v.height / 2
                longPressHandler.postDelayed(runnable, 500)
            }
            event.action == MotionEvent.ACTION_UP -> longPressHandler.removeCallbacks(runnable)
        }

        // Returning true consumes every event, so MOVE and UP keep arriving after DOWN.
        true
    }

    private fun showPopupMenu() {
        val popup = PopupMenu(context, this)
        val delete = popup.menu.add("Delete")
        delete.intent = Intent()
        // The id -1 marks the Delete entry; each player entry carries its player id in its intent
        // the same way.
        delete.intent.putExtra("id", -1L)

        val players = AppDatabase.instance.playerDao().getList(DataManager.instance.teamId)
        for (player: Player in players) {
            val item: MenuItem = popup.menu.add("${player.number}. ${player.name}")
            item.intent = Intent()
            item.intent.putExtra("id", player.id)
        }

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener { item ->
            val playerId = item.intent.getLongExtra("id", -1)
            if (playerId == -1L) {
                location.playerId = null
                location.player = null
            } else {
                location.playerId = playerId
                // The list is queried again here, and first throws if the chosen id no longer
                // matches any player of the team.
                val player = AppDatabase.instance.playerDao().getList(DataManager.instance.teamId).first{ it.id == playerId }
                location.player = player
            }
            updateView()
            true
        }
        popup.show() //showing popup menu
    }

    init {
        inflate(context, R.layout.view_location, this)
        updateView()
        setOnTouchListener(listener)
    }

    private fun updateView() {
        val player = location.player

        if(player != null) {
            findViewById<TextView>(R.id.view_location_name_text).text = player.name
            findViewById<TextView>(R.id.view_location_card_name_text).text = "${player.number}. ${player.name}"
            findViewById<TextView>(R.id.view_location_number_text).text = player.number
            findViewById<TextView>(R.id.view_location_card_position_text).text = player.position.name
        } else {
            // Without a player every label is blanked, so a cleared marker shows no stale name.
            findViewById<TextView>(R.id.view_location_name_text).text = ""
            findViewById<TextView>(R.id.view_location_card_name_text).text = ""
            findViewById<TextView>(R.id.view_location_number_text).text = ""
            findViewById<TextView>(R.id.view_location_card_position_text).text = ""
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // Inverts the touch listener's percentage: 1000 / 100 * 50 - 50 = 450 puts the view's
        // centre back on the saved point.
        this.x = (tacticLayout.width / 100f * location.x) - (this.width / 2)
        this.y = (tacticLayout.height / 100f * location.y) - (this.height / 2)

        // The uniform image is reapplied on each layout pass, so a changed uniform shows after the
        // next layout.
        UniformUtils.setUniform(findViewById(R.id.view_location_img), uniform)
    }
}
