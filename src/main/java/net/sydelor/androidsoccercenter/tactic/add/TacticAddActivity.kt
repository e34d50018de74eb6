/*
 * Builds a new tactic from a form with a title, a player count, a court choice, one or two team
 * uniforms and an optional list of picked players. The uniform and player pickers are started with
 * request codes 1, 2 and 3, and onActivityResult writes their results into the labels and the
 * selectedPlayers field that the save step reads later. On done, addTactic fills the tactic field
 * and builds one or two formations of generated positions. It then gives the picked players to the
 * first team's positions, inserts the tactic, publishes a data change, opens the view screen for
 * the new id and finishes. The team2 checkbox is read at save time, both to add a second formation
 * and to squeeze the first team into one half.
 */
package net.sydelor.androidsoccercenter.tactic.add

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSeekBar
import com.google.common.collect.Lists
import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.common.BaseInputActivity
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.player.SquadView
import net.sydelor.androidsoccercenter.player.select.PlayerSelectActivity
import net.sydelor.androidsoccercenter.tactic.Formation
import net.sydelor.androidsoccercenter.tactic.Location
import net.sydelor.androidsoccercenter.tactic.Tactic
import net.sydelor.androidsoccercenter.tactic.TacticViewActivity
import net.sydelor.androidsoccercenter.tactic.ViewType
import net.sydelor.androidsoccercenter.uniform.UniformSelectActivity
import net.sydelor.androidsoccercenter.uniform.UniformUtils
import java.text.SimpleDateFormat
import java.util.Date

