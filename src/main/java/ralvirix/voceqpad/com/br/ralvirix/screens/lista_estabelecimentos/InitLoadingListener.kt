/*
 * Replays the given Lottie view each time an animation it listens to ends, and logs repeats; start
 * and cancel events do nothing.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos

import android.animation.Animator
import android.util.Log

import com.airbnb.lottie.LottieAnimationView

class InitLoadingListener(private val lottienView: LottieAnimationView) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {
        Log.i("LOG", "onAnimationRepeat")
    }

    override fun onAnimationEnd(animation: Animator?) {
        // When attached to this same view's animation, each end starts it again, so it keeps
        // looping.
        lottienView.playAnimation()
    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationStart(animation: Animator?) {

    }

}
