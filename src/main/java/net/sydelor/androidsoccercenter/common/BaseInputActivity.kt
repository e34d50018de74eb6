/*
 * Base activity that hides the soft keyboard when the user touches outside the focused text field.
 * Every touch passes through dispatchTouchEvent, which checks the touch against the focused
 * field's bounds and then hands the event on to normal dispatch.
 */
package net.sydelor.androidsoccercenter.common

import android.app.Activity
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity

abstract class BaseInputActivity : AppCompatActivity() {
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val v = currentFocus
        // Only up and move actions are checked, and only while an EditText holds focus.
        if (v != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && v is EditText) {
            val className = v.javaClass.name
            if (className.startsWith("android.webkit.")) {
            } else {
                val location = IntArray(2)
                v.getLocationOnScreen(location)
                // Converts the raw screen point into the field's parent coordinates. For example,
                // with left 20, a screen x of 120 and a rawX of 110, x is 10, which is left of the
                // field.
                val x = ev.rawX + v.left - location[0]
                val y = ev.rawY + v.top - location[1]
                // Touch landed outside the focused field
                if (x < v.left || x > v.right || y < v.top || y > v.bottom) {
                    hideKeyboard(this)
                }
            }
        }
        // The event is always passed on, so the touched view still receives it.
        return super.dispatchTouchEvent(ev)
    }

    private fun hideKeyboard(activity: Activity?) {
        val view = activity?.window?.decorView ?: return
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's window token with no flags.
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}
