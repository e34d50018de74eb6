/*
 * Declares the Room database that stores teams, players, tactics, matches, goals and attendees,
 * and exposes one DAO per entity. The companion builds one shared instance through which the rest
 * of the code reaches those DAOs, and field types Room cannot store directly go through
 * AppTypeConverter.
 */
package net.sydelor.androidsoccercenter.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import net.sydelor.androidsoccercenter.attendee.AttendeeDao
import net.sydelor.androidsoccercenter.goal.GoalDao
import net.sydelor.androidsoccercenter.main.App
import net.sydelor.androidsoccercenter.match.Attendee
import net.sydelor.androidsoccercenter.match.Goal
import net.sydelor.androidsoccercenter.match.Match
import net.sydelor.androidsoccercenter.match.MatchDao
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.player.PlayerDao
import net.sydelor.androidsoccercenter.tactic.Tactic
import net.sydelor.androidsoccercenter.tactic.TacticDao
import net.sydelor.androidsoccercenter.team.Team
import net.sydelor.androidsoccercenter.team.TeamDao

/**
 * When version differs from the schema on disk, fallbackToDestructiveMigration below drops and
 * recreates every table instead of migrating, so stored data is lost.
 */
@Database(
    entities = [
        Team::class,
        Player::class,
        Tactic::class,
        Match::class,
        Goal::class,
        Attendee::class
    ],
    exportSchema = false,
    version = 2
)
@TypeConverters(AppTypeConverter::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun teamDao(): TeamDao

    abstract fun playerDao(): PlayerDao

    abstract fun tacticDao(): TacticDao

    abstract fun matchDao(): MatchDao

    abstract fun goalDao(): GoalDao

    abstract fun attendeeDao(): AttendeeDao

    companion object {

        /**
         * Built on first access to the companion, so App.instance must already be set;
         * allowMainThreadQueries lets callers such as DataManager run DAO queries synchronously on
         * the UI thread.
         */
        val instance: AppDatabase = Room.databaseBuilder(
            App.instance,
            AppDatabase::class.java,
            "asoccerboard.db"
        ).fallbackToDestructiveMigration().allowMainThreadQueries().build()

    }

}
