/*
 * Shows the receipt screen for an approved counter order and polls the server until the order gets
 * a call number or turns out to be cancelled. onAttach reads the order from the arguments, and
 * onViewCreated fills the views from it and makes the first query. A pending result is retried
 * through a 3-second CountDownTimer. onStop and onStart pause and resume this loop through the
 * consultaParada and consultaConcluida flags. A full-screen dialog rebuilds the price breakdown,
 * and the exit paths go to the home or orders screen depending on the host activity.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import android.animation.Animator
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView

import kotlinx.android.synthetic.main.fragment_comprovante_aprovado.*

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoNotificacao
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.adapters.ProdutosComprovanteAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.PedidosActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * Several methods cast activity or context to ComprovanteActivity, so this fragment must be hosted
 * by that activity or those calls throw ClassCastException.
 */
class ComprovanteAprovadoFragment : Fragment() {

    /**
     * Set once in onAttach from the arguments; every view, listener and the receipt dialog read
     * the order from here.
     */
    private var pedidoResponde: PedidoResponse? = null
    private var timer: CountDownTimer? = null
    /**
     * True from onStop until the next onStart; both query callbacks check it so that a reply
     * arriving while the screen is stopped neither touches views nor schedules another query.
     */
    private var consultaParada = false
    /**
     * Set once a call number arrives or the order is reported cancelled, so onStart does not start
     * polling again.
     */
    private var consultaConcluida = false
    private var fromCarrinho: Boolean = false
    private var user: CadastroUsuarioRequest? = null
    /**
     * Built on first access, which happens in verificarNumeroChamada from onViewCreated, when the
     * fragment is already attached and activity is non-null.
     */
    private val apiClient: ApiClient by lazy {
        ApiClient().apply { init(activity as Context) }
    }

    companion object {
        /**
         * Both keys written here must match the ones read in onAttach; the order is stored as a
         * Serializable.
         */
        fun newInstance(pedidoResponde: PedidoResponse?, fromCarrinho: Boolean) : ComprovanteAprovadoFragment {
            val fragment = ComprovanteAprovadoFragment()
            val args = Bundle()
            args.putBoolean("FROM_CARRINHO",fromCarrinho)
            args.putSerializable(ComprovanteActivity.PEDIDO_RESPONSE,pedidoResponde)
            fragment.arguments = args
            return fragment
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_comprovante_aprovado, container, false)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast is to a non-null type, so arguments that are missing or hold a null order make
        // this line throw.
        pedidoResponde = arguments?.getSerializable(ComprovanteActivity.PEDIDO_RESPONSE) as PedidoResponse
        fromCarrinho = arguments?.getBoolean("FROM_CARRINHO") as Boolean
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (context as ComprovanteActivity).logAnalytics_tela_comprovante("balcao")

        // The views and listeners are set up before the first query, so a fast reply finds the
        // number and cancellation views already filled.
        initViews()
        verificarNumeroChamada()
    }

    private fun verificarNumeroChamada() {
        // Requires comandaBalcaoId to be non-null. The first lambda handles a reply and the second
        // handles a failed call, and either path may schedule the next attempt through startTimer.
        apiClient.obterNumeroChamada(pedidoResponde?.comandaBalcaoId!!,
            {
                // A reply with sucesso false passes this check without scheduling anything, so
                // polling ends there. The view check covers a reply that arrives after the
                // fragment's view is gone.
                if (it.sucesso && view != null && !consultaParada) {
                    // A null cancelado counts as not cancelled.
                    if (it.cancelado ?: false) {
                        // Marks polling as finished so that onStart will not query again for a
                        // cancelled order.
                        consultaConcluida = true
                        view_topo.setBackgroundColor(Color.RED)
                        bt_retirei.setBackgroundColor(Color.RED)
                        bt_retirei.isEnabled = false
                        bt_retirei.text = "PEDIDO CANCELADO!"

                        textview_como_v_chamar.setTextColor(Color.RED)

                        textview_previsao.visibility = View.GONE
                        textview_como_v_chamar.text = "PEDIDO CANCELADO!"
                        textview_mensagem.text =
                            "Ops! Seu pedido foi cancelado por\nfalta de comunicação com o\nestabelecimento.\nTente novamente!"
                    } else {
                        // Número de chamada ainda não disponível: consulta novamente após o timer
                        if (it.numeroChamada == -1){
                            // -1 means the number is not assigned yet; startTimer queries again
                            // about 3 seconds later.
                            startTimer()
                        } else {
                            // The null checks let a late reply skip these views instead of
                            // crashing.
                            if(animation_view_aprovado != null) {
                                animation_view_aprovado.visibility = View.GONE
                            }

                            if(textview_numero_pedido != null) {
                                textview_numero_pedido.text = it.numeroChamada.toString()
                                textview_numero_pedido.visibility = View.VISIBLE
                            }

                            (activity as ComprovanteActivity).setNumeroChamada(it.numeroChamada)
                            // Ends the loop for good: no timer is started, and onStart skips the
                            // query from now on.
                            consultaConcluida = true
                        }
                    }
                }
            },
            {
                // Any failed call is retried every 3 seconds with no limit, as long as the screen
                // is not stopped.
                if (!consultaParada) {
                    startTimer()
                }
            }
        )
    }

