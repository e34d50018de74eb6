/*
 * Presents a grid of uniform images, three per row, with a close button. The fixed names go to
 * UniformSelectAdapter, and a tapped cell sets the result and finishes this activity.
 */
package net.sydelor.androidsoccercenter.uniform

import android.os.Bundle
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.common.collect.Lists

import net.sydelor.androidsoccercenter.R

class UniformSelectActivity : AppCompatActivity() {

    private lateinit var viewAdapter: UniformSelectAdapter
    private lateinit var layoutManager: GridLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uniform_select)

        findViewById<ImageButton>(R.id.uniform_select_close_btn).setOnClickListener {
            // Closing without a pick never calls setResult, so the caller receives
            // RESULT_CANCELED.
            finish()
        }

        layoutManager = GridLayoutManager(this, 3)
        // Each name must match a drawable resource name, because UniformUtils.setUniform looks the
        // image up by this string.
        viewAdapter = UniformSelectAdapter(Lists.newArrayList(
            "uni_1", "uni_2", "uni_3", "uni_4", "uni_5", "uni_6", "uni_7", "uni_8",
            "uni_9", "uni_10", "uni_11", "uni_12", "uni_13", "uni_14", "uni_15"))

        findViewById<RecyclerView>(R.id.uniform_select_recycler).adapter = viewAdapter
        findViewById<RecyclerView>(R.id.uniform_select_recycler).layoutManager = layoutManager
    }
}
