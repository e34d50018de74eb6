/*
 * Loads a uniform image into an ImageView by resource name, falling back to uni_1 when the name is
 * empty.
 */
package net.sydelor.androidsoccercenter.uniform

import android.widget.ImageView

import net.sydelor.androidsoccercenter.R
import net.sydelor.androidsoccercenter.main.App

class UniformUtils {
    companion object {
        fun setUniform(view : ImageView, id : String) {
            if (id.isEmpty()) {
                view.setImageResource(R.drawable.uni_1)
            }
            else {
                val otherContext = App.instance.createPackageContext(App.instance.packageName, 0)
                val res = otherContext.resources
                // getIdentifier returns 0 for an unknown name, and getDrawable then throws
                // Resources.NotFoundException.
                view.setImageDrawable(res.getDrawable(res.getIdentifier(id, "drawable", App.instance.packageName)))
            }
        }
    }
}
