/*
 * Lets the user choose a payment card for the cart, add a card (through the registration screen or
 * a Visa Checkout session), remove a card, or switch to paying on delivery, and sends the choice
 * back to the calling screen. onCreate starts the Visa Checkout session, builds the views and the
 * bottom sheet, reads establishment, modality, cart total and a preselected card from the launch
 * intent, and then asks the presenter to load cards. The presenter answers through the show*
 * callbacks. One bottom sheet holds both the add panel and the remove panel, and visibility
 * decides which one is shown. The exits that return RESULT_OK write their extras into the
 * activity's own launch intent and hand that intent back.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.cartoes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelvinex.checkout.ManualCheckoutSession
import com.pelvinex.checkout.VisaCheckoutSdk
import com.pelvinex.checkout.VisaPaymentSummary

import io.supercharge.shimmerlayout.ShimmerLayout

import java.util.ArrayList

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.AppEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes.CadastroCartoesActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemCartao
import ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.adapter.ListaCartaoItemAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.list.ListaCartoesContract
import ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.list.ListaCartoesPresenter
import ralvirix.voceqpad.com.br.ralvirix.screens.pagamento_na_entrega.PagamentoNaEntregaActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AnimationsCustomUtil
import ralvirix.voceqpad.com.br.ralvirix.util.ConfigureVisaPaymentInfo
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

/**
 * Screen for the card list, acting as the presenter's view and as the listener for card taps from
 * the adapter.
 */