    /**
     * Fills the header from pedidoResponde and wires every click listener. It runs once per view
     * creation.
     */
    private fun initViews() {
        val lottieView = animation_view_icon
        initLoading(lottieView)

        initBottom()

        text_nome_estabelecimento.text = pedidoResponde?.estabelecimento?.nome

        UIUtil(requireActivity()).showImageFromPath(iv_icone_estabelecimento,pedidoResponde?.estabelecimento?.urlLogo)

        textview_como_v_chamar.text = pedidoResponde?.notificacaoPedido?.titulo
        textview_mensagem.text = pedidoResponde?.notificacaoPedido?.texto
        textview_data.text = pedidoResponde?.dataComprovante
        // The estimate row shows only when previsaoEntregaTexto has text. A scheduled order then
        // shows its scheduling date, formatted through a string resource, in place of that text.
        if (pedidoResponde?.notificacaoPedido?.previsaoEntregaTexto.isNullOrEmpty()) {
            textview_previsao.visibility = View.GONE
        } else {
            textview_previsao.visibility = View.VISIBLE

            //Caso o pedido seja agendado, exibir a data do agendamento
            if(pedidoResponde?.dataAgendamento != null) {
                textview_previsao.text = String.format(getString(R.string.comprovante_data_agendamento_retirada), pedidoResponde?.dataAgendamento)
            } else {
                textview_previsao.text = pedidoResponde?.notificacaoPedido?.previsaoEntregaTexto
            }
        }

        relative_recibo.setOnClickListener{
            dialogRecibo()
        }

        relative_ligar.setOnClickListener{
            ligarRestaurante()
        }

        relative_chat.setOnClickListener{
            chat()
        }

        // The activity is told about the pickup only when the order has a comandaBalcaoId, but
        // sair runs in every case.
        bt_retirei.setOnClickListener {
            val numeroComanda = pedidoResponde?.comandaBalcaoId
            if (numeroComanda != null) {
                (activity as ComprovanteActivity).jaRetirei(numeroComanda)
            }

            sair()
        }

        imageview_bt_sair.setOnClickListener {
            sair()
        }


    }

    private fun initBottom() {
        // The chat entry and its separator are shown only when the venue has a WhatsApp number,
        // which chat later passes to the activity.
        if(pedidoResponde?.estabelecimento?.numeroWhatsapp.isNullOrEmpty()){
            relative_chat.visibility = View.GONE
            relative_chat_separador.visibility = View.GONE
        }else{
            relative_chat.visibility = View.VISIBLE
            relative_chat_separador.visibility = View.VISIBLE
        }
    }

    /**
     * Reads fromPedidos on the host activity. When it is false, the home screen opens, and if that
     * activity cannot be found the error is logged and the host finishes. When it is true, the
     * orders screen opens and onBackPressed closes this screen.
     */
    fun sair() {
        if (!(activity as ComprovanteActivity).fromPedidos) {
            try {
                startActivity(Intent(context, HomeDeliveryActivity::class.java))
            } catch (e: ActivityNotFoundException) {
                e.message?.let {
                    Log.d("ErrorActivity", it)
                }
                activity?.finish()
            }
        } else {
            startActivity(Intent(activity, PedidosActivity::class.java))
            activity?.onBackPressed()
        }
    }

