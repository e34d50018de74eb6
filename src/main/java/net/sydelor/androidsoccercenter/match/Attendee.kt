/*
 * Room row linking one player to one match for a team; an id of 0 lets Room generate the key.
 */
package net.sydelor.androidsoccercenter.match

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Attendee(
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0,
        var teamId: Long,
        var matchId: Long,
        var playerId: Long
)
