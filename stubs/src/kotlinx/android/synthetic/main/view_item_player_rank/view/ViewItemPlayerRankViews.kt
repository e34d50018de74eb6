// Stand-in for the Kotlin Android Extensions' synthetic views of layout view_item_player_rank (the
// compiler plugin that made them does not run here): the properties that main/PlayerRankItemView
// reads, each finding its view by id.
package kotlinx.android.synthetic.main.view_item_player_rank.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.sydelor.androidsoccercenter.R

val View.view_player_rank_count_text: TextView get() = findViewById(R.id.view_player_rank_count_text)
val View.view_player_rank_name_text: TextView get() = findViewById(R.id.view_player_rank_name_text)
val View.view_player_rank_type_text: TextView get() = findViewById(R.id.view_player_rank_type_text)
val View.view_player_rank_number_text: TextView get() = findViewById(R.id.view_player_rank_number_text)
val View.view_player_rank_position_text: TextView get() = findViewById(R.id.view_player_rank_position_text)
val View.view_player_rank_photo_img: ImageView get() = findViewById(R.id.view_player_rank_photo_img)
