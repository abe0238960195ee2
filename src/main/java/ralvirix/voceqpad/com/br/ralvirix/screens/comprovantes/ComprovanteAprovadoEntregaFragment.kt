/*
 * Shows the confirmation screen of an approved order and keeps its delivery status current by
 * polling the server. The order comes in as a serializable argument and is read twice: eagerly
 * into pedidoResponde in onAttach, and lazily into pedidoResponse on first access. onViewCreated
 * fills the header, the status bar, the status list and the action rows, then starts a loop. In
 * that loop, startTimer posts verificarStatus after 3 seconds, and each successful reply that is
 * not final posts the next check. The callUpdate flag gates both the loop and the API callbacks:
 * onStop clears it, and onResume sets it again and restarts the timer. A receipt dialog built from
 * the order's amounts, and an anti-fraud notice checked at view creation, are also shown from
 * here.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.custom_dialog_recipo.*

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ListaStatusDelivery
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.NotificacaoPedido
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.item_view.AntiFraudeDialogFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.adapters.BarraStatusAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.adapters.ItemStatusAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.adapters.ProdutosComprovanteAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.PedidosActivity
import ralvirix.voceqpad.com.br.ralvirix.util.addHours
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

/**
 * Meant to be created through newInstance, because onAttach casts the order argument and throws
 * when it is absent.
 */
class ComprovanteAprovadoEntregaFragment : Fragment() {

    /**
     * Both adapters stay null until initRecyclers runs, and updateListas skips any adapter that is
     * still null.
     */
    private var adapter: BarraStatusAdapter? = null
    private var adapterStatus: ItemStatusAdapter? = null
    /**
     * Holds the last statusDelivery applied by updateListas, with 1 as the default. It is 0 until
     * updateListas first runs, and initViews relies on that to load the animation at startup.
     */
    private var status = 0
    private var timer: CountDownTimer? = null
    private var idPedidoAntiFraude: Int = 0
    /**
     * Set in onAttach. verificarStatus overwrites its notificacaoPedido with each server reply,
     * and the receipt, tracking link, forecast text and status lists read from it.
     */
    private var pedidoResponde: PedidoResponse? = null
    /**
     * Parsed from the same argument on first access. The animation choice, the stored status
     * number, the title and the header read this property instead of pedidoResponde.
     */
    private val pedidoResponse: PedidoResponse? by lazy {
        this.arguments?.getSerializable(ComprovanteActivity.PEDIDO_RESPONSE).let {
            it as? PedidoResponse
        }
    }
    private var fromCarrinho: Boolean = false
    /**
     * Gates polling. It is checked before each posted check and inside the API callbacks, so
     * replies that arrive after onStop are dropped.
     */
    private var callUpdate = true
    /**
     * Posts the delayed status checks. startTimer clears it before every post, so at most one
     * check is pending at a time.
     */
    private val esperaStatus = Handler()
    /**
     * Makes the automatic scroll to the tracking button happen only the first time status 4 is
     * seen.
     */
    private var firstTime = true
    /**
     * Built on first use and initialised with the hosting activity, so it must not be touched
     * before the fragment is attached.
     */
    private val apiClient: ApiClient by lazy {
        ApiClient().also {
            it.init(
                    activity
            )
        }
    }

