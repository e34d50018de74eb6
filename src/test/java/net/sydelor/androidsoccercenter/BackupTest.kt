/*
 * Robolectric tests of BackupActivity against a running backup server reached through ApiClient.
 * Each test resets the app with AppDriver and opens the backup screen from the main screen's
 * backup button. The first test builds a team with players, a match, goals, an attendee, a tactic
 * and a photo file. It uploads the team, copies the listed share code through the clipboard,
 * restores it, and checks that every record comes back under a new team id with player ids
 * remapped. The other two tests check that an empty code, an unknown code and a cut-off archive
 * each end in a toast and add no team.
 */
package net.sydelor.androidsoccercenter

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random
import net.sydelor.androidsoccercenter.api.ApiClient
import net.sydelor.androidsoccercenter.backup.BackupActivity
import net.sydelor.androidsoccercenter.backup.BackupManager
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.match.Attendee
import net.sydelor.androidsoccercenter.match.Goal
import net.sydelor.androidsoccercenter.match.Match
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.player.Position
import net.sydelor.androidsoccercenter.tactic.Formation
import net.sydelor.androidsoccercenter.tactic.Location
import net.sydelor.androidsoccercenter.tactic.Tactic
import net.sydelor.androidsoccercenter.tactic.ViewType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Jobs 14 and 15: backing a team up to the backup server and restoring it from its share code.
 * Needs the backup server stand-in running (see the README).
 */
@RunWith(RobolectricTestRunner::class)
class BackupTest {

    /**
     * The main activity is returned too, because the restore test reads its header after
     * BackupActivity finishes.
     */
    private fun openBackup(): Pair<Activity, BackupActivity> {
        val main = AppDriver.start()
        return main to AppDriver.tap(main, R.id.main_backup_btn) as BackupActivity
    }

    @Test
    fun aBackedUpTeamIsRestoredFromItsShareCodeAsANewCurrentTeam() {
        val (main, backup) = openBackup()
        val team = DataManager.instance.team
        // insert returns the row id. It is stored back on the object so that the goals, the
        // attendee and the tactic below can point at Kim.
        val kim = Player("Kim", "7", Position.FW).apply { photoId = "kim.png" }.let { it.id = AppDatabase.instance.playerDao().insert(it); it }
        val lee = Player("Lee", "8", Position.MF).let { it.id = AppDatabase.instance.playerDao().insert(it); it }
        val match = AppDatabase.instance.matchDao().insert(Match(Date(), "Rivals", "Park", 2, 1))
        AppDatabase.instance.goalDao().insert(Goal(match, 12, kim.id, lee.id))
        // This goal's assist id is 0. The check below expects it to stay 0 after restore, while
        // real player ids change.
        AppDatabase.instance.goalDao().insert(Goal(match, 30, lee.id, 0))
        AppDatabase.instance.attendeeDao().insert(Attendee(0, team.id, match, kim.id))
        AppDatabase.instance.tacticDao().insert(Tactic(0, team.id, "Press", "", listOf(Formation("uni_1", listOf(Location(50, 90, kim.id)))), "", 50, "ground_1", ViewType.UNIFORM, Date(), ""))
        // The file name matches Kim's photoId inside the team's photo folder, so the restore can
        // be checked for copying files as well as rows.
        File(AppDriver.app.filesDir, "${team.id}/photo/kim.png").apply { parentFile!!.mkdirs(); writeText("photo of Kim") }

        AppDriver.tap(backup, R.id.backup_upload_btn)
        val list = backup.findViewById<LinearLayout>(R.id.backup_info_layout)
        // The upload runs on an io thread. waitFor pumps the main looper until the success
        // callback has added the single row.
        AppDriver.waitFor { list.childCount == 1 }
        assertEquals(team.teamKey, list.getChildAt(0).findViewById<TextView>(R.id.view_backup_share_key_text).text)
        // The share code reaches the restore field through the clipboard, as it would for a user.
        AppDriver.tap(backup, R.id.view_backup_copy_btn)
        val clipboard = AppDriver.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        AppDriver.type(backup, R.id.backup_share_code_edit, clipboard.primaryClip!!.getItemAt(0).text.toString())
        AppDriver.tap(backup, R.id.backup_restore_btn)
        // A successful restore calls finish(), so isFinishing marks it as done.
        AppDriver.waitFor { backup.isFinishing }

        val restored = DataManager.instance.teamId
        // The restore adds a new team instead of overwriting, so its id must differ from the
        // original.
        assertNotEquals(team.id, restored)
        assertEquals(team.name, main.findViewById<TextView>(R.id.main_team_name_text).text)
        val players = AppDatabase.instance.playerDao().getList(restored)
        // The destructuring on the next line relies on this order: Kim first, Lee second.
        assertEquals(listOf("Kim", "Lee"), players.map { it.name })
        val (newKim, newLee) = players
        val newMatch = AppDatabase.instance.matchDao().getList(restored).single()
        assertEquals("Rivals", newMatch.awayName)
        // Each goal must point at the new match and new players, which shows that old ids were
        // mapped to new ones. A 0 assist is kept.
        assertEquals(setOf(Triple(newMatch.id, newKim.id, newLee.id), Triple(newMatch.id, newLee.id, 0L)),
            AppDatabase.instance.goalDao().getList(restored).map { Triple(it.matchId, it.goalPlayerId, it.assistPlayerId) }.toSet())
        assertEquals(listOf(newKim.id), AppDatabase.instance.attendeeDao().getList(restored).map { it.playerId })
        assertEquals(newKim.id, AppDatabase.instance.tacticDao().getList(restored).single().formations.single().locations.single().playerId)
        // The photo must land in the restored team's own id folder.
        assertEquals("photo of Kim", File(AppDriver.app.filesDir, "$restored/photo/kim.png").readText())
    }

