/*
 * Room queries over the attendee table, keyed by row id, team or match. The table can be read or
 * deleted per team or per match. getAttendCounts joins attendee to player, groups rows by player,
 * and orders them by count descending. It returns at most three players, each with the number of
 * attendee rows for the team.
 */
package net.sydelor.androidsoccercenter.attendee

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import net.sydelor.androidsoccercenter.match.AttendCount
import net.sydelor.androidsoccercenter.match.Attendee

@Dao
interface AttendeeDao {

    /**
     * REPLACE makes an insert with an existing primary key overwrite that row instead of failing.
     * The returned Long is the inserted row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(attendee: Attendee) : Long

    // 선수 조회
    @Query("SELECT * FROM `attendee` WHERE id = :id")
    fun get(id : Long) : Attendee

    // 전체 선수 리스트
    @Query("SELECT * FROM `attendee`")
    fun getAll() : List<Attendee>

    // 선수 리스트
    @Query("SELECT * FROM `attendee` WHERE teamId = :teamId")
    fun getList(teamId : Long) : List<Attendee>

    // 선수 리스트
    @Query("SELECT * FROM `attendee` WHERE matchId = :matchId")
    fun getListByMatchId(matchId : Long) : List<Attendee>

    // 선수 삭제
    @Query("DELETE from attendee WHERE id = :id")
    fun delete(id : Long)

    // 매치 선수 삭제
    @Query("DELETE from `attendee` WHERE matchId = :matchId")
    fun deleteByMatchId(matchId: Long)

    // 팀 선수 삭제
    @Query("DELETE from attendee WHERE teamId = :teamId")
    fun deleteByTeamId(teamId : Long)

    // 많이 참여한 선수 리스트 3개
    @Query("SELECT player.*, COUNT(*) as count FROM `attendee` JOIN `player` ON player.id = playerId WHERE attendee.teamId = :teamId GROUP BY attendee.playerId ORDER BY COUNT(*) DESC LIMIT 3 ")
    fun getAttendCounts(teamId : Long) : List<AttendCount>
}
