/*
 * Shows the user's discount coupons, lets them register a new code, and, when the screen is not
 * opened with the "menu" extra, turns a tapped coupon into a result for the calling screen. init
 * wires the views and both bottom sheets, then asks the presenter for the list. The presenter
 * answers through getCuponsList, showSnackBarTop, showToast, onError, validarProdutos and
 * showProgress. Taps on list items arrive through onClick, which opens the details sheet, and
 * selectedCupom, which starts validation. The flags bottomSheetTrigger and hideView, and the
 * accumulated listaItensTexto, are shared between the sheet callbacks and these handlers.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cupom.view

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.android.synthetic.main.activity_cupom_desconto.*
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.AppEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ValidarCupomResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cupom.adapter.CupomAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cupom.adapter.CupomViewHolder
import ralvirix.voceqpad.com.br.ralvirix.screens.cupom.contract.CupomContract
import ralvirix.voceqpad.com.br.ralvirix.screens.cupom.presenter.CupomPresenter
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.buildInformationBar
import ralvirix.voceqpad.com.br.ralvirix.util.buildInformationBarCupomInvalido
import ralvirix.voceqpad.com.br.ralvirix.util.hide
import ralvirix.voceqpad.com.br.ralvirix.util.show

class CupomActivity :BaseActivity(), CupomContract.CupomView, CupomViewHolder.CumpomViewListener{

    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Built on first use in init. The ApiClient is initialised with this activity before it is
     * handed to the presenter.
     */
    private val presenter: CupomContract.CupomPresenter<CupomContract.CupomView> by lazy {
        CupomPresenter(this, ApiClient().apply { init(this@CupomActivity) })
    }
    private  lateinit var adapter: CupomAdapter
    /**
     * True only while the details sheet is expanded; onBackPressed reads it to close the sheet
     * instead of leaving the screen.
     */
    private var bottomSheetTrigger = false
    private lateinit var bottomSheet: View
    private var bottomSheetTriggerCupomInvalido = false
    private lateinit var bottomSheetCupomInvalido: View
    private val REQUEST_LISTA_CUPONS = 391
    /**
     * Key under which the chosen coupon is put into the result intent.
     */
    private val CUPOM_SELECIONADO = "CupomSelecionado"
    /**
     * Stays false unless the "menu" extra says otherwise; when true, selectedCupom does nothing,
     * so the list can be browsed but not picked from.
     */
    private var menu = false
    /**
     * Collects one " - name\n" line per matching order item in validarProdutos. It is cleared only
     * when the invalid-coupon sheet reaches the hidden state.
     */
    private var listaItensTexto: String = ""
    /**
     * When false, the next hide of the invalid-coupon sheet keeps the dim overlay visible.
     * showRegras uses this so the overlay stays up while the details sheet replaces it. The sheet
     * callback resets it to true after each hide.
     */
    private var hideView = true
    /**
     * Resolved lazily because bottomSheet is lateinit; touching this before init assigns
     * bottomSheet would throw.
     */
    private val bottomDialog: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(bottomSheet)
    }
    private val bottomDialogCupomInvalido: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(bottomSheetCupomInvalido)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cupom_desconto)
        init()
    }

    private fun init() {
        if(intent.hasExtra("menu")) {
            menu = intent.getBooleanExtra("menu", false)
        }

        // init Toolbar
        setSupportActionBar(toolbar_cupons)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //Instanciando bottomSheet
        bottomSheet = findViewById(R.id.bottom_sheet_information)
        bottomSheetCupomInvalido = findViewById(R.id.bottom_sheet_cupom_invalido)
        // The state callbacks are registered before the first hide calls, and both sheets start
        // hidden.
        setupBottomSheet()
        setupBottomSheetCupomInvalido()
        hide(bottomDialog)
        hide(bottomDialogCupomInvalido)

        // When that enum value converts to the string 131, the title, header and hint texts are
        // replaced.
        if (AppEnum.Giraffas.value.toString() == "131") {
            text_title.text = "MEUS CÓDIGOS"
            txtView.text = "MEUS CÓDIGOS"
            editCoupom.hint = "CÓDIGO PROMOCIONAL"
        }

        //funcao que verifica o campo do input e ativa/desativa o botão de acordo com o texto
        editCoupom.addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button is enabled only for non-empty text. Both branches set the same
                // colour, so only alpha (1 versus 0.5) and the icon show the difference.
                if (s!!.isNotEmpty()) {
                    btnAdd.isEnabled = true
                    btnAdd.setBackgroundColor(ContextCompat.getColor(baseContext, R.color.secondColor))
                    btnAdd.alpha = 1F
                    imgIcon.setImageResource(R.drawable.ic_cupom_preenchimento_vector)
                } else {
                    btnAdd.isEnabled = false
                    btnAdd.setBackgroundColor(ContextCompat.getColor(baseContext, R.color.secondColor))
                    btnAdd.alpha = 0.5F
                    imgIcon.setImageResource(R.drawable.cupom_prenchimento_vazio)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        //botao para adicionar cupom
        btnAdd.setOnClickListener {
            // The text is sent untrimmed, so input made only of spaces still passes the enabled
            // check.
            val cupom = editCoupom.text.toString()
            presenter.registerCupom(cupom)
        }

        // The overlay acts as a tap-outside area that closes whichever sheet is open.
        viewAlpha.setOnClickListener {
            hide(bottomDialog)
            hide(bottomDialogCupomInvalido)
            viewAlpha.visibility = View.GONE
        }

        //Instanciando o Adapter da lista
        adapter = CupomAdapter(this)

        //Exibe o loading
        showLoading()

        //Chama a funcao para carregar a lista de cupoms
        presenter.requestCuponsList()
    }

    private fun showLoading() {
        progressCupom.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        progressCupom.visibility = View.GONE
    }


    private fun setupBottomSheet() {
        bottomDialog.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when(newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // Only the expanded and hidden states change anything; collapsed is
                        // ignored.
                        bottomSheetTrigger = true
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        viewAlpha.visibility = View.GONE
                        bottom_sheet_information.visibility = View.GONE
                        bottomSheetTrigger = false
                    }
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    private fun setupBottomSheetCupomInvalido() {
        bottomDialogCupomInvalido.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when(newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        bottomSheetTriggerCupomInvalido = true
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        // hideView is false only when showRegras is switching to the details
                        // sheet, so the overlay it needs is not removed.
                        if(hideView) {
                            viewAlpha.visibility = View.GONE
                        }
                        hideView = true
                        bottom_sheet_cupom_invalido.visibility = View.GONE
                        listaItensTexto = ""
                        bottomSheetTriggerCupomInvalido = false
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

        })
    }

    override fun showSnackBarTop(text: String, show: Boolean) {
        hideLoading()
        if(show) {
            // show=true means success colours with a check icon; false means error colours.
            showSneakBarTop(root, text, R.color.sucesso, R.drawable.icn_check_white)
        } else {
            showSneakBarTop(root, text, R.color.erro, R.drawable.iconex)
        }
    }

    override fun getCuponsList(items : List<Cupons>) {
        //valida se o txt sera exibido ou nao
        if(items.size < 1) {
            txtView.visibility = View.GONE
            view.visibility = View.GONE
        } else {
            txtView.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
        }

        //esconde teclado
        hideKeyboard(editCoupom)

        //oculta o loading
        hideLoading()

        //limpa o texto do editText
        editCoupom.setText("")

        //Adiciona a lista dados dentro do Adapter
        adapter.addItems(items)

        //Setando o adapter no RecyclerView
        recyclerCupom.adapter = adapter
    }

    override fun onError() {
        hideLoading()
    }

    override fun showToast(message: String) {
        UIUtil(this).shortToast(message)
        hideLoading()
    }

    override fun onClick(item: Cupons) {
        // Opens the details sheet for the tapped coupon over the dim overlay.
        viewAlpha.visibility = View.VISIBLE
        bottom_sheet_information.visibility = View.VISIBLE
        bottomDialog.buildInformationBar(this, bottomSheet, item)
        show(bottomDialog)
    }

    override fun selectedCupom(item: Cupons) {
        if(!menu) {
            presenter.validarCupom(item)
        }
    }

    private fun selecionarCupom(item: Cupons) {
        // The activity's own launch intent is reused as the result data, so any extras it already
        // carries go back too.
        intent.putExtra(CUPOM_SELECIONADO, item)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun showRegras(item: Cupons) {
        // Passed to the invalid-coupon sheet as its rules action: it closes that sheet without
        // dropping the overlay, then opens the details sheet.
        hideView = false
        hide(bottomDialogCupomInvalido)
        onClick(item)
    }

    private fun showBottomSheetCupomInvalido(item: Cupons) {
        viewAlpha.visibility = View.VISIBLE
        bottom_sheet_cupom_invalido.visibility = View.VISIBLE
        // listaItensTexto must already be filled by validarProdutos before this is called.
        bottomDialogCupomInvalido.buildInformationBarCupomInvalido(this, bottomSheetCupomInvalido, listaItensTexto, item, ::showRegras)
        show(bottomDialogCupomInvalido)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow goes through onBackPressed, so an open details sheet closes first.
        if(item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Only the details sheet is checked; with the invalid-coupon sheet open, back leaves the
        // screen.
        if(bottomSheetTrigger) {
            hide(bottomDialog)
            viewAlpha.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    override fun validarProdutos(response: ValidarCupomResponse, item: Cupons) {
        // Empty product and category lists select the coupon at once. Otherwise every saved order
        // item whose product or category id is listed adds a line; null ids count as 0. Example:
        // produtos [5] with order items of id 5 ("X") and 7 ("Y") gives " - X\n", so the invalid
        // sheet is shown. If no item matches, the coupon is selected.
        if(response.produtos.isEmpty() && response.categorias.isEmpty()) {
            selecionarCupom(item)
        } else {
            for(i in SharedLocalBD.retornarPedidos(this)) {
                if(response.produtos.contains(i.produtoId ?: 0) || response.categorias.contains(i.categoriaId ?: 0)) {
                    val texto = " - %s\n".format(i.produtoNome!!)
                    listaItensTexto += texto
                }
            }

            if(listaItensTexto.isEmpty()) {
                selecionarCupom(item)
            } else {
                showBottomSheetCupomInvalido(item)
            }
        }
        // Runs on both paths, including after finish() has been requested.
        showProgress(false)
    }

    override fun showProgress(show: Boolean) {
        // true starts the animation on animation_view; false ends it.
        if (show)  initLoadingExplosao(animation_view) else addFinishLoading(animation_view)
    }
}
