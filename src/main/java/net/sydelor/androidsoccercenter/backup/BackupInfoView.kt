/*
 * Renders one backup entry as a row. It inflates the item layout into itself and shows the share
 * code and the backup day. It wires a copy button that puts the code on the clipboard with a
 * toast, and a share button that sends the code with store links through a chooser.
 */
package net.sydelor.androidsoccercenter.backup

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import java.text.SimpleDateFormat
import net.sydelor.androidsoccercenter.R

class BackupInfoView(context: Context, backupInfo: BackupInfo) : RelativeLayout(context) {

    init {
        // Passing this as the root attaches the inflated views to this view, so the findViewById
        // calls below only work after this line.
        inflate(context, R.layout.view_backup_info_item, this)

        findViewById<Button>(R.id.view_backup_copy_btn).setOnClickListener {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Soccerboard Share Code", backupInfo.shareCode)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, "Copy share code copied to clickboard!", Toast.LENGTH_SHORT).show()
        }

        findViewById<Button>(R.id.view_backup_share_btn).setOnClickListener {
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Soccerboard Share Code\n[ ${backupInfo.shareCode} ]\nPlease open application and restore by code.\n\nAndroid - https://play.google.com/store/apps/details?id=net.sydelor.androidsoccercenter\n\niOS - https://itunes.apple.com/us/app/\ucd95\uad6c\uc791\uc804\ud310/id977528529?mt=8")
            // The chooser makes the user pick an app each time instead of using a default.
            context.startActivity(Intent.createChooser(sendIntent, "Share Soccerboard Share Code"))
        }

        findViewById<TextView>(R.id.view_backup_share_key_text).text = backupInfo.shareCode
        // Only month and day are shown, in the default time zone. For example, a backup on 3 July
        // shows 07.03, and the year is dropped.
        findViewById<TextView>(R.id.view_backup_backup_date_text).text = SimpleDateFormat("MM.dd").format(backupInfo.time)
    }
}