    /**
     * Chooses one Lottie animation and plays it on an endless loop. The delivery mode wins first,
     * then the notification type, and any other case falls back to esta_pronto_vd. Old listeners
     * are removed first, so calling this again does not stack extra restart listeners.
     */
    fun initLoading(lottienView: LottieAnimationView){


        lottienView.alpha = 1F
        lottienView.visibility = View.VISIBLE
        lottienView.removeAllAnimatorListeners()
        if (pedidoResponde?.modalidadeRetiradaId == ModalidadeRetirada.ENTREGA.value) {
            lottienView.setAnimation(R.raw.panelinha)

        } else if (pedidoResponde?.notificacaoPedido?.id == TipoNotificacao.PUSH.value) {
                lottienView.setAnimation(R.raw.celular)
        }
        else if (pedidoResponde?.notificacaoPedido?.id == TipoNotificacao.PRESENCIAL.value){
            lottienView.setAnimation(R.raw.balao)
        }
        else if (pedidoResponde?.notificacaoPedido?.id == TipoNotificacao.PAINEL.value){
            lottienView.setAnimation(R.raw.senha)
        }else{
            lottienView.setAnimation(R.raw.esta_pronto_vd)
        }

        lottienView.addAnimatorListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
                Log.i("LOG","onAnimationRepeat")
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Replays the animation from onAnimationEnd, which is what makes it loop.
                lottienView.playAnimation()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
        lottienView.playAnimation()
    }

    private fun ligarRestaurante() {
        // Nothing happens when the venue has no phone number.
        pedidoResponde?.estabelecimento?.telefone?.let {
            (activity as ComprovanteActivity).ligarRestaurante(it)

        }
    }

    private fun chat() {
        // Nothing happens when the venue has no WhatsApp number; initBottom also hides the entry
        // in that case.
        pedidoResponde?.estabelecimento?.numeroWhatsapp?.let {
            (activity as ComprovanteActivity).chat(it)

        }
    }
    
    

