/*
 * Keeps player photos as PNG files under filesDir/<teamId>/photo, with Player.photoId holding only
 * the file name. savePhoto scales the image view's bitmap and writes it through saveImage.
 * setPhoto loads the file, or shows a placeholder, and delete removes a file. Every path is built
 * from DataManager's current teamId at call time, so a file is found only while the same team is
 * active.
 */
package net.sydelor.androidsoccercenter.player

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.net.Uri
import android.widget.ImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.database.DataManager
import net.sydelor.androidsoccercenter.main.App

class PhotoUtils {

    companion object {
        /**
         * Example: teamId 3 and id "7_1000.png" give "<filesDir>/3/photo/7_1000.png".
         */
        private fun getFilePath(id: String): String {
            return "${App.instance.filesDir}/${DataManager.instance.teamId}/photo/$id"
        }

        fun delete(id: String) {
            File(getFilePath(id)).delete()
        }

        fun setPhoto(view: ImageView, id: String) {
            if (id.isEmpty()) {
                view.setImageResource(R.drawable.img_profile)
            } else {
                view.setImageURI(Uri.parse(getFilePath(id)))
            }
            // An oval background combined with clipping to the outline crops the picture to a
            // circle.
            view.background = ShapeDrawable(OvalShape())
            view.setClipToOutline(true)
        }

        /**
         * Saves the new photo first and deletes the previous file only after a bitmap was found
         * and written, so a non-bitmap drawable or a failed write leaves the old photo in place.
         */
        fun savePhoto(player: Player, imageView: ImageView) {
            val deletePath = player.photoId

            (imageView.drawable as? BitmapDrawable)?.bitmap?.let {
                // When saveImage fails, it returns an empty name, and ifEmpty returns from
                // savePhoto, so photoId keeps its old value.
                player.photoId = saveImage(it, player.id).ifEmpty { return }
                File(getFilePath(deletePath)).delete()
            }
        }

        private fun saveImage(bitmap: Bitmap, id: Long): String {
            val bytes =
                ByteArrayOutputStream().apply {
                    bitmap.let {
                        // Every photo is stretched to 120x120 without keeping its aspect ratio.
                        // The quality value has no effect, because PNG is lossless.
                        val resized = Bitmap.createScaledBitmap(it, 120, 120, true)
                        resized.compress(Bitmap.CompressFormat.PNG, 90, this)
                    }
                }
            val folder = File(App.instance.filesDir, "/${DataManager.instance.teamId}/photo")
            // mkdirs also creates the team folder when it is missing.
            if (!folder.exists()) {
                folder.mkdirs()
            }

            return try {
                // The millisecond timestamp gives each save a new name, so the new file never
                // overwrites the old one before it is deleted.
                val filename = "${id}_${Date().time}.png"
                val file = File(folder, filename)
                file.createNewFile()
                FileOutputStream(file).use {
                    it.write(bytes.toByteArray())
                }
                filename
            } catch (e: IOException) {
                e.printStackTrace()
                ""
            }
        }
    }
}
