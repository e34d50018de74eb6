/*
 * Uploads the current team as a backup, lists the recorded backups, and restores a team from a
 * typed share code. onCreate wires the three buttons and fills the list from BackupManager.
 * backup() and restore() each wrap a blocking execute() call in a Single that runs on an io thread
 * and reports back on the main thread through mainThread. Each subscription is kept in
 * disposables, which onDestroy disposes, so no callback reaches a destroyed activity.
 */
package net.sydelor.androidsoccercenter.backup

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.FileNotFoundException
import java.io.IOException

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.api.ApiClient
import net.sydelor.androidsoccercenter.common.BaseInputActivity
import net.sydelor.androidsoccercenter.database.DataManager

/**
 * Backs the current team up under its share code (its teamKey), lists the backups of the last
 * seven days, and restores a team from a share code as a new current team. Network and file work
 * run on an io thread; the screen is updated on the main thread.
 */
class BackupActivity : BaseInputActivity() {

    /**
     * Holds the upload and restore subscriptions so onDestroy can cancel both together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Scheduler backed by the activity's main executor, so subscribe callbacks may touch views. It
     * is lazy, so it is built on first use.
     */
    private val mainThread by lazy { Schedulers.from(ContextCompat.getMainExecutor(this)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup)

        attachButtonEvents()
        loadBackupInfo()
    }

    private fun attachButtonEvents() {
        findViewById<ImageButton>(R.id.backup_close_btn).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.backup_upload_btn).setOnClickListener {
            backup()
        }
        findViewById<Button>(R.id.backup_restore_btn).setOnClickListener {
            restore()
        }
    }

    private fun loadBackupInfo() {
        val layout = findViewById<LinearLayout>(R.id.backup_info_layout)
        // Clearing first lets this run again after each backup without showing any entry twice.
        layout.removeAllViews()
        BackupManager.instance.getBackupInfo().forEach {
            layout.addView(BackupInfoView(this, it))
        }
    }

    private fun backup() {
        // Read once on the main thread and reused on success, so the code that is listed is the
        // code that was uploaded.
        val shareCode = DataManager.instance.team.teamKey
        disposables.add(Single.fromCallable {
            val response = ApiClient.Factory.create().upload(
                BackupManager.instance.generateShareCode(shareCode),
                BackupManager.instance.generateFileParams()
            ).execute()
            // A non-success status becomes an exception, so it reaches the failure toast instead
            // of recording a backup. A network IOException from execute() takes the same path.
            if (!response.isSuccessful) {
                throw IOException("Backup answered ${response.code()}")
            }
        }.subscribeOn(Schedulers.io()).observeOn(mainThread).subscribe({
            // Runs only after a successful upload. The list is rebuilt from BackupManager, so the
            // new entry appears there.
            BackupManager.instance.addBackupInfo(shareCode)
            loadBackupInfo()
        }, {
            Toast.makeText(this, "Backup failed. Retry later.", Toast.LENGTH_LONG).show()
        }))
    }

    private fun restore() {
        val shareCode = findViewById<EditText>(R.id.backup_share_code_edit).text.toString()
        // An empty code is rejected before any network call. No trimming is done, so a code of
        // only spaces passes this check.
        if (shareCode.isEmpty()) {
            Toast.makeText(this, "Please check input.", Toast.LENGTH_LONG).show()
            return
        }
        disposables.add(Single.fromCallable {
            // An unknown share code answers 404, which gives no body.
            val body = ApiClient.Factory.create().download(shareCode).execute().body()
                ?: throw FileNotFoundException(shareCode)
            // Runs on the io thread. Its result becomes the new current team id. Any exception
            // thrown here or above ends in the failure toast, and DataManager's team is left
            // unchanged.
            BackupManager.instance.processFile(body)
        }.subscribeOn(Schedulers.io()).observeOn(mainThread).subscribe({ teamId ->
            DataManager.instance.teamId = teamId
            finish()
        }, {
            Toast.makeText(this, "Restore failed. Check the share code.", Toast.LENGTH_LONG).show()
        }))
    }

    override fun onDestroy() {
        // Disposing before super stops pending callbacks from acting on views that are being torn
        // down.
        disposables.dispose()
        super.onDestroy()
    }
}
