/*
 * Room entity for one team row; id 0 lets Room assign an id on insert, and the short constructors
 * leave teamKey and photoId empty and set uniform to "uni_1".
 */
package net.sydelor.androidsoccercenter.team

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Team(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var teamKey: String,
    var name: String,
    var photoId: String,
    var uniform: String
) {
    constructor(name: String) : this(0, "", name, "", "uni_1")
    constructor() : this(0, "", "", "", "uni_1")
}
