/*
 * Shows the order receipt inside ComprovanteActivity, filling establishment, bank and user fields
 * from the PedidoResponse in the arguments, and polls the server until the order's call number is
 * ready. onAttach reads the arguments, onViewCreated fills the views and sends the first
 * call-number request, and each "not ready" answer or failure schedules another request three
 * seconds later through startTimer. The timer field and the retomarPolling flag are shared with
 * onStart and onStop, so polling pauses while the fragment is stopped and restarts when it starts
 * again. The buttons hand off to the host activity for the camera, the phone call and leaving the
 * screen.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import com.airbnb.lottie.LottieAnimationView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.PedidosActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class ComprovanteTransferenciaFragment : Fragment() {
    /**
     * Built lazily, so the client is created on first use in onViewCreated, when activity is
     * already attached.
     */
    private val apiClient: ApiClient by lazy {
        ApiClient().apply {
            init(activity)
        }
    }
    private var pedidoResponde: PedidoResponse? = null
    private var user: CadastroUsuarioRequest? = null
    private var fromCarrinho: Boolean = false
    private var timer: CountDownTimer? = null
    /**
     * Set when polling is interrupted by onStop or when a response arrives while stopped; onStart
     * reads it and clears it.
     */
    private var retomarPolling = false

    companion object {
        /**
         * The keys written here must match the ones onAttach reads.
         */
        fun newInstance(
            pedidoResponde: PedidoResponse,
            fromCarrinho: Boolean
        ): ComprovanteTransferenciaFragment {
            val fragment = ComprovanteTransferenciaFragment()
            val args = Bundle()
            args.putBoolean("FROM_CARRINHO", fromCarrinho)
            args.putSerializable(ComprovanteActivity.PEDIDO_RESPONSE, pedidoResponde)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_comprovante_transferencia, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The non-null cast requires arguments made by newInstance; without them the cast throws
        // during attach.
        pedidoResponde =
            arguments?.getSerializable(ComprovanteActivity.PEDIDO_RESPONSE) as PedidoResponse
        fromCarrinho = arguments?.getBoolean("FROM_CARRINHO") as Boolean
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (context as ComprovanteActivity).logAnalytics_tela_comprovante("transferencia_bancaria")

        initViews()

        // Only the first request starts here; later ones come from the timer's onFinish or from
        // onStart.
        verificarNumeroChamada()
    }

    private fun verificarNumeroChamada() {
        // The `!!` requires comandaBalcaoId. If the response arrives with sucesso false, nothing
        // is scheduled and polling ends. A failure retries through startTimer unless the fragment
        // is stopped.
        apiClient.obterNumeroChamada(pedidoResponde?.comandaBalcaoId!!, { response ->
            if (!adiarSeParado() && response.sucesso) {
                // -1 means the call number is not available yet, so poll again
                if (response.numeroChamada == -1) {
                    startTimer()
                } else {
                    // Once a real number arrives, the waiting animation is replaced by the number,
                    // and the host activity gets the same value.
                    requireView().findViewById<LottieAnimationView>(R.id.animation_view_aprovado)?.apply {
                        visibility = View.GONE
                    }
                    with(requireView().findViewById<TextView>(R.id.textview_numero_pedido)) {
                        text = response.numeroChamada.toString()
                        visibility = View.VISIBLE
                    }

                    (activity as ComprovanteActivity).setNumeroChamada(response.numeroChamada)
                    // Polling is over, so onStop has nothing to resume.
                    timer = null
                }
            }
        }, {
            if (!adiarSeParado()) startTimer()
        })
    }

    /**
     * Returns true and marks the poll for resumption when the lifecycle is below STARTED. Late
     * callbacks then neither touch the views nor start timers, and onStart sends the request
     * again.
     */
    private fun adiarSeParado(): Boolean {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return false
        retomarPolling = true
        return true
    }

    private fun initViews() {
        requireView().findViewById<TextView>(R.id.text_nome_estabelecimento).text =
            pedidoResponde?.estabelecimento?.nome

        val util = UIUtil(requireActivity())
        util.showImageFromPath(
            requireView().findViewById(R.id.iv_icone_estabelecimento),
            pedidoResponde?.estabelecimento?.urlLogo
        )

        requireView().findViewById<TextView>(R.id.textview_data).text =
            pedidoResponde?.dataComprovante

        requireView().findViewById<LinearLayout>(R.id.linear_enviar_comprovante).setOnClickListener {
            enviarComprovante()
        }

        requireView().findViewById<LinearLayout>(R.id.linear_ligar_restaurante).setOnClickListener {
            ligarRestaurante()
        }

        requireView().findViewById<ImageView>(R.id.imageview_bt_sair).setOnClickListener {
            sair()
        }

        //Pagamento por transferência bancária
        if (pedidoResponde?.tipoPagamento == TipoPagamentoEnum.TRANSFERENCIABANCARIA.value) {
            requireView().findViewById<TextView>(R.id.textview_valor).text =
                "VALOR " + pedidoResponde?.valorPago?.formatCurrency()


            requireView().findViewById<TextView>(R.id.textview_banco).text =
                pedidoResponde?.estabelecimento?.nomeBanco
            // Agency and account share one TextView on two lines.
            requireView().findViewById<TextView>(R.id.textview_ag).text = "" +
                    "${pedidoResponde?.estabelecimento?.agenciaBanco}\n${pedidoResponde?.estabelecimento?.contaBanco}"
            requireView().findViewById<TextView>(R.id.textview_cnpj).text =
                pedidoResponde?.estabelecimento?.documentoBanco
            requireView().findViewById<TextView>(R.id.textview_empresa).text =
                pedidoResponde?.estabelecimento?.titularBanco
        } else {
            requireView().findViewById<TextView>(R.id.text_title).text =
                "SEU PEDIDO FOI CONCLUÍDO! OBRIGADO!"
            requireView().findViewById<TextView>(R.id.text_descricao).text =
                "Agora, já estamos preparando com carinho e o levaremos bem em breve para você como combinado. É só aguardar. ;D"
            requireView().findViewById<ImageView>(R.id.image_icon).setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_producao
                )
            )
            requireView().findViewById<TextView>(R.id.textview_valor).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textview_banco).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textview_ag).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textview_cnpj).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textview_empresa).visibility = View.GONE
        }
    }

    private fun enviarComprovante() {
        (activity as ComprovanteActivity).openCamera()
    }

    /**
     * When the host was not opened from the orders list, this goes to HomeDeliveryActivity; if
     * that activity cannot be resolved, it logs and closes the host. Otherwise it opens
     * PedidosActivity and sends a back press to the host.
     */
    fun sair() {
        if ((activity as ComprovanteActivity).fromPedidos == false) {
            try {
                startActivity(Intent(context, HomeDeliveryActivity::class.java))
            } catch (e: ActivityNotFoundException) {
                e.message?.let { Log.d("ErrorActivity", it) }

                activity?.finish()
            }
        } else {
            startActivity(Intent(activity, PedidosActivity::class.java))
            activity?.onBackPressed()
        }
    }

    private fun ligarRestaurante() {
        // Does nothing when the establishment has no phone number.
        pedidoResponde?.estabelecimento?.telefone?.let { (activity as ComprovanteActivity).ligarRestaurante(it) }
    }

    private fun startTimer() {

        // Cancelling first keeps at most one countdown alive, so repeated failures replace the
        // pending retry instead of stacking several.
        timer?.cancel()
        // A 3000 ms countdown with an empty onTick acts as a plain 3-second delay before the next
        // request; the 200 ms interval has no effect.
        timer = object : CountDownTimer(3000, 200) {
            override fun onFinish() {
                verificarNumeroChamada()
            }

            override fun onTick(millisUntilFinished: Long) {}

        }.start()
    }

    override fun onResume() {
        super.onResume()

        // Reloaded on every resume, so the name shown follows the most recently stored user.
        user = AutenticacaoHelper.obterUsuario(activity)
        updateCamposUser()
    }

    private fun updateCamposUser() {
        user?.let {
            requireView().findViewById<TextView>(R.id.textview_nome_usuario).text =
                it.nome + " " + it.sobreNome
        }
    }

    override fun onStart() {
        super.onStart()

        // The flag is cleared before the request so that one resume triggers one request; a new
        // deferral can set it again.
        if (retomarPolling) {
            retomarPolling = false
            verificarNumeroChamada()
        }
    }

    override fun onStop() {
        super.onStop()

        // The timer is not cleared in onFinish, so a non-null timer means either a pending
        // countdown or a request in flight. Both need resuming. After the number is shown the
        // timer is null, so nothing resumes.
        if (timer != null) retomarPolling = true

        timer?.cancel()
        timer = null
    }
}