    @Test
    fun anUnknownOrEmptyShareCodeRestoresNothing() {
        val (_, backup) = openBackup()

        AppDriver.tap(backup, R.id.backup_restore_btn)
        // The empty-input check runs before any thread switch, so its toast is already there.
        assertEquals("Please check input.", AppDriver.toast())

        AppDriver.type(backup, R.id.backup_share_code_edit, "unknown1")
        AppDriver.tap(backup, R.id.backup_restore_btn)
        // Waits until the restore's own answer replaces the empty-input toast.
        AppDriver.waitFor { AppDriver.toast() != "Please check input." }

        assertEquals("Restore failed. Check the share code.", AppDriver.toast())
        // Only the team that start() created exists, so the failed restore added none.
        assertEquals(1, AppDatabase.instance.teamDao().getAll().size)
        assertTrue(!backup.isFinishing)
    }

    @Test
    fun aTruncatedBackupRestoresNothing() {
        val (_, backup) = openBackup()
        // Called for the data.dat it writes under the current team's folder, which is read next.
        BackupManager.instance.generateFileParams()
        val data = File(AppDriver.app.filesDir, "${DataManager.instance.teamId}/data.dat").readBytes()
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use {
                it.putNextEntry(ZipEntry("data.dat"))
                it.write(data)
                it.putNextEntry(ZipEntry("photo/kim.png"))
                // Random bytes barely compress, so the 50,000 bytes cut below fall inside this
                // entry and remove the zip's closing directory.
                it.write(Random(1).nextBytes(100_000))
            }
        }.toByteArray()
        // The last 50,000 bytes are dropped, so the archive cannot be read to its end.
        val cut = RequestBody.create(MediaType.parse("multipart/form-data"), zip.copyOf(zip.size - 50_000))
        ApiClient.Factory.create().upload(BackupManager.instance.generateShareCode("truncated1"),
            listOf(MultipartBody.Part.createFormData("dataFile", "truncated1.zip", cut))).execute()

        AppDriver.type(backup, R.id.backup_share_code_edit, "truncated1")
        AppDriver.tap(backup, R.id.backup_restore_btn)
        // Stops on either outcome, so a restore that finishes shows up as a failed assertion
        // instead of a timeout.
        AppDriver.waitFor { AppDriver.toast() != null || backup.isFinishing }

        assertEquals("Restore failed. Check the share code.", AppDriver.toast())
        // The partial archive left no team behind.
        assertEquals(1, AppDatabase.instance.teamDao().getAll().size)
    }
}