    companion object {
        /**
         * Packs the order and the cart flag into the arguments that onAttach and the lazy
         * pedidoResponse read back.
         */
        fun newInstance(
            pedidoResponde: PedidoResponse?,
            fromCarrinho: Boolean
        ): ComprovanteAprovadoEntregaFragment {
            val fragment = ComprovanteAprovadoEntregaFragment()

            val bundle = Bundle()
            bundle.putBoolean("FROM_CARRINHO", fromCarrinho)
            bundle.putSerializable(ComprovanteActivity.PEDIDO_RESPONSE, pedidoResponde)

            fragment.arguments = bundle

            return fragment
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The non-null cast throws if the arguments or the order are missing, so the fragment
        // cannot start without them.
        pedidoResponde = arguments?.getSerializable(ComprovanteActivity.PEDIDO_RESPONSE) as PedidoResponse
        // getBoolean returns false when the key is absent. The cast fails only when there are no
        // arguments at all.
        fromCarrinho = arguments?.getBoolean("FROM_CARRINHO") as Boolean
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_comprovante_aprovado_entrega, container, false)

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The analytics label depends only on whether the pickup modality is delivery. Every other
        // modality is logged as receber_escritorio.
        if(pedidoResponde?.modalidadeRetiradaId == ModalidadeRetirada.DELIVERY.value) {
            (context as ComprovanteActivity).logAnalytics_tela_comprovante("delivery")
        } else {
            (context as ComprovanteActivity).logAnalytics_tela_comprovante("receber_escritorio")
        }
        // The first check fires 3 seconds later, by which time the setup calls below have filled
        // the views it updates.
        startTimer()
        // Must run before updateListas so that the adapters exist when it replaces their data.
        initRecyclers()
        initBottom()
        // Runs while status is still 0, before updateListas stores the real value, so the
        // animation is loaded for any statusDelivery other than 0.
        initViews()
        initLinkAcompanhamento()
        updateListas(false)
        // The anti-fraud notice is requested once each time the view is created.
        abrirAvisoAntiFraude()
    }

    override fun onResume() {
        super.onResume()
        // callUpdate is false here after onStop or after status 5 was reached. Either way polling
        // restarts, and a reply with status 5 stops it again after one check.
        if (!callUpdate) {
            callUpdate = true
            startTimer()
        }
        // The animation is chosen again on every resume, from the current statusDelivery.
        val lottienView = this.requireView().findViewById<LottieAnimationView>(R.id.animation_view_icone)
        initLoading(lottienView)
    }

    private fun initRecyclers() {
        val linearLayoutManager = LinearLayoutManager(context)
        // The status bar scrolls sideways, while the detailed status list below keeps the default
        // vertical layout.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL

        this.requireView().findViewById<RecyclerView>(R.id.recycler_barra_status).layoutManager = linearLayoutManager
        // Both adapters start empty with status 0. updateListas later supplies the real list and
        // status.
        adapter = BarraStatusAdapter(ArrayList(), 0,requireContext(), this.requireView().findViewById<RecyclerView>(
            R.id.recycler_barra_status
        ))
        this.requireView().findViewById<RecyclerView>(R.id.recycler_barra_status).adapter = adapter

        this.requireView().findViewById<RecyclerView>(R.id.recycler_status).layoutManager = LinearLayoutManager(context)
        adapterStatus = ItemStatusAdapter(ArrayList(), 0, requireContext(), this.requireView().findViewById<RecyclerView>(
            R.id.recycler_status))
        this.requireView().findViewById<RecyclerView>(R.id.recycler_status).adapter = adapterStatus
    }

    /**
     * Picks a looping Lottie animation from statusDelivery, treating null as 1. Status 1 and 2
     * show aprovado, 3 shows panelinha, 4 shows entrega1, and 5 or any other value shows
     * esta_pronto_vd. Status 5 also hides the tracking button. For example, statusDelivery 3 loads
     * panelinha and plays it indefinitely.
     */
    fun initLoading(lottienView :LottieAnimationView){
        this.requireView().findViewById<LottieAnimationView>(R.id.animation_view_icone).visibility = View.VISIBLE
        lottienView.alpha = 1F
        lottienView.visibility = View.VISIBLE
        // Clearing listeners first keeps repeated calls from onResume and initViews from piling
        // listeners onto the same view.
        lottienView.removeAllAnimatorListeners()
        when(pedidoResponse?.notificacaoPedido?.statusDelivery ?: 1){
            1 -> {
                lottienView.setAnimation(
                    R.raw.aprovado
                )
            }
            2 -> {
                lottienView.setAnimation(
                    R.raw.aprovado
                )
            }
            3 -> {
                lottienView.setAnimation(
                    R.raw.panelinha
                )
            }
            4 -> {
                lottienView.setAnimation(R.raw.entrega1)
            }
            5 -> {
                this.requireView().findViewById<Button>(R.id.bt_link_delivery).visibility = View.GONE
                lottienView.setAnimation(
                    R.raw.esta_pronto_vd
                )
            }
            else -> {
                lottienView.setAnimation(
                    R.raw.esta_pronto_vd
                )
            }
        }

        lottienView.repeatCount = Animation.INFINITE
        lottienView.playAnimation()
    }

