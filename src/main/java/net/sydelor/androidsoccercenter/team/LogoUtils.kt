package net.sydelor.androidsoccercenter.team

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.main.App

class LogoUtils {
    companion object {
        // Each team's logo lies in that team's own folder.
        private fun getFilePath(teamId: Long, id: String):String {
            return "${App.instance.filesDir}/$teamId/logo/$id"
        }

        fun setLogo(view: ImageView, teamId: Long, id: String) {
            // An empty photoId means no stored logo, so the bundled default image is shown.
            if (id.isNotEmpty())
                view.setImageURI(Uri.parse(getFilePath(teamId, id)))
            else view.setImageResource(R.drawable.img_logo)
        }

        fun saveLogo(team: Team, imageView: ImageView) {
            val id = team.photoId
            // Only a BitmapDrawable is saved; any other drawable leaves photoId as it was.
            when (val bitmap = imageView.drawable) {
                is BitmapDrawable -> {
                    bitmap.bitmap?.let { bm ->
                        // A failed write keeps the old logo. The old file is removed only after
                        // the new one is written and photoId points at it.
                        team.photoId = saveImage(bm, team.id).ifEmpty { return }
                        val oldFile = File(getFilePath(team.id, id))
                        oldFile.delete()
                    }
                }
            }
        }

        private fun saveImage(bitmap:Bitmap, id:Long):String {
            val bytes = ByteArrayOutputStream()
            // The image is scaled to exactly 120x120 whatever its shape, and PNG is lossless, so
            // the 90 quality hint has no effect.
            Bitmap.createScaledBitmap(bitmap, 120, 120, true)
                .compress(Bitmap.CompressFormat.PNG, 90, bytes)
            val logoDirectory = File(
                App.instance.filesDir, "/$id/logo")
            // have the object build the directory structure, if needed.
            if (!logoDirectory.exists()) {
                logoDirectory.mkdirs()
            }
            try {
                // For example, team 5 saved at time 1000 ms gives "5_1000.png", so each save gets
                // its own file name.
                val filename = "${id}_${Date().time}.png"
                val f = File(logoDirectory, filename)
                f.createNewFile()
                FileOutputStream(f).use { fo ->
                    fo.write(bytes.toByteArray())
                }
                return filename
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // On an IO failure an empty name is returned, and saveLogo keeps the old logo.
            return ""
        }
    }
}
