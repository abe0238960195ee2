package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Agendamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.AgendamentoModalidade
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica
import ralvirix.voceqpad.com.br.ralvirix.data.model.PoliticaEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ProdutosAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.AgendamentoCarrinhoTipo
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.AgendamentoCarrinhoView
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.AgendarEntregaBottomSheet
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendamentoCarrinhoClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendarEntregaBottomSheetClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogCallbackInterface
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.buildPoliticaCookies
import ralvirix.voceqpad.com.br.ralvirix.util.buildPoliticaPrivacidade
import ralvirix.voceqpad.com.br.ralvirix.util.hide
import ralvirix.voceqpad.com.br.ralvirix.util.show

class CarrinhoActivity : BaseActivity(), CarrinhoContract.UserView, OnAddProdutoByDetalheClick,
    ProdutosAdapter.OnProdutoItemSwipe, OnAgendamentoCarrinhoClickListener,
    OnAgendarEntregaBottomSheetClickListener, PaymentPixDialogCallbackInterface {

    private var agendamentoEntregaData: Agendamento? = null
    private lateinit var bottomSheet: View
    private lateinit var bottomSheetCookies: View
    private lateinit var bottomSheetPrivacidade: View
    private var estabelecimento: Estabelecimento? = null
    private var hasAgendamento: Boolean = false
    var modalidadeRetirada: Int = 0
    private var posicaoLoading: Int = 0
    val agendarEntregaBottomSheet = AgendarEntregaBottomSheet()
    private var tipoAgendamentoSelecionado: RetiradaTipo = RetiradaTipo.NONE

    private fun setupAgendamento() {
        val modalidade = getAgendamentoModalidade()
        if(modalidade != null) {
            // The button is disabled only on the transition into scheduling mode, so switching
            // between two scheduling modalities keeps its current state until the user picks a
            // type.
            if(!hasAgendamento)
                updateComprarButtonState(false)
            hasAgendamento = true
            findViewById<LinearLayout>(R.id.box_previsao).visibility = View.GONE
            // With obrigatorio null the view keeps whatever mode it was given before.
            modalidade.obrigatorio?.let { carrinhoAgendamentoObrigatorio ->
                if(carrinhoAgendamentoObrigatorio)
                    findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).set(ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.AgendamentoCarrinhoMode.REQUIRED)
                else
                    findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).set(ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.AgendamentoCarrinhoMode.OPTIONAL)
            }
            findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).visibility = View.VISIBLE

            // This runs after the REQUIRED/OPTIONAL mode is set and can still hide the view again
            // when modalidadeRetirada matches none of the known modalities.
            when(modalidadeRetirada) {
                ModalidadeRetirada.DELIVERY.value -> findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).set(AgendamentoCarrinhoTipo.DELIVERY)
                ModalidadeRetirada.LOCAL.value, ModalidadeRetirada.VIAGEM.value -> findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).set(AgendamentoCarrinhoTipo.RETIRADA)
                else -> findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).visibility = View.GONE
            }
            findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).set(this)

            agendarEntregaBottomSheet.set(this)
        } else {
            // Zero means no modality has been chosen yet, so purchase stays blocked; a chosen
            // modality without scheduling leaves the button as it was.
            if(modalidadeRetirada == 0)
                updateComprarButtonState(false)
            findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).visibility = View.GONE
            hasAgendamento = false
        }
    }

    private fun getAgendamentoModalidade() : AgendamentoModalidade? {
        // Returns null when there is no estabelecimento, when no modality matches
        // modalidadeRetirada, or when the matching modality has no scheduling; all of these mean
        // "no scheduling" to setupAgendamento.
        val res = estabelecimento?.modalidadesRetirada?.firstOrNull { it.modalidadeRetirada == modalidadeRetirada }?.agendamento
        return res
    }

    private fun updateComprarButtonState(isEnabled: Boolean) {
        // A disable request always applies, and so does any request when the selected modality has
        // no scheduling; only an enable request on a scheduling modality depends on the chosen
        // retirada type.
        if(!hasAgendamento || !isEnabled)
            findViewById<Button>(R.id.bt_comprar).isEnabled = isEnabled
        else {
            when(tipoAgendamentoSelecionado) {
                RetiradaTipo.PADRAO -> findViewById<Button>(R.id.bt_comprar).isEnabled = true
                // With a scheduled pickup, purchase stays disabled until a date has been chosen
                // and stored in agendamentoEntregaData.
                RetiradaTipo.AGENDADA -> findViewById<Button>(R.id.bt_comprar).isEnabled = agendamentoEntregaData!=null
                RetiradaTipo.NONE -> findViewById<Button>(R.id.bt_comprar).isEnabled = false
            }
        }
    }

    override fun analyticsComprar(produtos: ArrayList<ProdutosItemRequest>, estabelecimento: Estabelecimento, modalidadeRetirada: Int, tipoPagamento: Int, bandeira: String) {
        logAnalytics_clique_comprar(produtos, estabelecimento, modalidadeRetirada, tipoPagamento, bandeira)
    }

    private fun habilitarBotaoCiente(show: Boolean) {
        // Half alpha shows the disabled state, since enabling alone does not change how the button
        // looks.
        findViewById<Button>(R.id.bt_comprar_ciente).alpha = if (show) 1f else 0.5f
        findViewById<Button>(R.id.bt_comprar_ciente).isEnabled = show
    }

    override fun finishCompraKilo() {
        // The stored order is removed before the loading step advances.
        SharedLocalBD.excluirPedido(this)
        posicaoLoading++
        loadingKilo()
    }

    override fun signalRSucesso() {
        // Jumps the loading sequence straight to step 6 instead of advancing one step as
        // finishCompraKilo does.
        posicaoLoading = 6
        loadingKilo()
    }

    override fun showModalCiente() {
        showDialogCiente()
    }

    override fun showAgendamento(agendamento: Agendamento) {
        agendamentoEntregaData = agendamento
        showAgendamento()
    }

    fun showAgendamento() {
        // Does nothing until an Agendamento has been received, so the sheet is never opened
        // without data.
        agendamentoEntregaData?.let { agendamentoEntregaData ->
            agendarEntregaBottomSheet.show(agendamentoEntregaData, supportFragmentManager)
        }
    }

    override fun showToast(message: String) {
        UIUtil(this).shortToast(message)
    }

    override fun showLoadingKilo(cvv: String, cpf: Boolean, produtosItem: ArrayList<ProdutosItemRequest>, cartaoId: Int, estabelecimentoId: Int, tipoPagamento: Int, modalidadeRetirada: Int, enderecoId: Int, cupomId: Int, modalidadeRetiradaValor: Double, bandeiraId: Int, bandeiraAlpeId: Int, pagamentoNaEntrega: Boolean, troco: Double, fidelidadeModeloPontos: Int?, modalidadeValorSemSubsidio: Double, cardapioAdHoc: Boolean?, subtotal: Double?) {
        // The loading overlay is made visible before the purchase request starts.
        findViewById<RelativeLayout>(R.id.view_loading).visibility = View.VISIBLE
        loadingKilo(cvv,cpf,produtosItem,cartaoId,estabelecimentoId,tipoPagamento,modalidadeRetirada,enderecoId,cupomId,modalidadeRetiradaValor,bandeiraId, bandeiraAlpeId,pagamentoNaEntrega,troco,fidelidadeModeloPontos,modalidadeValorSemSubsidio,cardapioAdHoc,subtotal)
    }

    override fun showPoliticas(politicas: List<Politica>) {
        // Privacy takes priority: when both policies are pending only the privacy sheet opens
        // here, and cookies follow once it is accepted or hidden.
        if(politicas.firstOrNull{it.tipo==PoliticaEnum.Privacidade.value}!=null) {
            openBottomSheetPolitica()
        }
        else if(politicas.firstOrNull{it.tipo==PoliticaEnum.Cookie.value}!=null) {
            openBottomSheetCookies()
        }
    }

    private fun setupBottomSheetPrivacidade() {
        bottomDialogPrivacidade.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Hiding the privacy sheet chains to the cookie sheet when a cookie policy is
                    // pending; otherwise the dimmed background is removed so it does not stay over
                    // the screen.
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        if(presenter.listaPoliticas.firstOrNull{it.tipo==PoliticaEnum.Cookie.value}!=null)
                            openBottomSheetCookies()
                        else
                            findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    private fun openBottomSheetPolitica() {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.VISIBLE
        findViewById<View>(R.id.bottom_sheet_politica_privacidade).visibility = View.VISIBLE
        buildPoliticaPrivacidade(bottomDialogPrivacidade, bottomSheetPrivacidade,
            { aceitarPoliticaPrivacidade() })
        show(bottomDialogPrivacidade)
    }

    private fun openBottomSheetCookies() {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.VISIBLE
        findViewById<View>(R.id.bottom_sheet_politica_cookies).visibility = View.VISIBLE
        // The cookie sheet is built against bottomDialogPrivacidade but shown with
        // bottomDialogCookies.
        buildPoliticaCookies(bottomDialogPrivacidade, bottomSheetCookies,
            { aceitarPoliticaCookies() },
            { recusarPoliticaCookies() })
        show(bottomDialogCookies)
    }

    fun aceitarPoliticaPrivacidade() {
        // The background stays visible when the cookie sheet follows, because that sheet reuses
        // it.
        if(presenter.listaPoliticas.firstOrNull{it.tipo==PoliticaEnum.Cookie.value}!=null)
            openBottomSheetCookies()
        else
            findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE

        hide(bottomDialogPrivacidade)
        presenter.aceitarPoliticas(true, PoliticaEnum.Privacidade.value)
    }

    fun aceitarPoliticaCookies() {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
        hide(bottomDialogCookies)
        presenter.aceitarPoliticas(true, PoliticaEnum.Cookie.value)
    }

    fun recusarPoliticaCookies() {
        // Stored cookies are removed before the refusal is sent, so they are already gone whatever
        // the request returns.
        SharedLocalBD.removerCookies(this)
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
        hide(bottomDialogCookies)
        presenter.aceitarPoliticas(false, PoliticaEnum.Cookie.value)
    }

    private fun setupBottomSheetCookies() {
        bottomDialogCookies.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {}

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }
}
