/*
 * A pitch position with an optional player id; Room skips the resolved player.
 */
package net.sydelor.androidsoccercenter.tactic

import androidx.room.Ignore

import net.sydelor.androidsoccercenter.player.Player

data class Location(var x: Int, var y: Int, var playerId: Long? = null, @Ignore var player: Player? = null)
