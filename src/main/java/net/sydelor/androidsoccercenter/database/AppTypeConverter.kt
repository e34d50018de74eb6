/*
 * Maps entity field types to column values Room can store: Stat and Formation lists as Gson JSON
 * text, ViewType and Position enums by constant name, and Date as epoch milliseconds. Each pair
 * must round-trip, since Room uses one side on write and the other on read.
 */
package net.sydelor.androidsoccercenter.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import net.sydelor.androidsoccercenter.player.Position
import net.sydelor.androidsoccercenter.player.Stat
import net.sydelor.androidsoccercenter.tactic.Formation
import net.sydelor.androidsoccercenter.tactic.ViewType
import java.util.Date

class AppTypeConverter {

    @TypeConverter
    fun statToString(value: Stat): String {
        return Gson().toJson(value)
    }

    @TypeConverter
    fun stringToStat(value: String): Stat {
        return Gson().fromJson(value, Stat::class.java)
    }

    @TypeConverter
    fun listToJson(value: List<Formation>): String = Gson().toJson(value)

    @TypeConverter
    fun jsonToList(value: String): List<Formation> = Gson().fromJson(value, Array<Formation>::class.java).toList()

    @TypeConverter
    fun fromViewType(value: ViewType) = value.name

    @TypeConverter
    fun toViewType(value: String) = ViewType.valueOf(value)

    @TypeConverter
    fun fromPosition(value: Position) = value.name

    @TypeConverter
    fun toPosition(value: String) = Position.valueOf(value)

    @TypeConverter
    fun dateToLong(value: Date): Long {
        return value.time
    }

    @TypeConverter
    fun longToDate(value: Long): Date {
        return Date(value)
    }
}
