package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes.CadastroCartoesActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ModalidadeAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ProdutosAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendamentoCarrinhoClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendarEntregaBottomSheetClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.item_view.ItemModalidade
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_model.ModalidadeViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogCallbackInterface
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixItemUiModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.ProductUtils
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

class CarrinhoActivity : BaseActivity(), CarrinhoContract.UserView,
    OnAddProdutoByDetalheClick, ProdutosAdapter.OnProdutoItemSwipe, OnAgendamentoCarrinhoClickListener,
    OnAgendarEntregaBottomSheetClickListener, PaymentPixDialogCallbackInterface {

    private var hasAgendamento = false

    private val REQUEST_REGISTER_CARD = 0

    var modalidadeRetirada: Int = 2
    private lateinit var enderecoLocal: EnderecoLocalDB
    private var cartaoSelecionado: CartoesItem? = null
    private var carteiraSelecionada: CartoesItem? = null
    private var cupomSelecionado: Cupons? = null
    private var usoCarteira = 0.0

    private val uiUtil = UIUtil()
    private var first = false
    private var valorModalidade: Double = 0.0
    private var troco: Double = 0.0
    private var adapterModalidade: ModalidadeAdapter? = null
    private var estabelecimento: Estabelecimento? = null
    private var clickedDeliveryNotSign = false
    private var clickedBuyNotSign = false
    private var cartoesList: ArrayList<ListItem>? = null
    private var tipoSelecaoCarteira = 0

    private fun createPaymentPixItemUiModelList(items: ArrayList<PedidoItemViewModel>): List<PaymentPixItemUiModel> {
        val paymentPixItemUiModelList = mutableListOf<PaymentPixItemUiModel>()
        items.forEach { item ->
            val pair = ProductUtils.extractQuantityAndValue(item)
            paymentPixItemUiModelList.add(
                PaymentPixItemUiModel(
                    item.produtoNome.orEmpty(),
                    ProductUtils.extractDescriptionByAccompaniments(item.acompanhamentos!!),
                    pair.second,
                    pair.first,
                ),
            )
        }
        return paymentPixItemUiModelList
    }

    private fun fillModalidades() {
        val manager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.list_modalidade).setLayoutManager(manager)
        findViewById<RecyclerView>(R.id.list_modalidade).setNestedScrollingEnabled(false)

        val listItens: ArrayList<ItemModalidade> = ArrayList<ItemModalidade>()
        // With no establishment or no modalities the loop does nothing and the adapter is built
        // over an empty list.
        for (item in estabelecimento?.modalidadesRetirada ?: listOf()) {
            // In delivery mode only the DELIVERY modality is handed to the presenter and nothing
            // is added to the list, so the picker shows no items.
            if (enderecoLocal.isDelivery) {
                if (item.modalidadeRetirada == ModalidadeRetirada.DELIVERY.value) {
                    presenter.setModalidadeRetirada(item)
                }
            } else {
                // A single-modality establishment forces that modality as the current choice, even
                // before the DELIVERY check skips it.
                if (estabelecimento?.modalidadesRetirada?.size == 1) {
                    modalidadeRetirada = item.modalidadeRetirada
                }
                if (item.modalidadeRetirada == ModalidadeRetirada.DELIVERY.value) {
                    continue
                } else {
                    if (item.modalidadeRetirada == ModalidadeRetirada.VIAGEM.value) {
                        // The carry-out (VIAGEM) price is the packaging total of the cart, not a
                        // fixed value, so it is refreshed each time the list is built.
                        item.valor = presenter.calcularTotalEmbalagem()
                    }
                    // The first flag is an activity field and is never reset, so only the first
                    // listed modality over the activity's life can be preselected in the
                    // presenter; a later call adds items without preselecting.
                    if (!first) {
                        first = true
                        listItens.add(ItemModalidade(ModalidadeViewModel(item, false)))

                        // Preselection happens only for a positive current modality that is not
                        // KILO; the default of 2 qualifies.
                        if (modalidadeRetirada > 0 && modalidadeRetirada != ModalidadeRetirada.KILO.value) {
                            presenter.setModalidadeRetirada(item)
                        }
                    } else {
                        listItens.add(ItemModalidade(ModalidadeViewModel(item, false)))
                    }
                }
            }
        }

        adapterModalidade = ModalidadeAdapter(listItens, this,
            object : ModalidadeAdapter.ModalidadeSelectListener {
                override fun onSelectModalidade(itemModalidade: ItemModalidade, index: Int) {
                    // Changing modality discards any scheduling chosen for the previous one.
                    hasAgendamento = false
                    // The tapped row's flag is toggled rather than set, and other rows are not
                    // cleared here.
                    listItens[index].modalidadeViewModel.selecionado =
                        !listItens[index].modalidadeViewModel.selecionado

                    logAnalytics_trocar_modalidade(itemModalidade.modalidadeViewModel.modalidadesRetiradaItem.modalidadeRetirada.toString())

                    modalidadeRetirada =
                        itemModalidade.modalidadeViewModel.modalidadesRetiradaItem.modalidadeRetirada
                    valorModalidade = itemModalidade.modalidadeViewModel.modalidadesRetiradaItem.valor

                    presenter.setModalidadeRetirada(itemModalidade.modalidadeViewModel.modalidadesRetiradaItem)
                    // Branches use raw codes; code 2 also recomputes the total here and again
                    // after the when, while code 3 leaves the boxes to the delivery load.
                    when (modalidadeRetirada) {
                        1 -> {
                            findViewById<RelativeLayout>(R.id.box_modalidade).setVisibility(View.GONE)
                            findViewById<LinearLayout>(R.id.box_entrega).setVisibility(View.GONE)
                        }
                        2 -> {
                            // A variable-price modality takes its value from the packaging total,
                            // overriding the stored item value.
                            if (itemModalidade.modalidadeViewModel.modalidadesRetiradaItem.valorVariavel == true) {
                                valorModalidade = presenter.calcularTotalEmbalagem()
                            }
                            // A zero or negative fee hides the fee row instead of showing a zero
                            // amount.
                            if (valorModalidade > 0) {
                                findViewById<TextView>(R.id.tv_nmModalidade).text = "QUERO LEVAR";
                                findViewById<TextView>(R.id.tv_vlModalidade).text = valorModalidade.formatCurrency()
                                findViewById<RelativeLayout>(R.id.box_modalidade).setVisibility(View.VISIBLE)
                            } else {
                                findViewById<RelativeLayout>(R.id.box_modalidade).setVisibility(View.GONE)
                            }
                            findViewById<LinearLayout>(R.id.box_entrega).setVisibility(View.GONE)
                            presenter.calcularTotal()
                        }
                        5 -> {
                            findViewById<RelativeLayout>(R.id.box_modalidade).setVisibility(View.GONE)
                            findViewById<LinearLayout>(R.id.box_entrega).setVisibility(View.GONE)
                        }

                        3 -> {
                            presenter.loadEntrega()

                        }
                    }

                    presenter.calcularTotal()
                    calcularDistanciadoEstabelecimento()

                    val valorCarrinho = presenter.getValorCarrinho()
                    // && binds tighter than ||: the button is enabled with a card, or with wallet
                    // use covering a zero cart, and in both cases only when a modality is set.
                    if ((cartaoSelecionado != null || usoCarteira > 0 && valorCarrinho == 0.0) && presenter.getModalidadeRetirada() != null) {
                        updateComprarButtonState(true)
                    }

                }
            })
        findViewById<RecyclerView>(R.id.list_modalidade).setAdapter(adapterModalidade)
        // The adapter was set just above, so this check always passes.
        if (findViewById<RecyclerView>(R.id.list_modalidade).getAdapter() != null) {
            findViewById<RecyclerView>(R.id.list_modalidade).getAdapter()!!.notifyDataSetChanged()
        }
    }

    override fun showCartoes(list: ArrayList<ListItem>, cartao: CartoesItem?) {
        // A delivery tap made before the user could proceed is resumed once the cards arrive, and
        // the flag is cleared so it runs once.
        if (clickedDeliveryNotSign) {
            clickedDeliveryNotSign = false
            presenter.loadEntrega()
        }

        // A buy tap with no saved cards opens card registration; the flag is cleared first so a
        // later reload does not open it again.
        if (list.size == 0 && clickedBuyNotSign) {
            clickedBuyNotSign = false
            startActivityForResult(
                Intent(
                    this,
                    CadastroCartoesActivity::class.java,
                ), REQUEST_REGISTER_CARD
            )
        }
        this.cartoesList = list
        // Ajuste do cartão selecionado
        if (cartaoSelecionado == null) {
            cartaoSelecionado = cartao
        }
        // Since cartaoSelecionado was just filled from cartao when empty, this is the same as
        // cartaoSelecionado being null.
        if (cartao == null && cartaoSelecionado == null) {
            hideCartaoSelecionado()
        } else {
            // The stored card, wallet and wallet amount are pushed back through setCartao so the
            // presenter and the card box stay in step with the new list.
            this.setCartao(
                this.cartaoSelecionado,
                tipoSelecaoCarteira,
                carteiraSelecionada,
                usoCarteira
            )
        }
    }

    override fun setUltimoCupom(cupom: Cupons) {
        cupomSelecionado = cupom
        setCupom()
    }

    fun removerCupom() {
        // Removing a coupon re-enables the field and enables the buy button without checking card
        // or modality.
        findViewById<EditText>(R.id.text_cupom).setEnabled(true)
        updateComprarButtonState(true)
        cupomSelecionado = null
        // Passing null makes the presenter recompute the total without a discount.
        presenter.calcularTotalCupom(cupomSelecionado)
        findViewById<Button>(R.id.bt_cupom).setText("Aplicar")
        findViewById<EditText>(R.id.text_cupom).setText("")
        findViewById<TextView>(R.id.text_cupom_titulo).setText("Adicionar cupom de desconto?")
        findViewById<ImageView>(R.id.check_cupom).setVisibility(View.GONE)
    }

    fun setCupom() {
        // The field is locked while a coupon is applied so its text matches cupomSelecionado.
        findViewById<EditText>(R.id.text_cupom).setEnabled(false)
        findViewById<EditText>(R.id.text_cupom).setText(cupomSelecionado?.nome)
        findViewById<TextView>(R.id.text_cupom_titulo).setText("Cupom de desconto aplicado:")
        findViewById<Button>(R.id.bt_cupom).setText("Remover")
        findViewById<ImageView>(R.id.check_cupom).setVisibility(View.VISIBLE)
    }

    fun showCartaoSelecionado() {
        findViewById<Button>(R.id.bt_editar_cartao).setText("Alterar")
        findViewById<RelativeLayout>(R.id.relative_cartoes_selecionados).setVisibility(View.VISIBLE)

        // The wallet row is shown only for a positive amount; zero hides it.
        if (usoCarteira > 0) {
            findViewById<RelativeLayout>(R.id.relative_uso_saldo).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_saldo_selecionado).setText(String.format("Uso de saldo: %s", usoCarteira.formatCurrency()))
        } else {
            findViewById<RelativeLayout>(R.id.relative_uso_saldo).setVisibility(View.GONE)
        }

        if (cartaoSelecionado != null) {
            findViewById<RelativeLayout>(R.id.relative_uso_cartao).setVisibility(View.VISIBLE)

            // Cash on delivery shows a label; any other delivery card shows its data from index 4
            // onward, so dados must be at least 4 characters long when present.
            if (tipoSelecaoCarteira == TipoSelecaoCarteira.Entrega.value) {
                if (cartaoSelecionado?.tipoCartao == TipoPagamentoEnum.DINHEIRO.value) {
                    findViewById<TextView>(R.id.tv_cartao_selecionado).setText("Entrega: DINHEIRO")
                } else {
                    findViewById<TextView>(R.id.tv_cartao_selecionado).setText("Entrega:" + cartaoSelecionado?.dados?.substring(
                        4
                    ))

                }

                uiUtil.showImageFromPath(
                    findViewById<ImageView>(R.id.iv_cartao_selecionado),
                    cartaoSelecionado?.imagem,
                )
            } else if (tipoSelecaoCarteira == TipoSelecaoCarteira.Pix.value) {
                // PIX shows a fixed icon and label and does not load the card image.
                findViewById<ImageView>(R.id.iv_cartao_selecionado).setBackgroundResource(R.drawable.ic_pix_icon)
                findViewById<TextView>(R.id.tv_cartao_selecionado).setText("PIX")
            } else {
                findViewById<TextView>(R.id.tv_cartao_selecionado).setText(
                    "Online:" + cartaoSelecionado?.dados?.substring(
                        4
                    ),
                )
                uiUtil.showImageFromPath(
                    findViewById<ImageView>(R.id.iv_cartao_selecionado),
                    cartaoSelecionado?.imagem,
                )
            }
        } else {
            findViewById<RelativeLayout>(R.id.relative_uso_cartao).setVisibility(View.GONE)
        }

        // The buy button is enabled here only once a modality is set; with no modality this method
        // leaves it unchanged.
        if (presenter.getModalidadeRetirada() != null) {
            updateComprarButtonState(true)
        }
    }

    fun hideCartaoSelecionado() {
        findViewById<Button>(R.id.bt_editar_cartao).setText("Selecionar")
        findViewById<RelativeLayout>(R.id.relative_cartoes_selecionados).setVisibility(View.GONE)
    }

    /**
     * The usoCarteira parameter shadows the field of the same name and is passed to the presenter;
     * the field itself is not updated here.
     */
    fun setCartao(
        cartaoSelect: CartoesItem?,
        tipo: Int,
        carteira: CartoesItem?,
        usoCarteira: Double
    ) {
        this.cartaoSelecionado = cartaoSelect
        // The presenter gets the current troco field together with the new card, wallet and type,
        // so the change value must be set before this call.
        presenter.clickCartao(this.cartaoSelecionado, this.troco, carteira, tipo, usoCarteira)

        showCartaoSelecionado()

    }
}
