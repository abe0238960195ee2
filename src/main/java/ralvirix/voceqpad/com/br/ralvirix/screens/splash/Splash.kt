/*
 * Shows the splash screen, then after a five-second delay opens HomeDeliveryActivity. Each
 * onResume loads the splash background, keeps any launchUrl extra, clears the locally saved order
 * and asks Firebase Dynamic Links for a link carried by the Intent, storing it in deepLinkPath.
 * mostrarLogin reads deepLinkPath and url only when the timer fires, so a link that resolves after
 * that moment is not passed on. initLoading separately shows and starts a Lottie animation on a
 * view it is given.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class Splash : BaseActivity() {
    var deepLinkPath: String? = null
    var url: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate so the splash theme is in place before the window is
        // built.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun onResume() {
        super.onResume()

        if (UIUtil(this).contextIsAvailable(this)) {
            Glide.with(this)
                .load(R.raw.bg_splash)
                .into(findViewById<ImageView>(R.id.imageview_splash))
        }
        if (intent.hasExtra("launchUrl")) {
            url = intent.getStringExtra("launchUrl").toString()
        }

        // A Handler made without a looper uses the current thread's, the main one here. Each
        // onResume posts another callback, so resuming again schedules a second handoff.
        Handler().postDelayed({
            mostrarLogin()
        }, "5000".toLong())

        SharedLocalBD.excluirPedido(this)

        // The lookup is asynchronous; listeners bound to this activity are removed when it stops.
        val pendingLinkData = FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
        pendingLinkData.addOnSuccessListener(this) { pendingDynamicLinkData ->
            if (pendingDynamicLinkData != null) {
                val deepLink = pendingDynamicLinkData.link?.toString()
                if (!deepLink.isNullOrEmpty()) {
                    deepLinkPath = deepLink.toString()
                }
            }
        }
            .addOnFailureListener(this) { e -> Log.w("TAG", "getDynamicLink:onFailure", e) }
    }

    private fun mostrarLogin() {
        logAnalytics_acesso()
        loadConfiguracoesApp()
        val intent = Intent(this, HomeDeliveryActivity::class.java)
        intent.putExtra("SPLASH", true)
        // DEEPLINK is true only if a link was stored before the timer fired; DEEPLINKPATH may then
        // be null.
        intent.putExtra("DEEPLINK", deepLinkPath != null)
        intent.putExtra("DEEPLINKPATH", deepLinkPath)

        if (url.isNotEmpty()) {
            intent.putExtra("launchUrl", url)
        }
        forceStartActivityContext(intent)
    }

    /**
     * Shows the view at full opacity, drops listeners from earlier runs so they do not fire again,
     * then plays cara_nova.
     */
    fun initLoading(lottienView: LottieAnimationView) {
        lottienView.run {
            alpha = 1f
            visibility = View.VISIBLE

            removeAllAnimatorListeners()

            setAnimation(R.raw.cara_nova)
            playAnimation()
        }
    }

}
