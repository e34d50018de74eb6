/*
 * Drives the app's team screens under Robolectric and checks the screens together with the
 * database rows and files behind them. Each test starts the main screen through AppDriver, opens
 * the team list from it, and then works on list rows or on the add/edit screen. startWithRivals
 * writes a second team and its player straight into the database before the list is opened, so the
 * list reads them. The counts and names asserted rely on the app starting with a single team named
 * DEFAULT as the current one.
 */
package net.sydelor.androidsoccercenter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.match.Attendee
import net.sydelor.androidsoccercenter.match.Goal
import net.sydelor.androidsoccercenter.match.Match
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.player.Position
import net.sydelor.androidsoccercenter.team.Team
import net.sydelor.androidsoccercenter.team.TeamModifyActivity
import net.sydelor.androidsoccercenter.team.TeamSelectActivity
import net.sydelor.androidsoccercenter.uniform.UniformSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 12: the team list, switching teams, and adding, editing and deleting a team. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TeamTest {

    /**
     * Main screen from the latest start; the checks on the shown team name and player rows read it
     * after the other screens close.
     */
    private lateinit var main: Activity
    /**
     * Id the database gave Rivals on insert; stays 0 in tests that do not call startWithRivals.
     */
    private var rivals = 0L

    /**
     * Must run before the team list is opened so that the list shows Rivals; Kim belongs to
     * Rivals, so Kim is the only player the main screen should list once Rivals is current.
     */
    private fun startWithRivals() {
        main = AppDriver.start()
        rivals = AppDatabase.instance.teamDao().insert(Team("Rivals"))
        AppDatabase.instance.playerDao().insert(Player(0, rivals, "Kim", "", "7", Position.FW, net.sydelor.androidsoccercenter.player.Stat()))
    }

    /**
     * The cast fails the test if the team button opens any other screen.
     */
    private fun openTeamList() = AppDriver.tap(main, R.id.main_team_btn) as TeamSelectActivity

    /**
     * single fails the test when no row, or more than one row, shows the name, so team names must
     * differ within a test.
     */
    private fun row(list: Activity, name: String) =
        AppDriver.rows(list, R.id.team_select_recycler).single { it.findViewById<TextView>(R.id.item_team_select_name_text).text == name }

    @Test
    fun tappingATeamMakesItCurrentOnEveryPage() {
        startWithRivals()
        val list = openTeamList()
        // Two rows: the DEFAULT team from start plus Rivals.
        assertEquals(2, AppDriver.rows(list, R.id.team_select_recycler).size)

        row(list, "Rivals").performClick()

        // Picking a team closes the list, and the choice must reach DataManager, the name on the
        // main screen and its player list.
        assertTrue(list.isFinishing)
        assertEquals(rivals, DataManager.instance.teamId)
        assertEquals("Rivals", main.findViewById<TextView>(R.id.main_team_name_text).text)
        val players = AppDriver.rows(main, R.id.player_recycler)
        assertEquals("Kim", players.single().findViewById<TextView>(R.id.item_player_name_text).text)
    }

    @Test
    fun anEmptyNameAddsNoTeam() {
        main = AppDriver.start()
        val modify = AppDriver.tap(openTeamList(), R.id.team_select_add_btn) as TeamModifyActivity

        AppDriver.tap(modify, R.id.team_modify_done_btn)

        assertEquals("Please check input.", AppDriver.toast())
        assertFalse(modify.isFinishing)
        // Still only the starting team.
        assertEquals(1, AppDatabase.instance.teamDao().getAll().size)
    }

    @Test
    fun addsATeamWithLogoAndUniformAsTheCurrentTeam() {
        main = AppDriver.start()
        val modify = AppDriver.tap(openTeamList(), R.id.team_select_add_btn) as TeamModifyActivity
        // The delete button stays hidden while adding; the delete test checks the same for the
        // current team.
        assertEquals(View.GONE, modify.findViewById<View>(R.id.team_modify_delete_btn).visibility)
        AppDriver.type(modify, R.id.team_modify_name_edit, "Eagles")
        // Robolectric's content resolver serves this Uri from a 200×200 PNG, so the logo step
        // reads real image bytes without any picker app.
        val picked = Uri.parse("content://media/external/images/media/2")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(modify.contentResolver).registerInputStream(picked, png.toByteArray().inputStream())
        AppDriver.tap(modify, R.id.team_modify_logo_btn)
        // Answers the intent the logo button started with RESULT_OK and the picked Uri, as an
        // image picker would.
        shadowOf(modify).receiveResult(shadowOf(modify).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        val uniforms = AppDriver.tap(modify, R.id.team_modify_uniform_btn) as UniformSelectActivity
        // The third uniform row (index 2) is expected to be saved as "uni_3".
        AppDriver.rows(uniforms, R.id.uniform_select_recycler)[2].performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(uniforms).resultCode)
        // The uniform screen's result is handed back to the add screen before done is tapped.
        AppDriver.returnResult(modify, uniforms)

        AppDriver.tap(modify, R.id.team_modify_done_btn)

        assertTrue(modify.isFinishing)
        val team = DataManager.instance.team
        assertEquals(listOf("Eagles", "uni_3"), listOf(team.name, team.uniform))
        // Only the key's length, 8, is checked, not its characters.
        assertEquals(8, team.teamKey.length)
        // Logo files live under filesDir/<team id>/logo/<photoId>, the layout the delete test also
        // builds by hand.
        assertTrue(File(AppDriver.app.filesDir, "${team.id}/logo/${team.photoId}").isFile)
        assertEquals("Eagles", main.findViewById<TextView>(R.id.main_team_name_text).text)

        // Once DEFAULT is current again, Eagles still shows its own logo in the list and when edited.
        row(openTeamList(), "DEFAULT").performClick()
        val list = openTeamList()
        // Width of the shown bitmap; a missing drawable fails the BitmapDrawable cast. Expecting
        // 120 from the 200-pixel source means the image shown is not the picked bitmap at its
        // original size.
        val logo = { view: View, id: Int -> (view.findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap.width }
        assertEquals(120, logo(row(list, "Eagles"), R.id.item_team_select_logo_img))
        row(list, "Eagles").findViewById<View>(R.id.item_team_select_edit_btn).performClick()
        // The edit screen for Eagles must show the same 120-wide logo although Eagles is not the
        // current team.
        assertEquals(120, logo(AppDriver.next(list)!!.window.decorView, R.id.team_modify_logo_img))
    }

    @Test
    fun deletesATeamThatIsNotCurrentWithAllItsData() {
        startWithRivals()
        // A match, goal, attendee and logo file all tied to Rivals, so the delete can be checked
        // to remove each kind of data.
        val match = AppDatabase.instance.matchDao().insert(Match(0, rivals, Date(), "X", "Y", 1, 0, null, ""))
        AppDatabase.instance.goalDao().insert(Goal(0, rivals, match, 3, 1, 0))
        AppDatabase.instance.attendeeDao().insert(Attendee(0, rivals, match, 1))
        val logo = File(AppDriver.app.filesDir, "$rivals/logo/a.png").apply { parentFile!!.mkdirs(); writeText("logo") }
        val list = openTeamList()

        // The current team's edit screen hides its delete button, so only a team that is not
        // current can be deleted.
        row(list, "DEFAULT").findViewById<View>(R.id.item_team_select_edit_btn).performClick()
        val current = AppDriver.next(list) as TeamModifyActivity
        assertEquals(View.GONE, current.findViewById<View>(R.id.team_modify_delete_btn).visibility)
        row(list, "Rivals").findViewById<View>(R.id.item_team_select_edit_btn).performClick()
        val modify = AppDriver.next(list) as TeamModifyActivity
        AppDriver.tap(modify, R.id.team_modify_delete_btn)

        assertTrue(modify.isFinishing)
        assertEquals(listOf("DEFAULT"), AppDatabase.instance.teamDao().getAll().map { it.name })
        assertTrue(AppDatabase.instance.playerDao().getList(rivals).isEmpty())
        assertTrue(AppDatabase.instance.matchDao().getList(rivals).isEmpty())
        assertTrue(AppDatabase.instance.goalDao().getList(rivals).isEmpty())
        assertTrue(AppDatabase.instance.attendeeDao().getList(rivals).isEmpty())
        // The team's whole folder, filesDir/<rivals id>, must be gone, not just the logo file.
        assertFalse(logo.parentFile!!.parentFile!!.exists())
        // A freshly opened list shows only DEFAULT.
        assertEquals(1, AppDriver.rows(openTeamList(), R.id.team_select_recycler).size)
    }
}
