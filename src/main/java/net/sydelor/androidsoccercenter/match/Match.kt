/*
 * Room entity for one match of a team, holding the opponent, location, both scores, an optional
 * player id and the date kept as both a Date and a string.
 */
package net.sydelor.androidsoccercenter.match

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import net.sydelor.androidsoccercenter.database.DataManager

@Entity
data class Match(
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0,
        var teamId: Long,
        var date: Date,
        var awayName: String,
        var location: String,
        var score: Int,
        var awayScore: Int,
        var momPlayerId: Long?,
        var dateString: String
) {
    /**
     * Takes teamId from DataManager, leaves momPlayerId null and dateString empty.
     */
    constructor(date: Date, awayName: String, location: String, score: Int, awayScore: Int) : this(0, DataManager.instance.teamId, date, awayName, location, score, awayScore, null, "")
    /**
     * Blank match for a date, with empty names and a 0–0 score.
     */
    constructor(date: Date) : this(0, DataManager.instance.teamId, date, "", "", 0, 0, null, "")
}
