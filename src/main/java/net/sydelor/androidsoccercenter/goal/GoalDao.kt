/*
 * Room queries for goal rows, read or deleted by id, team or match.
 */
package net.sydelor.androidsoccercenter.goal

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import net.sydelor.androidsoccercenter.match.Goal

@Dao
interface GoalDao {

    /**
     * REPLACE overwrites an existing row with the same id instead of failing; the returned Long is
     * the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(goal: Goal): Long

    @Query("SELECT * FROM `goal`")
    fun getAll(): MutableList<Goal>

    @Query("SELECT * FROM `goal` WHERE id = :id")
    fun get(id: Long): Goal

    @Query("SELECT * FROM `goal` WHERE teamId = :teamId")
    fun getList(teamId: Long): MutableList<Goal>

    @Query("DELETE from `goal` WHERE teamId = :teamId")
    fun deleteByTeamId(teamId: Long)

    @Query("SELECT * FROM `goal` WHERE matchId = :matchId")
    fun getListByMatchId(matchId: Long): MutableList<Goal>

    @Query("DELETE from `goal` WHERE matchId = :matchId")
    fun deleteByMatchId(matchId: Long)
}
