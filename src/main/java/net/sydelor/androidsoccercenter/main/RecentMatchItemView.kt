/*
 * Builds one clickable row for a recent match. It inflates its layout into itself and fills the
 * text views from the given Match. It labels and colours the result by comparing the two scores,
 * and a tap starts MatchAddActivity.
 */
package net.sydelor.androidsoccercenter.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Locale
import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.match.Match
import net.sydelor.androidsoccercenter.match.add.MatchAddActivity

class RecentMatchItemView(context: Context, val match: Match) : RelativeLayout(context) {

    init {
        inflate(context, R.layout.view_item_recent_match, this)

        findViewById<TextView>(R.id.view_recent_match_away_name_text).text = match.awayName
        // Own score comes first, so a match won 3 to 1 shows "3:1".
        findViewById<TextView>(R.id.view_recent_match_score_text).text = "${match.score}:${match.awayScore}"
        // Locale.US keeps the weekday as an English short name such as "Mon" whatever the device
        // language. The next line formats month and day with the default locale, two digits each,
        // joined by a dot.
        findViewById<TextView>(R.id.view_recent_match_day_of_the_week_text).text = SimpleDateFormat("EE", Locale.US).format(match.date)
        findViewById<TextView>(R.id.view_recent_match_date_text).text = SimpleDateFormat("MM.dd").format(match.date)
        findViewById<TextView>(R.id.view_recent_match_location_text).text = match.location

        val matchResultString: String
        // The sign of the score difference picks the label. 3:1 gives 2 > 0, a Win; 1:1 is a Draw;
        // 0:2 falls to the else branch as a Loss.
        if (match.score - match.awayScore > 0) {
            matchResultString = "Win"
            findViewById<TextView>(R.id.view_recent_match_result_text).text = matchResultString
            findViewById<TextView>(R.id.view_recent_match_result_text).setTextColor(Color.parseColor("#ff7979"))
        } else if (match.score == match.awayScore) {
            matchResultString = "Draw"
            findViewById<TextView>(R.id.view_recent_match_result_text).text = matchResultString
            findViewById<TextView>(R.id.view_recent_match_result_text).setTextColor(Color.parseColor("#80ffffff"))
        } else {
            matchResultString = "Loss"
            findViewById<TextView>(R.id.view_recent_match_result_text).text = matchResultString
            findViewById<TextView>(R.id.view_recent_match_result_text).setTextColor(Color.parseColor("#79f1ff"))
        }

        // The click sends only match.id under the "matchId" key, not the Match object.
        setOnClickListener {
            val intent = Intent(context, MatchAddActivity::class.java).apply {
                putExtra("matchId", match.id)
            }
            context.startActivity(intent)
        }
    }
}
