/*
 * Slides the second child sideways over the first, between 0 and minus the first child's width,
 * through open() and close() or by a horizontal drag. onInterceptTouchEvent and onTouchEvent share
 * downX and startX: whichever one sees ACTION_DOWN records the finger position and the current
 * offset, and later moves set the offset relative to those two values. A release settles the row
 * at the nearer end through moveTo, the same path open() and close() take.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A row with two children: the actions first, the main row second, on top of them. Opening slides
 * the main row towards the start by the actions' width, showing them at the end; a drag does the
 * same unless it is locked.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var lockDrag = false
    private var downX = 0f
    private var startX = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * FrameLayout draws later children on top, so index 1 is the row that moves; getChildAt gives
     * null when there are fewer than two children.
     */
    private val mainView: View? get() = getChildAt(1)
    /**
     * With actions 120 px wide this is -120. With no first child it is 0, so open() does the same
     * as close().
     */
    private val openX: Float get() = -(getChildAt(0)?.width ?: 0).toFloat()

    // Locked, the row opens and closes only through open() and close().
    fun setLockDrag(lock: Boolean = true) {
        lockDrag = lock
    }

    fun open(animate: Boolean) = moveTo(openX, animate)

    fun close(animate: Boolean) = moveTo(0f, animate)

    private fun moveTo(x: Float, animate: Boolean) {
        val main = mainView ?: return
        // Cancelling first keeps a running slide from overwriting a direct set or a new target.
        main.animate().cancel()
        if (animate) main.animate().translationX(x).setDuration(200).start() else main.translationX = x
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val main = mainView
        if (lockDrag || main == null) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                startX = main.translationX
            }
            MotionEvent.ACTION_MOVE -> return abs(ev.x - downX) > touchSlop
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val main = mainView
        if (lockDrag || main == null) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                startX = main.translationX
            }
            MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                // The parent may not intercept once dragging starts. The offset is clamped: from
                // startX 0, a move of -70 gives -70, and a move of -200 stops at openX.
                main.translationX = (startX + ev.x - downX).coerceIn(openX, 0f)
            }
            // With openX at -120, a release at -70 is past -60, so the row opens; at -50 it
            // closes.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                if (main.translationX < openX / 2) open(true) else close(true)
        }
        return true
    }
}
