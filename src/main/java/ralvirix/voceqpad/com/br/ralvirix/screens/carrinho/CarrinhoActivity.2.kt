package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.activity_carrinho.*
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.AppEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.PoliticaEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoEnderecoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.EnderecoViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ProdutosAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendamentoCarrinhoClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendarEntregaBottomSheetClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.view_model.EntregaViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogCallbackInterface
import ralvirix.voceqpad.com.br.ralvirix.util.hide

// This file shows one part of the CarrinhoActivity class: the screen setup code that wires up
// the views, bottom sheets, buttons, coupon handling and the product list.
// Members used here and declared in other parts:
//   private val bottomDialogPrivacidade: BottomSheetBehavior<View>
//   private val bottomDialogCookies: BottomSheetBehavior<View>
//   private val bottomDialogCiente: BottomSheetBehavior<View>
//   private val presenter: CarrinhoContract.UserActionsListener<CarrinhoContract.UserView>
//   private fun onCienteCheckedChanged(button: CompoundButton, isChecked: Boolean)
//   private fun updateComprarButtonState(isEnabled: Boolean)
//   private fun habilitarBotaoCiente(show: Boolean)
//   private fun setupBottomSheetPrivacidade()
//   private fun openBottomSheetCookies()
//   private fun setupBottomSheetCookies()
//   private fun goCadastroEntrega(edicao: Boolean, entrega: EntregaViewModel?)
//   fun removerCupom()
class CarrinhoActivity : BaseActivity(), CarrinhoContract.UserView,
        OnAddProdutoByDetalheClick, ProdutosAdapter.OnProdutoItemSwipe,
        OnAgendamentoCarrinhoClickListener, OnAgendarEntregaBottomSheetClickListener,
        PaymentPixDialogCallbackInterface {

    private var estabelecimento: Estabelecimento? = null
    private lateinit var enderecoLocal: EnderecoLocalDB
    private lateinit var adapterProdutos: ProdutosAdapter
    private var cpf = false
    private var tela: String? = null
    private var enderecoSelecionado: EnderecoViewModel? = null
    private var cupomSelecionado: Cupons? = null
    private var showTutorialItemProduto = false
    private lateinit var bottomSheet: View
    private lateinit var bottomSheetCiente: View
    private lateinit var bottomSheetCookies: View
    private lateinit var bottomSheetPrivacidade: View
    private lateinit var bottomSheetProdutosIndisponiveis: View
    private var entrega: EntregaViewModel? = null


    private var comandaId: Int? = null
    var modalidadeRetirada: Int = 0

    /**
     * Sets up every view, sheet and listener of the cart screen. Reads comandaId,
     * modalidadeRetirada, estabelecimento and enderecoLocal, so those must hold their values
     * before this runs; enderecoLocal is lateinit and throws if it is not yet assigned.
     */
    private fun initViews() {

        // Compares the text "131" with the string form of AppEnum.Giraffas.value, so the
        // promo-code hint changes only when that value prints as exactly 131.
        if ("131" == AppEnum.Giraffas.value.toString()) {
            text_cupom.setText("adicionar código promocional")
        }

        // In the KILO modality the order number box is shown and the map, delivery address and
        // time estimate are hidden.
        if (modalidadeRetirada == ModalidadeRetirada.KILO.value) {
            linear_nr_comanda.visibility = View.VISIBLE
            if (comandaId != null) {
                txt_nr_comanda.text = comandaId.toString()
            }
             view_mapa.visibility = View.GONE
            box_endereco_entrega.visibility = View.GONE
            box_previsao.visibility = View.GONE
            // The presenter receives a new ModalidadesRetiradaItem built from 5 rather than one
            // taken from the establishment's list.
            var modalidadeRetiradaNova = ModalidadesRetiradaItem(5)
            presenter.setModalidadeRetirada(modalidadeRetiradaNova)
        } else {
            linear_nr_comanda.visibility = View.GONE
        }

        bottomSheet = findViewById(R.id.bottom_sheet_produtos_indisp_jones)
        bottomSheet.visibility = View.GONE

        bottomSheetProdutosIndisponiveis = findViewById(R.id.bottom_sheet_produtos_indisponiveis)
        bottomSheetProdutosIndisponiveis.visibility = View.GONE

        // The ciente button starts disabled before any policy sheet is set up.
        habilitarBotaoCiente(false)
        bottomSheetCookies = findViewById(R.id.bottom_sheet_politica_cookies)
        bottomSheetPrivacidade = findViewById(R.id.bottom_sheet_politica_privacidade)
        // Both setup calls come before the hide calls, since bottomDialogPrivacidade and
        // bottomDialogCookies are used right after them.
        setupBottomSheetPrivacidade()
        setupBottomSheetCookies()
        bottomDialogPrivacidade.hide()
        bottomDialogCookies.hide()


        bottomSheetCiente = findViewById(R.id.bottom_sheet_ciente_pedido)
        bottomSheetCiente.visibility = View.GONE

        view_background_ciente.setOnClickListener {
            view_background_ciente.visibility = View.GONE
            bottomDialogCiente.hide()
        }
        // A tap on the shared background does something only while the privacy sheet is expanded;
        // in any other state it is ignored.
        view_background.setOnClickListener {
            // Verifica se a BottomSheet de Privacidade está aberta
            if (bottomDialogPrivacidade.state == BottomSheetBehavior.STATE_EXPANDED) {
                // Fecha a BottomSheet de Privacidade
                bottomDialogPrivacidade.hide()

                // Verifica se a lista de políticas contém Cookie
                val containsCookie = presenter.getListaPoliticas().any { it.tipo == PoliticaEnum.Cookie.value }

                // When the policy list holds a cookie policy, the background stays visible because
                // the cookie sheet opens next.
                if (containsCookie) {
                    // Se contiver Cookie, abre a BottomSheet de Cookies
                    openBottomSheetCookies()
                } else {
                    // Se não contiver Cookie, apenas oculta o view_background
                    view_background.visibility = View.GONE
                }
                return@setOnClickListener
            }

            // Caso contrário, não faz nada
        }



        setSupportActionBar(findViewById<Toolbar>(br.com.voceqpad.pokeyou.R.id.toolbar))
        box_cupom.visibility = View.VISIBLE
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // enderecoSelecionado may be null, so the address fields read from it below may be null as
        // well.
        enderecoSelecionado = enderecoLocal.getEnderecoSelecionado()

        // An estimate that is null or empty hides the forecast box; otherwise the text below shows
        // it as a pickup time, and the delivery branch then replaces that text.
        val estimativa = estabelecimento?.estimativa
        if (estimativa.isNullOrEmpty()) {
            // This also hides the box after the KILO branch above, so both set it to GONE.
            box_previsao.visibility = View.GONE
        } else {
            box_previsao.visibility = View.VISIBLE
            txt_tempo_entrega.text = estabelecimento?.estimativa
            texto_estimativa_retirada.text = "tempo estimado para retirada na loja"
        }

        if (enderecoLocal.isDelivery()) {
            tela = "carrinho_delivery"

            texto_estimativa_retirada.text = "estimativa de entrega"

            // This shows the address box even in KILO mode, undoing the hide done above.
            box_endereco_entrega.visibility = View.VISIBLE
            linear_endereco.visibility = View.VISIBLE

            linear_modalidade.visibility = View.GONE

            val rua_endereco = enderecoSelecionado?.rua
            val numero_endereco = enderecoSelecionado?.numero
            val tipoEndereco = enderecoSelecionado?.tipoEndereco

            val tipoEnderecoText = when (tipoEndereco) {
                TipoEnderecoEnum.CASA.value -> "(CASA)"
                TipoEnderecoEnum.FAVORITO.value -> "(FAVORITO)"
                TipoEnderecoEnum.TRABALHO.value -> "(TRABALHO)"
                else -> ""
            }

            // With no selected address this reads "null, null". Type values with no match add
            // nothing but the trailing space.
            text_endereco.text = "$rua_endereco, $numero_endereco $tipoEnderecoText"

            box_editar_entrega.visibility = View.GONE

            box_modalidade.visibility = View.GONE


            var modalidadeSelect = ModalidadesRetiradaItem()

            // Every DELIVERY entry in the establishment's list is passed to the presenter, so if
            // there are several, the last one is kept. A null establishment or list passes
            // nothing.
            estabelecimento?.modalidadesRetirada?.forEach {
                if (it.modalidadeRetirada == ModalidadeRetirada.DELIVERY.value) {
                    presenter.setModalidadeRetirada(it)
                }
            }

        } else {
            if (modalidadeRetirada == ModalidadeRetirada.KILO.value) {
                linear_modalidade.visibility = View.GONE
            }
            box_endereco_entrega.visibility = View.GONE
            linear_endereco.visibility = View.GONE
        }

        // These boxes are hidden in every mode, after the branches above have run.
        box_entrega.visibility = View.GONE

        iv_banner_distancia.setOnClickListener {
            iv_banner_distancia.visibility = View.GONE
        }
        box_modalidade.visibility = View.GONE

        bt_editar_cartao.setOnClickListener {
            presenter.clickEditarCartao()
        }

        text_ver_cupons.setOnClickListener {
            presenter.adicionarCupom()
        }

        bt_editar_entrega.setOnClickListener {
            goCadastroEntrega(true, entrega)
        }

        // The button is disabled before the purchase call so a second tap cannot send the order
        // again while the first is still pending.
        bt_comprar.setOnClickListener {
            if (cupomSelecionado != null) {
                // When a coupon is set, a null cupomId throws here before the purchase starts.
                val cupomId = cupomSelecionado?.cupomId!!.toInt()
            }
            updateComprarButtonState(false) // Bloqueia o botão
            presenter.realizarCompra()
        }

        // Each tap flips the CPF-on-invoice flag and keeps the local flag, the presenter and the
        // check icon in step.
        box_cpf.setOnClickListener {
            if (cpf) {
                cpf = false
                presenter.setCpfNota(false)
                iv_check.visibility = View.INVISIBLE
            } else {
                cpf = true
                presenter.setCpfNota(true)
                iv_check.visibility = View.VISIBLE
            }
        }

        list_produtos.layoutManager = LinearLayoutManager(this)
        // Nested scrolling is turned off so the list scrolls together with its parent and not on
        // its own.
        list_produtos.setNestedScrollingEnabled(false)

        val isModalidadeRetiradaKilo = modalidadeRetirada == ModalidadeRetirada.KILO.value

        // KILO mode never shows the item tutorial; in other modes the current flag is used
        // unchanged.
        if (isModalidadeRetiradaKilo) {
            showTutorialItemProduto = false
        }

        // The adapter starts with an empty list and is filled later. This activity serves as both
        // of its listeners.
        adapterProdutos = ProdutosAdapter(ArrayList(), this, this, showTutorialItemProduto, isModalidadeRetiradaKilo)
        list_produtos.adapter = adapterProdutos


        // The same button removes a coupon when one is applied. Otherwise it sends the typed code,
        // or shakes the input box when the field is empty.
        bt_cupom.setOnClickListener {
            if (cupomSelecionado != null) {
                removerCupom()
            } else {
                if (text_cupom.text.toString().isEmpty()) {
                    YoYo.with(Techniques.Shake).duration(700).delay(200).playOn(box_linear_cupom)
                } else {
                    hideKeyboard(text_cupom)
                    presenter.registerCupom(text_cupom.text.toString())
                }
            }
        }

        swith_ciente.setOnCheckedChangeListener { button, isChecked ->
            onCienteCheckedChanged(button, isChecked)
        }

    }

}