    private fun initLinkAcompanhamento() {
        this.requireView().findViewById<Button>(R.id.bt_link_delivery).setOnClickListener {
            // The tracking link is only opened while the order is out for delivery
            if ((pedidoResponse?.notificacaoPedido?.statusDelivery ?: 1) == 4) {
                openLink()
            }
        }
    }

    private fun openLink() {
        // ACTION_VIEW lets the system choose an app to open the tracking link taken from
        // pedidoResponde.
        var i = Intent(Intent.ACTION_VIEW, Uri.parse(pedidoResponde?.notificacaoPedido?.linkAcompanhamentoPedido))
        startActivity(i)
    }

    private fun initBottom() {
        // The chat row and its separator share one visibility, hidden when the WhatsApp number is
        // null or empty.
        val visibleOrGone =  if (pedidoResponde?.estabelecimento?.numeroWhatsapp.isNullOrEmpty()) View.GONE else View.VISIBLE
        this.requireView().findViewById<RelativeLayout>(R.id.relative_chat).visibility = visibleOrGone
        this.requireView().findViewById<RelativeLayout>(R.id.relative_chat_separador).visibility = visibleOrGone
    }

    /**
     * Redraws the status section from the order. It is called at startup and after every
     * successful poll, with cancelado true only on the cancellation path.
     */
    private fun updateListas(verificaStatus : Boolean = true, cancelado: Boolean = false) {
        // The stored status comes from pedidoResponse and falls back to 1 when there is no
        // notification or status.
        status = pedidoResponse?.notificacaoPedido?.statusDelivery ?: 1
        if(pedidoResponde?.notificacaoPedido?.acompanhamentoPedidoDisponivel == true){
            this.requireView().findViewById<Button>(R.id.bt_link_delivery).visibility = View.VISIBLE
            // After 1.5 seconds, scrolls the page down to the tracking button once status 4 is
            // seen. The view != null check skips the scroll when the view is destroyed in the
            // meantime.
            Handler().postDelayed({
                if(status == 4 && firstTime && view != null){
                    this.requireView().findViewById<NestedScrollView>(R.id.scrollStatus)
                        .smoothScrollTo(0, this.requireView().findViewById<Button>(R.id.bt_link_delivery).bottom)
                    firstTime = false
                }
            }, 1500)
        }else{
            this.requireView().findViewById<Button>(R.id.bt_link_delivery).visibility = View.GONE
        }

        // The forecast line is chosen in order: first the scheduled date formatted into
        // comprovante_data_agendamento, then previsaoEntregaTexto, otherwise the line is hidden.
        pedidoResponde?.dataAgendamento?.let {
            this.requireView().findViewById<TextView>(R.id.txt_previsao).text =
                String.format(getString(R.string.comprovante_data_agendamento), it)
            this.requireView().findViewById<TextView>(R.id.txt_previsao).visibility = View.VISIBLE
        } ?: kotlin.run {
            pedidoResponse?.notificacaoPedido?.previsaoEntregaTexto?.let {
                this.requireView().findViewById<TextView>(R.id.txt_previsao).text = pedidoResponde?.notificacaoPedido?.previsaoEntregaTexto
                this.requireView().findViewById<TextView>(R.id.txt_previsao).visibility = View.VISIBLE
            } ?: kotlin.run {
                this.requireView().findViewById<TextView>(R.id.txt_previsao).visibility = View.GONE
            }
        }
        var listaStatusDelivery = pedidoResponde?.notificacaoPedido?.listaStatusDelivery
        var lista = pedidoResponde?.notificacaoPedido?.listaStatusDelivery
        // Both adapters receive the same list and the current status, and only the item adapter
        // also gets the cancel flag. With no list, both keep their previous data.
        if(lista != null){
            if(adapter != null){
                adapter?.replaceData(listaStatusDelivery!!, status)
            }

            if(adapterStatus != null){
                adapterStatus?.replaceData(listaStatusDelivery!!, status, cancelado)
            }
        }
        // findViewById returns null when the layout lacks this view, so the check avoids a failed
        // text assignment. The title comes from the notification.
        if(this.requireView().findViewById<TextView>(R.id.textview_como_chamar) != null) {
            this.requireView().findViewById<TextView>(R.id.textview_como_chamar).text =
                pedidoResponse?.notificacaoPedido?.titulo
        }
        // A cancellation turns the title and the top bar red and replaces the forecast line with
        // the notification text, such as the cancellation message built in verificarStatus.
        if(cancelado){
            this.requireView().findViewById<TextView>(R.id.textview_como_chamar).setTextColor(Color.RED)
            this.requireView().findViewById<View>(R.id.view_topo).setBackgroundColor(Color.RED)
            this.requireView().findViewById<TextView>(R.id.txt_previsao).text =
                pedidoResponde?.notificacaoPedido?.texto
        }
    }

