/*
 * Turns a view's drawn content into PNG files: small private per-team screenshots for tactics, or
 * a larger copy in a shared external folder for the gallery. capture reads the view's drawing
 * cache into a bitmap, saveImage and toGallery scale and compress it, and saveScreenshot records
 * the resulting file name in Tactic.screenshotId. setScreenshot and delete later rebuild the full
 * path from that name plus DataManager.instance.teamId, so the team id must match the one in use
 * when the file was written.
 */
package net.sydelor.androidsoccercenter.tactic

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.main.App

class ScreenshotUtils {

    companion object {
        /**
         * Maps a stored screenshot name to filesDir/<teamId>/screenshot/<id>, the same directory
         * saveImage writes into.
         */
        private fun getFilePath(id: String): String {
            return App.instance.filesDir.toString() + "/" +
                    DataManager.instance.teamId + "/" +
                    "screenshot/" +
                    id
        }

        fun delete(id: String) {
            File(getFilePath(id)).delete()
        }

        fun setScreenshot(view: ImageView, id: String) {
            // An empty id means no screenshot was saved, so a placeholder drawable is shown
            // instead.
            if (id.isNotEmpty()) {
                view.setImageURI(Uri.parse(getFilePath(id)))
            } else {
                view.setImageResource(R.drawable.ground_1)
            }
            view.setBackgroundResource(R.drawable.background_tactic_round)
            // Clips the image to the outline of the background set just above.
            view.clipToOutline = true
        }

        private fun saveImage(bitmap: Bitmap, id: Long): String {
            val bytes = ByteArrayOutputStream()
            // Scaled to a fixed 200x320 whatever the source aspect ratio; PNG is lossless, so the
            // quality value 90 has no effect.
            val bm = Bitmap.createScaledBitmap(bitmap, 200, 320, true)
            bm.compress(Bitmap.CompressFormat.PNG, 90, bytes)
            val filePath = File(
                App.instance.filesDir,
                "/" + DataManager.instance.teamId + "/" + "screenshot")

            if (!filePath.exists()) {
                filePath.mkdirs()
            }

            var fileName = ""
            try {
                // Names join the tactic id and the current time in milliseconds, e.g. id 7 gives
                // 7_<millis>.png, so repeated saves for one tactic normally get distinct names.
                fileName = "${id}_${(Date()).time}.png"
                val file = File(filePath, fileName)
                file.createNewFile()
                FileOutputStream(file).use { outputStream ->
                    outputStream.write(bytes.toByteArray())
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // An empty name signals failure to callers.
                fileName = ""
            }

            return fileName
        }

        fun saveScreenshot(tactic: Tactic, layout: View) {
            val old = tactic.screenshotId

            val capture = capture(layout)
            // The new file is written before the old one is removed; a failed write keeps the
            // previous screenshot and its screenshotId.
            val fileName = saveImage(capture, tactic.id).ifEmpty { return }

            File(getFilePath(old)).delete()

            // Only the in-memory tactic changes here; storing it is left to the caller.
            tactic.screenshotId = fileName
        }

        fun toGallery(layout: View): String {
            val capture = capture(layout)
            val bytes = ByteArrayOutputStream()
            // The gallery copy uses a larger fixed 640x960 size and is named by team id and time
            // rather than tactic id.
            val bm = Bitmap.createScaledBitmap(capture, 640, 960, true)
            bm.compress(Bitmap.CompressFormat.PNG, 90, bytes)
            val filePath = File(Environment.getExternalStorageDirectory(), "/soccerboard")

            if (!filePath.exists()) {
                filePath.mkdirs()
            }

            var fileName = ""
            try {
                val file = File(
                    filePath,
                    "${DataManager.instance.teamId}_${(Date()).time}.png")

                file.createNewFile()
                FileOutputStream(file).use { outputStream ->
                    outputStream.write(bytes.toByteArray())
                }
                // Asks the media scanner to index the new file so it shows up in gallery apps.
                MediaScannerConnection.scanFile(
                    App.instance,
                    arrayOf(file.absolutePath),
                    null,
                    null
                )

                // On IOException this line is skipped, so an empty string is returned instead of a
                // path.
                fileName = file.absolutePath
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return fileName
        }

        private fun capture(v: View): Bitmap {
            v.setDrawingCacheEnabled(true)
            v.buildDrawingCache(true)
            val b = Bitmap.createBitmap(v.drawingCache)
            v.setDrawingCacheEnabled(false)
            return b
        }
    }
}
