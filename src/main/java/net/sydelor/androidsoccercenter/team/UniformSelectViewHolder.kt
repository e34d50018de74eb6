/*
 * Shows one uniform image in a grid cell. When the cell is tapped, it hands the uniform's name
 * back as the result of the hosting activity.
 */
package net.sydelor.androidsoccercenter.team

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.uniform.UniformUtils

class UniformSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item : String) {
        itemView.findViewById<ImageView>(R.id.item_uniform_img).run {
            UniformUtils.setUniform(this, item)
        }

        itemView.setOnClickListener {
            // If the context is not an Activity, activity is null, and the tap sets no result and
            // finishes nothing.
            val activity = itemView.context as? Activity
            val data = Intent()
            // The caller reads the chosen name from the extra keyed uniform.
            data.putExtra("uniform", item)
            activity?.setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }
    }
}
