/*
 * Drives the match screens through the app's activities under Robolectric and checks both the
 * database rows and the rendered list. Each test opens the match tab with two players stored, then
 * either fills the add form or writes a match, goal and attendee straight through the DAOs. Rows
 * written through a DAO reach the screens only after RxEvent.DataChange is published, so each
 * helper that inserts data publishes one before any view is read. openMatchPage must run first,
 * because it sets main, kim and lee, which the other helpers read.
 */
package net.sydelor.androidsoccercenter

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.util.Calendar
import java.util.Date
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.match.Attendee
import net.sydelor.androidsoccercenter.match.Goal
import net.sydelor.androidsoccercenter.match.Match
import net.sydelor.androidsoccercenter.match.add.MatchAddActivity
import net.sydelor.androidsoccercenter.match.add.MatchAddItemView
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.player.Position
import net.sydelor.androidsoccercenter.player.select.PlayerSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 7 and 8: adding and editing a match, and the match list. */
@RunWith(RobolectricTestRunner::class)
class MatchTest {

    /**
     * Set by openMatchPage; it is lateinit, so reading it before that call throws.
     */
    private lateinit var main: Activity
    /**
     * Both players keep the ids returned by their insert, so goals and attendees written later can
     * refer to them.
     */
    private lateinit var kim: Player
    private lateinit var lee: Player

    private fun openMatchPage() {
        main = AppDriver.start()
        // apply sets the generated id on this same object, so kim.id is the stored row's id in
        // later assertions.
        kim = Player("Kim", "7", Position.FW).apply { id = AppDatabase.instance.playerDao().insert(this) }
        lee = Player("Lee", "8", Position.MF).apply { id = AppDatabase.instance.playerDao().insert(this) }
        // Published so the screens reload the players just inserted before the match tab is
        // opened.
        RxBus.publish(RxEvent.DataChange())
        AppDriver.tap(main, R.id.main_match_tab_btn)
    }

    private fun saveMatchWithGoal(): Long {
        // Home 2 and away 1 make this a win; the date is the current time.
        val match = Match(Date(), "Rivals", "Park", 2, 1)
        match.id = AppDatabase.instance.matchDao().insert(match)
        // One goal at minute 12, scored by kim and assisted by lee; the edit test reads it back as
        // "7. Kim".
        AppDatabase.instance.goalDao().insert(Goal(match.id, 12, kim.id, lee.id))
        // Only kim attends, so aSavedGoalRowCanBeRemoved expects exactly one attendee after the
        // goal is removed.
        AppDatabase.instance.attendeeDao().insert(Attendee(0, match.teamId, match.id, kim.id))
        RxBus.publish(RxEvent.DataChange())
        return match.id
    }

    /**
     * Fills the required fields except date and squad; an empty away name is how
     * anEmptyFieldSavesNothing makes the input check fail.
     */
    private fun openNewMatch(awayName: String): MatchAddActivity {
        val add = AppDriver.tap(main, R.id.main_add_btn) as MatchAddActivity
        AppDriver.type(add, R.id.match_add_team2_name_edit, awayName)
        AppDriver.type(add, R.id.match_add_team1_score_edit, "2")
        AppDriver.type(add, R.id.match_add_team2_score_edit, "1")
        AppDriver.type(add, R.id.match_add_location_edit, "Park")
        return add
    }

    @Test
    fun addsAMatchWithSquadAndGoalAndListsItAsAWin() {
        openMatchPage()
        val add = openNewMatch("Rivals")
        AppDriver.tap(add, R.id.match_add_date_text)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // Calendar months are zero-based, so this is 7 March 2024, which the list shows as Thu
            // and 03.07 and the match stores as 3.7.
            updateDate(2024, Calendar.MARCH, 7)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }

        val picker = AppDriver.tap(add, R.id.match_add_entry_btn) as PlayerSelectActivity
        // Clicking every row selects both stored players, so the counter reads 2.
        AppDriver.rows(picker, R.id.player_select_recycler).forEach { it.performClick() }
        assertEquals("2", picker.findViewById<TextView>(R.id.player_select_count_text).text)
        AppDriver.tap(picker, R.id.player_select_done_btn)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The picker's OK result goes back to the add form, which then holds both players as its
        // squad.
        AppDriver.returnResult(add, picker)

