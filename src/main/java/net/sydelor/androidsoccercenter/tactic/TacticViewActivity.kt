/*
 * Shows one stored tactic, loaded by the id in the launching intent, as a court image with one
 * LocationView per formation location, plus a DrawView overlay for freehand drawing. onCreate
 * registers the main-menu and settings listeners, then loads the tactic, then wires the draw menu.
 * The tactic field and the locationViews list are the shared state: the settings panel stages
 * edits in its own widgets and writes them into both on confirm. save() captures a screenshot and
 * the drawing, stamps modifyTime, inserts the tactic, publishes a DataChange event and finishes.
 */
package net.sydelor.androidsoccercenter.tactic

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.common.collect.Lists

import java.util.Date

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.common.BaseInputActivity
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.main.App
import net.sydelor.androidsoccercenter.uniform.UniformUtils

/**
 * A BaseInputActivity whose listeners all look their views up by id at click time rather than
 * caching them, so each handler always acts on the views currently in the layout.
 */
class TacticViewActivity : BaseInputActivity() {

    /**
     * Filled only by loadTactic, in formation order and then location order within each formation;
     * the settings confirm handler walks it to switch every view's display type and scale at once.
     */
    private var locationViews: ArrayList<LocationView> = Lists.newArrayList()

    /**
     * Assigned only in loadTactic when a tacticId extra is present; reading it before that
     * assignment throws UninitializedPropertyAccessException, which is why the listeners read it
     * only when clicked.
     */
    lateinit var tactic: Tactic

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tactic_view)

        // attachEvents and attachSettingEvents only register listeners, so they can run before
        // loadTactic assigns tactic; initDrawView runs last and leaves the DrawView disabled and
        // the draw menu hidden.
        attachEvents()
        attachSettingEvents()
        loadTactic()
        initDrawView()
    }

    /**
     * The draw menu keeps no tool state of its own: the current tool is held by the DrawView
     * (erase mode, colour) and mirrored only through the pen and eraser icons, which each handler
     * resets by hand.
     */
    private fun initDrawView() {
        val drawButton = findViewById<ImageButton>(R.id.tactic_view_draw_btn)
        // Opening the draw menu swaps it in for the main menu and always resets the tool to the
        // black pen, whatever colour was picked the last time the menu was open.
        drawButton.setOnClickListener {
            // The DrawView is enabled only while the draw menu is open. It starts disabled, as set
            // at the end of initDrawView.
            findViewById<DrawView>(R.id.tactic_view_draw_view).isEnabled = true
            findViewById<RelativeLayout>(R.id.tactic_view_draw_menu_layout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.tactic_view_main_menu_layout).visibility = View.GONE

            findViewById<DrawView>(R.id.tactic_view_draw_view).setEraseMode(false)
            findViewById<ImageView>(R.id.tactic_view_draw_menu_eraser_btn).setImageResource(R.drawable.ic_eraser_unselected)
            findViewById<ImageView>(R.id.tactic_view_draw_menu_pen_btn).setImageResource(R.drawable.ic_pen_selected)
            findViewById<DrawView>(R.id.tactic_view_draw_view).changeColor(Color.BLACK)
            // This replaces the plain selected pen icon set just above with the black one,
            // matching the colour chosen just above.
            findViewById<ImageView>(R.id.tactic_view_draw_menu_pen_btn).setImageResource(R.drawable.ic_pen_select_black)

            // The DrawView is raised first and the draw menu second, so the menu ends up above the
            // drawing surface and its buttons stay reachable over it.
            findViewById<DrawView>(R.id.tactic_view_draw_view).bringToFront()
            findViewById<RelativeLayout>(R.id.tactic_view_draw_menu_layout).bringToFront()
        }

        val drawMenuCloseButton = findViewById<Button>(R.id.tactic_view_draw_menu_close_btn)
        // Closing turns erase mode off and disables the DrawView so touches reach the location
        // views beneath it; clear() is not called, so the strokes stay on screen and are part of
        // what save() stores.
        drawMenuCloseButton.setOnClickListener {
            findViewById<RelativeLayout>(R.id.tactic_view_draw_menu_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.tactic_view_main_menu_layout).visibility = View.VISIBLE
            findViewById<DrawView>(R.id.tactic_view_draw_view).setEraseMode(false)

            findViewById<DrawView>(R.id.tactic_view_draw_view).isEnabled = false
        }

        val penButton = findViewById<ImageView>(R.id.tactic_view_draw_menu_pen_btn)
        // Selecting the pen always returns to black and shows the plain selected pen icon, not the
        // black colour variant that the open handler ends on.
        penButton.setOnClickListener {
            findViewById<DrawView>(R.id.tactic_view_draw_view).setEraseMode(false)
            findViewById<ImageView>(R.id.tactic_view_draw_menu_eraser_btn).setImageResource(R.drawable.ic_eraser_unselected)
            findViewById<ImageView>(R.id.tactic_view_draw_menu_pen_btn).setImageResource(R.drawable.ic_pen_selected)
            findViewById<DrawView>(R.id.tactic_view_draw_view).changeColor(Color.BLACK)
        }

        val eraserButton = findViewById<ImageView>(R.id.tactic_view_draw_menu_eraser_btn)
        // The eraser changes only erase mode and the two icons; the pen colour is kept, and any
        // colour button later switches erase mode off again.
        eraserButton.setOnClickListener {
            findViewById<DrawView>(R.id.tactic_view_draw_view).setEraseMode(true)
            findViewById<ImageView>(R.id.tactic_view_draw_menu_eraser_btn).setImageResource(R.drawable.ic_eraser_selected)
            findViewById<ImageView>(R.id.tactic_view_draw_menu_pen_btn).setImageResource(R.drawable.ic_pen_unselected)
        }

        // The five colour buttons below (blue, black, red, yellow, white) follow one pattern:
        // leave erase mode, set the DrawView colour, show the eraser as unselected and show the
        // pen icon in that colour. For example, tapping red while erasing gives a red pen and the
        // red pen icon.
        val blueButton = findViewById<ImageView>(R.id.tactic_view_draw_menu_blue_btn)
        blueButton.setOnClickListener {
            findViewById<DrawView>(R.id.tactic_view_draw_view).setEraseMode(false)
            findViewById<DrawView>(R.id.tactic_view_draw_view).changeColor(Color.BLUE)

            findViewById<ImageView>(R.id.tactic_view_draw_menu_eraser_btn).setImageResource(R.drawable.ic_eraser_unselected)
            findViewById<ImageView>(R.id.tactic_view_draw_menu_pen_btn).setImageResource(R.drawable.ic_pen_select_blue)
        }

        val blackButton = findViewById<ImageView>(R.id.tactic_view_draw_menu_black_btn)
        blackButton.setOnClickListener {
            findViewById<DrawView>(R.id.tactic_view_draw_view).setEraseMode(false)
            findViewById<DrawView>(R.id.tactic_view_draw_view).changeColor(Color.BLACK)

            findViewById<ImageView>(R.id.tactic_view_draw_menu_eraser_btn).setImageResource(R.drawable.ic_eraser_unselected)
            findViewById<ImageView>(R.id.tactic_view_draw_menu_pen_btn).setImageResource(R.drawable.ic_pen_select_black)
        }

        val redButton = findViewById<ImageView>(R.id.tactic_view_draw_menu_red_btn)
        redButton.setOnClickListener {
            findViewById<DrawView>(R.id.tactic_view_draw_view).setEraseMode(false)
            findViewById<ImageView>(R.id.tactic_view_draw_menu_eraser_btn).setImageResource(R.drawable.ic_eraser_unselected)
            findViewById<DrawView>(R.id.tactic_view_draw_view).changeColor(Color.RED)
            findViewById<ImageView>(R.id.tactic_view_draw_menu_pen_btn).setImageResource(R.drawable.ic_pen_select_red)
        }

        val yellowButton = findViewById<ImageView>(R.id.tactic_view_draw_menu_yellow_btn)
        yellowButton.setOnClickListener {
            findViewById<DrawView>(R.id.tactic_view_draw_view).setEraseMode(false)
            findViewById<DrawView>(R.id.tactic_view_draw_view).changeColor(Color.YELLOW)
            findViewById<ImageView>(R.id.tactic_view_draw_menu_eraser_btn).setImageResource(R.drawable.ic_eraser_unselected)
            findViewById<ImageView>(R.id.tactic_view_draw_menu_pen_btn).setImageResource(R.drawable.ic_pen_select_yellow)
        }

        val whiteButton = findViewById<ImageView>(R.id.tactic_view_draw_menu_white_btn)
        whiteButton.setOnClickListener {
            findViewById<DrawView>(R.id.tactic_view_draw_view).setEraseMode(false)
            findViewById<ImageView>(R.id.tactic_view_draw_menu_eraser_btn).setImageResource(R.drawable.ic_eraser_unselected)
            findViewById<DrawView>(R.id.tactic_view_draw_view).changeColor(Color.WHITE)
            findViewById<ImageView>(R.id.tactic_view_draw_menu_pen_btn).setImageResource(R.drawable.ic_pen_select_white)
        }

        val resetButton = findViewById<Button>(R.id.tactic_view_draw_menu_reset_btn)
        // Reset only clears the DrawView; the menus, the current colour and erase mode are left as
        // they are.
        resetButton.setOnClickListener {
            findViewById<DrawView>(R.id.tactic_view_draw_view).clear()
        }

        findViewById<DrawView>(R.id.tactic_view_draw_view).isEnabled = false
        findViewById<RelativeLayout>(R.id.tactic_view_draw_menu_layout).visibility = View.GONE
    }

    private fun attachEvents() {
        val shareButton = findViewById<ImageButton>(R.id.tactic_view_share_btn)
        shareButton.setOnClickListener {
            // The main menu is hidden before the layout is handed to ScreenshotUtils.toGallery and
            // shown again right after that call returns, so the capture is meant to contain only
            // the court, players and drawing.
            findViewById<RelativeLayout>(R.id.tactic_view_main_menu_layout).visibility = View.GONE
            val screenShotPath = ScreenshotUtils.toGallery(findViewById(R.id.tactic_view_layout))
            findViewById<RelativeLayout>(R.id.tactic_view_main_menu_layout).visibility = View.VISIBLE
            // The dialog is shown after the capture; OK sends the returned path, parsed as a Uri,
            // as an image/png EXTRA_STREAM through the system chooser, while cancelling only
            // closes the dialog.
            AlertDialog.Builder(this)
                    .setTitle("Screenshot Saved.")
                    .setMessage("Share it?")
                    .setPositiveButton("OK") { _, _ ->
                        val share = Intent(Intent.ACTION_SEND)
                        share.type = "image/png"
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(screenShotPath))

                        startActivity(Intent.createChooser(share, "Share Image"))
                    }
                    .setCancelable(true)
                    .show()
        }

        val backBtn = findViewById<ImageButton>(R.id.tactic_view_back_btn)
        // The on-screen back button saves at once, without the confirmation that the system back
        // key shows in onBackPressed.
        backBtn.setOnClickListener { save() }
    }

    /**
     * Edits in the settings panel are staged in its widgets (selected states, title text, seek
     * bar) and reach tactic and the views only when confirm is pressed; closing the panel writes
     * nothing.
     */
    private fun attachSettingEvents() {
        val settingCloseBtn = findViewById<ImageButton>(R.id.tactic_view_setting_close_btn)
        settingCloseBtn.setOnClickListener {
            findViewById<LinearLayout>(R.id.tactic_view_setting_layout).visibility = View.GONE
        }
        val settingButton = findViewById<ImageButton>(R.id.tactic_view_setting_btn)

        // Each time the panel opens, the toggles and title are reloaded from tactic, but the size
        // seek bar is not, so it keeps its last position. tactic.formations.first() throws
        // NoSuchElementException when the tactic has no formations.
        settingButton.setOnClickListener {
            findViewById<LinearLayout>(R.id.tactic_view_setting_layout).visibility = View.VISIBLE

            findViewById<ImageButton>(R.id.tactic_view_setting_type_uniform_btn).isSelected = tactic.viewType == ViewType.UNIFORM
            findViewById<ImageButton>(R.id.tactic_view_setting_type_card_btn).isSelected = tactic.viewType == ViewType.CARD
            // "ground_1" is the full court and "ground_2" the half court; loadTactic resolves the
            // same strings as drawable names, so they must match drawable resource names.
            findViewById<ImageButton>(R.id.tactic_view_setting_court_full).isSelected = tactic.courtType == "ground_1"
            findViewById<ImageButton>(R.id.tactic_view_setting_court_half).isSelected = tactic.courtType == "ground_2"
            findViewById<LinearLayout>(R.id.tactic_view_setting_layout).bringToFront()
            findViewById<EditText>(R.id.tactic_view_setting_title_edit).setText(tactic.title)

            val uniformImageView = findViewById<ImageView>(R.id.tactic_view_setting_uniform_image)
            UniformUtils.setUniform(uniformImageView, tactic.formations.first().uniform);
        }

        // The court buttons and the type buttons below act as two radio pairs: each click only
        // moves the selection, and nothing is applied until confirm.
        findViewById<ImageButton>(R.id.tactic_view_setting_court_full).setOnClickListener {
            findViewById<ImageButton>(R.id.tactic_view_setting_court_full).isSelected = true
            findViewById<ImageButton>(R.id.tactic_view_setting_court_half).isSelected = false
        }

        findViewById<ImageButton>(R.id.tactic_view_setting_court_half).setOnClickListener {
            findViewById<ImageButton>(R.id.tactic_view_setting_court_full).isSelected = false
            findViewById<ImageButton>(R.id.tactic_view_setting_court_half).isSelected = true
        }

        findViewById<ImageButton>(R.id.tactic_view_setting_type_uniform_btn).setOnClickListener {
            findViewById<ImageButton>(R.id.tactic_view_setting_type_uniform_btn).isSelected = true
            findViewById<ImageButton>(R.id.tactic_view_setting_type_card_btn).isSelected = false
        }

        findViewById<ImageButton>(R.id.tactic_view_setting_type_card_btn).setOnClickListener {
            findViewById<ImageButton>(R.id.tactic_view_setting_type_uniform_btn).isSelected = false
            findViewById<ImageButton>(R.id.tactic_view_setting_type_card_btn).isSelected = true
        }

        val settingConfirmBtn = findViewById<Button>(R.id.tactic_view_setting_confirm_btn)
        settingConfirmBtn.setOnClickListener {
            // An empty title rejects the whole confirm and leaves the panel open with nothing
            // written; a title of only spaces has non-zero length and is accepted.
            if (findViewById<EditText>(R.id.tactic_view_setting_title_edit).text.length == 0) {
                Toast.makeText(this, "Please check input.", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            findViewById<LinearLayout>(R.id.tactic_view_setting_layout).visibility = View.GONE

            tactic.title = findViewById<EditText>(R.id.tactic_view_setting_title_edit).text.toString()

            // The view type is written to the tactic even with no location views left.
            tactic.viewType = if (findViewById<ImageButton>(R.id.tactic_view_setting_type_uniform_btn).isSelected) ViewType.UNIFORM else ViewType.CARD
            // The same uniform/card layout toggle that loadTactic applies when the views are first
            // built.
            locationViews.forEach { lv ->
                if (findViewById<ImageButton>(R.id.tactic_view_setting_type_uniform_btn).isSelected) {
                    lv.findViewById<RelativeLayout>(R.id.view_location_card_type_layout).visibility = View.GONE
                    lv.findViewById<RelativeLayout>(R.id.view_location_uniform_type_layout).visibility = View.VISIBLE
                } else {
                    lv.findViewById<RelativeLayout>(R.id.view_location_card_type_layout).visibility = View.VISIBLE
                    lv.findViewById<RelativeLayout>(R.id.view_location_uniform_type_layout).visibility = View.GONE
                }
            }

            // The stored scale is the raw seek bar progress, and views are scaled by progress /
            // 50f: progress 50 gives 1.0 (natural size), 25 gives 0.5 and 75 gives 1.5.
            tactic.scale = findViewById<SeekBar>(R.id.tactic_view_setting_size_seek).progress
            locationViews.forEach { view ->
                view.scaleX = findViewById<SeekBar>(R.id.tactic_view_setting_size_seek).progress / 50f
                view.scaleY = findViewById<SeekBar>(R.id.tactic_view_setting_size_seek).progress / 50f
            }

            // The full court is stored only when its button is selected; otherwise the half court
            // is stored, including when neither button was selected because tactic.courtType
            // matched neither string when the panel opened.
            if (findViewById<ImageButton>(R.id.tactic_view_setting_court_full).isSelected) {
                tactic.courtType = "ground_1"
                findViewById<ImageView>(R.id.tactic_view_ground_image).setImageResource(R.drawable.ground_1)
            } else {
                tactic.courtType = "ground_2"
                findViewById<ImageView>(R.id.tactic_view_ground_image).setImageResource(R.drawable.ground_2)
            }
        }

        // This replaces the close listener set at the top of attachSettingEvents, with the same
        // effect.
        findViewById<ImageButton>(R.id.tactic_view_setting_close_btn).setOnClickListener {
            findViewById<LinearLayout>(R.id.tactic_view_setting_layout).visibility = View.GONE
        }

        // Moving the seek bar previews the scale on the settings uniform image alone, using the
        // same progress / 50f rule; the location views change only on confirm.
        findViewById<SeekBar>(R.id.tactic_view_setting_size_seek).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                findViewById<ImageView>(R.id.tactic_view_setting_uniform_image).scaleX = findViewById<SeekBar>(R.id.tactic_view_setting_size_seek).progress / 50f
                findViewById<ImageView>(R.id.tactic_view_setting_uniform_image).scaleY = findViewById<SeekBar>(R.id.tactic_view_setting_size_seek).progress / 50f
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }

        })
    }

    /**
     * A missing tacticId extra yields the -1 default, and the activity then finishes without
     * loading anything.
     */
    private fun loadTactic() {
        val id = intent.getLongExtra("tacticId", -1L)
        if (id == -1L) {
            finish()
        } else {
            // The DAO calls run directly on the calling thread, here inside onCreate.
            tactic = AppDatabase.instance.tacticDao().get(id)
            // Builds a map of the current team's players keyed by id; a location whose playerId is
            // not in the map gets a null player.
            val players = AppDatabase.instance.playerDao().getList(DataManager.instance.teamId).associateBy({ it.id }, { it })

            // courtType is resolved by name to a drawable in this app's own package; getIdentifier
            // returns 0 when no drawable has that name.
            val myContext = App.instance.createPackageContext(App.instance.packageName, 0)
            val res = myContext.resources
            val resId = res.getIdentifier(tactic.courtType, "drawable", App.instance.packageName)

            findViewById<ImageView>(R.id.tactic_view_ground_image).setImageResource(resId)
            // Setting the seek bar to the stored scale means a confirm without touching it
            // rewrites the same scale.
            findViewById<SeekBar>(R.id.tactic_view_setting_size_seek).progress = tactic.scale

            // Players are attached before any LocationView is built, since each view is
            // constructed from its location.
            tactic.formations.forEach { formation ->
                formation.locations.forEach { location ->
                    location.player = players[location.playerId]
                }
            }

            // Each LocationView receives the parent layout, its location and its formation's
            // uniform, and is added both to locationViews and to the layout.
            tactic.formations.forEach { formation ->
                formation.locations.forEach { location ->
                    val view = LocationView(this, findViewById(R.id.tactic_view_layout), location, formation.uniform)
                    locationViews.add(view)
                    findViewById<RelativeLayout>(R.id.tactic_view_layout).addView(view)
                }
            }

            // Applies the stored scale and view type with the same rules that the settings confirm
            // handler uses.
            locationViews.forEach { view ->
                view.scaleX = tactic.scale / 50f
                view.scaleY = tactic.scale / 50f

                if (tactic.viewType == ViewType.UNIFORM) {
                    view.findViewById<RelativeLayout>(R.id.view_location_card_type_layout).visibility = View.GONE
                    view.findViewById<RelativeLayout>(R.id.view_location_uniform_type_layout).visibility = View.VISIBLE
                } else {
                    view.findViewById<RelativeLayout>(R.id.view_location_card_type_layout).visibility = View.VISIBLE
                    view.findViewById<RelativeLayout>(R.id.view_location_uniform_type_layout).visibility = View.GONE
                }
            }
        }

        // Loading the saved drawing waits for a global layout pass, so the DrawView has been laid
        // out first; the listener removes itself so the file is loaded only once.
        findViewById<DrawView>(R.id.tactic_view_draw_view).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<DrawView>(R.id.tactic_view_draw_view).viewTreeObserver.removeOnGlobalLayoutListener(this)
                DrawFileUtils.setDrawFile(findViewById<DrawView>(R.id.tactic_view_draw_view), tactic.drawFileId)
            }

        })
    }

    /**
     * The main menu is hidden so the screenshot leaves it out; it is not shown again because
     * finish() follows.
     */
    private fun save() {
        findViewById<RelativeLayout>(R.id.tactic_view_main_menu_layout).visibility = View.GONE

        // Both utilities are given tactic before the insert, so any field they set on it is
        // included in the stored row.
        ScreenshotUtils.saveScreenshot(tactic, findViewById(R.id.tactic_view_layout))
        DrawFileUtils.saveDrawFile(findViewById(R.id.tactic_view_draw_view), tactic)

        tactic.modifyTime = Date()
        AppDatabase.instance.tacticDao().insert(tactic)
        // The DataChange event lets subscribers reload tactic data once the insert has run.
        RxBus.publish(RxEvent.DataChange())
        finish()
    }

    /**
     * super.onBackPressed is never called, so the back key never closes the screen directly: OK
     * saves and finishes, Cancel finishes without saving, and dismissing the dialog stays on this
     * screen.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
                .setMessage("Save tactic?")
                .setPositiveButton("Ok") { dialog, which ->
                    save()
                }
                .setNegativeButton("Cancel") { dialog, which ->
                    finish()
                }
                .setCancelable(true)
                .show()
    }
}