    /**
     * Builds a new full-screen receipt dialog on every tap and does nothing when the fragment has
     * no activity. Some view ids are resolved through br.com.voceqpad.pokeyou.R and others through
     * the app's R, and each id must exist in custom_dialog_recipo or the non-null findViewById
     * assignments throw.
     */
    private fun dialogRecibo() {
        val dialog = activity?.let { Dialog(it, R.style.Theme_Dialog) }

        dialog?.let {
            it.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            it.setContentView(R.layout.custom_dialog_recipo)
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setCancelable(true)
            it.window?.attributes?.windowAnimations = R.style.dialog_animation
            val textViewEstabelecimento: TextView = it.findViewById(br.com.voceqpad.pokeyou.R.id.textview_nome_estabelecimento)
            textViewEstabelecimento.text = pedidoResponde?.estabelecimento?.nome
            val textViewData: TextView = it.findViewById(br.com.voceqpad.pokeyou.R.id.textview_data)
            textViewData.text = pedidoResponde?.data
            // Rebuilds the subtotal from the amount paid by removing the pickup or delivery fee,
            // and the service charge when the fee row shows it (modes 2 to 4), and adding back
            // both discounts. For example, paid 50.00, fee 5.00, fee discount
            // 2.00, order discount 3.00 gives 50 - 5 + 2 + 3 = 50.00. Throws if valorPago,
            // modalidadeRetiradaValor or valorDesconto is null. A null fee discount counts as
            // zero.
            var subTotal = pedidoResponde?.valorPago!! - pedidoResponde?.modalidadeRetiradaValor!! - (if (pedidoResponde?.modalidadeRetiradaId in 2..4) pedidoResponde?.valorTaxaServico ?: 0.0 else 0.0) + (pedidoResponde?.descontoValorModalidadeRetirada ?: 0.0) + pedidoResponde?.valorDesconto!!




            it.findViewById<LinearLayout>(R.id.view_close).setOnClickListener {
                dialog.dismiss()
            }

            val textSubTotal: TextView = it.findViewById(br.com.voceqpad.pokeyou.R.id.text_subtotal)
            // Shows the subtotal built above, so the displayed subtotal plus the fee rows minus
            // the discount rows adds back up to valorPago.
            textSubTotal.text = subTotal?.formatCurrency()
            val textTotal: TextView = it.findViewById(br.com.voceqpad.pokeyou.R.id.text_total)
            textTotal.text = pedidoResponde?.valorPago?.formatCurrency()

            // The order discount row shows only for a positive amount; otherwise the whole box is
            // hidden. valorDesconto must be non-null here.
            if(pedidoResponde?.valorDesconto!! > 0){
                it.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_desconto).text =  String.format("- %s", pedidoResponde?.valorDesconto!!.formatCurrency())

            }else{
                it.findViewById<RelativeLayout>(br.com.voceqpad.pokeyou.R.id.box_desconto).visibility = View.GONE
            }

            val text_valor_pedido: TextView = it.findViewById(br.com.voceqpad.pokeyou.R.id.text_total)
            text_valor_pedido.text = pedidoResponde?.valorPago!!.formatCurrency()

            it.findViewById<RelativeLayout>(R.id.relative_pontos).visibility = View.GONE
            it.findViewById<View>(R.id.view_linha).visibility = View.GONE

            // A null service charge counts as zero in the fee row and in the visibility check
            // below.
            var valorTaxaServico = pedidoResponde?.valorTaxaServico ?: 0.0

            // Modes 3 and 4 show the same thing: the fee row merges the pickup fee with the
            // service charge under "Taxa de Entrega", and the delivery address box shows. For
            // example, a fee of 5.00 and a charge of 1.50 give "+ " followed by 6.50 formatted.
            if (pedidoResponde?.modalidadeRetiradaId == 4) {
                    it.findViewById<TextView>(R.id.text_modalidade).text =
                        String.format(
                            "+ %s",
                            (pedidoResponde?.modalidadeRetiradaValor!! + valorTaxaServico).formatCurrency()
                        )

                it.findViewById<TextView>(R.id.textview_entregue_em).text =
                pedidoResponde?.localEntrega
                it.findViewById<TextView>(R.id.text_modalidade_tipo).text = "Taxa de Entrega"
                it.findViewById<LinearLayout>(br.com.voceqpad.pokeyou.R.id.box_entrega).visibility = View.VISIBLE
            } else if (pedidoResponde?.modalidadeRetiradaId == 3) {
                it.findViewById<TextView>(R.id.text_modalidade).text =
                    String.format(
                        "+ %s",
                        (pedidoResponde?.modalidadeRetiradaValor!! +  valorTaxaServico).formatCurrency()
                    )

                it.findViewById<TextView>(R.id.textview_entregue_em).text =
                        pedidoResponde?.localEntrega
                it.findViewById<TextView>(R.id.text_modalidade_tipo).text = "Taxa de Entrega"
                it.findViewById<LinearLayout>(br.com.voceqpad.pokeyou.R.id.box_entrega).visibility = View.VISIBLE
            } else if (pedidoResponde?.modalidadeRetiradaId == 2) {
                it.findViewById<TextView>(R.id.text_modalidade).text =
                    String.format(
                        "+ %s",
                        (pedidoResponde?.modalidadeRetiradaValor!!  +  valorTaxaServico).formatCurrency()
                )
                it.findViewById<TextView>(R.id.text_modalidade_tipo).text = "Quero Levar"
                it.findViewById<LinearLayout>(br.com.voceqpad.pokeyou.R.id.box_entrega).visibility = View.GONE
            } else {
                it.findViewById<LinearLayout>(br.com.voceqpad.pokeyou.R.id.box_entrega).visibility = View.GONE
                it.findViewById<RelativeLayout>(br.com.voceqpad.pokeyou.R.id.box_modalidade).visibility = View.GONE
            }


                // This check runs after the mode branches and decides box_modalidade's visibility
                // for modes 2 to 4; other modes keep the box the else branch hid. The box shows
                // whenever the fee or the service charge is non-zero.
                if(pedidoResponde?.modalidadeRetiradaValor!! == 0.0 && valorTaxaServico == 0.0){
                    it.findViewById<RelativeLayout>(br.com.voceqpad.pokeyou.R.id.box_modalidade).visibility = View.GONE
                }else if (pedidoResponde?.modalidadeRetiradaId in 2..4){
                    it.findViewById<RelativeLayout>(br.com.voceqpad.pokeyou.R.id.box_modalidade).visibility = View.VISIBLE
                }


                // The fee discount row shows only when descontoValorModalidadeRetirada is
                // positive. Its label adds "Desconto " in front of the fee label set by the mode
                // branches above, so it has to run after them; in other modes the label comes from
                // the layout's own text.
                if(pedidoResponde?.descontoValorModalidadeRetirada ?: 0.0 > 0.0){
                    it.findViewById<RelativeLayout>(R.id.box_modalidade_desc).visibility = View.VISIBLE
                    it.findViewById<TextView>(R.id.text_modalidade_desc).text = String.format("- %s",pedidoResponde?.descontoValorModalidadeRetirada!!.formatCurrency())
                    it.findViewById<TextView>(R.id.text_modalidade_tipo_desc).text = "Desconto " + it.findViewById<TextView>(R.id.text_modalidade_tipo).text
                }else{
                    it.findViewById<RelativeLayout>(R.id.box_modalidade_desc).visibility = View.GONE
                }


            // For payment on delivery a fixed label replaces the card number and no card brand
            // image is loaded.
            if(pedidoResponde?.pagarNaEntrega != null && pedidoResponde?.pagarNaEntrega!!){
                it.findViewById<TextView>(R.id.textview_numero_cartao).text = "Pagamento Presencial"
            }else{
                it.findViewById<TextView>(R.id.textview_numero_cartao).text = pedidoResponde?.numeroCartao
                UIUtil(requireActivity()).showImageFromPath(it.findViewById(R.id.imageview_bandeira), pedidoResponde?.bandeiraCartao)
            }

            UIUtil(requireActivity()).showImageFromPath(it.findViewById(R.id.imagewView_estabelecimento),pedidoResponde?.estabelecimento?.urlLogo)

            // Only modes 1, 2 and 3 set the mode icon and label; for mode 4 and any other value
            // the layout's defaults stay.
            if (pedidoResponde?.modalidadeRetiradaId == 1) {
                it.findViewById<ImageView>(br.com.voceqpad.pokeyou.R.id.imageview_modalidade).setImageResource(R.drawable.icn_comer_primary_color)
                it.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.textview_modalidade).text = "COMER AQUI"
            }
            if (pedidoResponde?.modalidadeRetiradaId == 2) {
                it.findViewById<ImageView>(br.com.voceqpad.pokeyou.R.id.imageview_modalidade).setImageResource(R.drawable.icn_levar_primary_color)
                it.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.textview_modalidade).text = "QUERO LEVAR"
            }
            if (pedidoResponde?.modalidadeRetiradaId == 3) {
                it.findViewById<ImageView>(br.com.voceqpad.pokeyou.R.id.imageview_modalidade).setImageResource(R.drawable.icn_entrega_primary_color)
                it.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.textview_modalidade).text = "ENTREGA"
            }

            // Turns off the list's own vertical scrolling.
            val llm = object : LinearLayoutManager(activity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            val rv = it.findViewById<RecyclerView>(R.id.recyclerview_produtos)
            rv.layoutManager = llm
            val pedidoItem = ArrayList<PedidoItemViewModel>()
            pedidoResponde?.pedidoItems?.forEach{
                // Copies each order item into a PedidoItemViewModel, passing an empty string and
                // null in the two slots that the order item does not supply. A null item list
                // leaves the adapter empty.
                pedidoItem.add(PedidoItemViewModel(it.produto, it.descricao, it.produtoId, "", it.quantidade, null, it.valor, it.textoAcompanhamento))
            }
            val adp =
                ProdutosComprovanteAdapter(
                    pedidoItem, requireActivity()
                )
            rv.adapter = adp

            it.window?.setGravity(Gravity.CENTER)
            it.show()
        }
    }

    /**
     * Cancels any pending timer first, so only one query is ever waiting. The 3000 ms countdown
     * ignores its 200 ms ticks and calls verificarNumeroChamada when it ends, which may call back
     * here and form the polling loop.
     */
    private fun startTimer() {
        timer?.cancel()
        timer = object : CountDownTimer(3000, 200) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                verificarNumeroChamada()
            }
        }
        timer?.start()
    }

    /**
     * The user is reloaded on every resume, so the name shown reflects the current login.
     */
    override fun onResume() {
        super.onResume()
        user = AutenticacaoHelper.obterUsuario(activity as Context)
        updateCamposUser()
    }

    private fun updateCamposUser(){
        // With no logged-in user, the name view keeps whatever it showed before.
        if (user != null){
            textview_nome_usuario.text = "${user?.nome} ${user?.sobreNome}"
        }
    }

    override fun onStart() {
        super.onStart()
        // On the first start consultaParada is false, so this does nothing; the first query comes
        // from onViewCreated. After a stop, the query runs again only while no number or
        // cancellation has been received.
        if (consultaParada) {
            consultaParada = false
            if (!consultaConcluida) {
                verificarNumeroChamada()
            }
        }
    }

    /**
     * Cancelling here stops the polling loop while the screen is not visible. onStart restarts it
     * on return while the number is still pending.
     */
    override fun onStop() {
        super.onStop()
        consultaParada = true

        timer?.let {
            it.cancel()
            // Cleared so that a later startTimer has no stale timer to cancel.
            timer = null
        }
    }
}