        AppDriver.tap(add, R.id.match_add_team1_goal_btn)
        // The home goal button added exactly one goal row; single() fails if there are none or
        // several.
        val goalRow = AppDriver.findAll(add.window.decorView, MatchAddItemView::class.java).single()
        goalRow.findViewById<TextView>(R.id.view_match_add_item_goal_text).performClick()
        // Popup entries read number, dot, name, so "7. Kim" makes kim the scorer.
        AppDriver.pickFromPopup("7. Kim")
        goalRow.findViewById<TextView>(R.id.view_match_add_item_assist_text).performClick()
        AppDriver.pickFromPopup("8. Lee")
        goalRow.findViewById<EditText>(R.id.view_match_add_item_time_edit).setText("12")
        AppDriver.tap(add, R.id.match_add_done_btn)

        assertTrue(add.isFinishing)
        val match = AppDatabase.instance.matchDao().all.single()
        assertEquals("3.7", match.dateString)
        // The saved goal's id is set to 0 before comparing because the database assigns it; every
        // other field must match what was entered.
        assertEquals(Goal(0, match.teamId, match.id, 12, kim.id, lee.id), AppDatabase.instance.goalDao().getAll().single().copy(id = 0))
        assertEquals(setOf(kim.id, lee.id), AppDatabase.instance.attendeeDao().getListByMatchId(match.id).map { it.playerId }.toSet())
        val row = AppDriver.texts(AppDriver.rows(main, R.id.match_recycler).single())
        // With the home side ahead at 2:1 the row shows Win; row.toString() is the failure message
        // and lists the texts actually shown.
        assertTrue(row.toString(), row.containsAll(listOf("Thu", "03.07", "2:1", "Rivals", "Park", "Win")))
    }

    @Test
    fun aSavedGoalRowCanBeRemoved() {
        openMatchPage()
        val matchId = saveMatchWithGoal()
        // Clicking the saved match opens it in MatchAddActivity, filled from the database.
        AppDriver.rows(main, R.id.match_recycler).single().performClick()
        val edit = AppDriver.next(main) as MatchAddActivity
        val goalRow = AppDriver.findAll(edit.window.decorView, MatchAddItemView::class.java).single()
        assertEquals("7. Kim", goalRow.findViewById<TextView>(R.id.view_match_add_item_goal_text).text)

        goalRow.findViewById<View>(R.id.view_match_add_item_delete_btn).performClick()
        // With its only goal row removed, the home goal list shows its empty text.
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.match_add_team1_goal_empty_text).visibility)
        // Back raises a dialog, and confirming it saves the edit: the goal is dropped and the
        // attendee is kept.
        edit.onBackPressed()
        AppDriver.confirmDialog()

        assertTrue(AppDatabase.instance.goalDao().getListByMatchId(matchId).isEmpty())
        assertEquals(1, AppDatabase.instance.attendeeDao().getListByMatchId(matchId).size)
    }

    @Test
    fun anEmptyFieldSavesNothing() {
        openMatchPage()
        val add = openNewMatch("")

        AppDriver.tap(add, R.id.match_add_done_btn)

        // The empty away name fails the input check, so a toast is shown, the form stays open and
        // no match row is written.
        assertEquals("Please check input.", AppDriver.toast())
        assertFalse(add.isFinishing)
        assertTrue(AppDatabase.instance.matchDao().all.isEmpty())
    }

    @Test
    fun resultFollowsTheScore() {
        openMatchPage()
        // A 1:1 draw and a 0:3 loss; a single DataChange after the loop refreshes the list for
        // both.
        listOf(1 to 1, 0 to 3).forEach { (score, awayScore) ->
            AppDatabase.instance.matchDao().insert(Match(Date(), "Rivals", "Park", score, awayScore))
        }
        RxBus.publish(RxEvent.DataChange())

        val results = AppDriver.rows(main, R.id.match_recycler).map { it.findViewById<TextView>(R.id.item_match_result_text).text.toString() }

        // Compared as a set, because this test does not check the order of the two rows.
        assertEquals(setOf("Draw", "Loss"), results.toSet())
    }

    @Test
    fun longPressDeletesAMatchWithItsGoalsAndAttendees() {
        openMatchPage()
        val matchId = saveMatchWithGoal()

        // Long-press opens a menu where Delete is picked; the match, its goal and its attendee
        // must all go, and the list then shows its empty text.
        AppDriver.longPressAndPick(AppDriver.rows(main, R.id.match_recycler).single(), "Delete")

        assertTrue(AppDatabase.instance.matchDao().all.isEmpty())
        assertTrue(AppDatabase.instance.goalDao().getListByMatchId(matchId).isEmpty())
        assertTrue(AppDatabase.instance.attendeeDao().getListByMatchId(matchId).isEmpty())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.match_empty_text).visibility)
    }
}
