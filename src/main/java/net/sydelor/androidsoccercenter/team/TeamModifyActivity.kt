/*
 * Lets the user create or edit one team. onCreate wires the buttons, then loads the team named by
 * the "teamId" extra, or a blank Team, into the name, logo and uniform views. Picked logos and
 * uniforms come back through onActivityResult. save checks the name, stores the row and logo,
 * marks the team as DataManager's current team and closes.
 */
package net.sydelor.androidsoccercenter.team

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
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import kotlin.random.Random
import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.backup.BackupManager
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.uniform.UniformSelectActivity
import net.sydelor.androidsoccercenter.uniform.UniformUtils

class TeamModifyActivity : AppCompatActivity() {
    /**
     * Set by loadTeam in onCreate; the click handlers and onActivityResult read it, so they depend
     * on loadTeam having run first.
     */
    lateinit var team:Team

    companion object {
        /**
         * Request codes that onActivityResult uses to tell a gallery pick from a uniform pick.
         */
        private const val LOGO_EDIT = 1
        private const val UNIFORM_EDIT = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_modify)

        attachButtonEvents()
        loadTeam()
    }

    private fun attachButtonEvents() {
        // Removes the team through BackupManager and closes without saving; loadTeam shows this
        // button only for a stored team.
        findViewById<Button>(R.id.team_modify_delete_btn).setOnClickListener {
            Toast.makeText(this, "Team deleted.", Toast.LENGTH_LONG).show()
            BackupManager.instance.deleteTeam(team.id)
            finish()
        }
        findViewById<ImageButton>(R.id.team_modify_close_btn).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.team_modify_done_btn).setOnClickListener {
            save()
        }
        findViewById<RelativeLayout>(R.id.team_modify_logo_btn).setOnClickListener {
            choosePhotoFromGallery()
        }
        findViewById<LinearLayout>(R.id.team_modify_uniform_btn).setOnClickListener {
            chooseUniform()
        }
    }

    private fun save() {
        // An empty name stops the save and keeps the screen open, so onBackPressed's Ok also
        // leaves the user here.
        if (findViewById<EditText>(R.id.team_modify_name_edit)
                .text.isEmpty()) {
            Toast.makeText(this, "Please check input.", Toast.LENGTH_LONG).show()
        } else {
            team.name = findViewById<EditText>(R.id.team_modify_name_edit)
                .text.toString()
            if (team.teamKey.isEmpty()) {
                // A key is made only when the team has none: 8 characters, each drawn from these
                // 62 letters and digits, e.g. index 0 gives 'a' and index 61 gives '9'.
                val charPool = ('a'..'z') + ('A'..'Z') + ('0'..'9')
                val randomString = (1..8)
                    .map { Random.nextInt(0, charPool.size) }
                    .map { charPool[it] }
                    .joinToString("")
                team.teamKey = randomString
            }
            // The logo is kept in the team's own folder, so a new team is inserted first to get
            // its id, and the new photoId is stored with the row below.
            team.id = AppDatabase.instance.teamDao().insert(team)
            LogoUtils.saveLogo(team, findViewById(R.id.team_modify_logo_img))
            // The second insert replaces the row under its now-known id, so the new photoId is
            // stored; it returns that same id, which becomes DataManager's current team.
            val teamId = AppDatabase.instance.teamDao().insert(team)
            DataManager.instance.teamId = teamId
            finish()
        }
    }

    private fun chooseUniform() {
        val intent = Intent(this@TeamModifyActivity,
            UniformSelectActivity::class.java)
        startActivityForResult(intent, UNIFORM_EDIT)
    }

    private fun loadTeam() {
        // -1 marks a missing extra, which means a new team; otherwise the stored team is fetched
        // by id.
        val intentId = intent.getLongExtra("teamId", -1)
        team = if (intentId != -1L) {
            AppDatabase.instance.teamDao().get(intentId)
        } else {
            Team()
        }
        val id = DataManager.instance.teamId
        // Delete is offered only for an existing team that is not DataManager's current one, e.g.
        // editing team 5 while team 3 is current shows it.
        if (id != team.id && intentId != -1L) {
            findViewById<Button>(R.id.team_modify_delete_btn)
                .visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.team_modify_delete_btn)
                .visibility = View.GONE
        }
        UniformUtils.setUniform(findViewById(R.id.team_modify_uniform_img),
            team.uniform)
        LogoUtils.setLogo(findViewById(R.id.team_modify_logo_img),
            team.id, team.photoId)
        findViewById<EditText>(R.id.team_modify_name_edit)
            .setText(team.name)
    }

    private fun choosePhotoFromGallery() {
        // Create intent to open Image applications like Gallery, Google Photos
        val galleryIntent = Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Start the Intent
        startActivityForResult(galleryIntent, LOGO_EDIT)
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LOGO_EDIT) {
            if (data != null) {
                val contentURI = data.data
                if (contentURI != null) {
                    val selectedImageBitmap = try {
                        MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)
                    } catch (e: IOException) {
                        // An image that can't be opened or decoded leaves the shown logo unchanged.
                        e.printStackTrace()
                        return
                    }
                    // The bitmap is only shown here; save later reads it back from this view
                    // through LogoUtils.saveLogo and writes it to disk.
                    findViewById<ImageView>(R.id.team_modify_logo_img)
                        .setImageBitmap(selectedImageBitmap)
                }
            }
        } else if (requestCode == UNIFORM_EDIT) {
            if (data != null) {
                // The uniform is set on team right away but reaches the database only when save
                // runs.
                val uniform = data.getStringExtra("uniform")!!
                team.uniform = uniform
                UniformUtils.setUniform(
                    findViewById(R.id.team_modify_uniform_img), uniform)
            }
        }
    }

    override fun onBackPressed() {
        // Back asks whether to save: Ok runs save, Cancel closes without saving, and dismissing
        // the dialog keeps the screen open.
        AlertDialog.Builder(this)
            .setMessage("Save team?")
            .setPositiveButton("Ok") { _, _ ->
                save()
            }
            .setNegativeButton("Cancel") { _, _ ->
                finish()
            }.setCancelable(true).show()
    }
}
