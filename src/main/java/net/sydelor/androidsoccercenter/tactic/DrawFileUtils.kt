/*
 * Keeps a tactic's drawing as a PNG in a per-team draw folder under the app's files directory.
 * saveDrawFile writes the DrawView bitmap through saveImage, deletes the old file and stores the
 * new name in the tactic's drawFileId. setDrawFile and delete later resolve that name through
 * getFilePath, using the current teamId.
 */
package net.sydelor.androidsoccercenter.tactic

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.main.App

class DrawFileUtils {
    companion object {

        private fun getFilePath(id: String): String
            = App.instance.filesDir.toString() + "/${DataManager.instance.teamId}/draw/$id"

        fun delete(id: String) {
            val file = File(getFilePath(id))
            file.delete()
        }

        fun setDrawFile(view: DrawView, id: String) {
            // An empty id means there is no drawing, so the view's bitmap is cleared instead of
            // decoding a path.
            if(id.isNotEmpty()) {
                view.mBitmap = BitmapFactory.decodeFile(getFilePath(id))
            } else {
                view.mBitmap = null
            }
        }

        private fun saveImage(bitmap: Bitmap?, id: Long): String {
            bitmap?.let {
                val bytes = ByteArrayOutputStream()
                // Every drawing is rescaled to a fixed 640x960 before encoding, whatever its
                // original size.
                Bitmap.createScaledBitmap(it, 640, 960, true).compress(
                    Bitmap.CompressFormat.PNG, 90, bytes)

                val drawDirectory = File(App.instance.filesDir, "/${DataManager.instance.teamId}/draw")
                if (!drawDirectory.exists()) {
                    drawDirectory.mkdirs()
                }

                try {
                    // The timestamp gives each save a new name, for example id 7 becomes
                    // 7_<millis>.png, so the previous file has to be removed separately.
                    val filename = "${id}_${Date().time}.png"

                    val f = File(drawDirectory, filename)
                    f.createNewFile()
                    FileOutputStream(f).use { fo ->
                        fo.write(bytes.toByteArray())
                    }
                    return filename
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // An empty name means either the bitmap was null or the write failed.
            return ""
        }

        /**
         * The new image is written before the previous file is deleted; a failed write keeps the
         * old drawing and its drawFileId.
         */
        fun saveDrawFile(view: DrawView, tactic: Tactic) {
            val filename = saveImage(view.mBitmap, tactic.id)
            if (filename.isEmpty() && view.mBitmap != null) return
            val file = File(getFilePath(tactic.drawFileId))
            // With a null bitmap the old file is still deleted and drawFileId becomes empty, which
            // clears the drawing.
            file.delete()

            tactic.drawFileId = filename
        }

    }
}
