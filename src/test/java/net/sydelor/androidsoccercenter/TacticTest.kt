/*
 * Covers tactics from creation to deletion. The add form builds a tactic with its formations and
 * opens the board; the board takes finger drawing, settings changes and marker drags. Its back
 * button saves the tactic, along with a drawing file and a screenshot under the team folder.
 * Touches are built as MotionEvents whose coordinates are fractions of the view size, and layOut
 * runs first so the views have real widths and heights. main is set by openTacticAdd or directly,
 * and is read later to reopen a saved tactic from the list.
 */
package net.sydelor.androidsoccercenter

import android.app.Activity
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import java.io.File
import java.time.Duration
import java.util.Date
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.player.Position
import net.sydelor.androidsoccercenter.player.select.PlayerSelectActivity
import net.sydelor.androidsoccercenter.tactic.DrawView
import net.sydelor.androidsoccercenter.tactic.LocationView
import net.sydelor.androidsoccercenter.tactic.Tactic
import net.sydelor.androidsoccercenter.tactic.TacticViewActivity
import net.sydelor.androidsoccercenter.tactic.ViewType
import net.sydelor.androidsoccercenter.tactic.add.TacticAddActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Jobs 9, 10 and 11: creating a tactic, the tactics board, and the tactic list. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TacticTest {

    /**
     * Kept so tests can return to the tactic list after the board finishes.
     */
    private lateinit var main: Activity

    private fun openTacticAdd(): TacticAddActivity {
        main = AppDriver.start()
        AppDriver.tap(main, R.id.main_tactic_tab_btn)
        return AppDriver.tap(main, R.id.main_add_btn) as TacticAddActivity
    }

    /**
     * Only the title is filled in; returns the board that opens after saving.
     */
    private fun createTactic(title: String = "Press"): TacticViewActivity {
        val add = openTacticAdd()
        AppDriver.type(add, R.id.tactic_add_title_edit, title)
        return AppDriver.tap(add, R.id.tactic_add_done_btn) as TacticViewActivity
    }

    /**
     * Every LocationView in the board layout, one per player spot across all formations.
     */
    private fun markers(board: Activity) = AppDriver.findAll(board.findViewById(R.id.tactic_view_layout), LocationView::class.java)

    /**
     * Sends down, move and up at fromX, the midpoint and toX, all at height y. The fractions are
     * multiplied by the view size, so 0.1 to 0.9 at 0.5 draws a line through the centre.
     */
    private fun stroke(view: View, fromX: Float, toX: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to (fromX + toX) / 2, MotionEvent.ACTION_UP to toX).forEach { (action, x) ->
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x * view.width, y * view.height, 0))
        }
    }

    @Test
    fun createsATacticWithItsSquadAndOpensTheBoard() {
        val add = openTacticAdd()
        // The player is stored after the add form opens; the DataChange lets the squad picker list
        // it.
        Player("Kim", "7", Position.GK).apply { id = AppDatabase.instance.playerDao().insert(this) }
        RxBus.publish(RxEvent.DataChange())
        AppDriver.type(add, R.id.tactic_add_title_edit, "Press")
        val picker = AppDriver.tap(add, R.id.tactic_add_team1_entry_btn) as PlayerSelectActivity
        AppDriver.rows(picker, R.id.player_select_recycler).single().performClick()
        AppDriver.tap(picker, R.id.player_select_done_btn)
        AppDriver.returnResult(add, picker)

        val board = AppDriver.tap(add, R.id.tactic_add_done_btn) as TacticViewActivity

        assertTrue(add.isFinishing)
        // Default settings place one formation of 11 markers, and the first marker takes the one
        // picked player.
        assertEquals(11, markers(board).size)
        assertEquals("Kim", markers(board).first().findViewById<TextView>(R.id.view_location_name_text).text)
        assertEquals("Press", AppDatabase.instance.tacticDao().getList(DataManager.instance.teamId).single().title)
    }

    @Test
    fun anEmptyTitleSavesNothing() {
        val add = openTacticAdd()

        AppDriver.tap(add, R.id.tactic_add_done_btn)

        assertEquals("Please check input.", AppDriver.toast())
        assertFalse(add.isFinishing)
        assertTrue(AppDatabase.instance.tacticDao().getList(DataManager.instance.teamId).isEmpty())
    }

    @Test
    fun playerCountAndTeamTwoShapeTheFormations() {
        val add = openTacticAdd()
        AppDriver.type(add, R.id.tactic_add_title_edit, "Five a side")
        // Progress 4 gives 5 players a side, as the formation sizes below show.
        add.findViewById<SeekBar>(R.id.tactic_add_count_seek).progress = 4
        add.findViewById<CheckBox>(R.id.tactic_add_team2_check).isChecked = true
        // Choosing the half court stores ground_2 as the court type.
        AppDriver.tap(add, R.id.tactic_add_court_half)

        val board = AppDriver.tap(add, R.id.tactic_add_done_btn) as TacticViewActivity

        val tactic = board.tactic
        assertEquals("ground_2", tactic.courtType)
        // The first formation wears the team's uniform and the second wears uni_2.
        assertEquals(listOf(DataManager.instance.team.uniform, "uni_2"), tactic.formations.map { it.uniform })
        assertEquals(listOf(5, 5), tactic.formations.map { it.locations.size })
        // Positions use a 0 to 100 scale: the first side is placed in the lower half and the
        // second in the upper half.
        assertTrue(tactic.formations[0].locations.all { it.y > 50 })
        assertTrue(tactic.formations[1].locations.all { it.y < 50 })
        assertEquals(10, markers(board).size)
    }

    @Test
    fun drawingAndSettingsSurviveTheBackButtonsSave() {
        val board = createTactic()
        AppDriver.layOut(board)
        val drawView = board.findViewById<DrawView>(R.id.tactic_view_draw_view)
        stroke(drawView, 0.1f, 0.9f, 0.5f)
        // Until the draw button is tapped the view ignores touches, so no bitmap has been created
        // yet.
        assertTrue("a disabled board takes no drawing", drawView.mBitmap == null)

        AppDriver.tap(board, R.id.tactic_view_draw_btn)
        AppDriver.tap(board, R.id.tactic_view_draw_menu_red_btn)
        // With red chosen, this stroke crosses the centre, which the reopened board checks for
        // Color.RED.
        stroke(drawView, 0.1f, 0.9f, 0.5f)
        AppDriver.tap(board, R.id.tactic_view_draw_menu_close_btn)

        AppDriver.tap(board, R.id.tactic_view_setting_btn)
        AppDriver.type(board, R.id.tactic_view_setting_title_edit, "Counter")
        AppDriver.tap(board, R.id.tactic_view_setting_type_card_btn)
        AppDriver.tap(board, R.id.tactic_view_setting_court_half)
        // Size 80 is saved as scale 80 and shows on reopened markers as scaleX 1.6.
        board.findViewById<SeekBar>(R.id.tactic_view_setting_size_seek).progress = 80
        AppDriver.tap(board, R.id.tactic_view_setting_confirm_btn)
        // Back saves title, type, court, scale, drawing and screenshot, and the board then
        // finishes.
        AppDriver.tap(board, R.id.tactic_view_back_btn)

        assertTrue(board.isFinishing)
        val saved = AppDatabase.instance.tacticDao().getList(DataManager.instance.teamId).single()
        assertEquals(listOf("Counter", ViewType.CARD, "ground_2", 80), listOf(saved.title, saved.viewType, saved.courtType, saved.scale))
        val teamFolder = File(AppDriver.app.filesDir, "${DataManager.instance.teamId}")
        // Both files sit under the team folder, in draw and in screenshot, named by ids stored on
        // the tactic.
        assertTrue(File(teamFolder, "draw/${saved.drawFileId}").isFile)
        assertTrue(File(teamFolder, "screenshot/${saved.screenshotId}").isFile)

        AppDriver.rows(main, R.id.tactic_recycler).single().performClick()
        val reopened = AppDriver.next(main) as TacticViewActivity
        AppDriver.layOut(reopened)
        val drawing = reopened.findViewById<DrawView>(R.id.tactic_view_draw_view).mBitmap!!
        // The drawing is loaded back from its file, so the red stroke through the centre survives
        // the reopen.
        assertEquals(Color.RED, drawing.getPixel(drawing.width / 2, drawing.height / 2))
        val marker = markers(reopened).first()
        assertEquals(1.6f, marker.scaleX)
        assertEquals(View.VISIBLE, marker.findViewById<RelativeLayout>(R.id.view_location_card_type_layout).visibility)
    }

    @Test
    fun markersAreDraggedAndHeldToAssignOrRemoveAPlayer() {
        val board = createTactic()
        val kim = AppDatabase.instance.playerDao().insert(Player("Kim", "7", Position.GK))
        AppDriver.layOut(board)
        val layout = board.findViewById<View>(R.id.tactic_view_layout)
        val marker = markers(board).first()
        // An ACTION_DOWN with no up, followed by 600 ms of main-looper time, counts as a hold and
        // opens the marker's popup.
        val hold = { marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) }

        hold()
        AppDriver.pickFromPopup("7. Kim")
        assertEquals("Kim", marker.findViewById<TextView>(R.id.view_location_name_text).text)
        // A move to a quarter across and three quarters down is saved as location 25, 75, in
        // percent of the layout.
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, layout.width * 0.25f, layout.height * 0.75f, 0))
        AppDriver.tap(board, R.id.tactic_view_back_btn)

        val location = AppDatabase.instance.tacticDao().getList(DataManager.instance.teamId).single().formations[0].locations[0]
        assertEquals(listOf(25, 75), listOf(location.x, location.y))
        // The held marker stores the player id returned by the insert.
        assertEquals(kim, location.playerId)
        hold()
        // Holding a marker that already has a player offers Delete, which clears its name.
        AppDriver.pickFromPopup("Delete")
        assertEquals("", marker.findViewById<TextView>(R.id.view_location_name_text).text)
    }

    @Test
    fun eraserAndResetClearTheDrawing() {
        val board = createTactic()
        AppDriver.layOut(board)
        val drawView = board.findViewById<DrawView>(R.id.tactic_view_draw_view)
        AppDriver.tap(board, R.id.tactic_view_draw_btn)
        stroke(drawView, 0.1f, 0.9f, 0.5f)
        // Two lines, one across the middle and one at a fifth of the height, so the eraser can
        // clear one and leave the other.
        stroke(drawView, 0.1f, 0.9f, 0.2f)
        val bitmap = drawView.mBitmap!!
        assertEquals(Color.BLACK, bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))

        AppDriver.tap(board, R.id.tactic_view_draw_menu_eraser_btn)
        // An eraser pass from edge to edge at mid height makes the centre transparent, while the
        // line at height / 5 stays black.
        stroke(drawView, 0.0f, 1.0f, 0.5f)
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))
        assertEquals(Color.BLACK, bitmap.getPixel(bitmap.width / 2, bitmap.height / 5))

        // Reset clears the remaining line as well; the same bitmap object is still being read.
        AppDriver.tap(board, R.id.tactic_view_draw_menu_reset_btn)
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(bitmap.width / 2, bitmap.height / 5))
    }

    @Test
    fun shareSavesAScreenshotToTheGallery() {
        val board = createTactic()
        AppDriver.layOut(board)

        // Share writes exactly one non-empty PNG into the soccerboard folder of external storage.
        AppDriver.tap(board, R.id.tactic_view_share_btn)

        val shots = File(Environment.getExternalStorageDirectory(), "soccerboard").listFiles()!!
        assertEquals(1, shots.size)
        assertTrue(shots.single().name.endsWith(".png") && shots.single().length() > 0)
    }

    @Test
    fun listShowsNewestFirstAndLongPressDeletesATacticWithItsFiles() {
        main = AppDriver.start()
        AppDriver.tap(main, R.id.main_tactic_tab_btn)
        val teamId = DataManager.instance.teamId
        val folder = File(AppDriver.app.filesDir, "$teamId")
        // Two tactics created at 1000 and 2000 ms, each with draw and screenshot files named after
        // its title.
        listOf("Old" to 1_000L, "New" to 2_000L).forEach { (title, time) ->
            File(folder, "draw/$title.png").apply { parentFile!!.mkdirs(); writeText("draw") }
            File(folder, "screenshot/$title.png").apply { parentFile!!.mkdirs(); writeText("shot") }
            AppDatabase.instance.tacticDao().insert(Tactic(0, teamId, title, "$title.png", emptyList(), "$title.png", 50, "ground_1", ViewType.UNIFORM, Date(time), ""))
        }
        RxBus.publish(RxEvent.DataChange())

        val rows = AppDriver.rows(main, R.id.tactic_recycler)
        // New has the later time, so it is listed first.
        assertEquals(listOf("New", "Old"), rows.map { it.findViewById<TextView>(R.id.item_tactic_title_text).text.toString() })

        AppDriver.longPressAndPick(rows[0], "Delete")

        assertEquals(listOf("Old"), AppDatabase.instance.tacticDao().getList(teamId).map { it.title })
        // Deleting New removes both of its files and leaves Old's files in place.
        assertFalse(File(folder, "draw/New.png").exists() || File(folder, "screenshot/New.png").exists())
        assertTrue(File(folder, "draw/Old.png").exists())
        assertEquals(1, AppDriver.rows(main, R.id.tactic_recycler).size)
    }
}
