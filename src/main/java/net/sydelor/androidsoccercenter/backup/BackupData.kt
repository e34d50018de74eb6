/*
 * Gathers the selected team's data for a backup. Each property runs its DAO query as soon as the
 * object is constructed, using DataManager's teamId.
 */
package net.sydelor.androidsoccercenter.backup

import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.match.Attendee
import net.sydelor.androidsoccercenter.match.Goal
import net.sydelor.androidsoccercenter.match.Match
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.tactic.Tactic
import net.sydelor.androidsoccercenter.team.Team

/**
 * Construction makes six database calls, so it costs a full read of the team's data. Whatever team
 * is selected at that moment decides the contents.
 */
class BackupData {
    /**
     * team is non-null, so the team row for teamId is expected to exist.
     */
    var team: Team = AppDatabase.instance.teamDao().get(DataManager.instance.teamId)
    var matches: List<Match> = AppDatabase.instance.matchDao().getList(DataManager.instance.teamId)
    var goals: List<Goal> = AppDatabase.instance.goalDao().getList(DataManager.instance.teamId)
    var attendees: List<Attendee> = AppDatabase.instance.attendeeDao().getList(DataManager.instance.teamId)
    var players: List<Player> = AppDatabase.instance.playerDao().getList(DataManager.instance.teamId)
    var tactics: List<Tactic> = AppDatabase.instance.tacticDao().getList(DataManager.instance.teamId)
}
