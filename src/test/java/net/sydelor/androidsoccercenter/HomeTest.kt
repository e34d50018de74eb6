/*
 * Robolectric tests of the Home page in MainActivity. The first test inserts five players with set
 * positions, three matches, seven goals and six attendances. It publishes DataChange, then checks
 * the match results, the position counts and the three rankings. It also checks that tapping a
 * recent match or a ranked player opens the matching screen. The second test checks that with one
 * player and no matches, the recent-match and attendance sections are gone while the goal ranking
 * lists that player at 0.
 */
package net.sydelor.androidsoccercenter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Date
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.main.PlayerRankItemView
import net.sydelor.androidsoccercenter.main.RecentMatchItemView
import net.sydelor.androidsoccercenter.match.Attendee
import net.sydelor.androidsoccercenter.match.Goal
import net.sydelor.androidsoccercenter.match.Match
import net.sydelor.androidsoccercenter.match.add.MatchAddActivity
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.player.PlayerDetailActivity
import net.sydelor.androidsoccercenter.player.Position
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 3: the Home page's counts and rankings, each opening what it shows. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * start() returns MainActivity, whose first page is Home, so Home's views are found through
     * it.
     */
    private fun text(home: android.app.Activity, id: Int) = home.findViewById<TextView>(id).text.toString()

    /**
     * Reads each rank row as a name-to-count pair, in the order the layout holds them.
     */
    private fun ranking(home: android.app.Activity, id: Int) =
        AppDriver.findAll(home.findViewById<LinearLayout>(id), PlayerRankItemView::class.java)
            .map { it.player.name to it.findViewById<TextView>(R.id.view_player_rank_count_text).text.toString() }

    @Test
    fun showsCountsRankingsAndOpensWhatItShows() {
        val home = AppDriver.start()
        val players = listOf("A" to Position.FW, "B" to Position.FW, "C" to Position.MF, "D" to Position.DF, "E" to Position.GK)
            .mapIndexed { i, (name, position) -> Player(name, "${i + 1}", position).apply { id = AppDatabase.instance.playerDao().insert(this) } }
        val (a, b, c, d, e) = players
        // Scores of 3:1, 0:2 and 1:1 give one win, one loss and one draw, checked below.
        val matches = listOf(3 to 1, 0 to 2, 1 to 1).map { (score, away) ->
            Match(Date(), "Rivals", "Park", score, away).apply { id = AppDatabase.instance.matchDao().insert(this) }
        }
        // Scorers: A 3, B 2, C 1, D 1 (only three are ranked); assists: E 3, C 2, D 1, B 1.
        listOf(a to e, a to e, a to d, b to c, b to c, c to e, d to b).forEach { (scorer, assist) ->
            AppDatabase.instance.goalDao().insert(Goal(matches[0].id, 10, scorer.id, assist.id))
        }
        // C attends all three matches, A the first two, and E and B only the first. That gives C
        // 3, A 2, E 1 and B 1; D attends none.
        matches.forEach { AppDatabase.instance.attendeeDao().insert(Attendee(0, it.teamId, it.id, c.id)) }
        matches.take(2).forEach { AppDatabase.instance.attendeeDao().insert(Attendee(0, it.teamId, it.id, a.id)) }
        AppDatabase.instance.attendeeDao().insert(Attendee(0, matches[0].teamId, matches[0].id, e.id))
        AppDatabase.instance.attendeeDao().insert(Attendee(0, matches[0].teamId, matches[0].id, b.id))
        // Published so the Home page reloads from the database before the checks.
        RxBus.publish(RxEvent.DataChange())

        assertEquals(listOf("3", "1", "1", "1"), listOf(R.id.home_match_count_text, R.id.home_win_count_text, R.id.home_loss_count_text, R.id.home_draw_count_text).map { text(home, it) })
        // A and B are FW, so FW counts 2. C, D and E add one each to MF, DF and GK.
        assertEquals(listOf("2", "1", "1", "1"), listOf(R.id.home_fw_count_text, R.id.home_mf_count_text, R.id.home_df_count_text, R.id.home_gk_count_text).map { text(home, it) })
        assertEquals(listOf("A" to "3", "B" to "2", "C" to "1"), ranking(home, R.id.home_goal_rank_layout))
        // Assists are E 3 and C 2, then B and D tie at 1. B is listed, and only three rows are
        // kept.
        assertEquals(listOf("E" to "3", "C" to "2", "B" to "1"), ranking(home, R.id.home_assist_rank_layout))
        // E and B tie at 1, so only the first two rows are compared; the size check confirms that
        // three are ranked.
        assertEquals(listOf("C" to "3", "A" to "2"), ranking(home, R.id.home_attend_rank_layout).take(2))
        assertEquals(3, ranking(home, R.id.home_attend_rank_layout).size)

        val recent = AppDriver.findAll(home.findViewById(R.id.home_recent_match_layout), RecentMatchItemView::class.java)
        assertEquals(3, recent.size)
        recent.first().performClick()
        // The first recent-match row opens MatchAddActivity with that match's id in the matchId
        // extra. The default of -1 would fail the check.
        assertEquals(recent.first().match.id, (AppDriver.next(home) as MatchAddActivity).intent.getLongExtra("matchId", -1))
        AppDriver.findAll(home.findViewById(R.id.home_attend_rank_layout), PlayerRankItemView::class.java).first().performClick()
        // C heads the attendance ranking, so its first row opens C's details.
        assertEquals(c.id, (AppDriver.next(home) as PlayerDetailActivity).player.id)
    }

    @Test
    fun sectionsWithNothingToShowAreHidden() {
        val home = AppDriver.start()
        AppDatabase.instance.playerDao().insert(Player("A", "1", Position.FW))
        RxBus.publish(RxEvent.DataChange())

        // With no matches and no attendances, the sections that list them are GONE.
        assertEquals(View.GONE, home.findViewById<View>(R.id.home_recent_match_wrap).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.home_attend_rank_wrap).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.home_goal_rank_wrap).visibility)
        // The goal ranking stays visible and lists the only player with 0 goals.
        assertEquals(listOf("A" to "0"), ranking(home, R.id.home_goal_rank_layout))
    }
}
