package net.sydelor.androidsoccercenter.main

import net.sydelor.androidsoccercenter.player.Player

/**
 * Per-player totals derived from goal rows; both counts are zero or more.
 */
public class PlayerGoal(
    public val player: Player,
    public val goalCount: Int,
    public val assistCount: Int
)
