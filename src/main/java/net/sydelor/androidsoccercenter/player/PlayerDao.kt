/*
 * Room DAO for player rows: insert, delete by id or team, and reads.
 */
package net.sydelor.androidsoccercenter.player

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PlayerDao {
    /**
     * REPLACE overwrites the row with the same id, and the returned value is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(player: Player): Long

    @Query("DELETE FROM player WHERE id = :id")
    fun delete(id: Long)

    @Query("DELETE FROM player WHERE teamId = :teamId")
    fun deleteByTeamId(teamId: Long)

    @Query("SELECT * FROM player")
    fun getAll(): List<Player>

    @Query("SELECT * FROM player WHERE id = :id")
    fun get(id: Long): Player

    /**
     * Adding 0 makes SQLite compare the text number as a number, so "10" sorts after "9".
     */
    @Query("SELECT * FROM player WHERE teamId = :teamId ORDER BY number + 0 ASC")
    fun getList(teamId: Long): List<Player>
}
