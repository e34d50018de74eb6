/*
 * Pairs one player's embedded columns with a count in a single query row.
 */
package net.sydelor.androidsoccercenter.match

import androidx.room.Embedded
import net.sydelor.androidsoccercenter.player.Player

data class AttendCount(
        @Embedded
        var player: Player,
        var count: Int
)
