/*
 * Shows an approved delivery order: store name and logo, delivery estimate, a four-step tracker, a
 * looping status animation and a receipt dialog. The order argument is held twice: pedidoResponde,
 * read in onAttach and updated by polling, and pedidoResponse, read lazily and used for the
 * header, tracker and animation. After the view is created, verificarStatus polls the server,
 * redraws on success and schedules the next poll with a five-second timer until the status is 4.
 * onStop cancels the timer and records in pollingPaused whether a poll was pending, so onStart can
 * resume it.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.StatusDeliveryEnum
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity.Companion.PEDIDO_RESPONSE
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.adapters.ProdutosComprovanteAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.pedidos.PedidosActivity
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class ComprovanteAprovadoDeliveryFragment: Fragment() {

    /**
     * Last statusDelivery that initViews drew. It starts at 0 while a missing status counts as 1,
     * so the first initViews call always reloads the animation.
     */
    private var status: Int = 0
    /**
     * Pending five-second poll, or null once stopTimer has run. onStop reads whether it is null to
     * decide if polling should resume.
     */
    private var timer: CountDownTimer? = null
    /**
     * Set when a poll was cancelled or skipped because the fragment was below STARTED. onStart
     * clears it and polls again.
     */
    private var pollingPaused: Boolean = false
    /**
     * Order read in onAttach. verificarStatus writes each new notificacaoPedido into it, and the
     * receipt dialog, the call button and the poll id all read from it.
     */
    private var pedidoResponde: PedidoResponse? = null
    private var fromCarrinho: Boolean = false


    /**
     * Read lazily from the same argument. The header, tracker and animation take their status from
     * this property, not from pedidoResponde.
     */
    private val pedidoResponse : PedidoResponse? by lazy {
        arguments?.getSerializable(PEDIDO_RESPONSE) as? PedidoResponse
    }

    /**
     * Built on the first poll and bound to whatever activity is attached at that moment.
     */
    private val apiClient: ApiClient by lazy {
        ApiClient().apply { init(activity) }
    }



    companion object{
        /**
         * Packs the order and the cart flag into arguments, so they survive fragment recreation.
         */
        fun newInstance(pedidoResponde: PedidoResponse?, fromCarrinho: Boolean) : ComprovanteAprovadoDeliveryFragment {
            val comprovante_aprovado_delivery = ComprovanteAprovadoDeliveryFragment()
            val bundle = Bundle()
            bundle.putBoolean("FROM_CARRINHO",fromCarrinho)
            bundle.putSerializable(PEDIDO_RESPONSE,
                    pedidoResponde)
            comprovante_aprovado_delivery.arguments = bundle
            return comprovante_aprovado_delivery
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The plain cast throws when the order argument is missing or null, so newInstance needs a
        // non-null order. getBoolean yields false for a missing flag.
        pedidoResponde =  arguments?.getSerializable(PEDIDO_RESPONSE) as PedidoResponse
        fromCarrinho = arguments?.getBoolean("FROM_CARRINHO")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_comprovante_aprovado_delivery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (context as ComprovanteActivity).logAnalytics_tela_comprovante("delivery")

        // The host must be a ComprovanteActivity, or the cast above throws. The views are filled
        // from the argument first, and then the first status poll starts.
        initViews()
        verificarStatus()
    }

    override fun onStart() {
        super.onStart()
        // Only resumes polling that onStop cancelled or adiarSeParado deferred. A finished order,
        // whose timer is already null, stays stopped.
        if (pollingPaused) {
            pollingPaused = false
            verificarStatus()
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts the icon on every resume, because onStop removed the listener that keeps it
        // looping.
        val lottienView = view?.findViewById<LottieAnimationView>(R.id.animation_view_icone)!!
        initLoading(lottienView)
    }

    /**
     * Picks the Lottie file from statusDelivery, with null treated as 1: 1 and 2 play aprovado, 3
     * plays panelinha, 4 plays entrega1, and any other value plays esta_pronto_vd. Example: a
     * status of 3 plays panelinha.
     */
    fun initLoading(lottienView: LottieAnimationView) {

        view!!.findViewById<LottieAnimationView>(R.id.animation_view_icone).visibility = View.VISIBLE
        lottienView.alpha = 1f
        lottienView.visibility = View.VISIBLE
        // Earlier listeners are cleared first; otherwise each call would stack another
        // replay-on-end listener.
        lottienView.removeAllAnimatorListeners()

        when (pedidoResponse?.notificacaoPedido?.statusDelivery ?: 1) {
            1 -> lottienView.setAnimation(R.raw.aprovado)
            2 -> lottienView.setAnimation(R.raw.aprovado)
            3 -> lottienView.setAnimation(R.raw.panelinha)
            4 -> lottienView.setAnimation(R.raw.entrega1)
            else -> {
                lottienView.setAnimation(R.raw.esta_pronto_vd)
            }
        }
        // The listener replays the animation each time it ends, so it loops until its listeners
        // are removed.
        lottienView.addAnimatorListener(InitLoadingAnimatorListener(lottienView))
        lottienView.playAnimation()
    }

    /**
     * Redraws the screen from pedidoResponse. Called once from onViewCreated and again after each
     * successful poll.
     */
    private fun initViews(){
        // Reloads the animation only when the status changed since the last draw, so a poll that
        // returns the same status doesn't restart it.
        if (this.status != (pedidoResponse?.notificacaoPedido?.statusDelivery ?: 1)) {
            val lottienView = view?.findViewById<LottieAnimationView>(R.id.animation_view_icone)!!
            initLoading(lottienView)
        }
        view!!.findViewById<TextView>(R.id.text_nome_estabelecimento).let{
            it.text = pedidoResponse?.estabelecimento?.nome ?: ""
        }
        this.status = pedidoResponse?.notificacaoPedido?.statusDelivery ?: 1
        context?.let {
            // The logo is loaded only while UIUtil reports the context as usable.
            if(UIUtil(it).contextIsAvailable(it)) {
                Glide.with(it)
                        .load(pedidoResponse?.estabelecimento?.urlLogo)
                        .into(view!!.findViewById<ImageView>(R.id.iv_icone_estabelecimento))
            }
        }

        // A null delivery estimate shows as empty text.
        var pvctext = pedidoResponse?.notificacaoPedido?.previsaoEntregaTexto
        if(pvctext == null){
            pvctext = ""
        }
        view?.findViewById<TextView>(R.id.txt_previsao)!!.text =  pvctext


        // Colours the tracker after the status field is updated; this throws if the status is
        // null.
        initStatus()

        // Exit: outside the orders flow it opens the delivery home in a new task, and finishes the
        // activity if that can't be started. From the orders list it opens PedidosActivity and
        // backs out of this screen.
        view!!.findViewById<ImageView>(R.id.imageview_bt_sair).setOnClickListener {
            if(!(activity as ComprovanteActivity).fromPedidos) {
                try {
                    val intent = Intent(context, HomeDeliveryActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.message?.let { Log.d("ErrorActivity", it) }
                    activity?.finish()
                }
            }else{
                startActivity(Intent(activity, PedidosActivity::class.java))
                activity?.onBackPressed()
            }

        }

        view!!.findViewById<TextView>(R.id.textview_como_v_chamar).let{
            it.text = pedidoResponse?.notificacaoPedido?.titulo
        }


        // The receipt dialog is built again from pedidoResponde on each tap.
        view!!.findViewById<LinearLayout>(R.id.linear_ver_recibo).setOnClickListener {
            dialogRecibo()
        }

        view!!.findViewById<LinearLayout>(R.id.linear_ligar_restaurante).setOnClickListener {
            ligarRestaurante()
        }

        // Setting the listener again replaces the earlier one, so this copy is the one the button
        // runs.
        view!!.findViewById<ImageView>(R.id.imageview_bt_sair).setOnClickListener {
            if(!(activity as ComprovanteActivity).fromPedidos) {
                try {
                    val intent = Intent(context, HomeDeliveryActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.message?.let { Log.d("ErrorActivity", it) }
                    activity?.finish()
                }
            }else{
                startActivity(Intent(activity, PedidosActivity::class.java))
                activity?.onBackPressed()
            }

        }

    }

    /**
     * Does nothing when the store or its phone is missing; the host activity places the call.
     */
    private fun ligarRestaurante() {
        pedidoResponde?.estabelecimento?.telefone?.let {
            (activity as ComprovanteActivity).ligarRestaurante(it)
        }
    }

    /**
     * Colours the four tracker steps. A step gets the filled rectangle and green text when
     * statusDelivery has reached that step's enum value, and grey otherwise. Each step's label and
     * time come from listaStatusDelivery entries 0 to 3, so that list needs at least four entries.
     */
    private fun initStatus() {
        // Throws if the notification or its status is null. A status of 0 or less leaves the
        // tracker as the layout draws it.
        if(pedidoResponse?.notificacaoPedido?.statusDelivery!!> 0) {
            if(pedidoResponse?.notificacaoPedido?.statusDelivery!! >=  StatusDeliveryEnum.EnviandoPedidoLoja.value ) {
                view!!.findViewById<ImageView>(R.id.img_1).setImageResource(R.drawable.rectangle363)
                view!!.findViewById<TextView>(R.id.txt_1).setTextColor(ContextCompat.getColor(requireContext(), R.color.verde))
            }else{
                view!!.findViewById<ImageView>(R.id.img_1).setImageResource(R.drawable.rectangle448)
                view!!.findViewById<TextView>(R.id.txt_1).setTextColor(ContextCompat.getColor(requireContext(), R.color.cinzaEscuro))
            }

            view!!.findViewById<TextView>(R.id.txt_1).text = pedidoResponse?.notificacaoPedido?.listaStatusDelivery!![0].status
            view!!.findViewById<TextView>(R.id.txt_hora_1).text = pedidoResponse?.notificacaoPedido?.listaStatusDelivery!![0].horario

            if(pedidoResponse?.notificacaoPedido?.statusDelivery!! >= StatusDeliveryEnum.EmPreparo.value) {
                view!!.findViewById<ImageView>(R.id.img_2).setImageResource(R.drawable.rectangle363)
                view!!.findViewById<TextView>(R.id.txt_2).setTextColor(ContextCompat.getColor(requireContext(), R.color.verde))
            }else{
                view!!.findViewById<ImageView>(R.id.img_2).setImageResource(R.drawable.rectangle448)
                view!!.findViewById<TextView>(R.id.txt_2).setTextColor(ContextCompat.getColor(requireContext(), R.color.cinzaEscuro))
            }

            view!!.findViewById<TextView>(R.id.txt_2).text = pedidoResponse?.notificacaoPedido?.listaStatusDelivery!![1].status
            view!!.findViewById<TextView>(R.id.txt_hora_2).text = pedidoResponse?.notificacaoPedido?.listaStatusDelivery!![1].horario

            if(pedidoResponse?.notificacaoPedido?.statusDelivery!! >= StatusDeliveryEnum.SaiuEntrega.value) {
                view!!.findViewById<ImageView>(R.id.img_3).setImageResource(R.drawable.rectangle363)
                view!!.findViewById<TextView>(R.id.txt_3).setTextColor(ContextCompat.getColor(requireContext(), R.color.verde))
            }else{
                view!!.findViewById<ImageView>(R.id.img_3).setImageResource(R.drawable.rectangle448)
                view!!.findViewById<TextView>(R.id.txt_3).setTextColor(ContextCompat.getColor(requireContext(), R.color.cinzaEscuro))
            }

            view!!.findViewById<TextView>(R.id.txt_3).text = pedidoResponse?.notificacaoPedido?.listaStatusDelivery!![2].status
            view!!.findViewById<TextView>(R.id.txt_hora_3).text = pedidoResponse?.notificacaoPedido?.listaStatusDelivery!![2].horario

            // Uses equality, not >=, so only the delivered status lights the final step.
            if(pedidoResponse?.notificacaoPedido?.statusDelivery!! == StatusDeliveryEnum.Entregue.value) {
                view!!.findViewById<ImageView>(R.id.img_4).setImageResource(R.drawable.rectangle363)
                view!!.findViewById<TextView>(R.id.txt_4).setTextColor(ContextCompat.getColor(requireContext(), R.color.verde))
            }else{
                view!!.findViewById<ImageView>(R.id.img_4).setImageResource(R.drawable.rectangle448)
                view!!.findViewById<TextView>(R.id.txt_4).setTextColor(ContextCompat.getColor(requireContext(), R.color.cinzaEscuro))
            }

            view!!.findViewById<TextView>(R.id.txt_4).text = pedidoResponse?.notificacaoPedido?.listaStatusDelivery!![3].status
            view!!.findViewById<TextView>(R.id.txt_hora_4).text = pedidoResponse?.notificacaoPedido?.listaStatusDelivery!![3].horario
        }
    }

    /**
     * Sends comandaBalcaoId. On a successful reply while the fragment is started, it stores the
     * new notification, redraws, and then either stops polling at status 4 or schedules the next
     * poll.
     */
    private fun verificarStatus() {
        // The !! throws when comandaBalcaoId is missing. A failed request also schedules another
        // poll, so network errors keep it retrying. A reply that arrives while the screen is
        // stopped is left for onStart, which asks again.
        apiClient.verificarStatusDelivery(pedidoResponde?.comandaBalcaoId!!, { responseTemp ->
            if (!adiarSeParado() && responseTemp.sucesso) {
                pedidoResponde?.notificacaoPedido = responseTemp.notificacaoPedido
                initViews()
                // Throws if the reply has no status. Status 4 ends polling; any other value waits
                // five seconds and asks again.
                when(responseTemp.notificacaoPedido?.statusDelivery!!){
                    4->{ stopTimer() }
                    else -> {
                        startTimer()
                    }
                }
            }
        },{ if (!adiarSeParado()) startTimer() } )
    }

    /**
     * Returns true and marks polling as paused when the fragment is below STARTED, so a reply that
     * lands after onStop neither draws nor schedules. False lets the caller go on.
     */
    private fun adiarSeParado(): Boolean {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return false
        pollingPaused = true
        return true
    }


    private fun startTimer(){
        // Cancels any pending timer, so at most one poll is scheduled at a time.
        timer?.cancel()
        // Counts 5000 ms with 200 ms ticks that do nothing; only onFinish matters.
        timer = object: CountDownTimer(5000, 200) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                verificarStatus()
            }
        }
        timer?.start()
    }


    /**
     * Nulls the field so that onStop can tell no poll is pending.
     */
    private fun stopTimer(){
        timer?.let {
            it.cancel()
            timer = null
        }
    }

    override fun onStop() {
        super.onStop()
        // Drops the replay listener so the icon stops looping while the screen is hidden; onResume
        // adds it back.
        view!!.findViewById<LottieAnimationView>(R.id.animation_view_icone).removeAllAnimatorListeners()
        // The timer must be read before stopTimer nulls it. A pending poll, or one in flight,
        // means polling resumes on start. Example: after status 4 the timer is null, so the flag
        // stays false.
        pollingPaused = timer != null
        stopTimer()

    }

    /**
     * Builds and shows a full-screen receipt dialog from pedidoResponde. It returns without
     * showing anything when the fragment has no activity.
     */
    private fun dialogRecibo() {


        val dialog = activity?.let {
            Dialog(it, R.style.Theme_Dialog)
        } ?: return

        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setContentView(R.layout.custom_dialog_recipo)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)

        dialog.window?.attributes?.let {
            it.windowAnimations = R.style.dialog_animation
        }

        dialog.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.textview_nome_estabelecimento).text = pedidoResponde?.estabelecimento?.nome
        dialog.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.textview_data).text = pedidoResponde?.data
        // Rebuilds the pre-fee subtotal: paid minus delivery fee, and the service fee when the fee
        // row shows it (modes 2 to 4), plus both discounts. Example:
        // paid 50, fee 8, fee discount 2, discount 5 gives 49. Throws if valorPago,
        // modalidadeRetiradaValor or valorDesconto is null.
        val subTotal = pedidoResponde?.valorPago!! - pedidoResponde?.modalidadeRetiradaValor!! - (if (pedidoResponde?.modalidadeRetiradaId in 2..4) pedidoResponde?.valorTaxaServico ?: 0.0 else 0.0) + (pedidoResponde?.descontoValorModalidadeRetirada ?: 0.0) + pedidoResponde?.valorDesconto!!
        dialog.findViewById<LinearLayout>(R.id.view_close).setOnClickListener {
            dialog.dismiss()
        }
       dialog.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_subtotal).text = subTotal.formatCurrency()
       dialog.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_total).text = pedidoResponde?.valorPago?.formatCurrency()


        // Desconto
        if(pedidoResponde?.valorDesconto!! > 0.0){
            // A discount above zero shows as a negated amount; zero or less hides the row.
            dialog.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_desconto).text = String.format("- %s", pedidoResponde?.valorDesconto!!.formatCurrency())
        }else{
            dialog.findViewById<RelativeLayout>(br.com.voceqpad.pokeyou.R.id.box_desconto).visibility = View.GONE
        }
        dialog.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_total).text = pedidoResponde?.valorPago!!.formatCurrency()


        // Pontos
        dialog.findViewById<RelativeLayout>(R.id.relative_pontos).visibility = View.GONE
        // The points row and its divider are always hidden in this dialog.
        dialog.findViewById<View>(R.id.view_linha).visibility = View.GONE


        // Taxa de servico
        var taxaServico = "0.00".toDouble()
        // The service fee starts at zero and takes valorTaxaServico when that is present. It is
        // folded into the fee row below.
        pedidoResponde?.valorTaxaServico?.let {
            taxaServico = it
        }

        // Caso seja Entrega
        if (pedidoResponde?.modalidadeRetiradaId == 4) {
            // Modes 4 and 3 show the fee plus the service fee, along with the delivery address.
            // Example: a fee of 8 and a service fee of 2 show + 10, formatted. Mode 2 shows the
            // same sum under Quero Levar with no address. Any other mode hides both rows.
            dialog.findViewById<TextView>(R.id.text_modalidade).text = String.format("+ %s", (pedidoResponde?.modalidadeRetiradaValor!! + taxaServico).formatCurrency());
            dialog.findViewById<TextView>(R.id.textview_entregue_em).text = pedidoResponde?.localEntrega
            dialog.findViewById<TextView>(R.id.text_modalidade_tipo).text = "Taxa de Entrega"
            dialog.findViewById<LinearLayout>(br.com.voceqpad.pokeyou.R.id.box_entrega).visibility = View.VISIBLE
        } else if (pedidoResponde?.modalidadeRetiradaId == 3) {
            dialog.findViewById<TextView>(R.id.text_modalidade).text = String.format("+ %s", (pedidoResponde?.modalidadeRetiradaValor!! + taxaServico).formatCurrency());
            dialog.findViewById<TextView>(R.id.textview_entregue_em).text = pedidoResponde?.localEntrega
            dialog.findViewById<TextView>(R.id.text_modalidade_tipo).text = "Taxa de Entrega"
            dialog.findViewById<LinearLayout>(br.com.voceqpad.pokeyou.R.id.box_entrega).visibility = View.VISIBLE
        } else if (pedidoResponde?.modalidadeRetiradaId == 2) {
            dialog.findViewById<TextView>(R.id.text_modalidade).text = String.format("+ %s", (pedidoResponde?.modalidadeRetiradaValor!! + taxaServico).formatCurrency());
            dialog.findViewById<TextView>(R.id.text_modalidade_tipo).text = "Quero Levar"
            dialog.findViewById<LinearLayout>(br.com.voceqpad.pokeyou.R.id.box_entrega).visibility = View.GONE
        }else{
            dialog.findViewById<LinearLayout>(br.com.voceqpad.pokeyou.R.id.box_entrega).visibility = View.GONE
            dialog.findViewById<RelativeLayout>(br.com.voceqpad.pokeyou.R.id.box_modalidade).visibility = View.GONE
        }

        // Hide Modalidade se for igual a zero
        if(pedidoResponde?.modalidadeRetiradaValor!! == 0.0 && taxaServico == 0.0){
            // Hides the fee row when both the fee and the service fee are zero, even for modes 2
            // to 4. Otherwise it shows the row again only for those modes, so mode 1 stays hidden
            // from the branch above.
            dialog.findViewById<RelativeLayout>(br.com.voceqpad.pokeyou.R.id.box_modalidade).visibility = View.GONE
        }else if (pedidoResponde?.modalidadeRetiradaId in 2..4){
            dialog.findViewById<RelativeLayout>(br.com.voceqpad.pokeyou.R.id.box_modalidade).visibility = View.VISIBLE
        }

        // Modalidade Desconto
        if((pedidoResponde?.descontoValorModalidadeRetirada ?: 0.0) > 0){
            // The discount label reuses the fee row's label: for example, Taxa de Entrega becomes
            // Desconto Taxa de Entrega.
            dialog.findViewById<RelativeLayout>(R.id.box_modalidade_desc).visibility = View.VISIBLE
            dialog.findViewById<TextView>(R.id.text_modalidade_desc).text = String.format("- %s", pedidoResponde?.descontoValorModalidadeRetirada!!.formatCurrency())
            dialog.findViewById<TextView>(R.id.text_modalidade_tipo_desc).text = String.format("Desconto %s", dialog.findViewById<TextView>(R.id.text_modalidade_tipo).text);
        }else{
            dialog.findViewById<RelativeLayout>(R.id.box_modalidade_desc).visibility = View.GONE
        }



        // Se for marcado o tipo pagar na entrega, mostra "Pagamento Presencial" no lugar do numero do cartao
        if (pedidoResponde?.pagarNaEntrega == true) {
            // Paying on delivery replaces the card number and skips the card brand image.
            dialog.findViewById<TextView>(R.id.textview_numero_cartao).text = "Pagamento Presencial"
        } else {
            dialog.findViewById<TextView>(R.id.textview_numero_cartao).text = pedidoResponde?.numeroCartao
            UIUtil(requireActivity()).showImageFromPath(dialog.findViewById(R.id.imageview_bandeira), pedidoResponde?.bandeiraCartao)
        }

        UIUtil(requireActivity()).showImageFromPath(dialog.findViewById(R.id.imagewView_estabelecimento), pedidoResponde?.estabelecimento?.urlLogo)


        // The header icon and label cover modes 1 to 3; mode 4 keeps what the layout shows.
        if(pedidoResponde?.modalidadeRetiradaId == 1){
            dialog.findViewById<ImageView>(br.com.voceqpad.pokeyou.R.id.imageview_modalidade).setImageResource(R.drawable.icn_comer_primary_color)
            dialog.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.textview_modalidade).text = "COMER AQUI"
        }

        if(pedidoResponde?.modalidadeRetiradaId == 2){
            dialog.findViewById<ImageView>(br.com.voceqpad.pokeyou.R.id.imageview_modalidade).setImageResource(R.drawable.icn_levar_primary_color)
            dialog.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.textview_modalidade).text = "QUERO LEVAR"
        }

        if(pedidoResponde?.modalidadeRetiradaId == 3){
            dialog.findViewById<ImageView>(br.com.voceqpad.pokeyou.R.id.imageview_modalidade).setImageResource(R.drawable.icn_entrega_primary_color)
            dialog.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.textview_modalidade).text = "ENTREGA"
        }

        // A layout manager with vertical scrolling turned off, so the item list doesn't scroll by
        // itself.
        val headerLayoutManager = DialogReciboLayoutManager(activity)
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerview_produtos)
        recyclerView.layoutManager = headerLayoutManager
        val listExtra = ArrayList<PedidoItemViewModel>()
        if (pedidoResponde?.pedidoItems  != null) {
            for(item in pedidoResponde?.pedidoItems!!) {
                // Each order item becomes a view model with an empty string and a null in two
                // fixed positions. A null pedidoItems gives an empty list.
                val itemViewModel = PedidoItemViewModel(
                        item.produto,
                        item.descricao,
                        item.produtoId,
                        "",
                        item.quantidade,
                        null,
                        item.valor,
                        item.textoAcompanhamento
                )
                listExtra.add(itemViewModel)
            }
        }


        recyclerView.adapter = ProdutosComprovanteAdapter(listExtra,requireActivity())
        val window = dialog.window
        window?.setGravity(Gravity.CENTER)
        dialog.show()
    }
}
