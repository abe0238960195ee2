/*
 * Lists the user's saved cards and lets them add one, either through a registration screen or a
 * Visa Checkout manual session, or remove one. A single bottom sheet switches between an add panel
 * and a remove-confirmation panel. onCreate starts the Visa session, wires the views and sheet,
 * then asks the presenter to load cards, and the presenter answers through the UserView methods.
 * The Visa launch handler arrives asynchronously in onReady, so a tap before that only sets a
 * pending flag that onReady consumes.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelvinex.checkout.ManualCheckoutSession
import com.pelvinex.checkout.VisaCheckoutSdk
import com.pelvinex.checkout.VisaPaymentSummary

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_cartoes.*

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes.CadastroCartoesActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.item_view.ItemCartao
import ralvirix.voceqpad.com.br.ralvirix.screens.cartoes.adapter.CartoesAdapterN
import ralvirix.voceqpad.com.br.ralvirix.util.AnimationsCustomUtil
import ralvirix.voceqpad.com.br.ralvirix.util.ConfigureVisaPaymentInfo
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class CartoesActivity : BaseActivity(), CartoesContract.UserView {

    /**
     * Created in initViews and holds the displayed rows; showCartoes and showRemovidoSucesso act
     * on it.
     */
    private var adapter: CartoesAdapterN? = null

    /**
     * Matched in onActivityResult to reload the list after CadastroCartoesActivity returns
     * RESULT_OK.
     */
    val REQUEST_REGISTER_CARD = 350

    val VISA_CHECKOUT_REQUEST_CODE = 450

    /**
     * Stays null until onReady delivers the handler; the Visa click checks it to decide between
     * launching now and deferring.
     */
    private var manualcheckout: ManualCheckoutSession.ManualCheckoutLaunchHandler? = null

    /**
     * Set by showQuestionRemove before the remove panel opens; the confirm button dereferences it
     * with !!, which relies on that order.
     */
    private var itemCartaoToRemove: ItemCartao? = null

    /**
     * Reassigned in setupBottomSheet to the behavior attached to bottom_sheet_add_cartoes, which
     * the open and close methods then drive.
     */
    private var bottomSheetBehavior= BottomSheetBehavior<LinearLayout>()

    /**
     * True when the user tapped Visa Checkout before the session was ready; onReady resets it and
     * launches.
     */
    private var solicitouVisaCheckout = false

    /**
     * First accessed in initViews, where it is handed to the adapter. The activity is passed as
     * both context and view, with an ApiClient initialised on this activity.
     */
    private val presenter: CartoesContract.UserActionsListener<CartoesContract.UserView> by lazy {
        CartoesPresenter(this, this, ApiClient().apply { init(this@CartoesActivity) })
    }

    /**
     * The Visa session starts first so its handler can arrive as early as possible. loadCartoes
     * runs last so that the adapter already exists when showCartoes is called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cartoes)

        confVisaCheckout()

        initViews()

        setupBottomSheet()

        presenter.loadCartoes()
    }

    /**
     * Both branches look up the same Lottie view: true starts the loading animation and false runs
     * the finishing one.
     */
    override fun showProgress(show: Boolean) {
        when(show){
            true ->{
                val _animation: LottieAnimationView = findViewById(R.id.animation_view)
                initLoadingExplosao(_animation)
            }
            false->{
                val _animation: LottieAnimationView = findViewById(R.id.animation_view)
                addFinishLoading(_animation)
            }
        }
    }

    private fun confVisaCheckout() {
        VisaCheckoutSdk.initManualCheckoutSession(
            this,
            ConfigureVisaPaymentInfo.getProfile(
                getString(R.string.nome_app_carrinho)
            ),
            ConfigureVisaPaymentInfo.getPurchaseInfo(
                getString(R.string.nome_app_carrinho)
            ),
            object : ManualCheckoutSession() {

                // If the user tapped Visa before the session became ready, the flag is cleared and
                // checkout launches at once.
                override fun onReady(launchHandler: ManualCheckoutLaunchHandler?) {
                    manualcheckout = launchHandler
                    if (solicitouVisaCheckout) {
                        solicitouVisaCheckout= false
                        manualcheckout?.launch()
                    }
                }

                // Only statusName "payment.success" registers the callId through the presenter.
                // Any other status, or a null summary (the safe call yields null), leaves the
                // screen and shows a failure toast.
                override fun onResult(visaPaymentSummary: VisaPaymentSummary?) {
                    if ("payment.success" == visaPaymentSummary?.statusName) {
                        Log.d("TAG", "Success")
                        presenter.cadastrarVisaChekout(visaPaymentSummary.callId)
                    } else {
                        onBackPressed()
                        Toast.makeText(this@CartoesActivity, "Não foi possivel completar cadastro", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )

    }

    private fun setupBottomSheet(){
        // The sheet is made hideable and starts hidden, so it stays off-screen until
        // abrirAdicionarCartao or showQuestionRemove expands it.
        bottomSheetBehavior  = BottomSheetBehavior.from(bottom_sheet_add_cartoes)

        bottomSheetBehavior.setHideable(true)

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)

        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_SETTLING){
                    animinShadow()
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })

        // Tapping the shadow behind the sheet dismisses it.
        view_shadow.setOnClickListener {
            closeSheet()
        }

        // With no handler yet, this shows progress and defers the launch to onReady; in both cases
        // the sheet closes.
        relative_add_visa_checkout.setOnClickListener {
            when(manualcheckout){
                null->{
                    showProgress(true)
                    solicitouVisaCheckout= true
                }
                else ->{
                    manualcheckout?.launch()
                }
            }
            closeSheet()
        }

        relative_add_cartoes.setOnClickListener {
            // The result arrives in onActivityResult under REQUEST_REGISTER_CARD.
            startActivityForResult(Intent(this, CadastroCartoesActivity::class.java), REQUEST_REGISTER_CARD)
            closeSheet()
        }

        button_sim.setOnClickListener {
            // Removes the card remembered by showQuestionRemove.
            presenter.removeCartao(itemCartaoToRemove!!)
            closeSheet()
        }

        button_nao.setOnClickListener {
            closeSheet()
        }
    }

    private fun initViews(){
        setSupportActionBar(toolbar)

        supportActionBar?.setTitle("")

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recyclerview_cartoes.layoutManager = LinearLayoutManager(this)

        adapter = CartoesAdapterN(ArrayList(), this@CartoesActivity, recyclerview_cartoes, presenter)
        recyclerview_cartoes.adapter = adapter
        // The list starts transparent; showCartoes fades it in when the first data arrives.
        recyclerview_cartoes.alpha  = 0f


        button_cadastrar.setOnClickListener {
            abrirAdicionarCartao()
        }
    }

    /**
     * Shows the add panel, hides the remove panel, then expands the sheet.
     */
    private fun abrirAdicionarCartao(){
        linearlayout_add_card.visibility = View.VISIBLE
        linearlayout_remove_card.visibility = View.GONE
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Remembers the card for the confirm button and fills the remove panel with its image and data
     * text before expanding the sheet.
     */
    override fun showQuestionRemove(itemCartao: ItemCartao) {
        itemCartaoToRemove = itemCartao

        val utilUI= UIUtil(this)

        utilUI.showImageFromPath(imageview_cartao, itemCartao.cartao.cartaoItem.imagem)
        text_cartao_to_remove.text = itemCartao.cartao.cartaoItem.dados
        linearlayout_add_card.visibility = View.GONE
        linearlayout_remove_card.visibility = View.VISIBLE
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * A null list leaves the adapter's data unchanged but still runs the fade below.
     */
    override fun showCartoes(list: ArrayList<ListItem>?) {
        if (list!= null)
            adapter?.replaceData(list)
        // The fade runs only while alpha is still the 0 set in initViews.
        if (recyclerview_cartoes.alpha == 0f) {
            AnimationsCustomUtil.startAnimationFade(recyclerview_cartoes, 200)
        }
    }

    override fun showShimmer(show: Boolean) {
        if (show){
            shimmer_cartoes.startShimmerAnimation()
            shimmer_cartoes.visibility = View.VISIBLE
        }else{
            shimmer_cartoes.stopShimmerAnimation()
            shimmer_cartoes.visibility = View.GONE
        }
    }

    override fun showEmpty(show: Boolean) {
        if (show){
            relative_empty.visibility= View.VISIBLE
        }else{
            relative_empty.visibility= View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow acts as back, and the item is still passed to super.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Hides the sheet only when it is fully expanded; other states, such as settling, are left as
     * they are.
     */
    private fun closeSheet(){
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED){
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }
    private fun animinShadow(){
        AnimationsCustomUtil.startAnimationFade(view_shadow, 0)
    }

    /**
     * Drops the row at position. When myCards then has size 0, or the adapter is null, the empty
     * state is shown; for example, removing the only card takes the size from 1 to 0.
     */
    override fun showRemovidoSucesso(position: Int) {
        showSneakBarTop(main_cartoes, "Cartão removido com sucesso!", R.color.sucesso, R.drawable.icn_check_white)
        adapter?.remove(position)
        if ((adapter?.myCards?.size ?: 0) == 0){
            showEmpty(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only after a successful registration; a cancelled result is ignored.
        if (requestCode == REQUEST_REGISTER_CARD && resultCode == Activity.RESULT_OK) {
            presenter.loadCartoes()
            showSneakBarTop(main_cartoes, "Cartão cadastrado com sucesso!", R.color.sucesso, R.drawable.icn_check_white)

        }
    }

    /**
     * Maps the flag to the success colour and check icon, or to the error colour and icon.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess)
            showSneakBarTop(main_cartoes, msg, R.color.sucesso, R.drawable.icn_check_white)
        else
            showSneakBarTop(main_cartoes, msg, R.color.erro, R.drawable.iconex)
    }

}
