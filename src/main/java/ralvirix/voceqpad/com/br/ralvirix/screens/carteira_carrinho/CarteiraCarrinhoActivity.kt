/*
 * Lets the user choose how to pay for a cart and hands that choice back to the screen that opened
 * it: wallet balance through a switch, a card paid online, a method paid on delivery (cash or
 * card), or PIX. onCreate reads the cart extras, prepares two bottom sheets and asks the presenter
 * for cards; the UserView callbacks (showCarteira, showCartoes, showEmpty) then fill the lists.
 * The selection lives in cartaoSelecionado, naEntregaSelecionado and pixSelecionado, and each
 * handler that sets one of them clears the other two, resets their cards and pushes cleared lists
 * from the presenter into the adapters. carteiraSelecionada follows the switch on its own.
 * bt_comprar starts disabled and turns on once a method, or a large enough balance, is chosen. Its
 * click checks the change amount when cash with change was asked for, then showCarrinho writes the
 * result and finishes.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira_carrinho

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.thetechnocafe.gurleensethi.liteutils.ValidationError
import com.thetechnocafe.gurleensethi.liteutils.validator

import kotlinx.android.synthetic.main.activity_carteira_carrinho.*

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes.CadastroCartoesActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.TipoSelecaoCarteira
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira_carrinho.adapter.CartaoCarteiraCarrinhoAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira_carrinho.adapter.TipoAdapterCartaoCarteira
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.buildTrocoAvisoBar
import ralvirix.voceqpad.com.br.ralvirix.util.buildUsoSaldoBar
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import ralvirix.voceqpad.com.br.ralvirix.util.hide
import ralvirix.voceqpad.com.br.ralvirix.util.show

/**
 * Description: Classe de funcionalidade de activity
 */