class ListaCartoesActivity : BaseActivity(), ListaCartoesContract.UserView,
        ListaCartaoItemAdapter.OnCartoesListern {

    /**
     * onActivityResult matches REQUEST_REGISTER_CARD and PAGAR_NA_ENTREGA to tell which launched
     * screen has returned.
     */
    val REQUEST_REGISTER_CARD = 350
    val PAGAR_NA_ENTREGA = 550
    val VISA_CHECKOUT_REQUEST_CODE = 450

    /**
     * Extra keys shared by the incoming intent, the pay-on-delivery screen's result and the result
     * sent back to the caller.
     */
    private val CARTAO_SELECIONADO = "CartaoSelecionado"
    private val PAGAMENTO_NA_ENTREGA = "PagamentoNaEntrega"
    private val MODALIDADE = "Modalidade"
    private val TOTAL_CARRINHO = "TotalCarrinho"
    private val TROCO = "Troco"

    /**
     * Built on first use, which is the loadCartoes call in onCreate. The ApiClient is initialised
     * with this activity before the presenter receives it.
     */
    private val presenter : ListaCartoesContract.UserActionsListener<ListaCartoesContract.UserView> by lazy {
        ListaCartoesPresenter(this,this, ApiClient().apply { init(this@ListaCartoesActivity) })
    }

    /**
     * setupBottomSheet replaces this with the behavior bound to bottom_sheet_add_cartoes. Every
     * later state change and the closeSheet check act on that bound instance.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<LinearLayout> =  BottomSheetBehavior<LinearLayout>()
    private var adapter: ListaCartaoItemAdapter? = null
    /**
     * Holds the card that will be returned. It comes from the intent, or from the presenter's
     * fallback in showCartoes, or from a tapped card, or from the pay-on-delivery result.
     */
    private var cartaoSelecionado: CartoesItem? = null
    private var estabelecimentoId:Int = 0
    private var modalidadeId:Int = 0
    /**
     * Set only by showQuestionRemove. The confirm button dereferences it with !!, so confirming
     * before any removal question would throw.
     */
    private var itemCartaoToRemove: ItemCartao? = null
    /**
     * manualcheckout stays null until the session's onReady delivers it. solicitouVisaCheckout
     * records a tap that came before that point.
     */
    private var manualcheckout: ManualCheckoutSession.ManualCheckoutLaunchHandler? = null
    private var solicitouVisaCheckout = false
    /**
     * totalCarrinho is forwarded to pay-on-delivery. troco and pagamentoNaEntrega stay at 0.0 and
     * false unless that screen returns OK.
     */
    private var totalCarrinho = 0.0
    private var troco = 0.0
    private var pagamentoNaEntrega = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_cartoes)

        // The Visa session is started first, but its callbacks only touch fields, the presenter,
        // the toast and back navigation, so they do not depend on views built afterwards.
        confVisaCheckout()

        initViews()

        setupBottomSheet()

        if(intent.hasExtra(CARTAO_SELECIONADO)){
            // as? leaves the card null if the extra has another type.
            cartaoSelecionado = intent.getSerializableExtra(CARTAO_SELECIONADO) as? CartoesItem
        }

        if(intent.hasExtra("estabelecimento_id")){
            // These hard casts throw if the extra is present but not an Int or Double. A missing
            // extra keeps the default of 0.
            estabelecimentoId = intent.getSerializableExtra("estabelecimento_id") as Int
        }

        if(intent.hasExtra(TOTAL_CARRINHO)){
            totalCarrinho = intent.getSerializableExtra(TOTAL_CARRINHO) as Double
        }

        if(intent.hasExtra(MODALIDADE)){
            modalidadeId = intent.getSerializableExtra(MODALIDADE) as Int
        }

        // Runs after every extra is read, so a missing establishment or modality reaches the
        // presenter as 0.
        presenter.loadCartoes(estabelecimentoId, modalidadeId)
    }

    /**
     * Starts or finishes the loading animation on animation_view using BaseActivity helpers.
     */
    override fun showProgress(show: Boolean) {
        if(show){
            initLoadingExplosao(findViewById(R.id.animation_view))
        } else {
            addFinishLoading(findViewById(R.id.animation_view))
        }
    }

    /**
     * Registers a manual Visa Checkout session. On success the presenter registers the returned
     * card. On failure the screen is left and an error toast is shown.
     */
    private fun confVisaCheckout() {
        val visaCheckoutListener = object : ManualCheckoutSession() {
            override fun onResult(visaPaymentSummary: VisaPaymentSummary?) {
                // The constant is compared first, so a null summary safely falls into the failure
                // branch.
                if("payment.success" == visaPaymentSummary?.statusName){
                    Log.d("TAG", "Success")
                    // callId is registered together with the same establishment and modality ids
                    // used for loading.
                    presenter.cadastrarVisaChekout(visaPaymentSummary.callId,
                            estabelecimentoId,
                            modalidadeId)
                } else {
                    onBackPressed()
                    Toast.makeText(this@ListaCartoesActivity, "Não foi possivel completar cadastro", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onReady(launchHandler: ManualCheckoutSession.ManualCheckoutLaunchHandler?) {
                manualcheckout = launchHandler
                // o usuario pediu o Visa Checkout antes da sessao ficar pronta
                if(solicitouVisaCheckout)
                {
                    solicitouVisaCheckout = false
                    manualcheckout?.launch()
                }
            }
        }

        // Profile and purchase info are both built from the app-name string resource.
        VisaCheckoutSdk.initManualCheckoutSession(this,
                ConfigureVisaPaymentInfo.getProfile(getString(R.string.nome_app_carrinho)),
                ConfigureVisaPaymentInfo.getPurchaseInfo(getString(R.string.nome_app_carrinho)),
                visaCheckoutListener)
    }

    private fun setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.bottom_sheet_add_cartoes))
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        // Only STATE_DRAGGING triggers the shadow fade. Expanding in code does not trigger it.
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if(newState == BottomSheetBehavior.STATE_DRAGGING){
                    animinShadow()
                }
            }
        })

        // Tapping the shadow closes the sheet.
        findViewById<View>(R.id.view_shadow).setOnClickListener({closeSheet()})

        findViewById<RelativeLayout>(R.id.relative_add_visa_checkout)
                .setOnClickListener {
                    // If the session is ready, checkout launches now. Otherwise the loading
                    // animation starts and onReady launches later. Because of where the braces
                    // sit, closeSheet runs in both cases.
                    if(manualcheckout!=null){
                        manualcheckout?.launch()
                    }else{
                        showProgress(true)
                        solicitouVisaCheckout = true }
                        closeSheet() }

        // The registration screen is launched for a result. An OK result goes to goBackCarrinho.
        findViewById<RelativeLayout>(R.id.relative_add_cartoes)
                .setOnClickListener { startActivityForResult(Intent(this, CadastroCartoesActivity::class.java), REQUEST_REGISTER_CARD) ; closeSheet() }

        findViewById<Button>(R.id.button_sim).setOnClickListener {
            // The presenter removes the stored item. Success comes back through
            // showRemovidoSucesso.
            presenter.removeCartao(itemCartaoToRemove!!)
            closeSheet()
        }

        findViewById<Button>(R.id.button_nao)
                .setOnClickListener { closeSheet() }
    }

    /**
     * Sets up the toolbar with an up arrow, the recycler with an empty list, and the three
     * buttons.
     */
    private fun initViews() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<RecyclerView>(R.id.recyclerview_cartoes).layoutManager = LinearLayoutManager(this)
        // The activity is passed as both context and listener. The recycler is also handed to the
        // adapter.
        adapter = ListaCartaoItemAdapter(ArrayList(), this, findViewById<RecyclerView>(R.id.recyclerview_cartoes), this)
        findViewById<RecyclerView>(R.id.recyclerview_cartoes).adapter = adapter
        // The list starts fully transparent so that the first showCartoes fades it in.
        findViewById<RecyclerView>(R.id.recyclerview_cartoes).alpha = 0f

        findViewById<Button>(R.id.button_cadastrar).setOnClickListener { abrirAdicionarCartao() }
        findViewById<Button>(R.id.button_pagar_na_entrega).setOnClickListener { pagarNaEntrega() }
        findViewById<Button>(R.id.button_pagar_na_entrega_empty).setOnClickListener { pagarNaEntrega() }
    }

    /**
     * Passes the current card, the cart total and the modality. Note that the modality uses the
     * literal key "MODALIDADE", not the MODALIDADE constant.
     */
    private fun pagarNaEntrega() {
        val intent = Intent(this, PagamentoNaEntregaActivity::class.java)
        intent.putExtra(CARTAO_SELECIONADO, cartaoSelecionado)
        intent.putExtra(TOTAL_CARRINHO, totalCarrinho)
        intent.putExtra("MODALIDADE", modalidadeId)
        startActivityForResult(intent, PAGAR_NA_ENTREGA)
    }

    /**
     * Returns the launch intent with CADASTRO_OK set to true. Extras the caller originally sent
     * are still in that intent.
     */
    private fun goBackCarrinho() {
        intent.putExtra("CADASTRO_OK", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Shows the add panel, hides the remove panel, and then expands the shared sheet.
     */
    private fun abrirAdicionarCartao() {
        findViewById<LinearLayout>(R.id.linearlayout_add_card).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.linearlayout_remove_card).visibility = View.GONE
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Remembers the item for the confirm button, fills the remove panel with the card's image and
     * text, and expands the sheet.
     */
    override fun showQuestionRemove(itemCartao: ItemCartao) {
        itemCartaoToRemove = itemCartao

        val uiUtil = UIUtil(this)
        uiUtil.showImageFromPath(findViewById(R.id.imageview_cartao),
                itemCartao.cartao.cartaoItem.imagem)

        findViewById<TextView>(R.id.text_cartao_to_remove)
                .text = itemCartao.cartao.cartaoItem.dados


        findViewById<LinearLayout>(R.id.linearlayout_add_card).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearlayout_remove_card).visibility = View.VISIBLE
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * A null list leaves the adapter untouched. Otherwise the list is shown with cartaoSelecionado
     * marked.
     */
    override fun showCartoes(list: ArrayList<ListItem>?, cartao: CartoesItem?, listPresencial: ArrayList<ListItem>?) {
        if(list != null){

            if(cartaoSelecionado == null)
                cartaoSelecionado = cartao // usa o cartao recebido quando nenhum foi selecionado

            adapter?.replaceData(list, cartaoSelecionado)
        }

        // Both pay-on-delivery blocks are shown only when listPresencial is non-empty, the
        // modality is none of LOCAL, ENTREGA or VIAGEM, and the ItsFit comparison is false. For
        // example, a non-empty list with modalidadeId equal to ENTREGA's value hides both blocks.
        if (listPresencial != null && listPresencial.any() == true
                && modalidadeId != ModalidadeRetirada.LOCAL.value
                && modalidadeId != ModalidadeRetirada.ENTREGA.value
                && modalidadeId != ModalidadeRetirada.VIAGEM.value
                && AppEnum.ItsFit.value.toString() != "131") {

            findViewById<RelativeLayout>(R.id.relative_pagar_entrega_empty)
                    .visibility = View.VISIBLE

            findViewById<RelativeLayout>(R.id.relative_pagar_entrega)
                    .visibility = View.VISIBLE

        } else {

            findViewById<RelativeLayout>(R.id.relative_pagar_entrega_empty)
                    .visibility = View.GONE

            findViewById<RelativeLayout>(R.id.relative_pagar_entrega)
                    .visibility = View.GONE

        }

        // Fades the list in while it is still at the alpha of 0 set in initViews.
        if(findViewById<RecyclerView>(R.id.recyclerview_cartoes).alpha == 0f)
            AnimationsCustomUtil.startAnimationFade(findViewById(R.id.recyclerview_cartoes), 200)
    }

    /**
     * Starts the shimmer before showing it and stops it before hiding it.
     */
    override fun showShimmer(show: Boolean) {
        if(show){
            findViewById<ShimmerLayout>(R.id.shimmer_cartoes).startShimmerAnimation()
            findViewById<ShimmerLayout>(R.id.shimmer_cartoes).visibility = View.VISIBLE
        } else {
            findViewById<ShimmerLayout>(R.id.shimmer_cartoes).stopShimmerAnimation()
            findViewById<ShimmerLayout>(R.id.shimmer_cartoes).visibility = View.GONE
        }
    }

    /**
     * Toggles the empty-state block. The pay-on-delivery block in the empty layout follows its own
     * rules, and here the check uses PuroSuco rather than ItsFit.
     */
    override fun showEmpty(show: Boolean, listPresencial: ArrayList<ListItem>?) {
        if(show){
            findViewById<RelativeLayout>(R.id.relative_empty).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.relative_empty).visibility = View.GONE
        }

        if (listPresencial != null &&
                listPresencial.any() == true) {

            // A modality outside LOCAL, ENTREGA and VIAGEM shows the block with its layout text
            // unchanged. For one of those three modalities, the block is hidden if the PuroSuco
            // comparison holds. Otherwise the button is relabelled "PAGAR PRESENCIAL" and shown.
            if (modalidadeId != ModalidadeRetirada.LOCAL.value
                    && modalidadeId != ModalidadeRetirada.ENTREGA.value
                    && modalidadeId != ModalidadeRetirada.VIAGEM.value) {

                findViewById<RelativeLayout>(R.id.relative_pagar_entrega_empty)
                        .visibility = View.VISIBLE

            } else if (AppEnum.PuroSuco.value.toString() == "131") {

                findViewById<RelativeLayout>(R.id.relative_pagar_entrega_empty)
                        .visibility = View.GONE

            } else {

                findViewById<Button>(R.id.button_pagar_na_entrega_empty)
                        .text = "PAGAR PRESENCIAL"

                findViewById<RelativeLayout>(R.id.relative_pagar_entrega_empty)
                        .visibility = View.VISIBLE

            }

        } else {

            findViewById<RelativeLayout>(R.id.relative_pagar_entrega_empty)
                    .visibility = View.GONE

        }
    }

    /**
     * The toolbar up arrow behaves like back, and the event is still passed to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only an expanded sheet is hidden. A sheet that is being dragged or settling is left alone.
     */
    private fun closeSheet() {
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Fades in the shadow with a duration of 0.
     */
    private fun animinShadow() {
        AnimationsCustomUtil.startAnimationFade(findViewById<View>(R.id.view_shadow), 0)
    }

    /**
     * Shows the success bar, then removes the row at the position reported by the presenter.
     */
    override fun showRemovidoSucesso(position: Int) {
        showSneakBarTop(findViewById(R.id.main_cartoes),
                "Cartão removido com sucesso!",
                R.color.sucesso,
                R.drawable.icn_check_white)
        adapter?.remove(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A card registered through the form ends this screen at once via goBackCarrinho. Any
        // non-OK result keeps the user here.
        if(requestCode == REQUEST_REGISTER_CARD){
            if(resultCode == Activity.RESULT_OK){
                goBackCarrinho()
            }
        } else if(requestCode == PAGAR_NA_ENTREGA){
            if(resultCode == Activity.RESULT_OK){
                // The card may come back null through as?. troco is hard-cast, so the result must
                // carry a Double under TROCO.
                cartaoSelecionado = data?.getSerializableExtra(CARTAO_SELECIONADO) as? CartoesItem
                troco = data?.getSerializableExtra(TROCO) as Double
                pagamentoNaEntrega = true

                // Shares the card-click result so the card returned by the pay-on-delivery screen
                // (or none), the change amount and the pagamentoNaEntrega flag are all sent back
                // to the caller in one result.
                devolverSelecao()
            }
        }
    }

    /**
     * A success message uses the success colour and check icon. A failure message uses the error
     * colour and iconex.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess)
            showSneakBarTop(
                    findViewById(R.id.main_cartoes),
                    msg,
                    R.color.sucesso,
                    R.drawable.icn_check_white
            )
        else
            showSneakBarTop(findViewById(R.id.main_cartoes),
                    msg,
                    R.color.erro,
                    R.drawable.iconex)
    }

    /**
     * Tapping a card returns it immediately. troco and pagamentoNaEntrega keep their current
     * values, which are 0.0 and false unless pay-on-delivery has already returned.
     */
    override fun onCartaoClick(item: CartoesItem, position: Int) {
        cartaoSelecionado = item
        devolverSelecao()
    }

    /**
     * Writes the card, the change amount and the flag into the launch intent, returns it as
     * RESULT_OK, and closes the screen.
     */
    private fun devolverSelecao() {
        intent.putExtra(CARTAO_SELECIONADO, cartaoSelecionado)
        intent.putExtra(TROCO, troco)
        intent.putExtra(PAGAMENTO_NA_ENTREGA, pagamentoNaEntrega)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
