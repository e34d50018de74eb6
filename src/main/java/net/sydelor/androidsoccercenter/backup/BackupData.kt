package net.sydelor.androidsoccercenter.backup

import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.match.Attendee
import net.sydelor.androidsoccercenter.match.Goal
import net.sydelor.androidsoccercenter.match.Match
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.tactic.Tactic
import net.sydelor.androidsoccercenter.team.Team

class BackupData {
    var team: Team = AppDatabase.getInstance().teamDao().get(DataManager.getInstance().teamId)
    var matches: List<Match> = AppDatabase.getInstance().matchDao().getList(DataManager.getInstance().teamId)
    var goals: List<Goal> = AppDatabase.getInstance().goalDao().getList(DataManager.getInstance().teamId)
    var attendees: List<Attendee> = AppDatabase.getInstance().attendeeDao().getList(DataManager.getInstance().teamId)
    var players: List<Player> = AppDatabase.getInstance().playerDao().getList(DataManager.getInstance().teamId)
    var tactics: List<Tactic> = AppDatabase.getInstance().tacticDao().getList(DataManager.getInstance().teamId)
}
