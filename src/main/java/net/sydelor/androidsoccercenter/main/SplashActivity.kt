/*
 * Runs at start-up to choose the current team before the main screen opens. onCreate first needs
 * the external storage write permission; if it is missing, the request with code 1 is answered in
 * onRequestPermissionsResult, which continues setup after a grant. Setup puts a team id into
 * DataManager and creates a "DEFAULT" team with a random key when needed. It imports an old
 * database only when no team id is stored, then replaces itself with MainActivity.
 */
package net.sydelor.androidsoccercenter.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.security.SecureRandom
import java.util.Date
import kotlin.random.asKotlinRandom
import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.common.AppPreference
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.database.LegacyDataHelper
import net.sydelor.androidsoccercenter.match.Match
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.player.Position
import net.sydelor.androidsoccercenter.team.Team

class SplashActivity : AppCompatActivity() {

    // Team keys are drawn from a cryptographically secure source
    private val random = SecureRandom().asKotlinRandom()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Setup starts from one of two places: here when the permission is already held, or from
        // the permission callback after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        } else {
            goMainAndCreateTeamIfNeed()
        }
    }

    private fun goMainAndCreateTeamIfNeed() {
        // -1 means AppPreference holds no team id, and only this branch also tries the legacy
        // import.
        if (AppPreference.teamId == -1L) {
            val team = Team("DEFAULT")
            // The pool has 62 characters. nextInt's upper bound is exclusive, so indices 0..61
            // each map to one character (0 → 'a', 26 → 'A', 52 → '0'), and 8 draws give an
            // 8-character key.
            val charPool: List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            team.teamKey = (1..8)
                    .map { random.nextInt(0, charPool.size) }
                    .map(charPool::get)
                    .joinToString("")
            // The row id returned by insert is handed to DataManager as the current team.
            val teamId = AppDatabase.instance.teamDao().insert(team)
            DataManager.instance.teamId = teamId

            // Runs after the team is inserted and selected and before goMain, so the import
            // finishes before MainActivity starts.
            migrateDatabaseIfNeed()

            goMain()
            return
        }

        val teams = AppDatabase.instance.teamDao().getAll()

        // A team id is stored but the table has no teams, so a new default team is made without
        // trying the legacy import.
        if (teams.isEmpty()) {
            val team = Team("DEFAULT")
            val charPool: List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            team.teamKey = (1..8)
                    .map { random.nextInt(0, charPool.size) }
                    .map(charPool::get)
                    .joinToString("")
            val teamId = AppDatabase.instance.teamDao().insert(team)
            DataManager.instance.teamId = teamId
            goMain()
        } else {
            // A stored id that matches no team falls back to the first team returned by getAll.
            val teamExist = teams.any { it.id == AppPreference.teamId }
            if (teamExist.not()) {
                DataManager.instance.teamId = teams.first().id
                goMain()
            } else {
                DataManager.instance.teamId = AppPreference.teamId
                goMain()
            }
        }
    }

    private fun goMain() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish()
    }

    private fun migrateDatabaseIfNeed() {
        // Nothing is read unless the old "isoccerboard" database file exists.
        val dbFile = applicationContext.getDatabasePath("isoccerboard")
        if (dbFile.exists()) {
            val helper = LegacyDataHelper(this, "isoccerboard", null, 3)
            val playerCursor = helper.readableDatabase.query("player", null, null, null, null, null, null)
            while (playerCursor.moveToNext()) {
                // Each player row is copied with its stored name, number and position. The
                // position text must equal a Position constant name exactly, or valueOf throws.
                AppDatabase.instance
                        .playerDao()
                        .insert(Player(
                                playerCursor.getString(playerCursor.getColumnIndex("name")),
                                playerCursor.getString(playerCursor.getColumnIndex("number")),
                                Position.valueOf(playerCursor.getString(playerCursor.getColumnIndex("position")))
                        ))
            }
            playerCursor.close()

            val recordCursor = helper.readableDatabase.query("record", null, null, null, null, null, null)
            while (recordCursor.moveToNext()) {
                // Each record row becomes a Match. matchDate is read as a long for Date, the
                // opponent name and both scores carry over, and the third field is left empty.
                AppDatabase.instance
                        .matchDao()
                        .insert(Match(
                                Date(recordCursor.getLong(recordCursor.getColumnIndex("matchDate"))),
                                recordCursor.getString(recordCursor.getColumnIndex("opponentTeamName")),
                                "",
                                recordCursor.getInt(recordCursor.getColumnIndex("ownScore")),
                                recordCursor.getInt(recordCursor.getColumnIndex("opponentScore"))
                        )
                )
            }
            recordCursor.close()
            helper.close()
            // The lists were loaded when teamId was set, before the import: reload them.
            RxBus.publish(RxEvent.DataChange())
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // An empty grantResults array, which a cancelled request yields, counts as not
            // granted.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goMainAndCreateTeamIfNeed()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A refusal asks again, so setup never runs without the permission. After "don't
                // ask again" every request is refused at once, so it is not asked again.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            }
        }
    }
}
