/*
 * Fills one match row and wires its click actions. bind formats the date, score and opponent, and
 * picks a Win, Draw or Loss label from the two scores. It also installs listeners that capture
 * this item. A tap opens MatchAddActivity for the match. A long press offers Delete, which removes
 * the match with its goals and attendees, then publishes DataChange so MatchFragment reloads its
 * list.
 */
package net.sydelor.androidsoccercenter.match

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Locale

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.common.RxBus
import net.sydelor.androidsoccercenter.common.RxEvent
import net.sydelor.androidsoccercenter.database.AppDatabase
import net.sydelor.androidsoccercenter.match.add.MatchAddActivity

class MatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * This runs again for each item a recycled view shows, so every text and both listeners are
     * set anew rather than kept from a previous item.
     */
    fun bind(item: Match) {
        // The weekday uses Locale.US, while the MM.dd date below uses the device's default locale.
        itemView.findViewById<TextView>(R.id.item_match_day_of_the_week_text).text = SimpleDateFormat("EE", Locale.US).format(item.date)
        itemView.findViewById<TextView>(R.id.item_match_date_text).text = SimpleDateFormat("MM.dd").format(item.date)
        // Own score comes first: score 3 and awayScore 1 show as 3:1.
        itemView.findViewById<TextView>(R.id.item_match_score_text).text = "${item.score}:${item.awayScore}"
        itemView.findViewById<TextView>(R.id.item_match_away_name_text).text = item.awayName
        itemView.findViewById<TextView>(R.id.item_match_location_text).text = item.location

        // The result comes from the score difference: 3:1 gives 2, so Win; 2:2 is Draw; 1:2 falls
        // through to Loss.
        if (item.score - item.awayScore > 0) {
            itemView.findViewById<TextView>(R.id.item_match_result_text).text = "Win"
            itemView.findViewById<TextView>(R.id.item_match_result_text).setTextColor(Color.parseColor("#ff7979"))
        } else if (item.score == item.awayScore) {
            itemView.findViewById<TextView>(R.id.item_match_result_text).text = "Draw"
            itemView.findViewById<TextView>(R.id.item_match_result_text).setTextColor(Color.parseColor("#80ffffff"))
        } else {
            itemView.findViewById<TextView>(R.id.item_match_result_text).text = "Loss"
            itemView.findViewById<TextView>(R.id.item_match_result_text).setTextColor(Color.parseColor("#79f1ff"))
        }

        itemView.setOnClickListener {
            val intent = Intent(itemView.context, MatchAddActivity::class.java).apply {
                // Only the match id travels in the Intent, under the key matchId.
                putExtra("matchId", item.id)
            }
            itemView.context.startActivity(intent)
        }
        itemView.setOnLongClickListener {
            val popup = PopupMenu(itemView.context, itemView)
            popup.menu.add("Delete")
            popup.setOnMenuItemClickListener {
                AppDatabase.instance.matchDao().delete(item.id)

                // Goals and attendees are removed by the same match id, so no rows tied to this
                // match are left behind.
                AppDatabase.instance.goalDao().deleteByMatchId(item.id)
                AppDatabase.instance.attendeeDao().deleteByMatchId(item.id)

                // Publishing after the deletes makes MatchFragment's subscription reload from
                // DataManager, which drops this row.
                RxBus.publish(RxEvent.DataChange())
                return@setOnMenuItemClickListener true
            }
            popup.show()
            // Returning true consumes the long press so a normal click is not also fired.
            return@setOnLongClickListener true
        }
    }
}
