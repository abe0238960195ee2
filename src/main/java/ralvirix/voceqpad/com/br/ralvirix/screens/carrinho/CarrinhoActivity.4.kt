package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.animation.Animator
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.util.Date
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AgendamentoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes.CadastroCartoesActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ModalidadeAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ProdutosAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendamentoCarrinhoClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendarEntregaBottomSheetClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira_carrinho.CarteiraCarrinhoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.registrarCheckout.RegistrarVisaCheckoutActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cupom.view.CupomActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.EntregaActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.view_model.EntregaViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogCallbackInterface

class CarrinhoActivity : BaseActivity(), CarrinhoContract.UserView,
    OnAddProdutoByDetalheClick,
    ProdutosAdapter.OnProdutoItemSwipe, OnAgendamentoCarrinhoClickListener, OnAgendarEntregaBottomSheetClickListener, PaymentPixDialogCallbackInterface {

    private val REQUEST_REGISTER_CARD = 99
    private val REQUEST_ACCOUNT_ENTREGA = 98
    private val REQUEST_ACCOUNT_CARTOES = 96
    private val CARTAO_SELECIONADO = ""
    private val TOTAL_CARRINHO = ""
    private val REQUEST_REGISTER_CARD_VISA_CHECKOUT = 97
    private val REQUEST_LISTA_CARTAO = 97
    private val REQUEST_EDITAR_CARTAO = 98
    private val REQUEST_LISTA_CUPONS = 99
    private val REQUEST_ENTREGA = 111
    private val REQUEST_LOGIN = 107

    private var nrVezesLottie3 = 0
    private var nrVezesLottie5 = 0
    private var posicaoLoading = 0
    private var cartaoSelecionado: CartoesItem? = null
    private var comandaId: Int? = null
    private var adapterModalidade: ModalidadeAdapter? = null
    private var adapterProdutos: ProdutosAdapter? = null
    private var estabelecimento: Estabelecimento? = null
    private var clickedAddCarNotSign = false
    private var clickedBuyNotSign = false
    private var clickedDeliveryNotSign = false
    private var clickUpdateCard = false
    private var clickUpdateCupom = false
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var subtotalKilo: Double? = null


    private var modalidadeRetirada = 0

    private var adHoc: Boolean? = null

    private var repetirLoading = false
    private var lottieSegundaVez = false
    private var pagamentoEmAndamento = false

    //Bottom sheet Agendamento
    private var dataAgendamentoSelecionada: Date? = null
    private var horarioIdSelecionado: Int? = null

    private fun loadingKilo(cvv: String = "", cpf: Boolean = false, produtosItem: ArrayList<ProdutosItemRequest> = ArrayList(),
                            cartaoId: Int = 0, estabelecimentoId: Int = 0, tipoPagamento: Int = 0,
                            modalidadeRetirada: Int = 0, enderecoId: Int = 0, cupomId: Int = 0,
                            modalidadeRetiradaValor: Double = 0.0, bandeiraId: Int = 0, bandeiraAlpeId: Int = 0,
                            pagamentoNaEntrega: Boolean = false, troco: Double = 0.0, fidelidadeModeloPontos: Int? = null,
                            modalidadeValorSemSubsidio: Double = 0.0, cardapioAdHoc: Boolean? = null, subtotal: Double? = null) {
        // Steps through a chain of loading animations, one per value of posicaoLoading: 1 and 2
        // check the order, 3 and 4 process the payment, 5 and 6 sync with the store. Each
        // animation end calls back in here through initLoading, so the animations play one after
        // another.
        when (posicaoLoading) {
            1 -> {
                findViewById<LottieAnimationView>(R.id.animation_view_loading).setAnimation(R.raw.verificando_comanda)
                // Position 1 plays twice. On the first pass lottieSegundaVez is false, so
                // repetirLoading becomes true and posicaoLoading stays at 1. On the second pass
                // the flag is true, so the step moves on.
                repetirLoading = !lottieSegundaVez
                lottieSegundaVez = true
            }
            2 -> {
                findViewById<LottieAnimationView>(R.id.animation_view_loading).setAnimation(R.raw.verificando_comanda_check)
                // Position 2 repeats only when it follows that second pass of position 1, then
                // clears the flag so the next loading cycle starts from the first pass again.
                repetirLoading = lottieSegundaVez
                lottieSegundaVez = false
            }
            3 -> {
                findViewById<LottieAnimationView>(R.id.animation_view_loading).setAnimation(R.raw.processando_pagamento)
                repetirLoading = true

                // Guards against placing the order twice. This step can run several times while
                // the animation loops, and presenter.comprar is called only the first time.
                // pagamentoEmAndamento is never reset in this method.
                if (!pagamentoEmAndamento) {
                    pagamentoEmAndamento = true

                    var agendamento: AgendamentoRequest? = null
                    // A scheduled delivery is sent only when both a date and a time slot are
                    // chosen; with either missing the request carries no schedule.
                    if (dataAgendamentoSelecionada != null && horarioIdSelecionado != null)
                        agendamento = AgendamentoRequest(horarioIdSelecionado!!, dataAgendamentoSelecionada!!)

                    // comandaId!! throws if no order id has been set by the time the payment step
                    // runs.
                    presenter.comprar(cvv, cpf, produtosItem,
                            cartaoId, estabelecimentoId, tipoPagamento,
                            modalidadeRetirada, enderecoId, cupomId,
                            modalidadeRetiradaValor, bandeiraId, bandeiraAlpeId,
                            pagamentoNaEntrega, troco, true, comandaId!!.toString(),
                            fidelidadeModeloPontos, modalidadeValorSemSubsidio, cardapioAdHoc, subtotal,
                            agendamentoRequest = agendamento
                    )
                }
                nrVezesLottie3++
            }
            4 -> {
                // Sends the loop back to step 3 until the payment animation has played at least
                // twice (nrVezesLottie3 reaches 2). After that it shows the completion animation
                // and moves on.
                if (nrVezesLottie3 < 2) {
                    posicaoLoading = 3
                    // The recursive call uses only default arguments, so it plays the animation
                    // with empty or zero values. The purchase is not sent again, because
                    // pagamentoEmAndamento is already true.
                    loadingKilo()
                } else {
                    findViewById<LottieAnimationView>(R.id.animation_view_loading).setAnimation(R.raw.processando_pagamento_check)
                    repetirLoading = false
                }
            }
            5 -> {
                findViewById<LottieAnimationView>(R.id.animation_view_loading).setAnimation(R.raw.sincronizando_loja)
                repetirLoading = true
                nrVezesLottie5++
            }
            6 -> {
                // Same pattern as step 4: the store-sync animation must play at least twice before
                // the flow finishes with the presenter's kilo request and response.
                if (nrVezesLottie5 < 2) {
                    posicaoLoading = 5
                    repetirLoading = true
                    loadingKilo()
                } else {
                    repetirLoading = false
                    finishProgressCompraKilo(true, presenter.requestKilo, presenter.responseKilo)
                }
            }
            else -> return
        }
        // At step 6 no new animation is started, so the onAnimationEnd chain stops here.
        if (posicaoLoading < 6) {
            // Passes the class fields adHoc and subtotalKilo instead of the cardapioAdHoc and
            // subtotal parameters, so the next round uses the stored values.
            initLoading(findViewById<LottieAnimationView>(R.id.animation_view_loading), cvv, cpf, produtosItem, cartaoId, estabelecimentoId, tipoPagamento,
                    modalidadeRetirada, enderecoId, cupomId,
                    modalidadeRetiradaValor, bandeiraId, bandeiraAlpeId,
                    pagamentoNaEntrega, troco, fidelidadeModeloPontos,
                    modalidadeValorSemSubsidio, adHoc, subtotalKilo)

            findViewById<LottieAnimationView>(R.id.animation_view_loading).playAnimation()
        }
        // posicaoLoading advances only when the current step is not marked to repeat. A repeating
        // step replays the same position on the next animation end.
        if (!repetirLoading)
            posicaoLoading++
    }

    private fun waitSignalR() {
        // Polls every 4 seconds until the presenter holds a SignalR response, then calls
        // signalRSucesso. There is no limit on retries, so it keeps polling as long as no response
        // arrives.
        if (presenter.getSignalRResponse() == null) {
            val handler = Handler()
            handler.postDelayed(Runnable {
                waitSignalR()
            }, 4000)
        } else signalRSucesso()
    }


    fun initLoading(lottienView: LottieAnimationView, cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>,
                    cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int,
                    modalidadeRetirada: Int, enderecoId: Int, cupomId: Int,
                    modalidadeRetiradaValor: Double, bandeiraId: Int, bandeiraAlpeId: Int,
                    pagamentoNaEntrega: Boolean, troco: Double, fidelidadeModeloPontos: Int?,
                    modalidadeValorSemSubsidio: Double, adHoc: Boolean?, subtotalKilo: Double?) {
        lottienView.alpha = 1f
        lottienView.visibility = View.VISIBLE
        // Old listeners are removed first. Otherwise each call would add another onAnimationEnd,
        // and one animation end would advance loadingKilo several times.
        lottienView.removeAllAnimatorListeners()
        lottienView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                Log.i("LOG", "onAnimationRepeat")
            }

            override fun onAnimationEnd(animation: Animator) {
                loadingKilo(cvv, cpf, produtosItem,
                        cartaoId, estabelecimentoId, tipoPagamento,
                        modalidadeRetirada, enderecoId, cupomId,
                        modalidadeRetiradaValor, bandeiraId, bandeiraAlpeId,
                        pagamentoNaEntrega, troco, fidelidadeModeloPontos,
                        modalidadeValorSemSubsidio, adHoc, subtotalKilo)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }

    /**********
     * PAYMENT
     */

    override fun showSheetCadastroCartoes() {
        showSheetCadastroCartao()
    }

    /**
     * The flags record which action the user tried while not signed in, so that action can be
     * resumed when LoginActivity returns with REQUEST_LOGIN.
     */
    override fun goLogin(clickedAddCarNotSign: Boolean, clickedBuyNotSign: Boolean,
                         clickedDeliveryNotSign: Boolean, clickedUpdateCard: Boolean, clickedUpdateCupom: Boolean) {
        this.clickedAddCarNotSign = clickedAddCarNotSign
        this.clickedBuyNotSign = clickedBuyNotSign
        this.clickedDeliveryNotSign = clickedDeliveryNotSign
        this.clickUpdateCard = clickedUpdateCard
        this.clickUpdateCupom = clickedUpdateCupom
        startActivityForResult(Intent(this, LoginActivity::class.java), REQUEST_LOGIN)
    }

    override fun goAccountKit(tipo: Int) {
        startActivityForResult(Intent(this, NumeroTelefoneActivity::class.java), tipo)
    }

    private fun accountKitBack(tipo: Int) {
        // REQUEST_LISTA_CARTAO and REQUEST_REGISTER_CARD_VISA_CHECKOUT are both 97, and
        // REQUEST_ACCOUNT_ENTREGA and REQUEST_EDITAR_CARTAO are both 98. The order of these checks
        // decides which branch a shared code takes.
        if (tipo == REQUEST_ACCOUNT_CARTOES)
            showSheetCadastroCartoes()
        else if (tipo == REQUEST_ACCOUNT_ENTREGA)
            presenter.loadEntrega()
        else if (tipo == REQUEST_LISTA_CARTAO)
            presenter.adicionarCupom()
    }

    private fun goCadastroEntrega(edicao: Boolean, entrega: EntregaViewModel) {
        startActivityForResult(EntregaActivity.startIntent(this, edicao, entrega, estabelecimento), REQUEST_ENTREGA)
    }

    override fun goToListaCupons() {
        startActivityForResult(
                Intent(this, CupomActivity::class.java),
                REQUEST_LISTA_CUPONS
        )
    }

    override fun goToListaCartoes() {
        val intent = Intent(this, CarteiraCarrinhoActivity::class.java)
        // CARTAO_SELECIONADO and TOTAL_CARRINHO are both empty strings, so these two extras share
        // one key and the second put replaces the first.
        intent.putExtra(CARTAO_SELECIONADO, cartaoSelecionado)
        intent.putExtra(TOTAL_CARRINHO, presenter.getValorCarrinho())

        // The delivery fee is sent only when the label shows an amount and not "GRÁTIS".
        if (findViewById<TextView>(R.id.tv_vlModalidade).text != null && findViewById<TextView>(R.id.tv_vlModalidade).text.isNotEmpty() && !(findViewById<TextView>(R.id.tv_vlModalidade).text.contains("GRÁTIS")))

            intent.putExtra("Taxa_Carrinho", findViewById<TextView>(R.id.tv_vlModalidade).text.toString().replace("R$", "").replace(".", "").replace(",", ".").trim().toDouble())

        intent.putExtra("Modalidade", modalidadeRetirada)
        estabelecimento?.also {
            intent.putExtra("estabelecimento_id", it.id)
        }
        startActivityForResult(
                intent,
                REQUEST_EDITAR_CARTAO
        )
    }

    private fun showSheetCadastroCartao() {
        // The same sheet is used to add or remove a card; this shows only the add options.
        bottomSheetDialog?.findViewById<LinearLayout>(br.com.voceqpad.pokeyou.R.id.linearlayout_add_card)?.visibility = View.VISIBLE
        bottomSheetDialog?.findViewById<LinearLayout>(br.com.voceqpad.pokeyou.R.id.linearlayout_remove_card)?.visibility = View.GONE
        bottomSheetDialog?.show()
    }

    private fun initBottomSheetCartoes() {

        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog?.setContentView(R.layout.bottom_sheet_add_cartoes)
        bottomSheetDialog?.findViewById<RelativeLayout>(br.com.voceqpad.pokeyou.R.id.relative_add_visa_checkout)?.setOnClickListener {
            startActivityForResult(
                    Intent(
                            this,
                            RegistrarVisaCheckoutActivity::class.java
                    ),
                    REQUEST_REGISTER_CARD_VISA_CHECKOUT
            )
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog?.findViewById<RelativeLayout>(br.com.voceqpad.pokeyou.R.id.relative_add_cartoes)?.setOnClickListener {
            startActivityForResult(
                    Intent(
                            this,
                            CadastroCartoesActivity::class.java
                    ),
                    REQUEST_REGISTER_CARD
            )
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog?.findViewById<Button>(br.com.voceqpad.pokeyou.R.id.button_nao)?.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
    }

    override fun onDeleteClick(item: PedidoItemViewModel, index: Int) {
        updateProgressFrete()
        // When only one item is left, the adapter is refreshed before the removal.
        if (adapterProdutos != null && adapterProdutos!!.itemCount == 1)
            adapterProdutos!!.notifyDataSetChanged()

        presenter.removeItemCarrinho(item)
        adapterProdutos?.removeItem(index)

        // Removing the last item leaves the cart empty, so the screen closes instead of
        // recalculating the total.
        if (adapterProdutos != null && adapterProdutos!!.itemCount == 0) {
            onBackPressed()
        } else
            presenter.calcularTotal()

        // Rebuilding the delivery options resets the selection, so the previous position is read
        // first and restored afterwards, falling back to 0.
        val model = adapterModalidade?.positionSelected()
        fillModalidades()
        adapterModalidade?.selecionarItem(model ?: 0)

    }

}
