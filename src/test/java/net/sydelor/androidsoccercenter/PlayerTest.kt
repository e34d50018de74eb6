/*
 * Exercises the player screens: the add form with several rows, the edit screen reached from a
 * list row, photo picking, and deletion by long-press. Setup either types into the add form's row
 * fields or inserts players through the DAO and publishes RxEvent.DataChange so the list reloads.
 * Assertions then read both the database and the texts on the list rows. NATIVE graphics mode lets
 * the photo test create and compress a real Bitmap. Photo files live in the app's files directory,
 * under a folder named by the current team id and then photo.
 */
package net.sydelor.androidsoccercenter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.io.File
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.player.Player
import net.sydelor.androidsoccercenter.player.PlayerDetailActivity
import net.sydelor.androidsoccercenter.player.Position
import net.sydelor.androidsoccercenter.player.add.PlayerAddActivity
import net.sydelor.androidsoccercenter.player.add.PlayerAddItemView
import net.sydelor.androidsoccercenter.player.select.PlayerSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Jobs 4, 5 and 6: adding players, editing one, and the player list. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerTest {

    /**
     * Starts the app and switches to the player tab, returning the main activity whose player list
     * the tests read.
     */
    private fun openPlayerPage(): Activity {
        val main = AppDriver.start()
        AppDriver.tap(main, R.id.main_player_tab_btn)
        return main
    }

    /**
     * Inserts directly, keeps the generated id on the returned object, and publishes DataChange so
     * the list shows the player.
     */
    private fun addPlayer(name: String, number: String, position: Position): Player {
        val player = Player(name, number, position)
        player.id = AppDatabase.instance.playerDao().insert(player)
        RxBus.publish(RxEvent.DataChange())
        return player
    }

    /**
     * Only number and name are written; the position stays as the row has it, which the list later
     * shows as MF.
     */
    private fun fillRow(row: PlayerAddItemView, number: String, name: String) {
        row.findViewById<EditText>(R.id.view_player_add_item_number_edit).setText(number)
        row.findViewById<EditText>(R.id.view_player_add_item_name_edit).setText(name)
    }

    @Test
    fun addsSeveralPlayersAtOnce() {
        val main = openPlayerPage()
        val add = AppDriver.tap(main, R.id.main_add_btn) as PlayerAddActivity
        // Two taps on top of the form's starting row give three rows, indexed 0 to 2.
        AppDriver.tap(add, R.id.player_add_row_btn)
        AppDriver.tap(add, R.id.player_add_row_btn)
        val rows = AppDriver.findAll(add.window.decorView, PlayerAddItemView::class.java)
        fillRow(rows[0], "10", "Kim")
        rows[0].findViewById<TextView>(R.id.view_player_add_item_position_text).performClick()
        // Only the first row has a position picked; Lee keeps the position the list shows as MF.
        AppDriver.pickFromPopup("FW")
        fillRow(rows[1], "9", "Lee")
        // A removed row is neither checked nor saved.
        rows[2].findViewById<android.view.View>(R.id.view_player_add_item_delete_btn).performClick()

        AppDriver.tap(add, R.id.player_add_done_btn)

        assertTrue(add.isFinishing)
        // The list is ordered by number, so 9 Lee comes before 10 Kim even though Kim was entered
        // first.
        val shown = AppDriver.rows(main, R.id.player_recycler).map { AppDriver.texts(it) }
        assertEquals(2, shown.size)
        assertTrue(shown[0].containsAll(listOf("9", "Lee", "MF")))
        assertTrue(shown[1].containsAll(listOf("10", "Kim", "FW")))
    }

    @Test
    fun thePlayerPickersResetButtonAddsPlayersToPickFrom() {
        val main = AppDriver.start()
        AppDriver.tap(main, R.id.main_match_tab_btn)
        // Goes from the match tab's add button to the add form's squad picker; !! fails at once if
        // the first tap opens nothing.
        val picker = AppDriver.tap(AppDriver.tap(main, R.id.main_add_btn)!!, R.id.match_add_entry_btn) as PlayerSelectActivity
        // The picker's reset button opens the player add form, which here starts with one row.
        val add = AppDriver.tap(picker, R.id.player_select_reset_btn) as PlayerAddActivity
        fillRow(AppDriver.findAll(add.window.decorView, PlayerAddItemView::class.java).single(), "5", "Han")

        AppDriver.tap(add, R.id.player_add_done_btn)

        // DataManager.instance.players must already hold the new player without the test
        // publishing DataChange.
        assertEquals(listOf("Han"), DataManager.instance.players.map { it.name })
    }

    @Test
    fun anEmptyNumberOrNameSavesNothing() {
        val main = openPlayerPage()
        val add = AppDriver.tap(main, R.id.main_add_btn) as PlayerAddActivity
        AppDriver.tap(add, R.id.player_add_row_btn)
        val rows = AppDriver.findAll(add.window.decorView, PlayerAddItemView::class.java)
        fillRow(rows[0], "7", "Park")
        // An empty number in any row fails the whole save, so even the valid first row is not
        // written.
        fillRow(rows[1], "", "Choi")

        AppDriver.tap(add, R.id.player_add_done_btn)

        assertEquals("Please check input.", AppDriver.toast())
        assertFalse(add.isFinishing)
        assertTrue(AppDatabase.instance.playerDao().getAll().isEmpty())
    }

    @Test
    fun editsAPlayerFromItsRow() {
        val main = openPlayerPage()
        addPlayer("Kim", "7", Position.FW)
        // Clicking the only row opens PlayerDetailActivity, taken as the activity started from
        // main.
        val detail = AppDriver.rows(main, R.id.player_recycler).single().let {
            it.performClick()
            AppDriver.next(main) as PlayerDetailActivity
        }
        AppDriver.type(detail, R.id.player_detail_name_edit, "Park")
        AppDriver.type(detail, R.id.player_detail_number_edit, "8")
        AppDriver.tap(detail, R.id.player_detail_position_btn)
        AppDriver.pickFromPopup("GK")
        // Progress is set directly on the seek bars, giving speed 80 and defense 20.
        detail.findViewById<SeekBar>(R.id.player_detail_spe_seek).progress = 80
        detail.findViewById<SeekBar>(R.id.player_detail_def_seek).progress = 20

        AppDriver.tap(detail, R.id.player_detail_confirm_btn)

        val saved = AppDatabase.instance.playerDao().getAll().single()
        assertEquals(listOf("Park", "8", Position.GK, 80, 20), listOf(saved.name, saved.number, saved.position, saved.stat.speed, saved.stat.defense))
        val row = AppDriver.texts(AppDriver.rows(main, R.id.player_recycler).single())
        // The list row shows the edit after confirm without the test publishing DataChange.
        assertTrue(row.toString(), row.containsAll(listOf("8", "Park", "GK", "50.0")))
    }

    @Test
    fun backThenOkSavesThePickedPhoto() {
        val main = openPlayerPage()
        val player = addPlayer("Kim", "7", Position.FW)
        val detail = AppDriver.rows(main, R.id.player_recycler).single().let {
            it.performClick()
            AppDriver.next(main) as PlayerDetailActivity
        }
        // A content URI that is registered below with a PNG stream, so the detail screen decodes a
        // real image from the gallery result.
        val picked = Uri.parse("content://media/external/images/media/1")
        // A 300 by 300 ARGB bitmap compressed as PNG at quality 100; NATIVE graphics mode makes
        // these real PNG bytes.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(detail.contentResolver).registerInputStream(picked, png.toByteArray().inputStream())
        AppDriver.tap(detail, R.id.player_detail_photo_btn)
        // The photo button must start an ACTION_PICK intent for a result; the test answers it with
        // RESULT_OK and the picked URI.
        val gallery = shadowOf(detail).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))

        // The photo is written when the screen is left through back and the save dialog is
        // confirmed.
        detail.onBackPressed()
        AppDriver.confirmDialog()

        val photoId = AppDatabase.instance.playerDao().get(player.id).photoId
        assertTrue(photoId.isNotEmpty())
        // The stored photoId names a file under the files directory, then the team id, then photo.
        assertTrue(File(AppDriver.app.filesDir, "${DataManager.instance.teamId}/photo/$photoId").exists())
    }

    @Test
    fun listIsOrderedByNumberAndLongPressDeletesAPlayerWithItsPhoto() {
        val main = openPlayerPage()
        addPlayer("Ten", "10", Position.MF)
        val nine = addPlayer("Nine", "9", Position.DF)
        // The photo file is made directly on disk as 9.png, so the test can check that deleting
        // the player removes it.
        val photo = File(AppDriver.app.filesDir, "${DataManager.instance.teamId}/photo/9.png").apply { parentFile!!.mkdirs(); writeText("photo") }
        nine.photoId = photo.name
        // Inserting again with the id already set stores photoId on the existing row; the list
        // still holds one Nine.
        AppDatabase.instance.playerDao().insert(nine)
        RxBus.publish(RxEvent.DataChange())

        val rows = AppDriver.rows(main, R.id.player_recycler)
        // Compared as strings, "10" would sort before "9", so Nine before Ten shows that the order
        // is numeric.
        assertEquals(listOf("Nine", "Ten"), rows.map { it.findViewById<TextView>(R.id.item_player_name_text).text.toString() })

        AppDriver.longPressAndPick(rows[0], "Delete")

        assertEquals(listOf("Ten"), AppDatabase.instance.playerDao().getAll().map { it.name })
        // Deleting the player also deletes the file named by its photoId.
        assertFalse(photo.exists())
        assertEquals(1, AppDriver.rows(main, R.id.player_recycler).size)
    }
}
