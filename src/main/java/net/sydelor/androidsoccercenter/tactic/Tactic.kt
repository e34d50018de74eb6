package net.sydelor.androidsoccercenter.tactic

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Date

/**
 * Room entity; id 0 lets Room generate the key on insert.
 */
@Entity
data class Tactic(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    var teamId: Long,
    var title: String,
    var screenshotId: String,
    var formations: List<Formation>,
    var drawFileId: String,
    var scale: Int,
    var courtType: String,
    var viewType: ViewType,
    var modifyTime: Date,
    var modifyTimeString: String
)
