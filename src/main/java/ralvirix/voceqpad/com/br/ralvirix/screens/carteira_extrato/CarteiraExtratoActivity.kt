/*
 * Shows the wallet statement screen. On creation it asks the presenter to load the statement. When
 * the presenter calls back showExtrato and showSaldo, the activity lists the returned point
 * entries in a RecyclerView and puts the balance in a text view. Tapping an entry opens a bottom
 * sheet with that entry's details above a background view. Tapping the background, or the sheet
 * reaching its hidden state, hides that background again.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira_extrato

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetBehavior

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.PontosCarteira
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira_extrato.adapter.CarteiraExtratoAdapter
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.buildExtratoBar
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import ralvirix.voceqpad.com.br.ralvirix.util.hide
import ralvirix.voceqpad.com.br.ralvirix.util.show

class CarteiraExtratoActivity : BaseActivity(), CarteiraExtratoContract.UserView,
    CarteiraExtratoAdapter.OnExtratoItemClick {

    protected lateinit var linearlayoutManager: LinearLayoutManager
    lateinit var extratoAdapter:CarteiraExtratoAdapter

    /**
     * Built on first access, which is initDados during onCreate. The activity serves as both the
     * presenter's context and its view, and the ApiClient is initialised with this activity before
     * the presenter gets it.
     */
    private val presenter: CarteiraExtratoContract.UserActionsListener<CarteiraExtratoContract.UserView> by lazy {
        val apiClient = ApiClient()
        apiClient.init(this)

        CarteiraExtratoPresenter(this, this, apiClient)
    }

    /**
     * Resolves the behaviour from bottomSheet on first access, so bottomSheet must be assigned
     * before setupBottomSheet or any other reader touches bottomDialog. Reading it earlier throws,
     * because the lateinit field is still unset.
     */
    private val bottomDialog: BottomSheetBehavior<View> by lazy {
        BottomSheetBehavior.from(bottomSheet)
    }

    private lateinit var bottomSheet: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carteira_extrato)

        val toolbar = findViewById<Toolbar>(R.id.toolbar_extract)
        setSupportActionBar(toolbar)

        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        bottomSheet = findViewById(R.id.bottom_sheet_extrato)
        setupBottomSheet()
        // The sheet starts hidden and is only made visible again through openBottomSheet.
        bottomDialog.hide()
        initDados()
        setupRecyclerView()
    }

    private fun initDados() {
        presenter.loadExtrato()
    }

    private fun setupBottomSheet() {
        // Only the hidden state is handled: whenever the sheet reaches STATE_HIDDEN, the
        // background view is set to GONE so it stops covering the screen and catching taps.
        bottomDialog.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> findViewById<RelativeLayout>(R.id.view_background).visibility =
                        View.GONE
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        // Tapping the background hides the sheet, which then triggers the callback above to remove
        // the background.
        findViewById<RelativeLayout>(R.id.view_background).setOnClickListener {
            bottomDialog.hide()
        }
    }

    private fun openBottomSheet(pontos: PontosCarteira) {
        // The background and the sheet view are both made visible before the sheet is filled with
        // the tapped entry through buildExtratoBar and shown.
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.VISIBLE
        findViewById<View>(R.id.bottom_sheet_extrato).visibility = View.VISIBLE
        bottomDialog.buildExtratoBar(bottomSheet, pontos)
        bottomDialog.show()
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler_extrato).layoutManager = LinearLayoutManager(this)
        // The adapter starts with an empty list and is filled later through showExtrato. This
        // activity receives item taps through OnExtratoItemClick.
        extratoAdapter = CarteiraExtratoAdapter(ArrayList(), this, findViewById<RecyclerView>(R.id.recycler_extrato), this)
        findViewById<RecyclerView>(R.id.recycler_extrato).adapter = extratoAdapter
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Zero means no enter animation for the screen underneath, while this screen leaves with a
        // slow slide down.
        overridePendingTransition(0, R.anim.slide_down_slow)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // The toolbar's up arrow goes through onBackPressed, so it gets the same exit
            // animation as the back button.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showProgress(show: Boolean) {
        if(show){
            // The same animation view is started or finished with helpers inherited from
            // BaseActivity, depending on the flag.
            initLoadingExplosao(findViewById<LottieAnimationView>(R.id.animation_view))
        }else{
            addFinishLoading(findViewById<LottieAnimationView>(R.id.animation_view))
        }
    }

    override fun showSaldo() {
        // Reads the balance back from the presenter instead of receiving it, so this only works
        // after the presenter has stored a result.
        findViewById<TextView>(R.id.tv_cash).text = presenter.getSaldo().formatCurrency()
    }

    override fun showExtrato() {
        extratoAdapter.updateItens(presenter.getPontosCarteira())
    }

    override fun showToast(message: String) {
        UIUtil(this).shortToast(message)
    }

    override fun onExtratoClick(item: PontosCarteira, position: Int) {
        openBottomSheet(item)
    }

}
