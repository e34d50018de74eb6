/*
 * Dashboard screen that rebuilds its whole summary each time it resumes and whenever a DataChange
 * event arrives on the RxBus. Each refresh empties the recent-match and ranking containers, then
 * refills them from DataManager's cached matches and players and from attendance and goal queries
 * on AppDatabase. Goal and assist rankings come from playerGoals, which counts goal rows per
 * player id, and only the top three of each are shown. Sections with no data are hidden, and the
 * counters show win, loss and draw totals and the squad size per position. The bus subscription is
 * opened in onViewCreated and disposed in onDestroyView, so event-driven refreshes only happen
 * while the view exists.
 */
package net.sydelor.androidsoccercenter.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.common.collect.Maps

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_home.view.*

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.match.Goal
import net.sydelor.androidsoccercenter.player.Position

class HomeFragment : Fragment() {

    /**
     * Assigned in onViewCreated and released in onDestroyView; being lateinit, it must be set
     * before dispose runs.
     */
    private lateinit var disposal: Disposable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Refreshes on every DataChange event; the subscription lives until onDestroyView.
        disposal = RxBus.listen(RxEvent.DataChange::class.java).subscribe {
            updateData()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing here also covers coming back to this screen when no DataChange event was
        // posted.
        updateData()
    }

    private fun updateData() {
        // Skips the refresh while detached; the activity serves as the context for the item views
        // built below.
        activity?.also { activity ->
            view!!.home_recent_match_layout.removeAllViews()
            view!!.home_goal_rank_layout.removeAllViews()
            view!!.home_attend_rank_layout.removeAllViews()
            view!!.home_assist_rank_layout.removeAllViews()

            val matches = DataManager.instance.matches
            if (matches.isEmpty()) {
                view!!.home_recent_match_wrap.visibility = View.GONE
            } else {
                view!!.home_recent_match_wrap.visibility = View.VISIBLE
            }
            // Every cached match is listed, with no cap applied here.
            matches.forEach {
                view!!.home_recent_match_layout.addView(RecentMatchItemView(activity, it))
            }

            // These sections depend only on players existing, so with players but no goals they
            // still show up to three players at zero.
            if (DataManager.instance.players.isEmpty()) {
                view!!.home_goal_rank_wrap.visibility = View.GONE
                view!!.home_assist_rank_wrap.visibility = View.GONE
            } else {
                view!!.home_goal_rank_wrap.visibility = View.VISIBLE
                view!!.home_assist_rank_wrap.visibility = View.VISIBLE
            }

            // The query already caps the attend counts at three; the goal and assist lists are
            // capped below.
            val data = AppDatabase.instance.attendeeDao().getAttendCounts(DataManager.instance.teamId)
            data.forEach {
                view!!.home_attend_rank_layout.addView(PlayerRankItemView(activity, "Match", it.count, it.player))
            }
            if (data.isEmpty()) {
                view!!.home_attend_rank_wrap.visibility = View.GONE
            } else {
                view!!.home_attend_rank_wrap.visibility = View.VISIBLE
            }

            // sortedByDescending is stable, so tied players keep DataManager's order, e.g. goal
            // counts 2,0,2,1 rank the first 2, then the second 2, then 1. playerGoals runs the
            // goal query again for each list.
            playerGoals().sortedByDescending { it.goalCount }.take(3).forEach {
                view!!.home_goal_rank_layout.addView(PlayerRankItemView(activity, "Goal", it.goalCount, it.player))
            }
            playerGoals().sortedByDescending { it.assistCount }.take(3).forEach {
                view!!.home_assist_rank_layout.addView(PlayerRankItemView(activity, "Assist", it.assistCount, it.player))
            }

            view!!.home_match_count_text.text = matches.size.toString()
            // A match is a win when score beats awayScore, e.g. 3-1; loss and draw use the reverse
            // and equal comparisons, so the three totals add up to the match count.
            view!!.home_win_count_text.text = matches.filter { it.score > it.awayScore }.size.toString()
            view!!.home_loss_count_text.text = matches.filter { it.score < it.awayScore }.size.toString()
            view!!.home_draw_count_text.text = matches.filter { it.score == it.awayScore }.size.toString()

            view!!.home_fw_count_text.text = DataManager.instance.players.filter { it.position == Position.FW }.size.toString()
            view!!.home_df_count_text.text = DataManager.instance.players.filter { it.position == Position.DF }.size.toString()
            view!!.home_mf_count_text.text = DataManager.instance.players.filter { it.position == Position.MF }.size.toString()
            view!!.home_gk_count_text.text = DataManager.instance.players.filter { it.position == Position.GK }.size.toString()
        }
    }

    private fun playerGoals(): List<PlayerGoal> {
        // All goal rows for the current team, counted in one pass below.
        val goals: List<Goal> = AppDatabase.instance.goalDao().getList(DataManager.instance.teamId)
        val goalMap: HashMap<Long, Int> = Maps.newHashMap<Long, Int>()
        val assistMap: HashMap<Long, Int> = Maps.newHashMap<Long, Int>()

        goals.forEach {
            // Each goal adds one to its assister and one to its scorer; ids that match no current
            // player are counted but never read back.
            assistMap[it.assistPlayerId] = (assistMap[it.assistPlayerId] ?: 0).plus(1)
            goalMap[it.goalPlayerId] = (goalMap[it.goalPlayerId] ?: 0).plus(1)
        }

        // Every player gets an entry, with zero when a map has no key for their id.
        return DataManager.instance.players.map {
            PlayerGoal(it, goalMap[it.id] ?: 0, assistMap[it.id] ?: 0)
        }
    }

    override fun onDestroyView() {
        // Disposing first stops DataChange events from reaching updateData after the view is gone,
        // where view!! would throw.
        disposal.dispose()
        super.onDestroyView()
    }
}
