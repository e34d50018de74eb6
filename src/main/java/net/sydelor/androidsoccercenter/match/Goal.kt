/*
 * Room entity recording one goal in a match: its time, the scoring player id and the assisting
 * player id.
 */
package net.sydelor.androidsoccercenter.match

import androidx.room.Entity
import androidx.room.PrimaryKey
import net.sydelor.androidsoccercenter.database.DataManager

@Entity
data class Goal(
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0,
        var teamId: Long,
        var matchId: Long,
        var time: Int,
        var goalPlayerId: Long,
        var assistPlayerId: Long
) {

    /**
     * Sets id to 0 so Room generates a key on insert, and takes teamId from DataManager's current
     * team.
     */
    constructor(matchId: Long, time: Int, goalPlayerId: Long, assistPlayerId: Long) : this(0, DataManager.instance.teamId, matchId, time, goalPlayerId, assistPlayerId)
}
