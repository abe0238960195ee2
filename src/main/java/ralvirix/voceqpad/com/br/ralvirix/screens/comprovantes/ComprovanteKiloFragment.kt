/*
 * Shows the payment receipt for a kilo order. onAttach reads the order, approval flag, comanda id
 * and origin flag from the fragment arguments that newInstance writes. onViewCreated then draws a
 * green or orange result header and a looping Lottie animation. The receipt button opens a
 * full-screen dialog that rebuilds the itemized receipt from the same PedidoResponse, working out
 * a subtotal and showing modality fees, discounts, payment method and products. onResume reloads
 * the signed-in user each time so the name in the header stays current, and the exit button goes
 * to the delivery home or the orders list depending on the host activity.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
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

class ComprovanteKiloFragment : Fragment() {
    /**
     * Order read from the arguments in onAttach; both the header and the receipt dialog read it,
     * and several dialog paths use !! on its fields.
     */
    private var pedidoResponde: PedidoResponse? = null
    private var fromCarrinho: Boolean = false
    private var user: CadastroUsuarioRequest? = null
    /**
     * Chooses the header colours, title text, icon and animation: check for approved, aviso for
     * not approved.
     */
    private var aprovado : Boolean = true
    /**
     * Shown as-is in text_nr_comanda; empty when the argument is absent.
     */
    private var comandaId : String = ""

    /**
     * Created on first access and bound to whatever activity is attached at that moment.
     */
    private val apiClient by lazy {
        ApiClient().apply {
            init(activity)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_comprovante_kilo, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Needs arguments built by newInstance: a null or absent order makes this non-null cast
        // throw while attaching.
        this.pedidoResponde = arguments?.getSerializable(ComprovanteActivity.PEDIDO_RESPONSE) as PedidoResponse
        // Defaults to approved when the key is missing, but !! throws if the fragment has no
        // arguments at all.
        this.aprovado = arguments?.getBoolean("APROVADO", true)!!
        this.comandaId = arguments?.getString("COMANDA_ID", "")!!
        // getBoolean with no default returns false for an absent key; a null arguments bundle
        // makes the cast throw.
        this.fromCarrinho = arguments?.getBoolean("FROM_CARRINHO") as Boolean
    }

    /**
     * Casts context to ComprovanteActivity to log the screen view, so this fragment must be hosted
     * by that activity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (context as ComprovanteActivity).logAnalytics_tela_comprovante("kilo")

        this.initViews()
    }

    private fun initViews() {
        val lottieView = requireView().findViewById<LottieAnimationView>(R.id.animation_view)

        // The animation is picked from aprovado, so that flag must already be set in onAttach.
        initLoading(lottieView)

        // Approved shows green text and the kilo icon. Otherwise it uses the comprovanteNegado
        // colour and the orange icon, with a message that the comanda was paid but could not be
        // closed.
        if(aprovado){
            requireView().findViewById<TextView>(R.id.text_title_problema).setTextColor(ContextCompat.getColor(requireContext(), R.color.verde))
            requireView().findViewById<TextView>(R.id.text_nr_comanda).setTextColor(ContextCompat.getColor(requireContext(), R.color.verde))
            requireView().findViewById<TextView>(R.id.text_title_problema).text = "DEU TUDO CERTO! ;)\n MAS E AGORA?"
            requireView().findViewById<ImageView>(R.id.image_icon).setImageResource(R.drawable.ic_kilo_comprovante)
        } else {
            requireView().findViewById<TextView>(R.id.text_title_problema).setTextColor(ContextCompat.getColor(requireContext(), R.color.comprovanteNegado))
            requireView().findViewById<TextView>(R.id.text_nr_comanda).setTextColor(ContextCompat.getColor(requireContext(), R.color.comprovanteNegado))
            requireView().findViewById<TextView>(R.id.text_title_problema).text = "A COMANDA FOI PAGA\nMAS TIVEMOS UM PROBLEMA\nEM DAR BAIXA NELA"
            requireView().findViewById<ImageView>(R.id.image_icon).setImageResource(R.drawable.ic_kilo_comprovante_laranja)
        }

        requireView().findViewById<TextView>(R.id.text_nome_estabelecimento).text = pedidoResponde?.estabelecimento?.nome
        // Logo loading is handed to UIUtil with the establishment's URL, which may be null when
        // the order has no establishment.
        UIUtil(requireActivity()).showImageFromPath(requireView().findViewById(R.id.iv_icone_estabelecimento), pedidoResponde?.estabelecimento?.urlLogo)
        requireView().findViewById<TextView>(R.id.text_nr_comanda).text = comandaId
        // formatCurrency is reached only when valorPago is non-null; otherwise the text is set to
        // null.
        requireView().findViewById<TextView>(R.id.textview_valor).text = pedidoResponde?.valorPago?.formatCurrency()
        requireView().findViewById<TextView>(R.id.textview_data).text = pedidoResponde?.dataComprovante

        // A new receipt dialog is built on every click, so it always shows the current order
        // fields.
        requireView().findViewById<TextView>(R.id.bt_ver_recibo).setOnClickListener { dialogRecibo()  }
        requireView().findViewById<ImageView>(R.id.imageview_bt_sair).setOnClickListener { sair()  }
    }

    /**
     * If the host was not opened from the orders list, it starts the delivery home and finishes
     * the host only when that activity cannot be resolved. Otherwise it starts PedidosActivity and
     * then backs out of the host screen.
     */
    fun sair(){
        if(!(activity as ComprovanteActivity).fromPedidos){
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

    /**
     * Resets alpha and visibility, and removes earlier listeners so repeated calls don't stack
     * extra restart handlers, before choosing the animation from aprovado.
     */
    fun initLoading(lottienView: LottieAnimationView) {
        lottienView.alpha = 1f
        lottienView.visibility = View.VISIBLE
        lottienView.removeAllAnimatorListeners()
        if(aprovado)
            lottienView.setAnimation(R.raw.check)
        else
            lottienView.setAnimation(R.raw.aviso)
        lottienView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
                Log.i("LOG", "onAnimationRepeat")
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Restarting on every end makes the animation loop for as long as the view exists.
                lottienView.playAnimation()
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {}

        })
        lottienView.playAnimation()
    }

    companion object {
        /**
         * Keys must match those read in onAttach; passing a null order here makes onAttach throw.
         */
        fun newInstance(pedidoResponde: PedidoResponse?, aprovado : Boolean, comandaId: String, fromCarrinho: Boolean): ComprovanteKiloFragment {
            return ComprovanteKiloFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ComprovanteActivity.PEDIDO_RESPONSE, pedidoResponde)
                    putBoolean("FROM_CARRINHO", fromCarrinho)
                    putBoolean("APROVADO", aprovado)
                    putString("COMANDA_ID", comandaId)
                }
            }
        }
    }

    /**
     * Returns at once if the fragment is detached, since the dialog needs the activity as its
     * context.
     */
    private fun dialogRecibo() {
        val dialog = activity?.let { Dialog(it, R.style.Theme_Dialog) } ?: return

        // Sets the window to full size before inflating the receipt layout into it.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setContentView(R.layout.custom_dialog_recipo)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true) // dialog cancelable

        dialog.window?.attributes?.windowAnimations = R.style.dialog_animation

        dialog.findViewById<TextView>(R.id.textview_nome_estabelecimento).text = pedidoResponde?.estabelecimento?.nome
        dialog.findViewById<TextView>(R.id.textview_data).text = pedidoResponde?.data

        // valorPago, modalidadeRetiradaValor and valorDesconto are required; a null in any of them
        // throws here before the dialog is shown.
        val valorPago = pedidoResponde?.valorPago!!
        val valorModalidade = pedidoResponde?.modalidadeRetiradaValor!!

        // Subtotal: valor pago sem modalidade e taxa de serviço, com os descontos somados de volta
        var subTotal = valorPago - valorModalidade
        // Example: paid 50.0, modality 5.0, service fee 2.0, modality discount 1.0, discount 3.0
        // gives 50 - 5 - 2 + 1 + 3 = 47.0.
        subTotal -=  pedidoResponde?.valorTaxaServico ?: 0.0
        subTotal += pedidoResponde?.descontoValorModalidadeRetirada ?: 0.0

        val valorDesconto = pedidoResponde?.valorDesconto!!

        subTotal += valorDesconto

        dialog.findViewById<LinearLayout>(R.id.view_close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.text_subtotal).text = subTotal.formatCurrency()
        dialog.findViewById<TextView>(R.id.text_total).text = pedidoResponde?.valorPago?.formatCurrency()

        // The discount row appears only for a positive discount; zero or a negative value hides
        // the whole box.
        if (valorDesconto > 0) {
            dialog.findViewById<TextView>(R.id.text_desconto).text = String.format("- %s",valorDesconto.formatCurrency())
        } else {
            dialog.findViewById<RelativeLayout>(R.id.box_desconto).visibility = View.GONE
        }

        dialog.findViewById<TextView>(R.id.text_total).text = valorPago.formatCurrency()

        // The points row and its divider are hidden on every receipt.
        dialog.findViewById<RelativeLayout>(R.id.relative_pontos).visibility = View.GONE
        dialog.findViewById<View>(R.id.view_linha).visibility = View.GONE

        // DELIVERY and ENTREGA render the same way. The fee row shows the modality value plus the
        // service fee, so 5.0 and 2.0 show "+ " and the formatted 7.0, under "Taxa de Entrega",
        // with the delivery address box shown.
        if(pedidoResponde?.modalidadeRetiradaId == ModalidadeRetirada.DELIVERY.value){
            val valorModalidadeInt = pedidoResponde?.modalidadeRetiradaValor!!
            val valorTaxaServico = pedidoResponde?.valorTaxaServico ?: 0.0

            dialog.findViewById<TextView>(R.id.text_modalidade).text = String.format("+ %s", (valorModalidadeInt + valorTaxaServico).formatCurrency())
            dialog.findViewById<TextView>(R.id.textview_entregue_em).text = pedidoResponde?.localEntrega
            dialog.findViewById<TextView>(R.id.text_modalidade_tipo).text = "Taxa de Entrega"
            dialog.findViewById<LinearLayout>(R.id.box_entrega).visibility = View.VISIBLE
        } else if(pedidoResponde?.modalidadeRetiradaId == ModalidadeRetirada.ENTREGA.value){
            val valorModalidadeInt = pedidoResponde?.modalidadeRetiradaValor!!
            val valorTaxaServico = pedidoResponde?.valorTaxaServico ?: 0.0

            dialog.findViewById<TextView>(R.id.text_modalidade).text = String.format("+ %s", (valorModalidadeInt+ valorTaxaServico).formatCurrency())
            dialog.findViewById<TextView>(R.id.textview_entregue_em).text = pedidoResponde?.localEntrega
            dialog.findViewById<TextView>(R.id.text_modalidade_tipo).text = "Taxa de Entrega"
            dialog.findViewById<LinearLayout>(R.id.box_entrega).visibility = View.VISIBLE
        } else if(pedidoResponde?.modalidadeRetiradaId == ModalidadeRetirada.VIAGEM.value){
            val valorModalidadeInt = pedidoResponde?.modalidadeRetiradaValor!!
            val valorTaxaServico = pedidoResponde?.valorTaxaServico ?: 0.0

            dialog.findViewById<TextView>(R.id.text_modalidade).text = String.format("+ %s", (valorModalidadeInt+ valorTaxaServico).formatCurrency())
            dialog.findViewById<TextView>(R.id.text_modalidade_tipo).text = "Quero Levar"
            dialog.findViewById<LinearLayout>(R.id.box_entrega).visibility = View.GONE
        } else if(pedidoResponde?.modalidadeRetiradaId == ModalidadeRetirada.KILO.value){
            val valorModalidadeInt = pedidoResponde?.modalidadeRetiradaValor!!
            val valorTaxaServico = pedidoResponde?.valorTaxaServico ?: 0.0

            dialog.findViewById<TextView>(R.id.text_modalidade).text = String.format("+ %s", (valorModalidadeInt+ valorTaxaServico).formatCurrency())
            dialog.findViewById<TextView>(R.id.text_modalidade_tipo).text = "Taxa de Serviço"
            dialog.findViewById<LinearLayout>(R.id.box_entrega).visibility = View.GONE
        } else {
            dialog.findViewById<LinearLayout>(R.id.box_entrega).visibility = View.GONE
            dialog.findViewById<RelativeLayout>(R.id.box_modalidade).visibility = View.GONE
        }

        // This runs after the branches above and settles the fee row: it is hidden only when the
        // modality value and service fee are both zero, whatever the modality id.
        if ((pedidoResponde?.modalidadeRetiradaValor!! == 0.0) && ((pedidoResponde?.valorTaxaServico ?: 0.0) == 0.0)) {
            dialog.findViewById<RelativeLayout>(R.id.box_modalidade).visibility = View.GONE
        } else {
            dialog.findViewById<RelativeLayout>(R.id.box_modalidade).visibility = View.VISIBLE
        }

        // The discount label prefixes "Desconto " to whatever text_modalidade_tipo holds now: the
        // label set above, or the layout's own text if no branch matched.
        if ((pedidoResponde?.descontoValorModalidadeRetirada ?: 0.00) > 0) {
            dialog.findViewById<RelativeLayout>(R.id.box_modalidade_desc).visibility = View.VISIBLE
            dialog.findViewById<TextView>(R.id.text_modalidade_desc).text = String.format("- %s", pedidoResponde?.descontoValorModalidadeRetirada!!.formatCurrency())
            dialog.findViewById<TextView>(R.id.text_modalidade_tipo_desc).text = "Desconto " + dialog.findViewById<TextView>(R.id.text_modalidade_tipo).text

        } else {
            dialog.findViewById<RelativeLayout>(R.id.box_modalidade_desc).visibility = View.GONE
        }

        // Pay on delivery shows "Pagamento Presencial" and loads no card brand image; null or
        // false shows the card number and brand.
        if (pedidoResponde?.pagarNaEntrega != null && pedidoResponde?.pagarNaEntrega!!){
            dialog.findViewById<TextView>(R.id.textview_numero_cartao).text = "Pagamento Presencial"
        } else {
            dialog.findViewById<TextView>(R.id.textview_numero_cartao).text = pedidoResponde?.numeroCartao
            UIUtil(requireActivity()).showImageFromPath(dialog.findViewById(R.id.imageview_bandeira), pedidoResponde?.bandeiraCartao)
        }

        UIUtil(requireActivity()).showImageFromPath(dialog.findViewById(R.id.imagewView_estabelecimento), pedidoResponde?.estabelecimento?.urlLogo)

        // These icon and label choices use literal ids 1, 2 and 3, separate from the enum checks
        // above; any other id keeps the layout's defaults.
        if ((pedidoResponde?.modalidadeRetiradaId == 1)) {
            dialog.findViewById<ImageView>(R.id.imageview_modalidade).setImageResource(R.drawable.icn_comer_primary_color)
            dialog.findViewById<TextView>(R.id.textview_modalidade).text = "COMER AQUI"
        }

        if ((pedidoResponde?.modalidadeRetiradaId == 2)) {

            dialog.findViewById<ImageView>(R.id.imageview_modalidade).setImageResource(R.drawable.icn_levar_primary_color)
            dialog.findViewById<TextView>(R.id.textview_modalidade).text = "QUERO LEVAR"
        }

        if ((pedidoResponde?.modalidadeRetiradaId == 3)) {

            dialog.findViewById<ImageView>(R.id.imageview_modalidade).setImageResource(R.drawable.icn_entrega_primary_color)
            dialog.findViewById<TextView>(R.id.textview_modalidade).text = "ENTREGA"
        }

        // Vertical scrolling is turned off so the product list does not scroll on its own inside
        // the dialog.
        val llm = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        val listProdutos = dialog.findViewById<RecyclerView>(R.id.recyclerview_produtos)
        listProdutos.layoutManager = llm

        // Each order item is mapped to a PedidoItemViewModel with an empty string and a null in
        // the fourth and sixth positions. A null item list leaves the adapter empty.
        val list = ArrayList<PedidoItemViewModel>()

        if (pedidoResponde?.pedidoItems != null) {
            for (pedidoItem in pedidoResponde?.pedidoItems!!) {
                val item = PedidoItemViewModel(
                        pedidoItem.produto,
                        pedidoItem.descricao,
                        pedidoItem.produtoId,
                        "",
                        pedidoItem.quantidade,
                        null,
                        pedidoItem.valor,
                        pedidoItem.textoAcompanhamento)
                list.add(item)

            }
        }

        val produtosAdapter = ProdutosComprovanteAdapter(list, requireActivity())
        listProdutos.adapter = produtosAdapter

        // Gravity is set last, after the content and animation attributes, just before showing.
        dialog.window?.setGravity(Gravity.CENTER)

        dialog.show()
    }

    /**
     * Reloads the user on each resume so a name changed elsewhere shows when the screen returns.
     */
    override fun onResume() {
        super.onResume()

        user = AutenticacaoHelper.obterUsuario(activity)
        updateCamposUser()
    }

    /**
     * Writes the name only when a user is stored. A null nome or sobreNome is printed as the text
     * "null" by the string template.
     */
    private fun updateCamposUser() {
        if (user != null) {
            requireView().findViewById<TextView>(R.id.text_nome_user).text = "${user?.nome} ${user?.sobreNome}"
        }
    }
}
