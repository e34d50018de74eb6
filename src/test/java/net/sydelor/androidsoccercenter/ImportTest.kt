/*
 * Checks that the first launch imports players and match records from the old app's isoccerboard
 * database, and that a second launch imports nothing more. The test writes that database by hand
 * with the player and record tables LegacyDataHelper creates. It then launches twice without
 * resetting in between.
 */
package net.sydelor.androidsoccercenter

import android.database.sqlite.SQLiteDatabase
import android.widget.TextView
import net.sydelor.androidsoccercenter.database.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 2: the first start imports the old app's database into the new team. */
@RunWith(RobolectricTestRunner::class)
class ImportTest {

    @Test
    fun firstStartImportsOldPlayersAndMatchesAndShowsThemAtOnce() {
        // Reset only, not start(), so the old database can be written before the first launch.
        AppDriver.reset()
        SQLiteDatabase.openOrCreateDatabase(AppDriver.app.getDatabasePath("isoccerboard").apply { parentFile!!.mkdirs() }, null).use { db ->
            db.execSQL("CREATE TABLE player (name TEXT, number TEXT, position TEXT)")
            db.execSQL("CREATE TABLE record (matchDate INTEGER, opponentTeamName TEXT, ownScore INTEGER, opponentScore INTEGER)")
            db.execSQL("INSERT INTO player VALUES ('Kim', '10', 'FW'), ('Lee', '9', 'GK')")
            // Two matches: 3:1 against Rivals and 0:2 against Eagles, which give the match count
            // of 2 checked below.
            db.execSQL("INSERT INTO record VALUES (1583539200000, 'Rivals', 3, 1), (1583625600000, 'Eagles', 0, 2)")
            db.version = 3
        }

        val main = AppDriver.launch()

        // The player list shows Lee before Kim, the reverse of insert order.
        assertEquals(listOf("Lee", "Kim"), AppDriver.rows(main, R.id.player_recycler).map { it.findViewById<TextView>(R.id.item_player_name_text).text.toString() })
        assertEquals(listOf("Eagles", "Rivals"), AppDriver.rows(main, R.id.match_recycler).map { it.findViewById<TextView>(R.id.item_match_away_name_text).text.toString() })
        assertEquals("2", main.findViewById<TextView>(R.id.home_match_count_text).text)

        // A second launch must not import again, so both counts stay at 2.
        AppDriver.launch()
        assertEquals(2, AppDatabase.instance.playerDao().getAll().size)
        assertEquals(2, AppDatabase.instance.matchDao().all.size)
    }
}
