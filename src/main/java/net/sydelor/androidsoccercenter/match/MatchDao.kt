/*
 * Room DAO for the match table. Match is an SQL keyword, so the table name is backquoted.
 */
package net.sydelor.androidsoccercenter.match

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MatchDao {
    @get:Query("SELECT * FROM `match`")
    val all: MutableList<Match>

    /**
     * Returns one team's matches with the newest date first.
     */
    @Query("SELECT * FROM `match` WHERE teamId = :teamId ORDER BY date DESC")
    fun getList(teamId: Long): MutableList<Match>

    @Query("SELECT * FROM `match` WHERE id = :id")
    operator fun get(id: Long): Match

    /**
     * REPLACE overwrites any row with the same id and returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(match: Match): Long

    @Query("DELETE from `match` WHERE id = :id")
    fun delete(id: Long)

    /**
     * Removes every match of a team in one statement.
     */
    @Query("DELETE from `match` WHERE teamId = :teamId")
    fun deleteByTeamId(teamId: Long)
}
