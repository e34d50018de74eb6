/*
 * Fills one list row with a tactic's title, screenshot and modification date, then sets up its
 * taps. A click opens TacticViewActivity and passes the tactic's id as the "tacticId" extra. A
 * long click shows a one-item Delete popup. Choosing Delete removes the database row, the drawing
 * file and the screenshot, then publishes a data-change event on RxBus.
 */
package net.sydelor.androidsoccercenter.tactic

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.AppDatabase

class TacticViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(item: Tactic) {
        itemView.isLongClickable = true

        itemView.findViewById<TextView>(R.id.item_tactic_title_text).text = item.title

        val screenshotImage = itemView.findViewById<ImageView>(R.id.item_tactic_screenshot_img)
        ScreenshotUtils.setScreenshot(screenshotImage, item.screenshotId)

        // Shows the date as a four-digit year, then a two-digit month and day, joined by dots. A
        // new formatter is built on every bind.
        itemView.findViewById<TextView>(R.id.item_tactic_date_text).text =
            SimpleDateFormat("yyyy.MM.dd").format(item.modifyTime)

        // Both listeners are set again on every bind, so a recycled row acts on the item it was
        // bound to last.
        itemView.setOnClickListener {
            val intent = Intent(itemView.context, TacticViewActivity::class.java)
            intent.putExtra("tacticId", item.id)
            itemView.context.startActivity(intent)
        }
        itemView.setOnLongClickListener {
            val popup = PopupMenu(itemView.context, itemView)
            popup.menu.add("Delete")

            // The popup holds only Delete, so the clicked item is not checked.
            popup.setOnMenuItemClickListener {
                AppDatabase.instance.tacticDao().delete(item.id)
                DrawFileUtils.delete(item.drawFileId)
                ScreenshotUtils.delete(item.screenshotId)
                RxBus.publish(RxEvent.DataChange())
                true
            }
            popup.show()
            true
        }

    }

}
