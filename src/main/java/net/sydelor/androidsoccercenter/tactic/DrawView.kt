package net.sydelor.androidsoccercenter.tactic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Drawing layer over the tactics board. Lines are drawn into mBitmap, which is shown scaled to
 * the view; while disabled it takes no touches, so the player markers under it can be dragged.
 */
class DrawView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * A loaded drawing may be immutable, so it is copied before anything is drawn into it.
     */
    var mBitmap: Bitmap? = null
        set(value) {
            field = if (value == null || value.isMutable) value else value.copy(Bitmap.Config.ARGB_8888, true)
            invalidate()
        }

    private val penPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 8f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val eraserPaint = Paint(penPaint).apply {
        strokeWidth = 40f
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private var eraseMode = false
    private var lastX = 0f
    private var lastY = 0f

    fun setEraseMode(eraseMode: Boolean) {
        this.eraseMode = eraseMode
    }

    fun changeColor(color: Int) {
        penPaint.color = color
    }

    fun clear() {
        mBitmap?.eraseColor(Color.TRANSPARENT)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mBitmap?.let { canvas.drawBitmap(it, null, Rect(0, 0, width, height), null) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || width == 0 || height == 0) {
            return false
        }
        val bitmap = mBitmap ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { mBitmap = it }
        // Touches are in view pixels; the bitmap may have another size, such as a saved 640x960.
        val x = event.x * bitmap.width / width
        val y = event.y * bitmap.height / height
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                Canvas(bitmap).drawLine(lastX, lastY, x, y, if (eraseMode) eraserPaint else penPaint)
                lastX = x
                lastY = y
                invalidate()
            }
        }
        return true
    }
}
