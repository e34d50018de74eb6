/*
 * Shows one stored player for editing and writes the edits back to the database. onCreate wires
 * the listeners first, then loadPlayer reads the player whose id came in the intent and fills the
 * views. From then on the views, not the player object, hold the edited values. Each seek bar
 * mirrors its progress into a paired text view, the position popup writes a menu title into the
 * position text, and a gallery pick replaces the shown photo. save reads those views back into
 * player, stores it, announces a data change on RxBus and closes.
 */
package net.sydelor.androidsoccercenter.player

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.PopupMenu

import java.io.IOException

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.common.BaseInputActivity
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.AppDatabase

class PlayerDetailActivity : BaseInputActivity() {
    /**
     * Request code passed to startActivityForResult, so onActivityResult can tell the gallery pick
     * apart from other results.
     */
    private val PLAYER_PHOTO_EDIT = 1

    /**
     * Assigned only in loadPlayer; save and the back dialog rely on it having been loaded.
     */
    lateinit var player: Player

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_detail)
        // Listeners are attached before loadPlayer sets the seek bar progress, so those
        // programmatic changes also run onProgressChanged and rewrite the same number into each
        // text view.
        attachButtonEvents()
        loadPlayer()
    }

    private fun attachButtonEvents() {
        val closeButton = findViewById<ImageButton>(R.id.player_detail_close_btn)
        closeButton.setOnClickListener {
            finish()
        }
        val confirmButton = findViewById<Button>(R.id.player_detail_confirm_btn)
        confirmButton.setOnClickListener {
            save()
        }

        val positionButton: LinearLayout = findViewById(R.id.player_detail_position_btn)
        positionButton.setOnClickListener { showPopupMenu(it) }

        val speSeekBar: AppCompatSeekBar = findViewById(R.id.player_detail_spe_seek)
        val speTextView: TextView = findViewById(R.id.player_detail_spe_text)
        attachSeekBarEvents(speSeekBar, speTextView)

        val shoSeekBar: AppCompatSeekBar = findViewById(R.id.player_detail_sho_seek)
        val shoTextView: TextView = findViewById(R.id.player_detail_sho_text)
        attachSeekBarEvents(shoSeekBar, shoTextView)

        val pasSeekBar: AppCompatSeekBar = findViewById(R.id.player_detail_pas_seek)
        val pasTextView: TextView = findViewById(R.id.player_detail_pas_text)
        attachSeekBarEvents(pasSeekBar, pasTextView)

        val defSeekBar: AppCompatSeekBar = findViewById(R.id.player_detail_def_seek)
        val defTextView: TextView = findViewById(R.id.player_detail_def_text)
        attachSeekBarEvents(defSeekBar, defTextView)

        val driSeekBar: AppCompatSeekBar = findViewById(R.id.player_detail_dri_seek)
        val driTextView: TextView = findViewById(R.id.player_detail_dri_text)
        attachSeekBarEvents(driSeekBar, driTextView)

        val phySeekBar: AppCompatSeekBar = findViewById(R.id.player_detail_phy_seek)
        val phyTextView: TextView = findViewById(R.id.player_detail_phy_text)
        attachSeekBarEvents(phySeekBar, phyTextView)

        val photoButton: RelativeLayout = findViewById(R.id.player_detail_photo_btn)
        photoButton.setOnClickListener { choosePhotoFromGallery() }
    }

    /**
     * Keeps the text view equal to the bar's progress for both user drags and programmatic
     * changes, because save parses the text view, not the bar. For example, dragging to 73 shows
     * "73", and save stores 73.
     */
    private fun attachSeekBarEvents(seekBar: SeekBar, textView: TextView) {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                textView.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }

    private fun showPopupMenu(view: View) {
        val popupMenu = PopupMenu(this, view)
        popupMenu.menuInflater.inflate(R.menu.floating_position, popupMenu.menu)
        // The chosen item's title becomes the position text, which save later passes to
        // Position.valueOf, so each title in the menu must spell a Position constant name exactly
        // or save throws.
        popupMenu.setOnMenuItemClickListener { item ->
            val positionTextView = findViewById<TextView>(R.id.player_detail_position_text)
            positionTextView.text = item.title
            true
        }
        popupMenu.show()
    }

    private fun choosePhotoFromGallery() {
        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        // The picked image comes back through onActivityResult under PLAYER_PHOTO_EDIT.
        startActivityForResult(galleryIntent, PLAYER_PHOTO_EDIT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick normally delivers null data, which this check skips, leaving the photo
        // as it was.
        if (requestCode == PLAYER_PHOTO_EDIT && data != null) {
            val contentURI = data.data
            if (contentURI != null) {
                val selectedImage = try {
                    MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)
                } catch (e: IOException) {
                    // An image that can't be opened or decoded leaves the shown photo unchanged.
                    e.printStackTrace()
                    return
                }
                val photoImageView = findViewById<ImageView>(R.id.player_detail_photo_img)
                // Only the view changes here; this ImageView is what save later hands to
                // PhotoUtils.savePhoto.
                photoImageView.setImageBitmap(selectedImage)
            }
        }
    }

    private fun save() {
        val photoImg = findViewById<ImageView>(R.id.player_detail_photo_img)
        PhotoUtils.savePhoto(player, photoImg)

        // toInt does not meet non-digit text here, because these texts are only written from Int
        // values in loadPlayer and onProgressChanged.
        player.stat.speed = findViewById<TextView>(R.id.player_detail_spe_text).text.toString().toInt()
        player.stat.physical = findViewById<TextView>(R.id.player_detail_phy_text).text.toString().toInt()
        player.stat.pass = findViewById<TextView>(R.id.player_detail_pas_text).text.toString().toInt()
        player.stat.shoot = findViewById<TextView>(R.id.player_detail_sho_text).text.toString().toInt()
        player.stat.dribble = findViewById<TextView>(R.id.player_detail_dri_text).text.toString().toInt()
        player.stat.defense = findViewById<TextView>(R.id.player_detail_def_text).text.toString().toInt()

        player.position = Position.valueOf(findViewById<TextView>(R.id.player_detail_position_text).text.toString())

        // Name and number are stored as typed, including empty strings.
        player.name = findViewById<EditText>(R.id.player_detail_name_edit).text.toString()
        player.number = findViewById<EditText>(R.id.player_detail_number_edit).text.toString()

        val dao = AppDatabase.instance.playerDao()
        // The instance passed to insert is the same one fetched by get(playerId) in loadPlayer,
        // now carrying the edited fields.
        dao.insert(player)
        // Published after insert so subscribers learn that stored data changed.
        RxBus.publish(RxEvent.DataChange())
        finish()
    }


    private fun loadPlayer() {

        // -1 is the default when the extra is missing; the activity then finishes without
        // assigning player or filling any view.
        val playerId = intent.getLongExtra("playerId", -1)
        if (playerId == -1L) {
            this.finish()
            return
        }
        player = AppDatabase.instance.playerDao().get(playerId)

        findViewById<TextView>(R.id.player_detail_spe_text).text = player.stat.speed.toString()
        findViewById<TextView>(R.id.player_detail_phy_text).text = player.stat.physical.toString()
        findViewById<TextView>(R.id.player_detail_pas_text).text = player.stat.pass.toString()
        findViewById<TextView>(R.id.player_detail_sho_text).text = player.stat.shoot.toString()
        findViewById<TextView>(R.id.player_detail_dri_text).text = player.stat.dribble.toString()
        findViewById<TextView>(R.id.player_detail_def_text).text = player.stat.defense.toString()

        // setProgress clamps to the bar's range and notifies the listener only when the value
        // changes. A stat outside the range therefore shows up, and is later saved, as the clamped
        // value: with a maximum of 99, a stat of 120 becomes 99.
        findViewById<AppCompatSeekBar>(R.id.player_detail_spe_seek).progress = player.stat.speed
        findViewById<AppCompatSeekBar>(R.id.player_detail_phy_seek).progress = player.stat.physical
        findViewById<AppCompatSeekBar>(R.id.player_detail_pas_seek).progress = player.stat.pass
        findViewById<AppCompatSeekBar>(R.id.player_detail_sho_seek).progress = player.stat.shoot
        findViewById<AppCompatSeekBar>(R.id.player_detail_dri_seek).progress = player.stat.dribble
        findViewById<AppCompatSeekBar>(R.id.player_detail_def_seek).progress = player.stat.defense

        findViewById<EditText>(R.id.player_detail_name_edit).setText(player.name)
        findViewById<EditText>(R.id.player_detail_number_edit).setText(player.number)
        // Writing the enum name keeps the value in the form that Position.valueOf in save reads
        // back.
        findViewById<TextView>(R.id.player_detail_position_text).text = player.position.name

        PhotoUtils.setPhoto(findViewById<ImageView>(R.id.player_detail_photo_img), player.photoId)
    }


    /**
     * Replaces the default back behaviour: Ok saves and finishes, Cancel finishes without saving,
     * and dismissing the dialog any other way keeps the editor open.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setMessage("Save player?")
            .setPositiveButton("Ok") { _, _ ->
                save()
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                finish()
            }
            .setCancelable(true)
            .show()
    }
}
