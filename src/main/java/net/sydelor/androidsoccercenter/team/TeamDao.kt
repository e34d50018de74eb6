/*
 * Room queries for reading, inserting and deleting team rows.
 */
package net.sydelor.androidsoccercenter.team

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TeamDao {
    @Query("SELECT * FROM team")
    fun getAll(): List<Team>

    /**
     * A row whose id already exists is replaced rather than duplicated, and the returned value is
     * the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(team: Team): Long

    @Query("SELECT * FROM team WHERE id = :id")
    fun get(id: Long): Team

    @Query("DELETE from team WHeRE id = :id")
    fun delete(id: Long)
}
