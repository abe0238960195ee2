/*
 * Shows the approved-order receipt: a looping approval animation, the establishment name and logo,
 * and an exit button. newInstance packs the order and the cart flag into arguments, onViewCreated
 * reads them and sets up the views and animation, and the lazy pedidoResponse reads the order when
 * first used. The host must be a ComprovanteActivity, because the fragment casts its context and
 * activity to that type to log analytics and to read fromPedidos.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import android.animation.Animator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.ListaEstabelecimentosActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.PedidosActivity
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class ComprovanteAprovadoQrCodeFragment : Fragment() {

    private var fromCarrinho = false

    companion object {
        /**
         * The order is stored under ComprovanteActivity.PEDIDO_RESPONSE, the key pedidoResponse
         * reads back; a null order leaves the name and logo empty.
         */
        fun newInstance(pedidoResponde: PedidoResponse?, fromCarrinho: Boolean): ComprovanteAprovadoQrCodeFragment {
            val it = ComprovanteAprovadoQrCodeFragment()
            val bundle = Bundle()
            bundle.putBoolean("FROM_CARRINHO", fromCarrinho)
            bundle.putSerializable(ComprovanteActivity.PEDIDO_RESPONSE, pedidoResponde)
            it.arguments = bundle
            return it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_comprovante_aprovado_qrcode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (context as ComprovanteActivity).logAnalytics_tela_comprovante("honest_store")
        // Depends on arguments set by newInstance: if the bundle is null, the cast of null to
        // Boolean throws.
        fromCarrinho = arguments?.getBoolean("FROM_CARRINHO") as Boolean
        initViews()
        initLoading(requireView().findViewById(R.id.animation_view_icon))
    }

    /**
     * Read lazily, so the bundle is parsed only on first access in initViews, after the arguments
     * are attached.
     */
    private val pedidoResponse: PedidoResponse? by lazy {
        arguments?.getSerializable(ComprovanteActivity.PEDIDO_RESPONSE) as? PedidoResponse
    }

    fun initLoading(lottienView: LottieAnimationView) {
        lottienView.alpha = 1f
        lottienView.visibility = View.VISIBLE
        // Clearing old listeners first keeps a repeated call from stacking restart listeners on
        // the same view.
        lottienView.removeAllAnimatorListeners()
        lottienView.setAnimation(R.raw.aprovado)
        lottienView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
                Log.i("LOG", "onAnimationRepeat")
            }

            // Restarting on each end makes the animation loop for as long as the view lives.
            override fun onAnimationEnd(animation: Animator?) {
                lottienView.playAnimation()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        lottienView.playAnimation()
    }

    private fun initViews() {
        requireView().findViewById<TextView>(R.id.text_nome_estabelecimento).apply {
            text = pedidoResponse?.estabelecimento?.nome
        }
        context?.run {
            // Glide is only called while the context is available, so a detached or finishing
            // screen loads no image.
            if (UIUtil(this).contextIsAvailable(this)) {
                Glide.with(this)
                    .load(pedidoResponse?.estabelecimento?.urlLogo)
                    .into(requireView().findViewById<ImageView>(R.id.iv_icone_estabelecimento))
            }
        }

        requireView().findViewById<ImageView>(R.id.imageview_bt_sair).apply {
            setOnClickListener {
                // The host's fromPedidos chooses the exit path: false opens the establishment
                // list, true returns to the orders screen.
                if (!(activity as ComprovanteActivity).fromPedidos) {
                    try {
                        val intent = Intent(
                            this@ComprovanteAprovadoQrCodeFragment.context,
                            ListaEstabelecimentosActivity::class.java
                        ).apply {
                            // A new-task flag is set on the Intent for the establishment list.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.message?.also {
                            val tag = "ErrorActivity"
                            Log.d(tag, it)
                        }
                        // The screen is finished only when the establishment list cannot be
                        // opened; on success the host stays open.
                        activity?.finish()
                    }
                } else {
                    startActivity(
                        Intent(
                            activity,
                            PedidosActivity::class.java
                        )
                    )
                    // After PedidosActivity is started, Back is pressed on the host so the receipt
                    // screen is left.
                    activity?.onBackPressed()
                }
            }
        }
    }

}
