/*
 * Holds the selected team plus in-memory caches of its players, matches and tactics read from
 * AppDatabase. Assigning teamId saves it to AppPreference, loads the Team row, then publishes
 * TeamChange and DataChange on RxBus. The DataChange subscription made in init refills the lists
 * and the id-to-player map, so code that changes stored data can publish DataChange to refresh
 * them.
 */
package net.sydelor.androidsoccercenter.database

import com.google.common.collect.Lists
import com.google.common.collect.Maps
import io.reactivex.disposables.Disposable
import net.sydelor.androidsoccercenter.common.AppPreference
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.match.Match
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.tactic.Tactic
import net.sydelor.androidsoccercenter.team.Team

class DataManager {

    companion object {

        var instance = DataManager()

    }

    /**
     * -1 means no team chosen yet; team stays uninitialized until the first assignment, so reading
     * it earlier throws.
     */
    var teamId: Long = -1L
        set(value) {
            field = value
            AppPreference.teamId = value

            // Set before the events go out so subscribers reacting to them read the new team, not
            // the previous one.
            this.team = AppDatabase.instance.teamDao().get(value)

            RxBus.publish(RxEvent.TeamChange())
            RxBus.publish(RxEvent.DataChange())
        }

    lateinit var team: Team

    var players: MutableList<Player> = Lists.newArrayList()

    var tactics: MutableList<Tactic> = Lists.newArrayList()

    var matches: MutableList<Match> = Lists.newArrayList()

    var playerMap: Map<Long, Player> = Maps.newHashMap()

    var disposable: Disposable

    init {
        // Reload the current team's cached data on every data change event
        disposable = RxBus.listen(RxEvent.DataChange::class.java)
            .subscribe {
                // Cleared and refilled in place, so other holders of these list references see the
                // new contents.
                this.players.clear()
                this.players.addAll(AppDatabase.instance.playerDao().getList(teamId))

                this.matches.clear()
                this.matches.addAll(AppDatabase.instance.matchDao().getList(teamId))

                this.tactics.clear()
                this.tactics.addAll(AppDatabase.instance.tacticDao().getList(teamId))

                // Replaced with a fresh map each reload; if two players share an id, the later one
                // wins.
                playerMap = this.players.associateBy { it.id }
            }
    }

}
