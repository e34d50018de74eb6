// Stand-in for the Kotlin Android Extensions' synthetic views of layout fragment_home (the compiler
// plugin that made them does not run here): the properties that main/HomeFragment reads, each
// finding its view by id.
package kotlinx.android.synthetic.main.fragment_home.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import net.sydelor.androidsoccercenter.R

/**
 * Each getter here has a non-null type, so reading a view that the layout lacks throws at once,
 * unlike the plugin's synthetic properties, which have platform types and give null.
 */
val View.home_recent_match_layout: LinearLayout get() = findViewById(R.id.home_recent_match_layout)
val View.home_goal_rank_layout: LinearLayout get() = findViewById(R.id.home_goal_rank_layout)
val View.home_attend_rank_layout: LinearLayout get() = findViewById(R.id.home_attend_rank_layout)
val View.home_assist_rank_layout: LinearLayout get() = findViewById(R.id.home_assist_rank_layout)
val View.home_recent_match_wrap: View get() = findViewById(R.id.home_recent_match_wrap)
val View.home_goal_rank_wrap: View get() = findViewById(R.id.home_goal_rank_wrap)
val View.home_assist_rank_wrap: View get() = findViewById(R.id.home_assist_rank_wrap)
val View.home_attend_rank_wrap: View get() = findViewById(R.id.home_attend_rank_wrap)
val View.home_match_count_text: TextView get() = findViewById(R.id.home_match_count_text)
val View.home_win_count_text: TextView get() = findViewById(R.id.home_win_count_text)
val View.home_loss_count_text: TextView get() = findViewById(R.id.home_loss_count_text)
val View.home_draw_count_text: TextView get() = findViewById(R.id.home_draw_count_text)
val View.home_fw_count_text: TextView get() = findViewById(R.id.home_fw_count_text)
val View.home_df_count_text: TextView get() = findViewById(R.id.home_df_count_text)
val View.home_mf_count_text: TextView get() = findViewById(R.id.home_mf_count_text)
val View.home_gk_count_text: TextView get() = findViewById(R.id.home_gk_count_text)
