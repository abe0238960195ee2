/*
 * Two view animations: a fade to full opacity, and a 300 ms height change applied frame by frame
 * through the layout params.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.animation.ValueAnimator
import android.view.View

object AnimationsCustomUtil {

    /**
     * Fades the view in from its current alpha to fully opaque over duration ms (0 shows it at
     * once).
     */
    fun startAnimationFade(view: View, duration: Long) {
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration).start()
    }

    /**
     * Animates the view's height from its current height to targetHeight pixels.
     */
    fun custonExpand(view: View, targetHeight: Int) {
        // Starts from the measured height, so a view not yet laid out starts from 0. The last
        // frame leaves layoutParams.height at exactly targetHeight.
        val animator = ValueAnimator.ofInt(view.height, targetHeight)
        animator.addUpdateListener {
            view.layoutParams.height = it.animatedValue as Int
            view.requestLayout()
        }
        animator.duration = 300
        animator.start()
    }
}