    private fun initViews(){
        pedidoResponde?.notificacaoPedido?.listaStatusDelivery
        val newStatus = pedidoResponse?.notificacaoPedido?.statusDelivery ?: 1
        // On the first call from onViewCreated, status is 0 and newStatus is at least 1 unless the
        // server sent 0, so the animation is loaded.
        if(status != newStatus) {
            val lottienView = this.requireView().findViewById<LottieAnimationView>(R.id.animation_view_icone)
            initLoading(lottienView)
        }
        this.requireView().findViewById<TextView>(R.id.text_nome_estabelecimento).text = pedidoResponse?.estabelecimento?.nome ?: ""
        // Glide is called only when UIUtil reports the context as usable, so the logo is not
        // loaded into a view whose host has gone away.
        context?.let { ctx ->
            if (UIUtil(ctx).contextIsAvailable(ctx)) {
                Glide.with(ctx)
                    .load(pedidoResponse?.estabelecimento?.urlLogo)
                    .into(this.requireView().findViewById<ImageView>(R.id.iv_icone_estabelecimento))
            }
        }

        // Outside the orders flow, opens HomeDeliveryActivity in a new task and finishes the
        // activity only if that launch throws ActivityNotFoundException. From the orders list, it
        // opens PedidosActivity and then goes back.
        this.requireView().findViewById<ImageView>(R.id.imageview_bt_sair)
            .setOnClickListener {
                if (!(activity as ComprovanteActivity).fromPedidos) {
                    try {
                        val i = Intent(context, HomeDeliveryActivity::class.java)
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(i)
                    } catch (e: android.content.ActivityNotFoundException) {
                        e.message?.let { it1 -> Log.d("ErrorActivity", it1) }
                        activity?.finish()
                    }
                } else {
                    startActivity(Intent(activity, PedidosActivity::class.java))
                    activity?.onBackPressed()
                }
            }

        this.requireView().findViewById<RelativeLayout>(R.id.relative_recibo)
            .setOnClickListener {
                dialogRecibo()
            }

        this.requireView().findViewById<RelativeLayout>(R.id.relative_ligar)
            .setOnClickListener {
                ligarRestaurante()
            }

        this.requireView().findViewById<RelativeLayout>(R.id.relative_chat)
            .setOnClickListener {
                chat()
            }

        // A view keeps a single click listener, so this assignment takes the place of the
        // identical one set above on the same button.
        this.requireView().findViewById<ImageView>(R.id.imageview_bt_sair).setOnClickListener {
            if (!(activity as ComprovanteActivity).fromPedidos) {
                try {
                    val i = Intent(context, HomeDeliveryActivity::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(i)
                } catch (e: android.content.ActivityNotFoundException) {
                    e.message?.let { it1 -> Log.d("ErrorActivity", it1) }
                    activity?.finish()
                }
            } else {
                startActivity(Intent(activity, PedidosActivity::class.java))
                activity?.onBackPressed()
            }
        }
    }

    private fun ligarRestaurante() {
        // Calls only when a phone number is present, and the cast requires the host to be a
        // ComprovanteActivity.
        this.pedidoResponde?.estabelecimento?.telefone?.let {
            (activity as ComprovanteActivity).ligarRestaurante(it)
        }
    }

    private fun chat() {
        this.pedidoResponde?.estabelecimento?.numeroWhatsapp?.let {
            (activity as ComprovanteActivity).chat(it)
        }
    }

    /**
     * Polls the delivery status for comandaBalcaoId, which must be non-null. A cancelled reply
     * installs a local notification and schedules nothing more. A normal reply is copied into the
     * order, redrawn, and rescheduled unless its status is 5. A network failure retries in 3
     * seconds, while a reply with sucesso false schedules no further check.
     */
    private fun verificarStatus() {
        apiClient.verificarStatusDelivery(pedidoResponde?.comandaBalcaoId!!, { response ->
                if (callUpdate) {
                    if (response.sucesso) {
                        if(response.cancelado ?: false){
                            var listaStatusDelivery = ArrayList<ListaStatusDelivery>()
                            // A single entry marked true replaces the whole status list, so the
                            // bar and the item list show only the cancellation.
                            listaStatusDelivery.add(
                                ListaStatusDelivery("PEDIDO CANCELADO!",
                                    SimpleDateFormat("HH:mm").format(Date().addHours(3)).toString(), true
                                )
                            )
                            pedidoResponde?.notificacaoPedido = NotificacaoPedido(0, "PEDIDO CANCELADO!", "Ops! Seu pedido foi cancelado por\n" +
                                    "falta de comunicação com o\n" +
                                    "estabelecimento.\n" +
                                    "Tente novamente!", "", 0, listaStatusDelivery)
                            updateListas(true, true)
                        } else {
                        pedidoResponde?.notificacaoPedido = response.notificacaoPedido
                        updateListas()
                            // The !! throws if the reply has no notification or no status. Status
                            // 5 ends polling by clearing callUpdate, and any other status posts
                            // the next check.
                            if (response.notificacaoPedido?.statusDelivery!! == 5) {
                                callUpdate = false
                            } else {
                                startTimer()
                                }
                            }
                        }
                    }
                }, {
                // Failure callback: the next attempt is posted 3 seconds later, so polling
                // continues through transient errors.
                startTimer()
            })
    }

    private fun startTimer(){
        // A check still pending is dropped, so a restart in onResume does not start a second loop.
        esperaStatus.removeCallbacksAndMessages(null)
        esperaStatus.postDelayed({
            if(callUpdate) {
                verificarStatus()
            }
        }, 3000)
    }


    override fun onStop(){
        super.onStop()
        // Stopping the loop here means a check already posted finds callUpdate false and does
        // nothing.
        this.requireView().findViewById<LottieAnimationView>(R.id.animation_view_icone).removeAllAnimatorListeners()
        // Stops the polling loop. onResume sets the flag back to true and calls startTimer, so
        // polling restarts after a stop.
        callUpdate = false
    }

    private fun dialogRecibo(){
        // Returns without showing anything when the fragment is not attached to an activity.
        val dialog = activity?.let { Dialog(it, R.style.Theme_Dialog) } ?: return
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog.setContentView(R.layout.custom_dialog_recipo)
        // The full-screen window gets a transparent background, so only the dialog layout's own
        // shapes are visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        val wlp = dialog.window?.attributes
        wlp?.windowAnimations = R.style.dialog_animation

        dialog.textview_nome_estabelecimento.text = pedidoResponde?.estabelecimento?.nome
        dialog.textview_data.text = pedidoResponde?.data
        // The subtotal is the amount paid minus the delivery fee and the service charge, plus the modality discount and
        // the order discount. For example, with 50.00 paid, a 5.00 fee, a 2.00 modality discount
        // and a 3.00 discount: 50 − 5 + 2 + 3 = 50.00. The !! operators throw if valorPago,
        // modalidadeRetiradaValor or valorDesconto is null.
        val totalValue = (pedidoResponde?.valorPago!! - pedidoResponde?.modalidadeRetiradaValor!! - (pedidoResponde?.valorTaxaServico ?: 0.0)) + (pedidoResponde?.descontoValorModalidadeRetirada
            ?: 0.0) + pedidoResponde?.valorDesconto!!

        dialog.findViewById<LinearLayout>(R.id.view_close).setOnClickListener { dialog.dismiss() }

        dialog.text_subtotal.text =
            formatCurrency(totalValue)

        val valorTotal = pedidoResponde?.valorPago?.let {
            formatCurrency(it)
        }
        dialog.text_total.text = valorTotal

        // The !! throws when valorDesconto is null. A positive value is shown as "- " followed by
        // the amount, and zero or less hides the discount row.
        val descontos = pedidoResponde?.valorDesconto!!

        if (descontos > 0) {
            dialog.text_desconto.text = String.format("- %s",
                formatCurrency(descontos)
            )
        } else {
            dialog.box_desconto.visibility = View.GONE
        }
        // text_total is set again here from a non-null valorPago, overriding the value assigned a
        // few lines above.
        dialog.text_total.text = formatCurrency(pedidoResponde?.valorPago!!)

        dialog.relative_pontos.visibility = View.GONE
        dialog.view_linha.visibility = View.GONE

        val taxaServico = pedidoResponde?.valorTaxaServico ?: 0.0
        // Ids 4 and 3 label the fee "Taxa de Entrega" and show the delivery address. Id 2 labels
        // it "Quero Levar" without an address. Other ids hide both boxes. The shown fee includes
        // the service charge, so a 5.00 fee and a 1.50 charge display "+ " with the formatted
        // 6.50.
        if (pedidoResponde?.modalidadeRetiradaId == 4) {

            dialog.text_modalidade.text = String.format("+ %s",
                formatCurrency(pedidoResponde?.modalidadeRetiradaValor!! + taxaServico))

            dialog.textview_entregue_em.text = pedidoResponde?.localEntrega
            dialog.text_modalidade_tipo.text = "Taxa de Entrega"

            dialog.box_entrega.visibility = View.VISIBLE
        } else if (pedidoResponde?.modalidadeRetiradaId == 3) {
            dialog.text_modalidade.text = String.format("+ %s",
                formatCurrency(pedidoResponde?.modalidadeRetiradaValor!! + taxaServico))
            dialog.textview_entregue_em.text = pedidoResponde?.localEntrega
            dialog.text_modalidade_tipo.text = "Taxa de Entrega"
            dialog.box_entrega.visibility = View.VISIBLE
        } else if (pedidoResponde?.modalidadeRetiradaId == 2) {
            dialog.text_modalidade.text = String.format("+ %s",
                formatCurrency(pedidoResponde?.modalidadeRetiradaValor!! + taxaServico))
            dialog.text_modalidade_tipo.text = "Quero Levar"
            dialog.box_entrega.visibility = View.GONE
        } else {
            dialog.box_entrega.visibility = View.GONE
            dialog.box_modalidade.visibility = View.GONE
        }

        // This check runs after the branch above and sets box_modalidade for every modality. The
        // box is hidden only when both the fee and the service charge are exactly 0.0.
        if (pedidoResponde?.modalidadeRetiradaValor!! == 0.0
            && taxaServico == 0.0) {
            dialog.box_modalidade.visibility = View.GONE
        }else{
            dialog.box_modalidade.visibility = View.VISIBLE
        }


        val valorDescontoModalidade = pedidoResponde?.descontoValorModalidadeRetirada ?: 0.0
        if (valorDescontoModalidade > 0) {
            dialog.box_modalidade_desc.visibility = View.VISIBLE
            dialog.text_modalidade_desc.text =  String.format("- %s",
                formatCurrency(pedidoResponde?.descontoValorModalidadeRetirada!!))
            // The label reuses the modality type text, for example "Desconto Taxa de Entrega".
            // When no modality branch set it, the label takes whatever text_modalidade_tipo
            // already holds.
            dialog.text_modalidade_tipo_desc.text = "Desconto ${dialog.text_modalidade_tipo.text}"
        } else {
            dialog.box_modalidade_desc.visibility = View.GONE
        }


        val pagarNaEntrega = pedidoResponde?.pagarNaEntrega
        val util = UIUtil((requireActivity()))

        // A null pagarNaEntrega counts as false, so the card number and card brand image are
        // shown.
        if(pagarNaEntrega != null && pagarNaEntrega){
            dialog.textview_numero_cartao.text = "Pagamento Presencial"
        } else {
            dialog.textview_numero_cartao.text = pedidoResponde?.numeroCartao
            val imagePath = pedidoResponde?.bandeiraCartao
            val ivCard = dialog.imageview_bandeira
            util.showImageFromPath(ivCard, imagePath)
        }

        val imagePath = pedidoResponde?.estabelecimento?.urlLogo
        val ivEstabelecimento = dialog.imagewView_estabelecimento
        util.showImageFromPath(ivEstabelecimento, imagePath)

        // Ids 1, 2 and 3 get their own icon and label, and any other id keeps the layout's
        // defaults.
        if(pedidoResponde?.modalidadeRetiradaId == 1){
            dialog.imageview_modalidade.setImageResource(R.drawable.icn_comer_primary_color)
            dialog.textview_modalidade.text = "COMER AQUI"
        }
        if(pedidoResponde?.modalidadeRetiradaId == 2){
            dialog.imageview_modalidade.setImageResource(R.drawable.icn_levar_primary_color)
            dialog.textview_modalidade.text = "QUERO LEVAR"
        }
        if(pedidoResponde?.modalidadeRetiradaId == 3){
            dialog.imageview_modalidade.setImageResource(R.drawable.icn_entrega_primary_color)
            dialog.textview_modalidade.text = "ENTREGA"
        }

        // Vertical scrolling is turned off, so the product list does not scroll on its own inside
        // the dialog.
        val layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically() = false
        }

        dialog.recyclerview_produtos.layoutManager = layoutManager

        val listProdutosReal = ArrayList<PedidoItemViewModel>()
        // Each order item is mapped into a PedidoItemViewModel for the receipt adapter, and a null
        // pedidoItems leaves the list empty.
        pedidoResponde?.pedidoItems?.let {
            for (pedidoItem in it) {
                listProdutosReal.add(
                    PedidoItemViewModel(
                        pedidoItem.produto,
                        pedidoItem.descricao,
                        pedidoItem.produtoId,
                        "",
                        pedidoItem.quantidade,
                        null,
                        pedidoItem.valor,
                        pedidoItem.textoAcompanhamento
                    )
                )
            }
        }

        val produtosAdapter = ProdutosComprovanteAdapter(listProdutosReal, requireActivity())
        dialog.recyclerview_produtos.adapter = produtosAdapter

        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    /**
     * Shows AntiFraudeDialogFragment with the notice id and comandaBalcaoId when callUpdate is
     * still true and the reply is both successful and marks a notice as available. The error
     * callback does nothing, and comandaBalcaoId must be non-null.
     */
    private fun abrirAvisoAntiFraude() {
        apiClient.verificarAvisoAntiFraude(
            pedidoResponde?.comandaBalcaoId!!,
            { avisoAntiFraude ->
                if (callUpdate) {
                    if (avisoAntiFraude.sucesso) {
                        if (avisoAntiFraude.disponivel) {
                            val fragment = AntiFraudeDialogFragment()
                            fragment.setDados(
                                avisoAntiFraude.avisoAntiFraudeId,
                                pedidoResponde?.comandaBalcaoId!!
                            )

                            // The dialog is shown with an empty tag, so it cannot later be looked
                            // up in the fragment manager by that tag.
                            fragment.show(requireActivity().supportFragmentManager, "")
                        }
                    }
                }
            },
            {

            })
    }

}
