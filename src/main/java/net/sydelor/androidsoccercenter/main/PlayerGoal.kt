/*
 * Pairs one player with their goal and assist totals for ranking.
 */
package net.sydelor.androidsoccercenter.main

import net.sydelor.androidsoccercenter.player.Player

class PlayerGoal(
    val player: Player,
    val goalCount: Int,
    val assistCount: Int
)
