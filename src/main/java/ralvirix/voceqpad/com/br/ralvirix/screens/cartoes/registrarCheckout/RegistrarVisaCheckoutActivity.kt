/*
 * Runs a manual Visa Checkout session and registers its result. onCreate inflates the layout and
 * starts the session. The callback launches the SDK when it is ready. On a successful payment it
 * passes the call id to the presenter, which answers through showProgress and showResult. The
 * showCheckout flag is shared by onReady and onBackPressed so the checkout does not open again.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.registrarCheckout

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import com.airbnb.lottie.LottieAnimationView
import com.pelvinex.checkout.ManualCheckoutSession
import com.pelvinex.checkout.VisaCheckoutSdk
import com.pelvinex.checkout.VisaPaymentSummary

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.util.ConfigureVisaPaymentInfo

class RegistrarVisaCheckoutActivity : BaseActivity(), RegistrarVisaCheckoutContract.UserView {
    /**
     * Set after the first launch in onReady and again in onBackPressed, so a later onReady does
     * not reopen the checkout.
     */
    private var showCheckout: Boolean = false
    /**
     * Built on first access, which only a successful payment result triggers; the ApiClient is
     * then initialised with this activity.
     */
    private val presenter: RegistrarVisaCheckoutContract.UserActionsListener<RegistrarVisaCheckoutContract.UserView> by lazy {
        val client = ApiClient()
        client.init(this)
        RegistrarVisaPresenter(this, this, client)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_registrar_visa_checkout)
        confVisaCheckout()
    }

    private fun confVisaCheckout() {
        val checkOutCallback: ManualCheckoutSession = object : ManualCheckoutSession() {
            override fun onResult(visaPaymentSummary: VisaPaymentSummary?) {

                // A null summary makes the safe call yield null, which is unequal to the success
                // name, so the !! below only runs on a non-null summary.
                if ("payment.success" == visaPaymentSummary?.statusName) {
                    Log.d("TAG", "Success")
                    presenter.cadastrarVisaChekout(visaPaymentSummary!!.callId)

                } else {
                    Toast.makeText(
                        this@RegistrarVisaCheckoutActivity,
                        "Não foi possivel completar cadastro",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Sets RESULT_CANCELED and finishes, so the launching screen sees a cancelled
                    // registration.
                    showResult(false)
                    onBackPressed()
                }
            }

            override fun onReady(visaCheckoutLaunchHandler: ManualCheckoutLaunchHandler?) {
                Log.i("LOG", "onReady")
                // Launch the checkout only once
                if (!showCheckout) {
                    visaCheckoutLaunchHandler?.launch()
                    showCheckout = true
                }
            }
        }


        // The profile and the purchase info are both built from the same app-name string resource.
        VisaCheckoutSdk.initManualCheckoutSession(
            this,
            ConfigureVisaPaymentInfo.getProfile(getString(R.string.nome_app_carrinho)),
            ConfigureVisaPaymentInfo.getPurchaseInfo(getString(R.string.nome_app_carrinho)),
            checkOutCallback
        )
    }

    /**
     * Both branches finish this screen; only the result code sent back differs.
     */
    override fun showResult(sucess: Boolean) {
        if (sucess) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Both branches use the same animation view: true starts the loading animation, false runs the
     * finishing one.
     */
    override fun showProgress(show: Boolean) {
        if (show) {
            val animationView = findViewById<LottieAnimationView>(R.id.animation_view)
            initLoadingExplosao(animationView)
        } else {

            val animationView = findViewById<LottieAnimationView>(R.id.animation_view)
            addFinishLoading(animationView)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        showCheckout = true
    }
}
