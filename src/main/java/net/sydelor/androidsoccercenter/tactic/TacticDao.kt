/*
 * Room queries for tactics, listed per team with the most recently modified first.
 */
package net.sydelor.androidsoccercenter.tactic

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TacticDao {
    /**
     * REPLACE lets one call also save an edited tactic: a row with an existing id is overwritten,
     * and the row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(tactic: Tactic): Long

    @Query("SELECT * FROM tactic WHERE teamId = :teamId ORDER BY modifyTime DESC")
    fun getList(teamId: Long): List<Tactic>

    @Query("SELECT * FROM tactic WHERE id = :id")
    fun get(id: Long): Tactic

    @Query("DELETE from tactic WHERE id = :id")
    fun delete(id: Long)

    @Query("DELETE from tactic WHERE teamId = :teamId")
    fun deleteByTeamId(teamId: Long)
}
