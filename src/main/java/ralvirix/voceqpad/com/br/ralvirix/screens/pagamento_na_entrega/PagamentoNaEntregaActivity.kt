/*
 * Lets the user pick how to pay on delivery and, when paying cash, say how much they will hand
 * over so change can be prepared, then returns that choice to the calling screen. onCreate reads
 * the preselected card, cart total and pickup mode from the intent. initViews then builds the list
 * of payment headers and cards from local storage and wires up the change field and buttons.
 * Picking a non-cash card returns at once, while picking cash opens the change sheet, whose
 * confirm button checks the amount against the total. Every exit goes through showCarrinho, which
 * writes the card and change onto the intent and finishes with RESULT_OK.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.pagamento_na_entrega

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.thetechnocafe.gurleensethi.liteutils.ValidationError
import com.thetechnocafe.gurleensethi.liteutils.validator
import java.text.NumberFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_pagamento_na_entrega.*
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.CartaoHeader
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemCartao
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_model.CartaoViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.adapter.ListaCartaoItemAdapter
import ralvirix.voceqpad.com.br.ralvirix.util.AnimationsCustomUtil
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

class PagamentoNaEntregaActivity : BaseActivity(), PagamentoNaEntregaContract.UserView,
    ListaCartaoItemAdapter.OnCartoesListern {

    /**
     * Last text the change watcher wrote itself; new input is compared with it to skip the echo of
     * its own setText and to tell a typed digit from a deleted one.
     */
    private var currentText = ""
    private var adapter: ListaCartaoItemAdapter? = null
    /**
     * These keys are used both to read the incoming extras and to write the result extras back
     * onto the same intent.
     */
    private val CARTAO_SELECIONADO = "CartaoSelecionado"
    private val TROCO = "Troco"
    private val TOTAL_CARRINHO = "TotalCarrinho"
    private var cartaoSelecionado: CartoesItem? = null
    /**
     * Change amount in reais returned to the caller; 0.0 means no change is needed.
     */
    private var troco: Double = 0.0
    private var totalCarrinho: Double = 0.0
    private var listItens: ArrayList<ListItem>? = null
    /**
     * Pickup mode read from the "MODALIDADE" extra; values below ModalidadeRetirada.DELIVERY
     * select the pickup wording, all others the delivery wording.
     */
    private var modalidade = 0

    /**
     * Built on first access: an ApiClient is initialised with this activity, then handed to the
     * presenter along with the activity as both context and view.
     */
    private val presenter: PagamentoNaEntregaContract.UserActionsListener<PagamentoNaEntregaContract.UserView> by lazy {
        val client = ApiClient()
        client.init(this)
        PagamentoNaEntregaPresenter(this, this, client)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pagamento_na_entrega)

        // Safe cast, so a missing or mismatched extra leaves no card preselected.
        if (intent.hasExtra(CARTAO_SELECIONADO))
            this.cartaoSelecionado =
                intent.getSerializableExtra(CARTAO_SELECIONADO) as? CartoesItem

        if (intent.hasExtra(TOTAL_CARRINHO))
            // Hard cast: an extra under this key that is not a Double throws ClassCastException.
            this.totalCarrinho = intent.getSerializableExtra(TOTAL_CARRINHO) as Double

        if (intent.hasExtra("MODALIDADE"))
            this.modalidade = intent.getSerializableExtra("MODALIDADE") as Int

        // initViews must run first because it creates listItens and the adapter; before that, both
        // are null and showCartoes would pass no data.
        initViews()
        showCartoes(listItens)
    }

    private fun initViews() {

        if (modalidade < ModalidadeRetirada.DELIVERY.value) {
            txt_valor.text =
                "Seu pedido deu ${this.totalCarrinho.formatCurrency()}\nSe precisar de troco informe abaixo o valor que vai pagar para deixarmos o seu troco separado."
        } else {
            txt_valor.text =
                "Seu pedido deu ${this.totalCarrinho.formatCurrency()}\nSe precisar de troco informe abaixo o valor que vai pagar para levarmos o seu troco."
        }

        this.listItens = ArrayList()
        val listPagamentoEntrega = SharedLocalBD.retornarListaPagamentoEntrega(this)

        // Each stored payment type becomes one CartaoHeader followed by one ItemCartao per card,
        // so the flat list reads header, cards, header, cards; an empty or null store leaves the
        // list empty.
        if (listPagamentoEntrega != null && listPagamentoEntrega.any()) {
            for (item in listPagamentoEntrega) {
                this.listItens?.add(CartaoHeader(item.tipo))
                // The !! throws if a stored type has a null card list.
                for (card in item.cartoes!!) {
                    val model = CartaoViewModel(card)
                    this.listItens?.add(ItemCartao(model, item.tipo))
                }
            }
        }

        // Swallows taps on the background behind the change sheet
        this.view_background.setOnClickListener {
        }

        // Keeps the change field formatted as currency while typing
        this.editText_troco.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Input of 10 or more characters is rejected by restoring currentText and moving
                // the cursor to its end, which caps the amount that can be typed.
                if (s.toString().length < 10) {
                    if (s.toString() != currentText) {
                        // The listener is detached around setText so the rewrite does not re-enter
                        // this callback, and it is attached again once the text is set.
                        this@PagamentoNaEntregaActivity.editText_troco.removeTextChangedListener(
                            this
                        )

                        val cleanString = s.toString().replace("R$", "").trim().replace(",", ".")
                        var parsed = if (cleanString.isEmpty()) 0.0 else cleanString.toDouble()
                        val formatted: String

                        if (currentText.contains("R$")) {
                            // Digits shift in from the right: with currentText "R$ 0,05", typing 0
                            // gives "R$ 0,050", which parses as 0.05, becomes 50 after ×1000 and
                            // is shown as R$ 0,50. Deleting from "R$ 0,50" gives "R$ 0,5", which
                            // parses as 0.5, becomes 5 after ×10 and is shown as R$ 0,05.
                            parsed *= if (s.toString().length < currentText.length) 10 else 1000

                            // Uses the Brazilian locale, so the "R$" and "," that are
                            // stripped above always match.
                            formatted = NumberFormat.getCurrencyInstance(Locale("pt", "BR")).format((parsed / 100))

                        } else {
                            // First entry, with currentText still empty: a typed "5" is read as 5
                            // cents and shown as R$ 0,05.
                            formatted = NumberFormat.getCurrencyInstance(Locale("pt", "BR")).format((parsed / 100))
                        }

                        currentText = formatted
                        this@PagamentoNaEntregaActivity.editText_troco.setText(formatted)
                        // The cursor is moved to the end so the next digit is appended after the
                        // formatted value.
                        this@PagamentoNaEntregaActivity.editText_troco.setSelection(formatted.length)
                        this@PagamentoNaEntregaActivity.editText_troco.addTextChangedListener(this)
                    }
                } else {
                    this@PagamentoNaEntregaActivity.editText_troco.removeTextChangedListener(this)
                    this@PagamentoNaEntregaActivity.editText_troco.setText(currentText)
                    this@PagamentoNaEntregaActivity.editText_troco.setSelection(currentText.length)
                    this@PagamentoNaEntregaActivity.editText_troco.addTextChangedListener(this)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}

        })

        this.bt_confirmar.setOnClickListener {
            // Strips the symbol and swaps the decimal comma, so "R$ 50,00" becomes "50.00" and
            // parses as 50.0.
            val txtTroco =
                this.editText_troco.text.toString().replace("R$", "").replace(",", ".").trim()
            this.troco = if (txtTroco.isEmpty()) 0.0 else txtTroco.toDouble()
            // Nonpositive amounts go to the validator, amounts below the total get an error
            // snackbar, and anything else is returned. For example, with a total of 30.0, 20.00 is
            // rejected while 50.00 is returned.
            if (this.troco <= 0)
                // The error callback only acts on NON_EMPTY, marking the field "Troco inválido"
                // and shaking it for 700 ms.
                editText_troco.validator()
                    .nonEmpty()
                    .addErrorCallback { error ->
                        if (error == ValidationError.NON_EMPTY) {
                            this.editText_troco.error = "Troco inválido"
                            YoYo.with(Techniques.Shake)
                                .duration(700)
                                .playOn(this.editText_troco)
                        }
                    }
                    .validate()
            else if (this.troco < totalCarrinho)
                this.showSenakBarTop("O valor é menor que o total do pedido", false)
            else
                this.showCarrinho()
        }

        // Skips change entry and returns the chosen card with troco 0.0.
        this.bt_nao_quero_troco.setOnClickListener {
            this.troco = 0.0
            this.showCarrinho()
        }

        this.setSupportActionBar(this.toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        this.recyclerview_cartoes.layoutManager = LinearLayoutManager(this)

        // The cast succeeds because listItens was assigned an ArrayList above, and the adapter
        // holds the same list instance that showCartoes later passes back in.
        adapter =
            ListaCartaoItemAdapter(
                this.listItens as MutableList<ListItem>,
                this,
                recyclerview_cartoes,
                this
            )
        recyclerview_cartoes.adapter = adapter
        // The list starts invisible so showCartoes can fade it in, and showCartoes only animates
        // while alpha is exactly 0.
        this.recyclerview_cartoes.alpha = 0.0f
    }

    private fun showCarrinho() {
        // Writes onto the intent that started this activity, so the result carries the original
        // extras plus the selected card and change.
        intent.putExtra(this.CARTAO_SELECIONADO, cartaoSelecionado)
        intent.putExtra(this.TROCO, troco)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun showCartoes(
        list: java.util.ArrayList<ListItem>?
    ) {
        // A null list leaves the adapter untouched; otherwise the current selection is passed
        // along with the data.
        list?.let { this.adapter?.replaceData(it, this.cartaoSelecionado) }

        if (this.recyclerview_cartoes.alpha == 0.0f) {
            AnimationsCustomUtil.startAnimationFade(this.recyclerview_cartoes, 200)
        }
    }

    override fun onCartaoClick(item: CartoesItem, position: Int) {
        cartaoSelecionado = item

        // Cash opens the change sheet and waits for the confirm or no-change button, while any
        // other type hides the sheet and returns at once with troco 0.0.
        if (item != null && item.tipoCartao == TipoPagamentoEnum.DINHEIRO.value) {
            view_background.visibility = View.VISIBLE
            this.bottom_sheet_troco.visibility = View.VISIBLE
        } else {
            view_background.visibility = View.GONE
            this.bottom_sheet_troco.visibility = View.GONE
            this.troco = 0.0
            showCarrinho()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow behaves like Back, and super is still called afterwards.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The flag picks the success or error colour and icon; the bar is always anchored on
     * main_cartoes.
     */
    fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess) {
            this.showSneakBarTop(
                this.main_cartoes,
                msg,
                R.color.sucesso,
                R.drawable.icn_check_white
            )
        } else {
            this.showSneakBarTop(this.main_cartoes, msg, R.color.erro, R.drawable.iconex)
        }
    }
}
