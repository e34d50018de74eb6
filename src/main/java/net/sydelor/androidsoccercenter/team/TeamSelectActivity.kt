/*
 * Lists every team in the app database and offers add, close and background-tap actions. onCreate
 * gives the list an empty adapter and wires the buttons. onResume then fills it, so the list is
 * reloaded each time the screen returns to the foreground.
 */
package net.sydelor.androidsoccercenter.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.common.collect.Lists

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.database.AppDatabase

class TeamSelectActivity : Activity() {

    private lateinit var viewAdapter: TeamSelectAdapter
    private lateinit var layoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_select)
        initRecyclerView()
        attachButtonEvents()
    }

    private fun initRecyclerView() {
        layoutManager = LinearLayoutManager(this)
        // The adapter starts empty because onResume, which runs after onCreate, loads the rows.
        viewAdapter = TeamSelectAdapter(Lists.newArrayList())

        findViewById<RecyclerView>(R.id.team_select_recycler).adapter = viewAdapter
        findViewById<RecyclerView>(R.id.team_select_recycler).layoutManager = layoutManager
    }

    private fun attachButtonEvents() {
        findViewById<Button>(R.id.team_select_add_btn).setOnClickListener {
            startActivity(Intent(this@TeamSelectActivity, TeamModifyActivity::class.java))
            // Finishing here means going back from the modify screen does not return to this list.
            finish()
            // Passing zero for both animations turns off the transition when this screen closes.
            overridePendingTransition(0, 0)
        }

        findViewById<View>(R.id.team_select_background_view).setOnClickListener {
            finish()
            overridePendingTransition(0, 0)
        }

        findViewById<ImageButton>(R.id.team_select_close_btn).setOnClickListener {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    override fun onResume() {
        super.onResume()

        val teams = AppDatabase.instance.teamDao().getAll()
        // The list is cleared and refilled in place because the adapter holds this same list
        // object. notifyDataSetChanged then redraws every row.
        viewAdapter.items.clear()
        viewAdapter.items.addAll(teams)
        viewAdapter.notifyDataSetChanged()
    }
}
