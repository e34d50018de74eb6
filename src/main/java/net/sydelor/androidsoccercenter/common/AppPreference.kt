/*
 * Keeps two app-wide values in a private SharedPreferences file: the selected team id and a backup
 * info string.
 */
package net.sydelor.androidsoccercenter.common

import android.content.Context
import android.content.SharedPreferences
import net.sydelor.androidsoccercenter.main.App

object AppPreference {
    private const val PREFS_FILENAME = "net.sydelor.androidsoccercenter.pref"
    private const val TEAM_ID = "team_id"
    private const val BACKUP_INFO = "backup_info"
    /**
     * The file is opened when this object is first touched, so App.instance must already be set.
     */
    private val preference: SharedPreferences = App.instance.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    /**
     * Reads -1 when no team has been saved; writes go through apply(), so they are saved
     * asynchronously.
     */
    var teamId: Long
        get() = preference.getLong(TEAM_ID, -1L)
        set(value) = preference.edit().putLong(TEAM_ID, value).apply()

    /**
     * Reads the text "[]" when nothing has been stored.
     */
    var backupInfo: String
        get() = preference.getString(BACKUP_INFO, "[]")
        set(value) = preference.edit().putString(BACKUP_INFO, value).apply()
}
