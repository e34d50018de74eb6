/*
 * Room entity for a player row. An id of 0 asks Room for a generated key. The short constructor
 * assigns the current team and an empty photoId, which makes setPhoto show the placeholder, and a
 * fresh Stat.
 */
package net.sydelor.androidsoccercenter.player

import androidx.room.Entity
import androidx.room.PrimaryKey

import net.sydelor.androidsoccercenter.database.DataManager

@Entity
data class Player(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,

    var teamId: Long,
    var name: String,
    var photoId: String,
    var number: String,
    var position: Position,
    var stat: Stat
) {
    constructor(name: String, number: String, position: Position) : this(
        0,
        DataManager.instance.teamId,
        name,
        "",
        number,
        position,
        Stat()
    )
}
