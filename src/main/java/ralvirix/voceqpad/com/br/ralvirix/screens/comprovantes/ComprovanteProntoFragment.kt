/*
 * Shows the ready-order receipt screen inside ComprovanteActivity, with a notification payload and
 * an order response as its data. newInstance packs both objects into the fragment arguments, and
 * onAttach unpacks them into the two fields. Because onAttach runs before onViewCreated calls
 * initViews, the fields are set before any view reads them. initViews fills the header and loops a
 * Lottie animation chosen by pickup modality. The call and chat actions delegate to the host
 * activity, and dialogRecibo builds a full-screen receipt with subtotal, fees, discounts, payment
 * data and the item list.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.notification.model.NotificationResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.adapters.ProdutosComprovanteAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.ListaEstabelecimentosActivity
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class ComprovanteProntoFragment : Fragment() {

    /**
     * Notification payload for the header (call number, user, date, establishment, logo); stays
     * null when the argument is missing or not a NotificationResponse, because onAttach reads it
     * with a safe cast.
     */
    private var comprovante: NotificationResponse? = null
    /**
     * Order data used for the modality checks, the bottom actions and the whole receipt dialog; it
     * is null under the same conditions as comprovante.
     */
    private var pedidoResponde: PedidoResponse? = null

    companion object {
        /**
         * Either value may be null; both are stored as Serializable under ComprovanteActivity's
         * keys, so onAttach reads them again when the fragment is re-created from its arguments.
         */
        fun newInstance(
            comprovante: NotificationResponse?,
            pedidoResponde: PedidoResponse?
        ): ComprovanteProntoFragment {
            val fragment = ComprovanteProntoFragment()

            val bundle = Bundle()
            bundle.putSerializable(ComprovanteActivity.COMPROVANTE, comprovante)
            bundle.putSerializable(ComprovanteActivity.PEDIDO_RESPONSE, pedidoResponde)

            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_comprovante_pronto, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews depends on requireView, so it can only run here, once onCreateView has
        // returned the view.
        initViews()
    }

    private fun initViews() {

        // The host is asked to load the receipt only when it is a ComprovanteActivity and the
        // order has a comandaBalcaoId; any other host, or a null order, skips this step.
        if(activity is ComprovanteActivity){
            pedidoResponde?.let {
                if(it.comandaBalcaoId != null) {
            (activity as ComprovanteActivity).visualizarComprovante(it.comandaBalcaoId)
        }
            }
        }
        val lottienView = requireView().findViewById(R.id.animation_view_icon) as LottieAnimationView
        initLoading(lottienView)

        // For the ENTREGA modality the status and info texts are replaced and the "complete" info
        // line is hidden; every other modality keeps the texts from the layout.
        if (pedidoResponde != null && pedidoResponde!!.modalidadeRetiradaId == ModalidadeRetirada.ENTREGA.value) {
            requireView().findViewById<TextView>(R.id.textview_pedido_status).text =
                "SEU PEDIDO JÁ ESTÁ A CAMINHO"
            requireView().findViewById<TextView>(R.id.textview_info_completo).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textview_info).text =
                "em alguns minutinhos ele vai\n" +
                        "chegar em sua mesa.\n" +
                        "Bom Apetite!"
        }
        requireView().findViewById<TextView>(R.id.textview_n_pedido).text =
            comprovante?.numeroChamada.toString()
        requireView().findViewById<TextView>(R.id.textview_nome).text = comprovante?.usuario
        requireView().findViewById<TextView>(R.id.textview_data).text = comprovante?.dataPedido
        requireView().findViewById<TextView>(R.id.text_nome_estabelecimento).text =
            comprovante?.estabelecimento

        // The establishment logo comes from the notification payload, while the receipt dialog
        // below takes its logo from the order's establishment.
        val ui = UIUtil(requireActivity())
        ui.showImageFromPath(
            requireView().findViewById(R.id.iv_icone_estabelecimento),
            comprovante?.logo
        )

        // The establishment list is started first, and the back press then removes this screen
        // from the host activity.
        requireView().findViewById<ImageView>(R.id.imageview_bt_sair_pronto).setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    ListaEstabelecimentosActivity::class.java
                )
            )
            activity?.onBackPressed()
        }


        // Sets the chat row's visibility before the listeners are attached, so the chat listener
        // can only fire when a WhatsApp number exists.
        initBottom()
        requireView().findViewById<RelativeLayout>(R.id.relative_recibo)
            .setOnClickListener { dialogRecibo() }
        requireView().findViewById<RelativeLayout>(R.id.relative_ligar)
            .setOnClickListener { ligarRestaurante() }
        requireView().findViewById<RelativeLayout>(R.id.relative_chat).setOnClickListener { chat() }
    }

    /**
     * The chat row and its separator are shown together only when the establishment has a
     * non-null, non-empty WhatsApp number; a null order, null establishment or empty string hides
     * both.
     */
    private fun initBottom() {
        val numeroWhatsapp = pedidoResponde?.estabelecimento?.numeroWhatsapp
        if (numeroWhatsapp.isNullOrEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.relative_chat).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relative_chat_separador).visibility =
                View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.relative_chat).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.relative_chat_separador).visibility =
                View.VISIBLE
        }
    }

    /**
     * Does nothing when the order, its establishment or the phone is null; otherwise the number is
     * passed unchanged to the host activity.
     */
    private fun ligarRestaurante() {
        val telefone = pedidoResponde?.estabelecimento?.telefone
        if (telefone != null) {
            (activity as ComprovanteActivity).ligarRestaurante(telefone)
        }
    }

    private fun chat() {
        val numeroWhatsapp = pedidoResponde?.estabelecimento?.numeroWhatsapp
        // Only null is checked here, because initBottom already hides this row when the number is
        // empty.
        if (numeroWhatsapp != null) {
            (activity as ComprovanteActivity).chat(numeroWhatsapp)
        }
    }

    /**
     * Clears earlier listeners before adding a new one, so calling this again does not stack
     * replay listeners. It also resets alpha and visibility in case an earlier state faded or hid
     * the view.
     */
    fun initLoading(lottienView: LottieAnimationView) {
        lottienView.alpha = 1.0f
        lottienView.visibility = View.VISIBLE
        lottienView.removeAllAnimatorListeners()
        // The animation is chosen by the same ENTREGA test used in initViews: aviao for that
        // modality, esta_pronto for all others or when there is no order.
        if (pedidoResponde != null && pedidoResponde!!.modalidadeRetiradaId == ModalidadeRetirada.ENTREGA.value) {
            lottienView.setAnimation(R.raw.aviao)
        } else {
            lottienView.setAnimation(R.raw.esta_pronto)
        }
        lottienView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
                Log.i("LOG", "onAnimationRepeat")
            }

            // Restarting playback on each end makes the animation loop for as long as the view
            // lives.
            override fun onAnimationEnd(p0: Animator?) {
                lottienView.playAnimation()
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }
        })
        lottienView.playAnimation()
    }

    /**
     * onAttach runs before onCreateView and onViewCreated, so both fields are filled before
     * initViews uses them; the safe as? casts give null, not an exception, when a value has the
     * wrong type.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        pedidoResponde = arguments?.getSerializable(ComprovanteActivity.PEDIDO_RESPONSE) as? PedidoResponse

        comprovante = arguments?.getSerializable(ComprovanteActivity.COMPROVANTE) as? NotificationResponse
    }

    private fun dialogRecibo() {
        // With no order there is nothing to show, so a tap on the receipt row does nothing; there
        // is also no dialog when the fragment has no activity.
        if (pedidoResponde == null) return
        val dialog = activity?.let { Dialog(it, R.style.Theme_Dialog) }
        if (dialog != null) {
            // The dialog fills the screen with a transparent window background, so only the custom
            // layout's own shapes are visible.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setContentView(R.layout.custom_dialog_recipo)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(true)
            dialog.window?.attributes?.let {
                it.windowAnimations = R.style.dialog_animation
            }

            dialog.findViewById<TextView>(R.id.textview_nome_estabelecimento).text =
                pedidoResponde?.estabelecimento?.nome

            dialog.findViewById<TextView>(R.id.textview_data).text = pedidoResponde?.data

            // Subtotal: valor pago sem a taxa da modalidade (e sem a taxa de serviço quando a linha
            // da modalidade a mostra, modos 2 a 4), somando de volta os descontos
            val somatorio =
                ((pedidoResponde?.valorPago!!.minus(pedidoResponde?.modalidadeRetiradaValor ?: 0.0)
                    .minus(if (pedidoResponde?.modalidadeRetiradaId in 2..4) pedidoResponde?.valorTaxaServico ?: 0.0 else 0.0))
                    .plus(pedidoResponde?.descontoValorModalidadeRetirada ?: 0.0))
                    .plus(pedidoResponde?.valorDesconto ?: 0.0)

            dialog.findViewById<LinearLayout>(R.id.view_close).setOnClickListener { dialog.dismiss() }
            // Worked subtotal for modality 3: valorPago 50, modality fee 5, service charge 2,
            // modality discount 1 and order discount 3 give 50 - 5 - 2 + 1 + 3 = 47. For modality
            // 1 the service charge is not subtracted.
            dialog.findViewById<TextView>(R.id.text_subtotal).text = formatCurrency(somatorio)
            dialog.findViewById<TextView>(R.id.text_total).text =
                pedidoResponde?.valorPago?.let { formatCurrency(it) }

            val valorDesconto = pedidoResponde?.valorDesconto!!
            // The order discount row appears with a leading minus only when the discount is above
            // zero; zero hides its whole box.
            if (valorDesconto > 0.0) {
                dialog.findViewById<TextView>(R.id.text_desconto).text =
                    String.format("- %s", formatCurrency(valorDesconto))
            } else {
                dialog.findViewById<RelativeLayout>(R.id.box_desconto).visibility = View.GONE
            }

            dialog.findViewById<TextView>(R.id.text_total).text =
                formatCurrency(pedidoResponde?.valorPago!!)
            // The points row and its divider are hidden for every receipt built here.
            dialog.findViewById<RelativeLayout>(R.id.relative_pontos).visibility = View.GONE
            dialog.findViewById<View>(R.id.view_linha).visibility = View.GONE

            // A missing service charge counts as zero in the fee line and in the visibility test
            // below.
            val taxaServico = pedidoResponde?.valorTaxaServico ?: 0.0

            // Modalities 3 and 4 fill the same way: one fee line of modality fee plus service
            // charge, for example 5 + 2 shown as "+ " and formatCurrency(7.0), labelled "Taxa de
            // Entrega", with the delivery place shown. Modality 2 uses the label "Quero Levar" and
            // hides the delivery box, and any other id hides both boxes.
            if (pedidoResponde?.modalidadeRetiradaId == 4) {
                dialog.findViewById<TextView>(R.id.text_modalidade).text = String.format(
                    "+ %s",
                    formatCurrency(pedidoResponde?.modalidadeRetiradaValor!! + taxaServico)
                )
                dialog.findViewById<TextView>(R.id.textview_entregue_em).text =
                    pedidoResponde?.localEntrega
                dialog.findViewById<TextView>(R.id.text_modalidade_tipo).text = "Taxa de Entrega"
                dialog.findViewById<LinearLayout>(R.id.box_entrega).visibility = View.VISIBLE
            } else if (pedidoResponde?.modalidadeRetiradaId == 3) {
                dialog.findViewById<TextView>(R.id.text_modalidade).text = String.format(
                    "+ %s",
                    formatCurrency(pedidoResponde?.modalidadeRetiradaValor!! + taxaServico)
                )
                dialog.findViewById<TextView>(R.id.textview_entregue_em).text =
                    pedidoResponde?.localEntrega
                dialog.findViewById<TextView>(R.id.text_modalidade_tipo).text = "Taxa de Entrega"
                dialog.findViewById<LinearLayout>(R.id.box_entrega).visibility = View.VISIBLE
            } else if (pedidoResponde?.modalidadeRetiradaId == 2) {
                dialog.findViewById<TextView>(R.id.text_modalidade).text = String.format(
                    "+ %s",
                    formatCurrency(pedidoResponde?.modalidadeRetiradaValor!! + taxaServico)
                )
                dialog.findViewById<TextView>(R.id.text_modalidade_tipo).text = "Quero Levar"
                dialog.findViewById<LinearLayout>(R.id.box_entrega).visibility = View.GONE
            } else {
                dialog.findViewById<LinearLayout>(R.id.box_entrega).visibility = View.GONE
                dialog.findViewById<RelativeLayout>(R.id.box_modalidade).visibility = View.GONE
            }

            // Runs after the branches above: a zero fee and service charge hides the modality row,
            // and only ids 2 to 4, whose row was filled above, show it again.
            if (pedidoResponde?.modalidadeRetiradaValor!! == 0.0 && taxaServico == 0.0) {
                dialog.findViewById<RelativeLayout>(R.id.box_modalidade).visibility = View.GONE
            } else if (pedidoResponde?.modalidadeRetiradaId in 2..4) {
                dialog.findViewById<RelativeLayout>(R.id.box_modalidade).visibility = View.VISIBLE
            }

            // The discount label reuses whatever text_modalidade_tipo holds at this point, for
            // example "Desconto Taxa de Entrega", so this must run after the branches that set
            // that label.
            val value = pedidoResponde?.descontoValorModalidadeRetirada ?: 0.0
            if (value > 0.0) {
                dialog.findViewById<RelativeLayout>(R.id.box_modalidade_desc).visibility = View.VISIBLE
                dialog.findViewById<TextView>(R.id.text_modalidade_desc).text = "- ${formatCurrency(value)}"
                dialog.findViewById<TextView>(R.id.text_modalidade_tipo_desc).text = "Desconto ${dialog.findViewById<TextView>(R.id.text_modalidade_tipo).text}"
            } else {
                dialog.findViewById<RelativeLayout>(R.id.box_modalidade_desc).visibility = View.GONE
            }

            // A true pagarNaEntrega shows "Pagamento Presencial" with no card brand image; false
            // or null shows the card number and loads the brand image.
            if (pedidoResponde?.pagarNaEntrega != null && pedidoResponde?.pagarNaEntrega!!) {
                dialog.findViewById<TextView>(R.id.textview_numero_cartao).text = "Pagamento Presencial"
            } else {
                dialog.findViewById<TextView>(R.id.textview_numero_cartao).text = pedidoResponde?.numeroCartao
                val ui = UIUtil(requireActivity())
                ui.showImageFromPath(dialog.findViewById(R.id.imageview_bandeira), pedidoResponde?.bandeiraCartao)
            }

            val ui = UIUtil(requireActivity())
            dialog.findViewById<ImageView>(R.id.imagewView_estabelecimento).let {
                ui.showImageFromPath(it, pedidoResponde?.estabelecimento?.urlLogo)
            }

            // Modalities 1 to 3 each set their own icon and caption; any other id keeps the image
            // and text from the layout.
            if (pedidoResponde?.modalidadeRetiradaId == 1) {
                dialog.findViewById<ImageView>(R.id.imageview_modalidade).setImageResource(R.drawable.icn_comer_primary_color)
                dialog.findViewById<TextView>(R.id.textview_modalidade).text = "COMER AQUI"
            }
            if (pedidoResponde?.modalidadeRetiradaId == 2) {
                dialog.findViewById<ImageView>(R.id.imageview_modalidade).setImageResource(R.drawable.icn_levar_primary_color)
                dialog.findViewById<TextView>(R.id.textview_modalidade).text = "QUERO LEVAR"
            }
            if (pedidoResponde?.modalidadeRetiradaId == 3) {
                dialog.findViewById<ImageView>(R.id.imageview_modalidade).setImageResource(R.drawable.icn_entrega_primary_color)
                dialog.findViewById<TextView>(R.id.textview_modalidade).text = "ENTREGA"
            }

            // Turning off vertical scrolling lets the list show every item inside the dialog
            // instead of scrolling on its own.
            val llm: LinearLayoutManager = object : LinearLayoutManager(activity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            dialog.findViewById<RecyclerView>(R.id.recyclerview_produtos).let {
                it.layoutManager = llm

                // Each order item becomes a PedidoItemViewModel with an empty string and a null in
                // the fourth and sixth positions; a null item list gives an empty adapter.
                val list = arrayListOf<PedidoItemViewModel>()
                pedidoResponde?.pedidoItems?.forEach { pedidoItem ->
                    list.add(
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

                it.adapter = ProdutosComprovanteAdapter(list, requireActivity())
            }
            // Gravity is set last, after the content and views are filled, and show() then puts
            // the dialog on screen.
            dialog.window?.setGravity(Gravity.CENTER)
            dialog.show()
        }
    }
}
