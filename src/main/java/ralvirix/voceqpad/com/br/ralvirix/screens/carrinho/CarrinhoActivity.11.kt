package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import java.util.Calendar
import sale.clear.behavior.android.Behavior
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.DataDisponivel
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Horario
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ProdutosAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.AgendamentoCarrinhoView
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.AgendarEntregaBottomSheet
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendamentoCarrinhoClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendarEntregaBottomSheetClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.PaymentPixActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.enum_.InfoType
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.enum_.ScreenType
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogCallbackInterface
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogFragment

class CarrinhoActivity: BaseActivity()
        , CarrinhoContract.UserView  // Contract
        , OnAddProdutoByDetalheClick, ProdutosAdapter.OnProdutoItemSwipe // Recycler Itens
        // Agendamento
        , OnAgendamentoCarrinhoClickListener, OnAgendarEntregaBottomSheetClickListener
        // // // ========================================================== CALLBACK DE ACTIVITY
        , PaymentPixDialogCallbackInterface // Dialog Fragment permite utilizar toda a logica contained in it na activity
{
    companion object{
        /**
         * comandaId defaults to 0 and modalidade to 1; the other extras default to null and are
         * still written into the intent.
         */
        fun startIntent(
                context: Context
                , estabelecimento: Estabelecimento? = null
                , comandaId: Int? = 0
                , modalidade: Int = 1
                , adHoc: Boolean? = null
                , subtotalKilo: Double? = null
        ) : Intent
        {
            return Intent(context, CarrinhoActivity::class.java)
                .putExtra("ESTABELECIMENTO", estabelecimento)
                .putExtra("COMANDA_ID", comandaId)
                .putExtra("MODALIDADE", modalidade)
                .putExtra("ADHOC", adHoc)
                .putExtra("SUBTOTAL_KILO", subtotalKilo)
        }
    }

    private var estabelecimento: Estabelecimento? = null
    private var comandaId : Int? = null
    private var modalidadeRetirada: Int = 1
    private var adHoc: Boolean? = null
    private var subtotalKilo: Double? = null


    private var mBehavior: Behavior? = null // Clear Sale
    private var cartaoSelecionado: CartoesItem? = null // Informacoes de pagamento
    private var usoCarteira: Double = 0.0 // Informacoes de pagamento

    private lateinit var agendarEntregaBottomSheet: AgendarEntregaBottomSheet
    private var tipoAgendamentoSelecionado : RetiradaTipo? = null


    override fun onResume() {
        super.onResume()
        // Iniciando clear sale
        if ("".isNotEmpty()) mBehavior?.start()
        // Re-enabled on every resume before the state check below may disable it again.
        findViewById<Button>(R.id.bt_comprar).isEnabled = true
        val total = findViewById<TextView>(R.id.text_total).text
        // An empty total text means the cart has not been filled yet, so buying stays disabled.
        if (!total.isNullOrEmpty()) {
            val valorCarrinho = presenter.getValorCarrinho()
            // The buy button is enabled only when a pickup mode is set and payment is covered: a
            // card chosen for a positive total, a zero total, or some wallet credit in use. For
            // example, total 30.0 with no card and usoCarteira 0.0 stays disabled.
            if (((valorCarrinho > 0.0 && cartaoSelecionado !=  null) || valorCarrinho == 0.0 || usoCarteira > 0.0)
                && presenter.getModalidadeRetirada() != null
            )
                updateComprarButtonState(true)
            else
                updateComprarButtonState(false)
        } else
            updateComprarButtonState(false)
        // Update Delivery
        presenter.loadDadosUsuario(modalidadeRetirada)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        if ("".isNotEmpty()) mBehavior?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the activity's own teardown.
        presenter.onDestroy()
    }

    // // // ========================================================== Agendamento

    override fun onPadraoClick() { // Delivery / Retirada - Carrinho - Prazo Padrão
        // Falls back to an empty estimate when there is no establishment or it has none.
        findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).setTempoPadrão(estabelecimento?.estimativa ?: "")
        tipoAgendamentoSelecionado = RetiradaTipo.PADRAO
        updateComprarButtonState(true)
    }

    override fun onAgendarClick() { // Delivery / Retirada - Carrinho - Agendar prazo
        showOrLoadAgendamento()
    }

    fun showOrLoadAgendamento() { // Delivery / Retirada - Carrinho
        // An establishment id of 0 is sent when no establishment is set.
        presenter.loadAgendamento(estabelecimento?.id ?: 0, modalidadeRetirada)
    }

    override fun onSelectClick() {
        showOrLoadAgendamento()
    }

    override fun atualizarCarrinho(produtosDelivery: ArrayList<PedidoItemViewModel>, produtosHistorico: ArrayList<PedidoItemViewModel>) {
    }

    override fun onAgendarButtonClick(data: DataDisponivel, horarioPos: Int) {
        data.horarios?.let {
            // horarioPos must be a valid index into horarios, or this throws before the sheet is
            // dismissed.
            val horario: Horario = it[horarioPos]
            // // // Enviado o horario selecionado
            data.data?.let { date ->
                presenter.setAgendamentoSelecionado(date, horario.id)
            }

            // // // Apresentacao do Horario Selecionado para o usuário
            Calendar.getInstance().let { cal ->
                data.data?.let {
                    // The chosen date gives the day; the hour and minute are overwritten from the
                    // slot text below.
                    cal.time = it

                    // Only an "HH:mm" value with exactly two parts moves the calendar; any other
                    // shape keeps the time of day from the date itself. A non-numeric part makes
                    // toInt throw.
                    horario.horario.split(":").apply {
                        if (size == 2) {
                            cal.set(Calendar.HOUR_OF_DAY, this.first().toInt())
                            cal.set(Calendar.MINUTE,      this.last().toInt())
                        }
                    }

                    // Setando tempo para o usuário
                    findViewById<AgendamentoCarrinhoView>(R.id.carrinho_agendamento).setAgendamento(cal.time)
                }

            }
        }

        // The sheet is dismissed and the mode set to AGENDADA even when the date or slot list is
        // null, so the button can be enabled with no slot sent to the presenter.
        agendarEntregaBottomSheet.dismiss()
        tipoAgendamentoSelecionado = RetiradaTipo.AGENDADA
        updateComprarButtonState(true)
    }

    override fun onAgendarEntregaDismiss() {
        // Nada
    }

    // // // ========================================================== CALLBACK DE DIALOG PIX FRAGMENT

    private fun isPaymentPix(): Boolean = (cartaoSelecionado?.dados == "Pix" || cartaoSelecionado?.bandeira == "Pix")

    override fun showDialogPaymentPix() {
        // The Pix dialog only opens when the selected card is marked "Pix" in either dados or
        // bandeira; otherwise nothing is shown.
        if(isPaymentPix()) {
            val fragment = PaymentPixDialogFragment()
            fragment.arguments = PaymentPixDialogFragment.createArguments(InfoType.FROM_INITIAL_PAYMENT)
            // The tag lets the fragment manager find this dialog again.
            fragment.show(supportFragmentManager, "paymentPixDialogFragment")
        }
    }

    override fun showProgresCartoes(show: Boolean) {}

    override fun onClickPaymentPix() { goToPaymentPixActivity() }

    // Opens the copy-and-paste Pix screen for the current order, then closes the cart so back does
    // not return to an already placed order.
    override fun goToPaymentPixActivity() {
        startActivity(
                PaymentPixActivity
                    .newInstance(
                        this,
                        ScreenType.COPY_PASTE_CODE,
                        presenter.getOrderCommandId(),
                        true
                    )
        )
        finish()
    }
}
