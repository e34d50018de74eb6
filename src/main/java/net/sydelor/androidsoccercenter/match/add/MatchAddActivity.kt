/*
 * Lets the user create a new match or edit a stored one: its date, location, opponent name, both
 * scores, the attending players and the goals. onCreate wires the click listeners, then initViews
 * either starts a fresh Match or loads one by the "matchId" extra, along with its attendees and
 * goals. The squad lives in selectedPlayers and is filled from a player picker started with
 * request code 1; each goal is a MatchAddItemView kept in matchAddItems and in the goal layout.
 * saveMatch checks the inputs and writes the match. It then replaces that match's attendee and
 * goal rows, publishes a data-change event and closes the screen.
 */
package net.sydelor.androidsoccercenter.match.add

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.common.collect.Lists
import java.util.Calendar
import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.common.BaseInputActivity
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.match.Attendee
import net.sydelor.androidsoccercenter.match.Goal
import net.sydelor.androidsoccercenter.match.Match
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.player.SquadView
import net.sydelor.androidsoccercenter.player.select.PlayerSelectActivity

class MatchAddActivity : BaseInputActivity() {

    /**
     * The squad shown in the entry layout. Its ids are sent to the picker, and the picker's result
     * replaces the whole list.
     */
    var selectedPlayers: MutableList<Player> = Lists.newArrayList()
    /**
     * Must stay in step with the children of the goal layout: every add or remove touches both.
     * checkGoalEmpty and saveMatch read only this list.
     */
    internal var matchAddItems: MutableList<MatchAddItemView> = Lists.newArrayList()
    /**
     * Holds the chosen match date. It starts at the current time, is moved to the stored date when
     * editing, is changed by the date picker and is copied into match.date on save.
     */
    internal val calendar: Calendar = Calendar.getInstance()
    /**
     * Assigned only in initViews, so saveMatch works only after onCreate has run.
     */
    private lateinit var match: Match
    /**
     * Filled only when an existing match is loaded, and used only to rebuild selectedPlayers.
     */
    private var attendees: MutableList<Attendee> = Lists.newArrayList()
    /**
     * Filled only when an existing match is loaded, and used only to build the initial goal rows.
     */
    private var goals: MutableList<Goal> = Lists.newArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match_add)

        attachButtonEvents()
        initViews()
    }

    private fun saveMatch() {
        // awayName 최소 1 글자 이상
        if (findViewById<EditText>(R.id.match_add_team2_name_edit).text.isEmpty()) {
            Toast.makeText(this, "Please check input.", Toast.LENGTH_LONG).show()
            return
        }

        // score 최소 1 글자 이상
        if (findViewById<EditText>(R.id.match_add_team1_score_edit).text.isEmpty()) {
            Toast.makeText(this, "Please check input.", Toast.LENGTH_LONG).show()
            return
        }


        // match location 최소 1 글자 이상
        if (findViewById<EditText>(R.id.match_add_location_edit).text.isEmpty()) {
            Toast.makeText(this, "Please check input.", Toast.LENGTH_LONG).show()
            return
        }


        // awayScore 최소 1 글자 이상
        if (findViewById<EditText>(R.id.match_add_team2_score_edit).text.isEmpty()) {
            Toast.makeText(this, "Please check input.", Toast.LENGTH_LONG).show()
            return
        }

        // Fields are copied only after all four checks above pass, so a failed check leaves the
        // match object untouched.
        match.date = calendar.time
        match.location = findViewById<EditText>(R.id.match_add_location_edit).text.toString()
        match.awayName = findViewById<EditText>(R.id.match_add_team2_name_edit).text.toString()
        match.score = findViewById<EditText>(R.id.match_add_team1_score_edit).text.toString().toInt()
        match.awayScore = findViewById<EditText>(R.id.match_add_team2_score_edit).text.toString().toInt()
        // 매치 정보 저장 // 포멧이 다를 수 있으므로 UI 에서 처리한 string 값을 사용
        match.dateString = findViewById<TextView>(R.id.match_add_date_text).text.toString()
        // The returned id keys the attendee and goal rows below. The old rows for that id are
        // deleted first, so the current lists replace what was stored instead of adding to it.
        val matchId = AppDatabase.instance.matchDao().insert(match)

        // 참석자 재저장
        AppDatabase.instance.attendeeDao().deleteByMatchId(matchId)
        for (player in selectedPlayers) {
            // One row per selected player, tagged with the current team id from DataManager and
            // the saved match id.
            AppDatabase.instance.attendeeDao().insert(Attendee(0, DataManager.instance.teamId, matchId, player.id))
        }

        // 득점자 재저장
        AppDatabase.instance.goalDao().deleteByMatchId(matchId)
        // Rows with no scorer id or no time are skipped without any message. For example, a row
        // with time "30" but no scorer is not saved.
        val filterMatchAddItems = ArrayList<MatchAddItemView>()
        for (matchAddItemView in matchAddItems) {
            //1. 선택된 득점자 id 와 시간 체크
            val goalIdText = matchAddItemView.findViewById<TextView>(R.id.view_match_add_item_goal_id_text)
            val timeText = matchAddItemView.findViewById<EditText>(R.id.view_match_add_item_time_edit)
            if (goalIdText.text.isNotEmpty() && timeText.text.isNotEmpty()) {
                filterMatchAddItems.add(matchAddItemView)
            }
        }
        for (matchAddItemView in filterMatchAddItems) {
            //2. 도움 id 없으면 0 으로
            val assistIdText = matchAddItemView.findViewById<TextView>(R.id.view_match_add_item_assist_id_text)
            // A blank assist id is written back into the view as "0" so that the toLong call below
            // can parse it. An unassisted goal is therefore stored with assist id 0.
            if (assistIdText.text.isEmpty()) {
                matchAddItemView.findViewById<TextView>(R.id.view_match_add_item_assist_id_text).text = "0"
            }
            // 3. 로컬 DB 에 골 정보 저장
            AppDatabase.instance.goalDao().insert(Goal(matchId,
                matchAddItemView.findViewById<EditText>(R.id.view_match_add_item_time_edit).text.toString().toInt(),
                matchAddItemView.findViewById<TextView>(R.id.view_match_add_item_goal_id_text).text.toString().toLong(),
                matchAddItemView.findViewById<TextView>(R.id.view_match_add_item_assist_id_text).text.toString().toLong()))
        }

        // Subscribers are told that data changed before the screen closes.
        RxBus.publish(RxEvent.DataChange())
        finish()
    }

    @SuppressLint("SetTextI18n")
    private fun initViews() {
        // -1 means no id was passed, so a new match is created instead of loading one.
        val matchId = intent.getLongExtra("matchId", -1)

        if (matchId == -1L) {
            // A new match is dated with the calendar's current time.
            match = Match(calendar.time)
        } else {
            match = AppDatabase.instance.matchDao().get(matchId)
            attendees.addAll(AppDatabase.instance.attendeeDao().getListByMatchId(matchId))
            goals.addAll(AppDatabase.instance.goalDao().getListByMatchId(matchId))

            findViewById<EditText>(R.id.match_add_team1_score_edit).setText(match.score.toString())
            findViewById<EditText>(R.id.match_add_team2_score_edit).setText(match.awayScore.toString())
            findViewById<EditText>(R.id.match_add_team2_name_edit).setText(match.awayName)
            findViewById<EditText>(R.id.match_add_location_edit).setText(match.location)
            // The calendar takes the stored date, so the date text and the date picker start from
            // it.
            calendar.time = match.date
        }

        // Attendees whose player id is not in DataManager's playerMap get no squad entry.
        for (attendee in attendees) {
            val player = DataManager.instance.playerMap[attendee.playerId]
            if (player != null) {
                selectedPlayers.add(player)
            }
        }
        applySquad()

        for (goal in goals) {
            // Only goals whose scorer is found in playerMap get a row. Saving rewrites the goals
            // from the rows alone.
            if (DataManager.instance.playerMap[goal.goalPlayerId] != null) {
                val matchAddItemView = MatchAddItemView(this)
                matchAddItemView.initView(goal)
                attachDeleteEvent(matchAddItemView)
                matchAddItems.add(matchAddItemView)
                findViewById<LinearLayout>(R.id.match_add_team1_goal_layout).addView(matchAddItemView)
            }
        }

        checkGoalEmpty()

        // Calendar.MONTH counts from 0, hence the +1. For example, 5 March shows "3.5". saveMatch
        // stores this text as dateString, without the year.
        findViewById<TextView>(R.id.match_add_date_text).text = (calendar.get(Calendar.MONTH) + 1).toString() + "." + calendar.get(Calendar.DAY_OF_MONTH)
    }

    @SuppressLint("SetTextI18n")
    private fun attachButtonEvents() {
        val dateText = findViewById<TextView>(R.id.match_add_date_text)
        dateText.setOnClickListener {
            // The picker opens on the calendar's current date. Its callback updates both the text
            // and the calendar, and monthOfYear is 0-based here too.
            DatePickerDialog(this@MatchAddActivity,
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    findViewById<TextView>(R.id.match_add_date_text).text = (monthOfYear + 1).toString() + "." + dayOfMonth
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, monthOfYear)
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        findViewById<View>(R.id.match_add_entry_btn).setOnClickListener {
            val intent = Intent(this@MatchAddActivity, PlayerSelectActivity::class.java)
            // The current selection is passed so the picker can start from it.
            intent.putExtra("playerIds", selectedPlayers.map {
                it.id
            }.toLongArray())
            // Request code 1 is the one onActivityResult looks for.
            startActivityForResult(intent, 1)
        }

        // Closes without saving.
        findViewById<View>(R.id.match_add_close_btn).setOnClickListener { finish() }

        findViewById<View>(R.id.match_add_done_btn).setOnClickListener { saveMatch() }


        findViewById<View>(R.id.match_add_team1_goal_btn).setOnClickListener {
            // A new, empty goal row. It gets a delete handler and is added to both the layout and
            // matchAddItems.
            val matchAddItemView = MatchAddItemView(this@MatchAddActivity)
            attachDeleteEvent(matchAddItemView)

            findViewById<LinearLayout>(R.id.match_add_team1_goal_layout).addView(matchAddItemView)

            matchAddItems.add(matchAddItemView)
            checkGoalEmpty()
        }
    }

    /**
     * Removes the row from the list and the layout together, then updates the empty message.
     */
    private fun attachDeleteEvent(matchAddItemView: MatchAddItemView) {
        matchAddItemView.findViewById<View>(R.id.view_match_add_item_delete_btn).setOnClickListener {
            matchAddItems.remove(matchAddItemView)
            findViewById<LinearLayout>(R.id.match_add_team1_goal_layout).removeView(matchAddItemView)
            checkGoalEmpty()
        }
    }

    /**
     * Shows either the goal list or the empty-goal text, depending on whether any rows are in
     * matchAddItems.
     */
    internal fun checkGoalEmpty() {
        if (matchAddItems.isEmpty()) {
            findViewById<LinearLayout>(R.id.match_add_team1_goal_layout).visibility = View.GONE
            findViewById<TextView>(R.id.match_add_team1_goal_empty_text).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.match_add_team1_goal_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.match_add_team1_goal_empty_text).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked. With no data, the current selection is kept.
        if (requestCode == 1 && data != null) {
            val playerIds = data.getLongArrayExtra("playerIds")
            // The selection is rebuilt from the returned ids. Ids missing from playerMap are
            // dropped.
            selectedPlayers.clear()
            for (playerId in playerIds!!) {
                val player = DataManager.instance.playerMap[playerId]
                if (player != null) {
                    selectedPlayers.add(player)
                }
            }
            applySquad()
        }
    }

    /**
     * Clears the entry layout and adds one SquadView per selected player, then shows either the
     * entries or the empty text.
     */
    private fun applySquad() {
        findViewById<LinearLayout>(R.id.match_add_entry_layout).removeAllViews()
        for (player in selectedPlayers) {
            this.findViewById<LinearLayout>(R.id.match_add_entry_layout).addView(SquadView(this, player))
        }
        if (selectedPlayers.isNotEmpty()) {
            this.findViewById<LinearLayout>(R.id.match_add_entry_layout).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.match_add_entry_empty_text).visibility = View.GONE
        } else {
            this.findViewById<LinearLayout>(R.id.match_add_entry_layout).visibility = View.GONE
            this.findViewById<TextView>(R.id.match_add_entry_empty_text).visibility = View.VISIBLE
        }
    }



    /**
     * Ok calls saveMatch, which keeps the screen open if a required field is empty. Cancel closes
     * without saving, and dismissing the dialog stays on the screen.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setMessage("Save match?")
            .setPositiveButton("Ok") { _, _ ->
                saveMatch()
            }
            .setNegativeButton("Cancel") { _, _ -> finish() }
            .setCancelable(true)
            .show()
    }
}
