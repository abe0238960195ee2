/*
 * Lottie animator listener that restarts the animation each time it ends, so the status icon loops
 * until the fragment removes its listeners. Repeats are logged; start and cancel are ignored.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import android.animation.Animator
import android.util.Log

import com.airbnb.lottie.LottieAnimationView

class InitLoadingAnimatorListener(private val lottienView: LottieAnimationView) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {
        Log.i("LOG", "onAnimationRepeat")
    }

    override fun onAnimationEnd(animation: Animator?) {
        lottienView.playAnimation()
    }

    override fun onAnimationCancel(animation: Animator?) {}
    override fun onAnimationStart(animation: Animator?) {}

}