class CarteiraCarrinhoActivity : BaseActivity(), CarteiraCarrinhoContract.UserView,
        CartaoCarteiraCarrinhoAdapter.OnSelectItemClick {

    /**
     * Request code for the card registration screen; onActivityResult reloads the cards only when
     * that screen returns RESULT_OK with this code.
     */
    val REQUEST_REGISTER_CARD = 350
    private var adapter: CartaoCarteiraCarrinhoAdapter? = null
    private var adapterEntrega: CartaoCarteiraCarrinhoAdapter? = null
    private var estabelecimentoId: Int = 0
    private var modalidadeId: Int = 0
    private var totalCarrinho: Double = 0.0
    private var taxaCarrinho: Double = 0.0
    /**
     * Wallet item as last received in showCarteira; carteiraSelecionada points to it only while
     * the balance switch is on.
     */
    private var carteira: CartoesItem? = null
    /**
     * Set by checkSaldoCarteira and cleared by checkSaldo; when it is non-null and its
     * valorDesconto is below totalCarrinho, deselecting a method disables bt_comprar again.
     */
    private var carteiraSelecionada: CartoesItem? = null
    /**
     * Every handler that sets one of these three selection fields nulls the other two, so at most
     * one is non-null when showCarrinho runs.
     */
    private var cartaoSelecionado: CartoesItem? = null
    private var pixSelecionado: CartoesItem? = null
    private var naEntregaSelecionado: CartoesItem? = null
    /**
     * Change state: 0 means the question is unanswered or hidden, 1 means change is wanted
     * (selectTrocoSim), 2 means no change (relative_nao). bt_comprar validates the typed amount
     * only when this is 1.
     */
    private var checkTroco: Int = 0
    /**
     * PIX item from showEmpty; tapping the PIX card copies it into pixSelecionado, so a null here
     * leaves pixSelecionado null.
     */
    private var pagamentoPix: CartoesItem? = null
    /**
     * Extra keys shared with the caller; TOTAL_CARRINHO and MODALIDADE are read on entry, while
     * CARTAO_SELECIONADO and TROCO are written to the result.
     */
    private val CARTAO_SELECIONADO: String = "CartaoSelecionado"
    private val PIX_SELECIONADO: String = "PixSelecionado"
    private val ENTREGA_SELECIONADO: String = "EntregaSelecionado"
    private val MODALIDADE: String = "Modalidade"
    private val TOTAL_CARRINHO: String = "TotalCarrinho"
    private val TROCO: String = "Troco"
    /**
     * Change amount sent back under TROCO; it stays 0.0 unless the user wants change and typed a
     * value of at least the cart total.
     */
    private var troco: Double = 0.0
    /**
     * Text the watcher last wrote into et_troco. It tells an added digit from a deleted one, and
     * it restores the field when input grows too long.
     */
    private var currentText: String = ""
    private lateinit var uiUtil: UIUtil

    private lateinit var bottomSheet: View
    private lateinit var bottomSheetTroco: View

    /**
     * Created on first use, which is the loadCartoes call in initDados; the ApiClient is
     * initialised with this activity before the presenter receives it.
     */
    private val presenter: CarteiraCarrinhoContract.UserActionsListener<CarteiraCarrinhoContract.UserView> by lazy {
        CarteiraCarrinhoPresenter(this, this, ApiClient().apply { init(this@CarteiraCarrinhoActivity) })
    }

    /**
     * Lazy because bottomSheet and bottomSheetTroco are lateinit and only assigned in initDados.
     * Touching either behavior before that assignment would throw
     * UninitializedPropertyAccessException.
     */
    private val bottomDialog: BottomSheetBehavior<View> by lazy { BottomSheetBehavior.from(bottomSheet) }
    private val bottomDialogTroco: BottomSheetBehavior<View> by lazy { BottomSheetBehavior.from(bottomSheetTroco) }

    /**
     * setContentView must come before any synthetic view access. initDados must run before
     * initActions because it assigns the bottom sheet views that the click handlers hide.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carteira_carrinho)

        // Setar toolbar
        setSupportActionBar(toolbar_extract)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initDados()
        initRecycler()
        initActions()
    }

    /**
     * Reads optional extras; a missing key leaves the field at its default of 0. A key present
     * with another type makes the cast throw ClassCastException.
     */
    private fun initDados() {

        if (intent.hasExtra("estabelecimento_id")) {
            estabelecimentoId = intent.getSerializableExtra("estabelecimento_id") as Int
        }

        if (intent.hasExtra(TOTAL_CARRINHO)) {
            totalCarrinho = intent.getSerializableExtra(TOTAL_CARRINHO) as Double
        }

        if (intent.hasExtra("Taxa_Carrinho")) {
            taxaCarrinho = intent.getSerializableExtra("Taxa_Carrinho") as Double
        }

        if (intent.hasExtra(MODALIDADE)) {
            modalidadeId = intent.getSerializableExtra(MODALIDADE) as Int
        }

        // The view is assigned first because setupBottomSheet is the first code to resolve the
        // lazy bottomDialog from it.
        this.bottomSheet = findViewById(R.id.bottom_sheet_uso_saldo)
        setupBottomSheet()
        bottomDialog.hide()

        this.bottomSheetTroco = findViewById(R.id.bottom_sheet_troco_aviso)
        setupBottomSheetTroco()
        bottomDialogTroco.hide()

        //Valor comprar
        bt_comprar.setText(String.format("Ir para o pagamento - %s", totalCarrinho.formatCurrency()))
        bt_comprar.isEnabled = false

        //Carregar cartoes
        presenter.loadCartoes(estabelecimentoId, modalidadeId)

        val gridleRight: Int = R.drawable.ic_seta_icon

        img_seta_entrega.setImageResource(gridleRight)
        img_seta_online.setImageResource(gridleRight)
        img_check_pix.setImageResource(R.drawable.shape_circular_grey)

        // Puts all three payment cards in their unselected look before anything is chosen.
        resetPagamentoOnline()
        resetPagamentoNaEntrega()
        resetPix()
    }

    /**
     * Keeps the wallet for later use by checkSaldoCarteira and shows its valorDesconto as the
     * balance; a null wallet shows 0.0 formatted.
     */
    override fun showCarteira(carteira: CartoesItem?) {
        this.carteira = carteira
        tv_cash.text = (carteira?.valorDesconto ?: 0.0).formatCurrency()
    }

    /**
     * However the sheet gets hidden (a drag, or view_background being tapped), reaching
     * STATE_HIDDEN also hides the dimmed background.
     */
    private fun setupBottomSheet() {
        bottomDialog.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    view_background.visibility = View.GONE
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
    }

    /**
     * Shown when the switched-on balance does not cover the total and no other method is chosen.
     * buildUsoSaldoBar fills the sheet before it is shown.
     */
    private fun openBottomSheet() {
        view_background.visibility = View.VISIBLE
        bottom_sheet_uso_saldo.visibility = View.VISIBLE
        bottomDialog.buildUsoSaldoBar(bottomSheet)
        bottomDialog.show()
    }

    /**
     * Same hide-the-background rule as setupBottomSheet, applied to the change notice sheet.
     */
    private fun setupBottomSheetTroco() {
        bottomDialogTroco.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    view_background.visibility = View.GONE
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
    }

    /**
     * Opened when a cash method is picked in the on-delivery list, together with the change
     * question rows.
     */
    private fun openBottomSheetTroco() {
        view_background.visibility = View.VISIBLE
        bottom_sheet_troco_aviso.visibility = View.VISIBLE
        bottomDialogTroco.buildTrocoAvisoBar(bottomSheetTroco)
        bottomDialogTroco.show()
    }

    /**
     * Both adapters report taps to onSelectClick. The TipoAdapterCartaoCarteira value passed to
     * each is how onSelectClick tells which list a tap came from.
     */
    private fun initRecycler() {
        //Online
        recycler_online.layoutManager = LinearLayoutManager(this)
        val list: MutableList<CartoesItem> = mutableListOf()
        adapter = CartaoCarteiraCarrinhoAdapter(list, this, recycler_online, this, TipoAdapterCartaoCarteira.Online.value)
        recycler_online.adapter = adapter

        // Na entrega
        recycler_entrega.layoutManager = LinearLayoutManager(this)
        val list2: MutableList<CartoesItem> = mutableListOf()
        adapterEntrega = CartaoCarteiraCarrinhoAdapter(list2, this, recycler_online, this, TipoAdapterCartaoCarteira.NaEntrega.value)
        recycler_entrega.adapter = adapterEntrega
    }

    private fun initActions() {
        card_saldo_cash.visibility = View.VISIBLE

        // Switch on means paying with the wallet balance; switch off drops it from the selection.
        switch_saldo.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                checkSaldoCarteira()
            } else {
                checkSaldo()
            }
        }

        view_background.setOnClickListener {
            bottomDialogTroco.hide()
            bottomDialog.hide()
        }

        // Runs the check for the opposite of the current state and then flips the switch. Because
        // flipping fires the listener above, that same check runs a second time.
        card_saldo_cash.setOnClickListener {

            if (switch_saldo.isChecked()) {
                checkSaldo()
            } else {
                checkSaldoCarteira()
            }

            val isCheck = !switch_saldo.isChecked()
            switch_saldo.isChecked = isCheck
        }

        // Expands or collapses the online card list, based on its current visibility.
        relative_online.setOnClickListener {
            if (relative_online_itens.visibility == View.VISIBLE) {
                cardPagamentoOnline(false)
            } else {
                cardPagamentoOnline(true)
            }
        }

        // Same toggle for the on-delivery list, written inline instead of through
        // cardPagamentoNaEntrega.
        relative_entrega.setOnClickListener {
            if (relative_entrega_itens.visibility == View.VISIBLE) {
                relative_entrega_itens.visibility = View.GONE
                img_seta_entrega.setImageResource(R.drawable.ic_seta_icon)
            } else {
                relative_entrega_itens.visibility = View.VISIBLE
                img_seta_entrega.setImageResource(R.drawable.ic_seta_open_icon)
            }
        }

        // PIX works as a toggle. Any tap hides the change question and resets checkTroco, since
        // change only applies to cash on delivery.
        relative_pix.setOnClickListener {

            pedirTroco(false)
            checkTroco = 0

            // Deselecting: bt_comprar is disabled only when the switched-on wallet cannot cover
            // the total; otherwise its state is left as it was.
            if(pixSelecionado != null){
                resetPix()
                pixSelecionado = null

                if(carteiraSelecionada != null) {
                    if (carteiraSelecionada!!.valorDesconto < totalCarrinho) {
                        bt_comprar.isEnabled = false
                    }
                }

            }else {

                // Selecting PIX always enables the button and collapses and resets the online and
                // on-delivery cards.
                bt_comprar.isEnabled = true

                pixSelecionado = pagamentoPix
                selectPix()

                relative_entrega_itens.visibility = View.GONE
                relative_online_itens.visibility = View.GONE

                resetPagamentoNaEntrega()
                resetPagamentoOnline()

                // The presenter returns the list with the selection cleared; a null return leaves
                // the adapter untouched.
                val updatedList = presenter.removeCartaoSelecionado()
                if (updatedList != null) {
                    adapter?.replaceData(updatedList)
                }

                val updatedListEntrega = presenter.removeCartaoEntregaSelecionado()
                if (updatedListEntrega != null) {
                    adapterEntrega?.replaceData(updatedListEntrega)
                }

                cartaoSelecionado = null
                naEntregaSelecionado = null
            }
        }

        // Formats et_troco as currency while the user types, treating the digits as cents.
        et_troco.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Any edit counts as answering yes to change and enables the purchase button.
                selectTrocoSim()
                bt_comprar.isEnabled = true

                // Input of 10 or more characters is rejected by writing currentText back into the
                // field.
                if(s.toString().length < 10) {
                    // Skips the pass where the text equals what the watcher itself last wrote.
                    if (!s.toString().equals(currentText)) {
                        // The watcher detaches itself so that its own setText does not call
                        // onTextChanged again.
                        et_troco.removeTextChangedListener(this)
                        // Strips "R$" and swaps the comma for a dot so the text parses as a
                        // Double; text that still cannot be parsed becomes 0.0.
                        var cleanString = s.toString().replace("R$", "").trim().replace(",", ".")
                        var parsed = cleanString.toDoubleOrNull() ?: 0.0

                        // Desloca as casas decimais conforme o digito foi inserido ou apagado
                        if (currentText.contains("R$")) {
                            if (s.toString().length < currentText.length) {
                                parsed = parsed * 10
                            } else {
                                parsed = parsed * 1000
                            }
                        }

                        var formatted: String? = null
                        // On the first digit there is no shift, so typing "5" gives 5 / 100 =
                        // 0.05.
                        parsed = parsed / 100
                        formatted = parsed.formatCurrency()

                        // Stored before setText, so the next pass compares against the newly
                        // formatted text.
                        currentText = formatted

                        et_troco.setText(formatted)
                        // Puts the cursor at the end so that further digits append.
                        et_troco.setSelection(formatted!!.length)

                        et_troco.addTextChangedListener(this)
                    }
                }else{
                    et_troco.removeTextChangedListener(this)
                    et_troco.setText(currentText)
                    et_troco.setSelection(currentText.length)
                    et_troco.addTextChangedListener(this)
                }

            }
        })

        relative_sim.setOnClickListener {
            selectTrocoSim()
        }

        // Answering no sets checkTroco to 2, which makes bt_comprar skip the amount check.
        relative_nao.setOnClickListener {
            checkTroco = 2
            troco = 0.0
            selectTrocoNao()
            bt_comprar.isEnabled = true
        }

        // With change wanted, the typed amount must be above zero and at least totalCarrinho
        // before the result is returned. Any other checkTroco value returns at once.
        bt_comprar.setOnClickListener {
            if(checkTroco == 1){
                var trocoValor = et_troco.text.toString().replace("R$", "").replace(",", ".").trim()
                // An empty field becomes "0", so the check below treats it as zero instead of
                // failing to parse.
                trocoValor = if (trocoValor == "")  "0" else trocoValor

                troco = trocoValor.toDouble()
                if(troco <= 0){
                    // Runs nonEmpty validation; the field is marked invalid and shaken only when
                    // the callback reports NON_EMPTY.
                    et_troco.validator()
                            .nonEmpty()
                            .addErrorCallback { error ->
                                if (error == ValidationError.NON_EMPTY) {
                                    et_troco.error = "Troco inválido"
                                    YoYo.with(Techniques.Shake)
                                            .duration(700)
                                            .playOn(et_troco)
                                }
                            }
                            .validate()
                }else if(troco < totalCarrinho){
                    showSenakBarTop("O valor é menor que o total do pedido", false)
                } else {
                    showCarrinho()
                }
            }else{
                showCarrinho()
            }
        }

        // Both add-card buttons open the same registration screen under REQUEST_REGISTER_CARD.
        bt_novo_cartao_list.setOnClickListener {
            startActivityForResult(Intent(this, CadastroCartoesActivity::class.java), REQUEST_REGISTER_CARD)
        }

        bt_novo_cartao_no_cards.setOnClickListener {
            startActivityForResult(Intent(this, CadastroCartoesActivity::class.java), REQUEST_REGISTER_CARD)
        }
    }

    /**
     * Writes the choice into the intent that started this activity and returns it with RESULT_OK,
     * so the result also carries the extras that came in.
     */
    private fun showCarrinho(){

        // Priority is online card, then on-delivery, then PIX. With none chosen, the type is 0 and
        // any earlier CARTAO_SELECIONADO extra is removed.
        var tipoSelecaoCartao = TipoSelecaoCarteira.Online.value
        if(cartaoSelecionado != null){
            intent.putExtra(CARTAO_SELECIONADO, cartaoSelecionado!!)
            tipoSelecaoCartao = TipoSelecaoCarteira.Online.value
        }else if(naEntregaSelecionado != null){
            intent.putExtra(CARTAO_SELECIONADO, naEntregaSelecionado!!)
            tipoSelecaoCartao = TipoSelecaoCarteira.Entrega.value
        }else if(pixSelecionado != null){
            intent.putExtra(CARTAO_SELECIONADO, pixSelecionado!!)
            tipoSelecaoCartao = TipoSelecaoCarteira.Pix.value
        }else{
            intent.removeExtra(CARTAO_SELECIONADO)
            tipoSelecaoCartao = 0
        }

        intent.putExtra("TipoSelecaoCarteira", tipoSelecaoCartao)
        // A null carteiraSelecionada is put as a null extra under "Carteira".
        intent.putExtra("Carteira", carteiraSelecionada)

        var valorCarteira = carteiraSelecionada?.valorDesconto ?: 0.0
        var totalAjustado = totalCarrinho

        // The fee is left out only when usoSaldoTaxaEntrega is exactly false; true or null keeps
        // the full total as the cap.
        if(carteiraSelecionada != null && carteiraSelecionada?.usoSaldoTaxaEntrega == false ){
            totalAjustado = totalCarrinho - taxaCarrinho
        }

        // The wallet amount is capped at the adjusted total. Example: total 50, fee 8, balance 60,
        // usoSaldoTaxaEntrega false gives a cap of 42, so UsoCarteira is 42.
        valorCarteira = if(valorCarteira > totalAjustado) totalAjustado else valorCarteira
        intent.putExtra("UsoCarteira", valorCarteira)

        intent.putExtra(TROCO, troco)

        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Marks yes and sets checkTroco to 1; the amount entered in et_troco is parsed only when
     * bt_comprar is tapped.
     */
    private fun selectTrocoSim() {
        checkTroco = 1
        ((check_troco_sim) as ImageView).setBackgroundResource(R.drawable.shape_circular_primary)
        text_sim.setTextColor(ContextCompat.getColor(this, R.color.primaryColor))
        et_troco.setBackgroundResource(R.drawable.corner_border_primary)
        et_troco.setTextColor(ContextCompat.getColor(this, R.color.primaryColor))
        ((check_troco_nao) as ImageView).setBackgroundResource(R.drawable.shape_circular_grey)
        text_nao.setTextColor(Color.parseColor("#AAAAAA"))
    }

    /**
     * Marks no and zeroes troco. It does not touch checkTroco; the relative_nao handler sets that
     * to 2.
     */
    private fun selectTrocoNao(){
        ((check_troco_sim) as ImageView).setBackgroundResource(R.drawable.shape_circular_grey)
        text_sim.setTextColor(Color.parseColor("#AAAAAA"))
        et_troco.setBackgroundResource(R.drawable.corner_border_gray)
        et_troco.setTextColor(Color.parseColor("#AAAAAA"))
        ((check_troco_nao) as ImageView).setBackgroundResource(R.drawable.shape_circular_primary)
        text_nao.setTextColor(ContextCompat.getColor(this, R.color.primaryColor))
        troco = 0.0
    }

    /**
     * Turning the wallet off disables purchase only if no card, PIX or on-delivery method is
     * selected.
     */
    private fun checkSaldo() {
        carteiraSelecionada = null
        if(cartaoSelecionado == null && pixSelecionado == null && naEntregaSelecionado == null) {
            bt_comprar.isEnabled = false
        }
    }

    /**
     * A balance that covers the total enables purchase on its own. A smaller balance with no
     * method chosen opens the usage sheet and leaves the button as it was. Example: balance 30 and
     * total 50 with nothing selected opens the sheet.
     */
    private fun checkSaldoCarteira() {
        carteiraSelecionada = carteira
        if ((carteira?.valorDesconto ?: 0.0) < totalCarrinho) {
            if(cartaoSelecionado == null && pixSelecionado == null && naEntregaSelecionado == null) {
                openBottomSheet()
            }
        } else {
            bt_comprar.isEnabled = true
        }

    }

    override fun showShimmer(show: Boolean) {
        TODO("Not yet implemented")
    }

    /**
     * show toggles the empty state. The on-delivery section appears only for a non-empty list and
     * a modality other than LOCAL, ENTREGA or VIAGEM. The PIX card appears only when a PIX item
     * came back.
     */
    override fun showEmpty(show: Boolean, listPresencial: ArrayList<CartoesItem>?, pagamentoPix: CartoesItem?) {
        if (show) {
            relative_empty.visibility = View.VISIBLE
            relative_online_itens.visibility = View.GONE
        } else {
            relative_empty.visibility = View.GONE
        }

        if (listPresencial != null && listPresencial.any()) {

            if (modalidadeId == ModalidadeRetirada.LOCAL.value || modalidadeId == ModalidadeRetirada.ENTREGA.value || modalidadeId == ModalidadeRetirada.VIAGEM.value) {
                relative_entrega.visibility = View.GONE
            } else {
                adapterEntrega?.replaceData(listPresencial)
                relative_entrega.visibility = View.VISIBLE
            }

        } else {
            relative_entrega.visibility = View.GONE
        }

        this.pagamentoPix = pagamentoPix

        if (pagamentoPix != null) {
            relative_pix.visibility = View.VISIBLE
        } else {
            relative_pix.visibility = View.GONE
        }
    }

    /**
     * The toolbar home arrow behaves like back; the event is still passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home
            -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A null or empty list shows the empty state and hides the online items; a non-empty one shows
     * the card list.
     */
    override fun showCartoes(list: ArrayList<CartoesItem>?) {
        if (list != null) {
            adapter?.replaceData(list)
            if (list.size > 0) {
                relative_empty.visibility = View.GONE
                relative_list_cards.visibility = View.VISIBLE
            }else{
                relative_empty.visibility = View.VISIBLE
                relative_online_itens.visibility = View.GONE
            }

        } else {
            relative_empty.visibility = View.VISIBLE
            relative_online_itens.visibility = View.GONE
        }
    }

    override fun showProgress(show: Boolean) {
        if (show) {
            initLoadingExplosao(animation_view)
        } else {
            addFinishLoading(animation_view)
        }
    }

    /**
     * Picks the success or error colour and icon for the top bar anchored on main_cartoes.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess) {
            showSneakBarTop(main_cartoes, msg, R.color.sucesso, R.drawable.icn_check_white)
        } else {
            showSneakBarTop(main_cartoes, msg, R.color.erro, R.drawable.iconex)
        }
    }

    /**
     * tipoAdapter tells the lists apart. item.selecionado == true is treated as the item having
     * just been selected; false or null is treated as deselected.
     */
    override fun onSelectClick(item: CartoesItem, position: Int, tipoAdapter: Int) {

        if(tipoAdapter == TipoAdapterCartaoCarteira.Online.value ) {
            if (item.selecionado == true) {
                pedirTroco(false)
                bt_comprar.isEnabled = true
                this.cartaoSelecionado = item
                pixSelecionado = null
                naEntregaSelecionado = null

                // Highlights the online card and shows the chosen card's brand and image in its
                // header.
                relative_online.strokeColor = ContextCompat.getColor(getBaseContext(), R.color.primaryColor)
                txt_card.setText(item.bandeira)
                uiUtil = UIUtil(getBaseContext())
                uiUtil.showImageFromPath(img_icon_card_gridle, item.imagem)
                img_icon_card_gridle.visibility = View.VISIBLE
                img_icon_card.visibility = View.GONE

                // Collapses both lists and clears the PIX and on-delivery look, matching the
                // fields nulled above.
                cardPagamentoOnline(false)
                cardPagamentoNaEntrega(false)
                resetPix()
                resetPagamentoNaEntrega()
            } else {
                // Deselecting disables purchase only when the switched-on wallet balance is below
                // the total.
                if(carteiraSelecionada != null) {
                    if (carteiraSelecionada!!.valorDesconto < totalCarrinho) {
                        bt_comprar.isEnabled = false
                    }
                }
                this.cartaoSelecionado = null
                resetPagamentoOnline()
            }
            // The online list is rebuilt around this item. The delivery list is cleared, because
            // an online card replaces any on-delivery choice.
            val updatedList = presenter.updateCartaoSelecionado(item)
            if (updatedList != null) {
                adapter?.replaceData(updatedList)
            }

            val updatedListEntrega = presenter.removeCartaoEntregaSelecionado()
            if (updatedListEntrega != null) {
                adapterEntrega?.replaceData(updatedListEntrega)
            }

            // An online card never needs change, so the change state is reset.
            checkTroco = 0

        }else{

            if(item.selecionado == true){
                this.naEntregaSelecionado = item
                pixSelecionado = null
                cartaoSelecionado = null

                relative_entrega.strokeColor = ContextCompat.getColor(getBaseContext(), R.color.primaryColor)

                txt_entrega.setText(item.bandeira)
                uiUtil = UIUtil(getBaseContext())
                uiUtil.showImageFromPath(img_icon_entrega, item.imagem)
                img_icon_entrega.visibility = View.GONE
                img_icon_entrega_gridle.visibility = View.VISIBLE

                cardPagamentoNaEntrega(false)
                cardPagamentoOnline(false)
                resetPix()
                resetPagamentoOnline()

                // Cash opens the change notice and question and scrolls down to it. The button is
                // enabled by answering no or by typing an amount, not here.
                if(item.tipoCartao == TipoPagamentoEnum.DINHEIRO.value){
                    openBottomSheetTroco()
                    pedirTroco(true)

                    scroll_layout.scrollTo(0, scroll_layout.getBottom());
                }else{
                    bt_comprar.isEnabled = true
                    pedirTroco(false)
                    checkTroco = 0
                }

            }else{
                // Deselecting resets change and applies the same wallet balance rule as the online
                // branch.
                checkTroco = 0
                if(carteiraSelecionada != null) {
                    if (carteiraSelecionada!!.valorDesconto < totalCarrinho) {
                        bt_comprar.isEnabled = false
                    }
                }
                this.naEntregaSelecionado = null
                resetPagamentoNaEntrega()
            }

            // Clears the online selection and rebuilds the on-delivery list around this item.
            val updatedList = presenter.removeCartaoSelecionado()
            if (updatedList != null) {
                adapter?.replaceData(updatedList)
            }

            val updatedListEntrega = presenter.updateCartaoEntregaSelecionado(item)
            if (updatedListEntrega != null) {
                adapterEntrega?.replaceData(updatedListEntrega)
            }
        }
    }

    /**
     * Restores the online card's default icon, text and border; called on start and whenever
     * another method wins.
     */
    private fun resetPagamentoOnline(){
        relative_online.strokeColor = Color.parseColor("#AAAAAA")
        img_icon_card.setBackgroundResource(R.drawable.ic_card_icon)
        img_icon_card.visibility = View.VISIBLE
        img_icon_card_gridle.visibility = View.GONE
        txt_card.setText("Pague online")
    }

    private fun resetPagamentoNaEntrega(){
        relative_entrega.strokeColor = Color.parseColor("#AAAAAA")
        img_icon_entrega.setBackgroundResource(R.drawable.ic_moto_icon)
        img_icon_entrega.visibility = View.VISIBLE
        img_icon_entrega_gridle.visibility = View.GONE
        txt_entrega.setText("Pague na entrega")
    }

    private fun resetPix(){
        relative_pix.strokeColor = Color.parseColor("#AAAAAA")
        txt_pix.setText("PIX")
        img_icon_pix.setBackgroundResource(R.drawable.ic_pix_icon)
        img_check_pix.setBackgroundResource(R.drawable.shape_circular_grey)
    }

    /**
     * Only the border and check mark change; the PIX text and icon set by resetPix stay.
     */
    private fun selectPix(){
        relative_pix.strokeColor = ContextCompat.getColor(getBaseContext(), R.color.primaryColor)
        img_check_pix.setBackgroundResource(R.drawable.shape_circular_primary)
    }

    /**
     * abrir true expands the online list and points the arrow open; false collapses it.
     */
    private fun cardPagamentoOnline(abrir: Boolean) {
        if (abrir) {
            relative_online_itens.visibility = View.VISIBLE
            img_seta_online.setImageResource(R.drawable.ic_seta_open_icon)
        } else {
            relative_online_itens.visibility = View.GONE
            img_seta_online.setImageResource(R.drawable.ic_seta_icon)
        }
    }

    private fun cardPagamentoNaEntrega(abrir: Boolean) {
        if (abrir) {
            relative_entrega_itens.visibility = View.VISIBLE
            img_seta_entrega.setImageResource(R.drawable.ic_seta_open_icon)
        } else {
            relative_entrega_itens.visibility = View.GONE
            img_seta_entrega.setImageResource(R.drawable.ic_seta_icon)

        }
    }

    /**
     * Shows or hides the change question rows together; only the cash branch of onSelectClick
     * shows them.
     */
    private fun pedirTroco(mostrar: Boolean){
        if(mostrar){
            relative_troco.visibility = View.VISIBLE
            relative_sim.visibility = View.VISIBLE
            relative_nao.visibility = View.VISIBLE
        }else{
            relative_troco.visibility = View.GONE
            relative_sim.visibility = View.GONE
            relative_nao.visibility = View.GONE
        }
    }

    /**
     * After a new card is registered, the cards are reloaded with the same establishment and
     * modality.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_REGISTER_CARD && resultCode == RESULT_OK) {
            presenter.loadCartoes(estabelecimentoId, modalidadeId)
        }
    }

}