class TacticAddActivity : BaseInputActivity() {
    /**
     * Starts with the current team id and a timestamp of when the screen opened. addTactic
     * overwrites courtType, scale, viewType, formations and title just before the insert.
     */
    var tactic: Tactic = Tactic(0, DataManager.instance.teamId, "", "", Lists.newArrayList(), "", 50, "", ViewType.UNIFORM, Date(), SimpleDateFormat("yyyy.MM.dd, HH:mm:ss").format(Date()))
    /**
     * Replaced as a whole on each player pick result. Its order follows
     * DataManager.instance.players, not the order of picking, and that order decides which
     * position each player gets.
     */
    private var selectedPlayers: List<Player> = Lists.newArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tactic_add)
        attachButtonEvents()
        initializeViews()
    }

    private fun initializeViews() {
        // The second team's uniform button stays dimmed and disabled until the team2 checkbox is
        // checked, matching the unchecked branch of that checkbox's listener.
        findViewById<LinearLayout>(R.id.tactic_add_team2_uniform_btn).alpha = 0.3f
        findViewById<LinearLayout>(R.id.tactic_add_team2_uniform_btn).isEnabled = false

        // Full court is the default. Only the isSelected state of these two buttons decides the
        // saved court type.
        findViewById<ImageButton>(R.id.tactic_add_court_full).isSelected = true
        findViewById<ImageButton>(R.id.tactic_add_court_half).isSelected = false

        findViewById<TextView>(R.id.tactic_add_team1_uniform_text).text = DataManager.instance.team.uniform
        // The label text, not the image, is what generateFormations saves as the uniform, so the
        // text and the image must be set together.
        findViewById<TextView>(R.id.tactic_add_team2_uniform_text).text = "uni_2"

        UniformUtils.setUniform(findViewById(R.id.tactic_add_team1_uniform_image), DataManager.instance.team.uniform)
        UniformUtils.setUniform(findViewById(R.id.tactic_add_team2_uniform_image), "uni_2")
    }


    private fun attachButtonEvents() {
        findViewById<ImageButton>(R.id.tactic_add_close_btn).setOnClickListener {
            finish()
        }

        findViewById<AppCompatSeekBar>(R.id.tactic_add_count_seek).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is zero-based, so the label shows one more, e.g. progress 10 shows 11.
                // generateLocations parses this label rather than reading the seek bar.
                findViewById<TextView>(R.id.tactic_add_count_text).text = (progress + 1).toString()
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) { }

            override fun onStopTrackingTouch(seekBar: SeekBar?) { }
        })

        findViewById<Button>(R.id.tactic_add_done_btn).setOnClickListener {
            addTactic()
        }

        findViewById<Button>(R.id.tactic_add_team1_entry_btn).setOnClickListener {
            val intent = Intent(this, PlayerSelectActivity::class.java)
            // Sends the ids of the current picks to the picker, which returns the full new list
            // under the same key.
            intent.putExtra("playerIds", selectedPlayers.map { player -> player.id }.toLongArray())
            startActivityForResult(intent, 3)
        }

        findViewById<CheckBox>(R.id.tactic_add_team2_check).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.tactic_add_team2_uniform_btn).alpha = 1f
                findViewById<LinearLayout>(R.id.tactic_add_team2_uniform_btn).isEnabled = true
            } else {
                findViewById<LinearLayout>(R.id.tactic_add_team2_uniform_btn).alpha = 0.3f
                findViewById<LinearLayout>(R.id.tactic_add_team2_uniform_btn).isEnabled = false
            }
        }

        // The two court buttons act as a radio pair: each click selects one and clears the other.
        findViewById<ImageButton>(R.id.tactic_add_court_full).setOnClickListener {
            findViewById<ImageButton>(R.id.tactic_add_court_full).isSelected = true
            findViewById<ImageButton>(R.id.tactic_add_court_half).isSelected = false
        }

        findViewById<ImageButton>(R.id.tactic_add_court_half).setOnClickListener {
            findViewById<ImageButton>(R.id.tactic_add_court_full).isSelected = false
            findViewById<ImageButton>(R.id.tactic_add_court_half).isSelected = true
        }

        findViewById<LinearLayout>(R.id.tactic_add_team1_uniform_btn).setOnClickListener {
            val intent = Intent(this, UniformSelectActivity::class.java)
            startActivityForResult(intent, 1)
        }

        findViewById<LinearLayout>(R.id.tactic_add_team2_uniform_btn).setOnClickListener {
            val intent = Intent(this, UniformSelectActivity::class.java)
            startActivityForResult(intent, 2)
        }
    }

    private fun addTactic() {
        val title = findViewById<EditText>(R.id.tactic_add_title_edit).text
        // The title is the only required input; every other field has a default.
        if (title.isEmpty()) {
            Toast.makeText(this, "Please check input.", Toast.LENGTH_LONG).show()
            return
        }

        tactic.courtType = if (findViewById<ImageButton>(R.id.tactic_add_court_full).isSelected) "ground_1" else "ground_2"
        tactic.scale = 50
        tactic.viewType = ViewType.UNIFORM
        tactic.formations = generateFormations()
        tactic.title = findViewById<EditText>(R.id.tactic_add_title_edit).text.toString()

        // Players fill the first formation's positions in list order, keeper first and then each
        // line. The loop stops when players run out, and extra players beyond the number of
        // positions are ignored.
        for (i in tactic.formations[0].locations.withIndex()) {
            if (selectedPlayers.size <= i.index) {
                break
            }
            i.value.playerId = selectedPlayers[i.index].id
        }

        // Runs on the UI thread inside the click handler. The id it returns is what the view
        // screen receives.
        val tacticId = AppDatabase.instance.tacticDao().insert(tactic)
        // The event is published before navigating so that listeners can refresh their data.
        RxBus.publish(RxEvent.DataChange())

        val intent = Intent(this, TacticViewActivity::class.java)
        intent.putExtra("tacticId", tacticId)
        startActivity(intent)

        finish()
    }

    private fun generateFormations(): List<Formation> {
        val formations:MutableList<Formation> = Lists.newArrayList()

        // Read from the label, which initializeViews sets and onActivityResult updates after each
        // uniform pick.
        val team1UniformText = findViewById<TextView>(R.id.tactic_add_team1_uniform_text).text.toString()
        val team1Locations = generateLocations()
        formations.add(Formation(team1UniformText, team1Locations))

        // Only the checkbox matters here. The enabled state of the uniform button does not.
        if (findViewById<CheckBox>(R.id.tactic_add_team2_check).isChecked) {
            val team2UniformText = findViewById<TextView>(R.id.tactic_add_team2_uniform_text).text.toString()
            val team2Locations = generateAwayLocations()
            formations.add(Formation(team2UniformText, team2Locations))
        }

        return formations
    }

    private fun generateLocations(): List<Location> {
        val locations: MutableList<Location> = Lists.newArrayList()

        val count = findViewById<TextView>(R.id.tactic_add_count_text).text.toString().toInt()
        // One keeper, the rest spread over the three outfield lines in turn
        val rankCounts = mutableListOf(1, 0, 0, 0)
        // Puts one keeper in slot 0, then deals the remaining players round-robin to slots 1, 2
        // and 3. For a count of 11, the 10 outfield players give [1, 4, 3, 3]; a count of 1 gives
        // [1, 0, 0, 0].
        var c = count - 1; var i = 0
        while (c > 0) {
            rankCounts[i + 1]++
            c--
            i = (i + 1) % 3
        }

        rankCounts.forEachIndexed { index, rank ->
            for (j in 0..rank - 1) {
                // Integer spacing across a 0..100 width. A line of 4 gets x = 20, 40, 60, 80; a
                // line of 3 gets 25, 50, 75; a single player gets 50.
                val width = 100 / (rank + 1)
                // With two teams, this team is packed into the half above 50: the keeper is at y
                // 90 and the lines at 80, 70 and 60. Alone, it spans the pitch with the keeper at
                // 80 and the lines at 60, 40 and 20.
                if (findViewById<CheckBox>(R.id.tactic_add_team2_check).isChecked) {
                    locations.add(Location(width * (j + 1), 50 + (4 - index) * 10))
                } else {
                    locations.add(Location(width * (j + 1), 0 + (4 - index) * 20))
                }
            }
        }

        return locations
    }

    private fun generateAwayLocations(): List<Location> {
        val locations: MutableList<Location> = Lists.newArrayList()

        val count = findViewById<TextView>(R.id.tactic_add_count_text).text.toString().toInt()
        // One keeper, the rest spread over the three outfield lines in turn
        val rankCounts = mutableListOf(1, 0, 0, 0)
        var c = count - 1; var i = 0
        while (c > 0) {
            rankCounts[i + 1]++
            c--
            i = (i + 1) % 3
        }

        rankCounts.forEachIndexed { index, rank ->
            for (j in 0..rank - 1) {
                val width = 100 / (rank + 1)
                // Mirrors the home half below 50. The keeper (index 0) is at y 10 and the lines at
                // 20, 30 and 40, so the lines face the home team's lines at 60 to 80.
                locations.add(Location(width * (j + 1), 50 - (4 - index) * 10))
            }
        }

        return locations
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked. A result only takes effect when it carries the expected
        // extra, so a return without data leaves the current state unchanged.
        when (requestCode) {
            1 -> {
                data?.getStringExtra("uniform")?.let { uniform ->
                    findViewById<TextView>(R.id.tactic_add_team1_uniform_text).text = uniform
                    UniformUtils.setUniform(findViewById(R.id.tactic_add_team1_uniform_image), uniform)
                }
            }
            2 -> {
                data?.getStringExtra("uniform")?.let { uniform ->
                    findViewById<TextView>(R.id.tactic_add_team2_uniform_text).text = uniform
                    UniformUtils.setUniform(findViewById(R.id.tactic_add_team2_uniform_image), uniform)
                }
            }
            3 -> {
                data?.getLongArrayExtra("playerIds")?.let { playerIds ->
                    selectedPlayers = DataManager.instance.players.filter { playerIds.contains(it.id) }

                    // The entry list is rebuilt from scratch on each result, so no duplicate views
                    // pile up.
                    findViewById<LinearLayout>(R.id.tactic_add_team1_entry_layout).removeAllViews()
                    selectedPlayers.forEach { player ->
                        findViewById<LinearLayout>(R.id.tactic_add_team1_entry_layout).addView(SquadView(this, player))
                    }

                    // With no picks left, the empty-state text is shown in place of the list.
                    if (selectedPlayers.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.tactic_add_team1_entry_layout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tactic_add_team1_entry_empty_text).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.tactic_add_team1_entry_layout).visibility = View.GONE
                        findViewById<TextView>(R.id.tactic_add_team1_entry_empty_text).visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
