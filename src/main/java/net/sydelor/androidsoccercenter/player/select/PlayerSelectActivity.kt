/*
 * Lets the user pick players from a three-column grid and hands the chosen ids back to the caller.
 * The caller must supply a "playerIds" long array extra, and those ids start out selected.
 * onResume reloads the players from DataManager every time the screen comes back, for example
 * after PlayerAddActivity closes. The selection set is kept across these reloads. Done returns the
 * selected ids under the same key with RESULT_OK, while close finishes without setting a result.
 */
package net.sydelor.androidsoccercenter.player.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.common.collect.Lists
import com.google.common.collect.Sets

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.player.add.PlayerAddActivity

class PlayerSelectActivity : AppCompatActivity() {
    private lateinit var viewAdapter: PlayerSelectAdapter
    private lateinit var layoutManager: GridLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_player_select)
        attachButtonEvents()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        layoutManager = GridLayoutManager(this, 3)
        // The toggle callback refreshes the count label from the adapter's set after each tap.
        viewAdapter = PlayerSelectAdapter(Lists.newArrayList(), Sets.newHashSet()) {
            findViewById<TextView>(R.id.player_select_count_text).text = viewAdapter.selectedSet.size.toString()
        }
        // The !! throws if the extra is missing. Preselected ids that match no listed player still
        // count in the label and are still returned.
        viewAdapter.selectedSet.addAll(intent.getLongArrayExtra("playerIds")!!.toSet())

        findViewById<RecyclerView>(R.id.player_select_recycler).adapter = viewAdapter
        findViewById<RecyclerView>(R.id.player_select_recycler).layoutManager = layoutManager
        // The label is set once here for the preselected ids. After that, only the toggle callback
        // updates it.
        findViewById<TextView>(R.id.player_select_count_text).text = viewAdapter.selectedSet.size.toString()
    }

    override fun onResume() {
        super.onResume()

        // The list is refilled in place because the adapter holds this same list object.
        viewAdapter.items.clear()
        viewAdapter.items.addAll(DataManager.instance.players)
        viewAdapter.notifyDataSetChanged()
    }

    private fun attachButtonEvents() {
        findViewById<Button>(R.id.player_select_reset_btn).setOnClickListener {
            // Opens PlayerAddActivity. Players added there appear through onResume once it closes.
            startActivity(Intent(this, PlayerAddActivity::class.java))
        }

        findViewById<ImageButton>(R.id.player_select_close_btn).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.player_select_done_btn).setOnClickListener {
            val intent = Intent()
            // The order of the returned ids follows the HashSet's iteration, not the grid order.
            intent.putExtra("playerIds", viewAdapter.selectedSet.toLongArray())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
